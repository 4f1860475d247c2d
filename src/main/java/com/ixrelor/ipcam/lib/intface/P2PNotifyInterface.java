/*
 * Callback handing over one device notification: did, command id, parameter, bytes.
 */
package com.ixrelor.ipcam.lib.intface;

public interface P2PNotifyInterface {
    void onP2PNotifyData(String did, int cmdID, int param, byte[] data);
}
