package com.belsato.hapseemate.util.protocol;

import com.belsato.own.box.IoCtrl;

/**
 * A socket of the host as its socket list (reply 1076) gives it: the camera's socket struct.
 */
public class SensorStatusRecord extends IoCtrl.SSOCKET {

    public SensorStatusRecord(byte[] data) {
        super(data);
    }

    public static int size() {
        return IoCtrl.SSOCKET.getTotalSize();
    }
}
