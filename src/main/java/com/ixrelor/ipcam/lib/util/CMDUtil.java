package com.ixrelor.ipcam.lib.util;

import com.ixrelor.ipcam.lib.control.CMD_Head;
import com.ixrelor.ipcam.lib.util.req.SMsgBattryLevelReq;
import com.ixrelor.ipcam.lib.util.req.SMsgKeepAliveReq;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Ready-made commands for IpCamManager.sendCmd. The answers come back as 913 (battery level) and
 * 915 (keep-alive).
 */
public class CMDUtil {
    public static final int IOCTRL_BATTERY_LEVEL_REQ = 912;
    public static final int IOCTRL_KEEP_ALIVE_REQ = 914;
    public static final int IOCTRL_LIVE_STOP_REQ = 3;

    /**
     * Asks a low-power camera to stay awake for the given number of seconds.
     */
    public static CMD_Head deviceKeepAliveReq(String did, int seconds) {
        return new CMD_Head(did, 0, IOCTRL_KEEP_ALIVE_REQ, SMsgKeepAliveReq.createBuff(seconds));
    }

    public static CMD_Head deviceBattryLevelReq(String did) {
        return new CMD_Head(did, 0, IOCTRL_BATTERY_LEVEL_REQ, SMsgBattryLevelReq.createBuff(0));
    }

    /**
     * Stops the live stream of channel 0.
     */
    public static CMD_Head deviceLiveStopReq(String did) {
        byte[] body = ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt(0).array();
        return new CMD_Head(did, 0, IOCTRL_LIVE_STOP_REQ, body);
    }
}
