package com.belsato.hapseemate.callback;

/**
 * What the older live view's socket list tells the live view: a message about a socket.
 */
public interface LiveStateCallback {
    void onMessage(String message);
}
