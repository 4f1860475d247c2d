/*
 * Stateless helpers that print byte arrays as decimal text and convert ints to and from hex
 * strings.
 */
package com.belsato.own.box;

/**
 * 转换工具类
 */
public class TransformUtils {

    /**
     * 字节数组转换为字符串
     *
     * @param b
     * @return
     */
    public static String Byte2String(byte[] b) {
        // Null gives "null" and an empty array gives "[]". Otherwise signed values are joined with
        // no separator, so {1, -2} becomes "1-2".
        if (b == null)
            return "null";
        int iMax = b.length - 1;
        if (iMax == -1)
            return "[]";
        StringBuilder sBuilder = new StringBuilder(b.length);
        sBuilder.append(b[0]);
        for (int i = 1; i <= iMax; i++) {
            sBuilder.append(b[i]);
        }
        return sBuilder.toString();
    }

    /**
     * 字节数组转换为以逗号分隔的字符串
     *
     * @param b
     * @return
     */
    public static String Byte2String2(byte[] b) {
        // Null and empty arrays are handled as in Byte2String, but values are comma-separated, so
        // {1, -2} becomes "1,-2".
        if (b == null)
            return "null";
        int iMax = b.length - 1;
        if (iMax == -1)
            return "[]";
        StringBuilder sBuilder = new StringBuilder(b.length);
        sBuilder.append(b[0]);
        for (int i = 1; i <= iMax; i++) {
            sBuilder.append("," + b[i]);
        }
        return sBuilder.toString();
    }

    /**
     * 转16进制
     *
     * @param otc
     * @return
     */
    public static String Otc2Hex(int otc) {
        // Output is lowercase and unpadded, and negatives appear as two's complement: 255 gives
        // "ff" and -1 gives "ffffffff".
        return Integer.toHexString(otc);
    }

    /**
     * 转十进制
     *
     * @param hex
     * @return
     */
    public static int Hex2Otc(String hex) {
        // Throws NumberFormatException for text that is not hex.
        return Integer.parseInt(hex, 16);
    }


}
