package com.belsato.hapseemate.util.protocol;

import com.belsato.own.box.IoCtrl;

/**
 * Pan/tilt of a channel (command 1308): the action (IoCtrl.ENUM_PPCSPTZCMD), mode, step and preset point.
 */
public final class CmdPtzControl {

    private CmdPtzControl() {
    }

    public static byte[] build(int channel, int action, int mode, int step, int point) {
        return IoCtrl.SIoctrlSetCameraPTZReq.createBuff(channel, action, point, mode, step);
    }
}
