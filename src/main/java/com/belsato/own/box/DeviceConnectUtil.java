package com.belsato.own.box;

import com.belsato.own.md.mate.CameraMate;
import com.ixrelor.ipcam.lib.control.IpCamManager;

/**
 * Closes the session of a camera the app leaves (background, screen closed).
 */
public class DeviceConnectUtil {

    public static void keepDisConnect(IpCamManager manager, CameraMate camera) {
        keepDisConnect(manager, camera, 0);
    }

    /**
     * from tells where the request came from, for the log only.
     */
    public static void keepDisConnect(IpCamManager manager, CameraMate camera, int from) {
        if (manager == null || camera == null) {
            return;
        }
        LogBox.v("----keepDisConnect did:" + camera.did + ",from:" + from);
        manager.keepDisConnect(camera.did);
    }
}
