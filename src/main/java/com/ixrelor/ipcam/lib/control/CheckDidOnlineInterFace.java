/*
 * Callback carrying a device's online state as an int code.
 */
package com.ixrelor.ipcam.lib.control;

public interface CheckDidOnlineInterFace {
    void onCheckDidOnlineState(int state);
}
