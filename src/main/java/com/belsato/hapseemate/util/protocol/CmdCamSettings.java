/*
 * Builds the payload that renames a channel's camera through IoCtrl's edit-camera-name request,
 * from the channel and the name bytes.
 */
package com.belsato.hapseemate.util.protocol;

import com.belsato.own.box.IoCtrl;

/**
 * A channel camera's new name.
 */
public final class CmdCamSettings {

    private CmdCamSettings() {
    }

    public static byte[] build(byte[] name, int channel, int index) {
        return IoCtrl.SIoctrlEditCameraNameReq.createBuff(channel, name);
    }
}
