/*
 * Defines request and response type codes for extra camera commands. It also has small builders
 * that pack one int, in little-endian order, into the byte array used as a request payload. Each
 * REQ code is paired with a RESP code one higher, for example 0x9913 and 0x9914.
 */
package com.belsato.own.box;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * @Description: 自定义命令
 */
public class CustomCommand {
    public static final int IOTYPE_USER_IPCAM_GET_IPC_NETWORK_INFO_REQ = 0x9913;
    public final static int IOTYPE_USER_IPCAM_GET_IPC_NETWORK_INFO_RESP = 0x9914;
    public static final int IOTYPE_USER_IPCAM_SET_ClOUD_RECORD_SWITCH_REQ = 0x9923; //设置是否开启云录制
    public static final int IOTYPE_USER_IPCAM_SET_ClOUD_RECORD_SWITCH_RESP = 0x9924;

    public final static int IOTYPE_USER_IPCAM_GET_DOUBLE_LIGHT_MODE_REQ    = 0x8164; //读取双光模式
    public final static int IOTYPE_USER_IPCAM_GET_DOUBLE_LIGHT_MODE_RESP   = 0x8165;
    public final static int IOTYPE_USER_IPCAM_SET_DOUBLE_LIGHT_MODE_REQ    = 0x8166; //设置双光模式
    public final static int IOTYPE_USER_IPCAM_SET_DOUBLE_LIGHT_MODE_RESP   = 0x8167;

    public static final class SIoctrlSetdDoubleLightModeReq {
        public static byte[] createBuff(int mode) {
            // Eight bytes are allocated but putInt fills only the first four. The result is the
            // little-endian int followed by four zero bytes, for example mode 1 gives 01 00 00 00
            // 00 00 00 00.
            ByteBuffer buffer = ByteBuffer.allocate(8);
            buffer.order(ByteOrder.LITTLE_ENDIAN);
            buffer.putInt(mode);
            ((Buffer) buffer).position(0);
            // Rewinding to 0 just before this line makes remaining() equal the full capacity, so
            // the whole buffer is copied and not only the part after the written int. The cast to
            // Buffer keeps position() bound to Buffer's method, which avoids a missing-method
            // error when code built on a newer JDK runs on an older runtime.
            byte[] buff = new byte[buffer.remaining()];
            buffer.get(buff);
            return buff;
        }
    }

    public static final class SIoctrlGetdDoubleLightModeReq {
        public static byte[] createBuff(int value) {
            // Exactly four bytes, so the result is just the int in little-endian order, for
            // example value 2 gives 02 00 00 00.
            ByteBuffer buffer = ByteBuffer.allocate(4);
            buffer.order(ByteOrder.LITTLE_ENDIAN);
            buffer.putInt(value);
            ((Buffer) buffer).position(0);
            byte[] buff = new byte[buffer.remaining()];
            buffer.get(buff);
            return buff;
        }
    }
}
