package com.belsato.hapseemate.util.protocol;

import com.belsato.own.box.IoCtrl;

/**
 * The cameras the host sees on its network (command 1298, channel 0).
 */
public final class CmdSocketList {

    private CmdSocketList() {
    }

    public static byte[] build(String deviceNo) {
        return IoCtrl.SIoctrlGetCameraListReq.createBuff(0);
    }
}
