package com.belsato.hapseemate.d;

/**
 * The older device settings' name for com.belsato.hapseemate.util.ByteUtil.
 */
public class ByteUtil extends com.belsato.hapseemate.util.ByteUtil {

    /** The little-endian int at the start of the bytes. */
    public static int readInt(byte[] data) {
        return readInt(data, 0);
    }
}
