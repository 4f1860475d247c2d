package com.belsato.hapseemate.gcm;

/**
 * Push messages not yet read, cleared when the user signs out.
 */
public final class PushState {
    public static int unreadCount;

    private PushState() {
    }
}
