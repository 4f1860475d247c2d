/*
 * Converts between Java ints/shorts and little-endian byte arrays, formats bytes as hex, and
 * splits a byte into its two nibbles.
 */
package com.belsato.own.box;

/**
 * Little-endian conversions for the camera command bodies.
 */
public class DataTransUtil {

    public static int byteArrayToInt_Little(byte[] b) {
        return byteArrayToInt_Little(b, 0);
    }

    public static int byteArrayToInt_Little(byte[] b, int from) {
        // Masking each byte with 0xff stops sign extension: without the mask, a byte of -1 would
        // OR 0xFFFFFFFF into the result. Bytes {0x78,0x56,0x34,0x12} give 0x12345678. The array
        // needs at least from+4 bytes, otherwise an ArrayIndexOutOfBoundsException is thrown.
        return (b[from] & 0xff) | (b[from + 1] & 0xff) << 8 | (b[from + 2] & 0xff) << 16 | (b[from + 3] & 0xff) << 24;
    }

    public static short byteArrayToShort_Little(byte[] b, int from) {
        return (short) ((b[from] & 0xff) | (b[from + 1] & 0xff) << 8);
    }

    public static byte[] intToByteArray_Little(int value) {
        return new byte[]{(byte) value, (byte) (value >>> 8), (byte) (value >>> 16), (byte) (value >>> 24)};
    }

    public static byte[] shortToByteArray_Little(short value) {
        return new byte[]{(byte) value, (byte) (value >>> 8)};
    }

    /**
     * Two lowercase hex digits per byte, no separator; null for null or empty input.
     */
    public static String bytesToHexString(byte[] src) {
        if (src == null || src.length == 0) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        for (byte b : src) {
            String hv = Integer.toHexString(b & 0xff);
            // Integer.toHexString drops leading zeros, so the byte 0x0a gives "a" and is padded
            // here to "0a"; this keeps every byte at exactly two characters.
            if (hv.length() < 2) {
                sb.append('0');
            }
            sb.append(hv);
        }
        return sb.toString();
    }

    public static int getLowFour(byte data) {
        return data & 0x0f;
    }

    public static int getHeightFour(byte data) {
        // For the byte 0xA5, this gives 10, while getLowFour gives 5.
        return (data & 0xf0) >> 4;
    }
}
