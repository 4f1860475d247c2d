// Stand-in for the native smart-connection library (JNI library not available): keeps the Wi-Fi name and password it is given; nothing is sent over the air.
package com.mediatek.elian;

public class ElianNative {
    private static boolean loaded;
    private String ssid;
    private String password;
    private boolean running;

    public static boolean LoadLib() {
        loaded = true;
        return true;
    }

    public int GetLibVersion() {
        return 1;
    }

    public int GetProtoVersion() {
        return 1;
    }

    public int InitSmartConnection(String target, int sendV1, int sendV4) {
        return loaded ? 0 : -1;
    }

    public int StartSmartConnection(String ssid, String password, String custom) {
        this.ssid = ssid;
        this.password = password;
        running = true;
        return 0;
    }

    public int StopSmartConnection() {
        running = false;
        return 0;
    }
}
