/*
 * Static helpers that convert between bytes, hex text, bit strings and numbers in other bases. The
 * methods keep no data between calls, and the only shared state is the constant digit table used
 * by decode. Because several take one textual form and return another, they can be chained: one
 * hex digit passed to hexStringToBinary yields four bits that decodeBinaryString accepts.
 */
package com.belsato.own.box;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 字符串转换工具类
 */
public class StringUtil {
    /**
     * Digit table for decode: a character's index is its value, so 'A' maps to 10, and only
     * uppercase digits are found.
     */
    private static String hexString = "0123456789ABCDEF";

    /**
     * Reads the bytes as space-separated hex pairs and returns one byte per token, so "AA 0B 1"
     * gives {-86, 11, 0}. A token that is not exactly two characters, or that fails to parse,
     * becomes 0, and null input returns null.
     */
    public static byte[] HexCommandtoByte(byte[] command) {
        if (command == null)
            return null;
        int len = command.length;
        String str = new String(command, 0, len);
        // Doubled spaces yield empty tokens that become 0 bytes, while split drops trailing empty
        // tokens.
        String[] s = str.split(" ");
        int lengh = s.length;

        byte[] result = new byte[lengh];
        for (int i = 0; i < lengh; i++) {
            if (s[i].length() != 2) {

                result[i] = 0;
                continue;
            }
            try {
                int re = Integer.parseInt(s[i], 16);

                result[i] = (byte) re;
            } catch (Exception e) {

                result[i] = 0;
            }

        }
        return result;
    }

    /**
     * %02X treats a byte as unsigned, so -1 becomes "FF". Null or empty input returns null rather
     * than an empty array.
     */
    public static String[] bytesToHexStrings(byte bTmp[]) {
        if (bTmp == null || bTmp.length <= 0)
            return null;
        String[] hexStrings = new String[bTmp.length];
        for (int i = 0; i < bTmp.length; i++) {
            hexStrings[i] = String.format("%02X", bTmp[i]);
        }
        return hexStrings;
    }

    /**
     * 转换十进制
     *
     * @param hex
     * @return
     */
    public static int hexStringToAlgorism(String hex) {
        if (hex == null) {
            return 0;
        }
        hex = hex.toUpperCase();
        int max = hex.length();
        int result = 0;
        // Walks right to left, weighting each digit by 16 to the power of its distance from the
        // end, so "1F" gives 15*1 + 1*16 = 31. A letter minus 55 gives its value, so 'A' is 10.
        for (int i = max; i > 0; i--) {
            char c = hex.charAt(i - 1);
            int algorism = 0;
            if (c >= '0' && c <= '9') {
                algorism = c - '0';
            } else {
                algorism = c - 55;
            }
            result += Math.pow(16, max - i) * algorism;
        }
        return result;
    }

    /**
     * Each pair of uppercase hex digits becomes one byte, so "4142" decodes to "AB". The input
     * needs an even length, because the last pair reads charAt(i + 1).
     */
    public static String decode(String bytes) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream(
                bytes.length() / 2);
        for (int i = 0; i < bytes.length(); i += 2)
            baos.write((hexString.indexOf(bytes.charAt(i)) << 4 | hexString
                    .indexOf(bytes.charAt(i + 1))));
        return new String(baos.toByteArray());
    }

    /**
     * 转换二进制
     *
     * @param hexString
     * @return
     */
    public static String hexStringToBinary(String hexString) {
        if (hexString == null) {
            return null;
        }
        hexString = hexString.toUpperCase();
        int max = hexString.length();
        String result = "";
        // Appends four bits per hex digit after upper-casing, so "a3" gives "10100011". Characters
        // that are not hex digits add nothing.
        for (int i = 0; i < max; i++) {
            char c = hexString.charAt(i);
            switch (c) {
                case '0':
                    result += "0000";
                    break;
                case '1':
                    result += "0001";
                    break;
                case '2':
                    result += "0010";
                    break;
                case '3':
                    result += "0011";
                    break;
                case '4':
                    result += "0100";
                    break;
                case '5':
                    result += "0101";
                    break;
                case '6':
                    result += "0110";
                    break;
                case '7':
                    result += "0111";
                    break;
                case '8':
                    result += "1000";
                    break;
                case '9':
                    result += "1001";
                    break;
                case 'A':
                    result += "1010";
                    break;
                case 'B':
                    result += "1011";
                    break;
                case 'C':
                    result += "1100";
                    break;
                case 'D':
                    result += "1101";
                    break;
                case 'E':
                    result += "1110";
                    break;
                case 'F':
                    result += "1111";
                    break;
            }
        }
        return result;
    }

    /**
     * 翻转字符串
     *
     * @param a_str
     * @return
     */
    public static String reverseString(String a_str) {
        // Swaps characters from both ends inward, and an odd length leaves the middle character in
        // place, so "abc" becomes "cba".
        char[] chars = a_str.toCharArray();
        int i = 0;
        int half = chars.length >> 1;
        int i_ = chars.length - 1;

        for (; i < half; ++i, --i_) {
            char c = chars[i];

            chars[i] = chars[i_];
            chars[i_] = c;
        }

        return new String(chars);
    }

    /**
     * 字节拆分为8个位，高位在前
     *
     * @param b
     * @return
     */
    public static byte[] getBooleanArray(byte b) {
        byte[] array = new byte[8];
        // Fills from index 7 down, taking the lowest bit each pass, so index 0 holds the highest
        // bit and 5 gives {0,0,0,0,0,1,0,1]. Sign extension on negative bytes never reaches the
        // eight bits read.
        for (int i = 7; i >= 0; i--) {
            array[i] = (byte) (b & 1);
            b = (byte) (b >> 1);
        }
        return array;
    }

    /**
     * Highest bit first, so (byte) 0x81 gives "10000001".
     */
    public static String byteToBit(byte b) {
        return ""
                + (int) ((byte) ((b >> 7) & 0x1)) + (int) ((byte) ((b >> 6) & 0x1))
                + (int) ((byte) ((b >> 5) & 0x1)) + (int) ((byte) ((b >> 4) & 0x1))
                + (int) ((byte) ((b >> 3) & 0x1)) + (int) ((byte) ((b >> 2) & 0x1))
                + (int) ((byte) ((b >> 1) & 0x1)) + (int) ((byte) ((b >> 0) & 0x1));
    }

    /**
     * 二进制转十进制
     *
     * @param byteStr
     * @return
     */
    public static byte decodeBinaryString(String byteStr) {
        int re, len;
        if (null == byteStr) {
            return 0;
        }
        len = byteStr.length();
        // Any length other than 4 or 8 returns 0, just as null does.
        if (len != 4 && len != 8) {
            return 0;
        }
        // Eight bits are read as two's complement, so "11111111" is 255 - 256 = -1. Four bits are
        // read unsigned, so "1010" gives 10.
        if (len == 8) {// 8 bit处理
            if (byteStr.charAt(0) == '0') {// 正数
                re = Integer.parseInt(byteStr, 2);
            } else {// 负数
                re = Integer.parseInt(byteStr, 2) - 256;
            }
        } else {//4 bit处理
            re = Integer.parseInt(byteStr, 2);
        }
        return (byte) re;
    }

    public static byte bit2byte(String bString) {
        byte result = 0;
        int j = 0;
        // Adds each digit times 2 to the power of its position from the right. The compound +=
        // narrows each sum back to byte, so "10000000" wraps to -128.
        for (int i = bString.length() - 1; i >= 0; i--, j++) {
            result += (Byte.parseByte(bString.charAt(i) + "") * Math.pow(2, j));
        }
        return result;
    }

    /**
     * 10进制换成任意的进制
     *
     * @param number
     * @param avg
     * @return
     */
    public static String tenToanyHexNumber(int number, int avg) {
        List<String> list = new ArrayList<String>();
        // Collects remainders from the lowest digit upward, then the final quotient: in base 16,
        // 255 gives 'F' and then quotient 15 gives 'F', and reversing yields "FF". Zero yields
        // "0".
        while (number / avg != 0) {
            list.add(String.valueOf(Character.toUpperCase(Character.forDigit(number % avg, avg))));
            number = number / avg;
        }
        list.add(String.valueOf(Character.toUpperCase(Character.forDigit(number, avg))));
        // 反转集合，因为取模的计算方式是倒叙取值，而我们默认要正确的数是正序，所以需要反转下
        Collections.reverse(list);
        String result = "";
        for (int i = 0; i < list.size(); i++) {
            result += list.get(i);
        }
        return result;
    }

    /**
     * 10进制换成任意的进制(2进制)
     *
     * @param number
     * @return
     */
    public static String tenToanyHexNumberNew(int number) {
        // The binary text is not padded, so 5 gives "101". Only zero is widened, to "0000".
        String str = Integer.toBinaryString(number);
        if (str.equals("0")) {
            str = "0000";
        }
        return str;
    }

}
