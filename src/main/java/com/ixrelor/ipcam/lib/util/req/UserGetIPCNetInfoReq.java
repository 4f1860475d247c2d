/*
 * Returns a new zero-filled four-byte array as the network-info request payload.
 */
package com.ixrelor.ipcam.lib.util.req;

public class UserGetIPCNetInfoReq {

    public static byte[] parseContent(){
        byte[] result = new byte[4];
        return result;
    }
}
