/*
 * Single-method callback with no arguments, invoked through onPlayRecodeEnd.
 */
package com.ixrelor.ipcam.lib.intface;

public interface PlayRecodeInterface {
    void onPlayRecodeEnd();
}
