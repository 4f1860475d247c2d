/*
 * Packs the old and new passwords into a 64-byte payload, each in a zero-padded 32-byte slot.
 */
package com.ixrelor.ipcam.lib.util.req;

public class SMsgAVIoctrlSetPasswdReq {
    byte oldPasswd[] = new byte[32];
    byte newPasswd[] = new byte[32];

    public static byte[] parseContent(String oldPwd ,String newPwd){
        // getBytes() uses the platform default charset. Encodings longer than 32 bytes are cut
        // short.
        byte[] oldBytes = oldPwd.getBytes();
        byte[] newBytes = newPwd.getBytes();
        byte[] result = new byte[64];
        System.arraycopy(oldBytes, 0, result, 0, Math.min(oldBytes.length, 32));
        System.arraycopy(newBytes, 0, result, 32, Math.min(newBytes.length, 32));
        return result;
    }
}
