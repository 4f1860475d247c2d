/*
 * A final, package-private unchecked Android runtime exception that only passes the given message
 * to its superclass.
 */
package com.belsato.hapseemate.ui.other.fragmentation.fragment;

import android.util.AndroidRuntimeException;

/**
 * super.onXxx()未被调用，会抛出此异常
 */
final class SuperNotCalledException extends AndroidRuntimeException {
    public SuperNotCalledException(String msg) {
        super(msg);
    }
}
