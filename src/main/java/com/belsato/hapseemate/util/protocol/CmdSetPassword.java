/*
 * Builds the set-password payload for a channel camera, passing the channel and the raw password
 * bytes to IoCtrl.
 */
package com.belsato.hapseemate.util.protocol;

import com.belsato.own.box.IoCtrl;

/**
 * A channel camera's new password (command 1318).
 */
public final class CmdSetPassword {

    private CmdSetPassword() {
    }

    public static byte[] build(int channel, byte[] password) {
        return IoCtrl.SIoctrlSetChannelPwdReq.createBuff(channel, password);
    }
}
