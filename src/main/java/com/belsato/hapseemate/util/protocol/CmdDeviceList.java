/*
 * Builds the request for the host's camera-channel list, always addressed to channel 0.
 */
package com.belsato.hapseemate.util.protocol;

import com.belsato.own.box.IoCtrl;

/**
 * The host's camera channels (command 1095, channel 0).
 */
public final class CmdDeviceList {

    private CmdDeviceList() {
    }

    public static byte[] build(String deviceNo) {
        return IoCtrl.SIoctrlGetCameraReq.createBuff(0);
    }
}
