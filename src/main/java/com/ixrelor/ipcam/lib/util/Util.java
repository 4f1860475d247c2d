package com.ixrelor.ipcam.lib.util;

/**
 * String coding of the wake-up packets: each byte is mixed with the key and the byte before it, so
 * iPN_StringDncs(key, iPN_StringEncs(key, s)) gives s back.
 */
public class Util {

    /**
     * Codes src into dst and returns the coded bytes; null when dst is shorter than src.
     */
    public static byte[] iPN_StringEncs(byte[] key, byte[] src, byte[] dst, int dstLen) {
        if (key == null || key.length == 0 || src == null || dst == null || dstLen < src.length || dst.length < src.length) {
            return null;
        }
        byte prev = 0;
        for (int i = 0; i < src.length; i++) {
            dst[i] = (byte) (src[i] ^ key[i % key.length] ^ prev);
            prev = dst[i];
        }
        byte[] out = new byte[src.length];
        System.arraycopy(dst, 0, out, 0, src.length);
        return out;
    }

    public static byte[] iPN_StringDncs(byte[] key, byte[] src, byte[] dst, int dstLen) {
        if (key == null || key.length == 0 || src == null || dst == null || dstLen < src.length || dst.length < src.length) {
            return null;
        }
        byte prev = 0;
        for (int i = 0; i < src.length; i++) {
            dst[i] = (byte) (src[i] ^ key[i % key.length] ^ prev);
            prev = src[i];
        }
        byte[] out = new byte[src.length];
        System.arraycopy(dst, 0, out, 0, src.length);
        return out;
    }
}
