package com.belsato.hapseemate.util;

import com.belsato.own.box.DataTransUtil;

/**
 * Reading the devices' replies (little-endian), under the names the older screens use; the work
 * is DataTransUtil's.
 */
public class ByteUtil {

    public static int readInt(byte[] data, int from) {
        return DataTransUtil.byteArrayToInt_Little(data, from);
    }

    /** The little-endian int at the start of the bytes. */
    public static int readInt(byte[] data) {
        return readInt(data, 0);
    }

    public static int readIntAt(byte[] data, int from) {
        return readInt(data, from);
    }

    public static int toInt(byte[] data, int from) {
        return readInt(data, from);
    }

    public static int bytesToInt(byte[] data, int from) {
        return readInt(data, from);
    }

    public static int byteArrayToInt(byte[] data, int from) {
        return readInt(data, from);
    }

    public static short readShort(byte[] data, int from) {
        return DataTransUtil.byteArrayToShort_Little(data, from);
    }

    public static short toShort(byte[] data, int from) {
        return readShort(data, from);
    }

    /** Whether a reply holds at least its 4-byte count or result. */
    public static boolean checkPacket(byte[] data) {
        return data != null && data.length >= 4;
    }

    /** The devices already send the app's byte order: the reply is used as it is. */
    public static byte[] convert(byte[] data) {
        return data;
    }
}
