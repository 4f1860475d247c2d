/*
 * Holds control message type codes and stream type values, helpers that read zero-terminated
 * strings from byte arrays, and builders for the 72-byte little-endian login request.
 */
package com.ixrelor.ipcam.lib.other;

import com.ixrelor.ipcam.lib.util.LogUtil;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class IoCtrl {
    //登录
    public static final int IOCTRL_DEV_LOGIN = 0x10;
    public static final int IOCTRL_DEV_LOGOUT = 0x11;
    public static final int IOTYPE_USER_IPCAM_PTZ_COMMAND = 0x1001;
    public enum ENUM_STREAM_TYPE {
        SIO_TYPE_VIDEO(0), SIO_TYPE_AUDIO(1), SIO_TYPE_ALL(2);

        private int value = 0;

        ENUM_STREAM_TYPE(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }


    /**
     * 取buffer中以0为结束符的byte字符串
     */
    public static String getString2(byte[] pBuffer) {
        int nLen = pBuffer.length;
        StringBuilder strBuffer = new StringBuilder();
        // Each byte is cast straight to a char, so multi-byte UTF-8 is not decoded and bytes above
        // 0x7F become chars from U+FF80 up through sign extension. With no zero byte, the whole
        // array is read.
        for (int i = 0; i < nLen; i++) {
            if (0 == pBuffer[i])  // 0 means end of a string
                break;
            strBuffer.append((char) pBuffer[i]);
        }
        return strBuffer.toString();
    }

    /**
     * 取buffer中以0为结束符的byte字符串，没有结束符时返回空串
     */
    public static String getString4(byte[] pBuffer) {
        int nLen = pBuffer.length;
        int i = 0;
        String string = "";
        for (; i < nLen; i++)
            if (0 == pBuffer[i])  // 0 means end of a string
                break;
        // For example, {'a','b'} has no terminator, so the length becomes 0 and the result is
        // empty, while {'a',0,'b'} gives "a".
        if (i >= nLen)
            i = 0;
        try {
            string = new String(pBuffer, 0, i, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // Leading and trailing whitespace is removed after decoding.
        return string.trim();
    }

    static public final class SLOGINReq {
        public static final byte[] createBuff(byte[] User, byte resetNewFlag, int userid) {
            LogUtil.getInstance().d("----resetnewflag>" + (int) resetNewFlag + ",userid>" + userid);
            // The layout puts User at offset 0, the flag byte at 64 and userid as a little-endian
            // int at 68; bytes not written stay zero. User bytes past 64 are overwritten by the
            // flag and userid, and more than 72 bytes throws BufferOverflowException.
            ByteBuffer buf = ByteBuffer.allocate(72);
            buf.order(ByteOrder.LITTLE_ENDIAN);
            buf.put(User);
            buf.position(64);
            buf.put(resetNewFlag);
            buf.position(68);
            buf.putInt(userid);
            // Rewinding to 0 makes remaining() the full 72, so the copy takes the whole buffer
            // rather than only the bytes after the last write.
            buf.position(0);
            byte[] aliasData = new byte[buf.remaining()];
            buf.get(aliasData);
            return aliasData;
        }

        /**
         * Same layout without the flag byte, so byte 64 stays zero unless User reaches it.
         */
        public static final byte[] createBuff(byte[] User, int userid) {
            ByteBuffer buf = ByteBuffer.allocate(72);
            buf.order(ByteOrder.LITTLE_ENDIAN);
            buf.put(User);
            buf.position(68);
            buf.putInt(userid);
            buf.position(0);
            byte[] aliasData = new byte[buf.remaining()];
            buf.get(aliasData);
            return aliasData;
        }
    }


}
