package com.ixrelor.ipcam.lib.control;

/**
 * One device found by a LAN search.
 */
public class LanSearchData {
    public String uuid;
    public String ip;
    public int port;

    public LanSearchData(String uuid, String ip, int port) {
        this.uuid = uuid;
        this.ip = ip;
        this.port = port;
    }
}
