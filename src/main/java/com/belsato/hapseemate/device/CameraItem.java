package com.belsato.hapseemate.device;

import com.belsato.own.md.old.ScamraListBean;

/**
 * The older live view's name for a camera the host sees on its network (ScamraListBean, one
 * 56-byte entry of reply 1299): its id, and its address as the name the list has for it.
 */
public class CameraItem extends ScamraListBean {

    public CameraItem(byte[] data) {
        super(data);
    }

    public String getUid() {
        return getCamID();
    }

    public String getName() {
        return getIP();
    }
}
