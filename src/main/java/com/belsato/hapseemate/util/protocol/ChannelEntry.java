package com.belsato.hapseemate.util.protocol;

import com.belsato.own.box.IoCtrl;

/**
 * One camera channel of a host as the host lists it (IoCtrl.SCamera): channel, name, id, address
 * and state (0 offline, 1 online).
 */
public class ChannelEntry {
    public int channel;
    public byte[] name;
    public byte[] uid;
    public byte[] ip;
    public byte state;
    public byte recordState;

    public ChannelEntry(byte[] data) {
        IoCtrl.SCamera camera = new IoCtrl.SCamera(data);
        channel = camera.channel;
        name = camera.CamName;
        uid = camera.CamID;
        ip = camera.IP;
        state = camera.state;
        recordState = camera.RecordState;
    }

    /** Bytes of one entry in the host's list. */
    public static int size() {
        return 92;
    }
}
