package com.belsato.hapseemate.commutil;

/**
 * Bits of byte flags as text.
 */
public final class BitUtils {

    private BitUtils() {
    }

    /** Eight characters '0'/'1' per byte, highest bit first. */
    public static String toBinaryString(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        if (bytes != null) {
            for (byte b : bytes) {
                for (int bit = 7; bit >= 0; bit--) {
                    sb.append((b >> bit & 1) == 1 ? '1' : '0');
                }
            }
        }
        return sb.toString();
    }
}
