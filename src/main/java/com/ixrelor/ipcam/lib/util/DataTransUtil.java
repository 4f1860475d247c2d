package com.ixrelor.ipcam.lib.util;

/**
 * Little-endian reads used by the P2P library; the app's own com.belsato.own.box.DataTransUtil does
 * the work.
 */
public class DataTransUtil {
    public static int byteArrayToInt_Little(byte[] b, int from) {
        return com.belsato.own.box.DataTransUtil.byteArrayToInt_Little(b, from);
    }

    public static short byteArrayToShort_Little(byte[] b, int from) {
        return com.belsato.own.box.DataTransUtil.byteArrayToShort_Little(b, from);
    }
}
