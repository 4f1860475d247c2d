/*
 * A single-method callback that is handed an Exception; what happens to it is left to each
 * implementation.
 */
package com.belsato.hapseemate.ui.other.fragmentation.helper;

public interface ExceptionHandler {
    void onException(Exception e);
}
