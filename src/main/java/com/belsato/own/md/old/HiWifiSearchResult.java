/*
 * Holds one camera found by a Wi-Fi search, with UID as its identity, plus an isAdd flag that
 * neither constructor sets, so it starts false.
 */
package com.belsato.own.md.old;

import java.util.Objects;

public class HiWifiSearchResult {
    public byte[] MAC; //mac地址
    public String IP; //IP地址
    public int PORT; //端口
    public String UID; //摄像头ID
    public boolean isAdd;


    public HiWifiSearchResult() {
    }

    public HiWifiSearchResult(String uid, String ip, byte[] mac, int port) {
        this.UID = uid;
        this.IP = ip;
        this.PORT = port;
        this.MAC = mac;
    }

    public String getUID() {
        return UID;
    }

    public String getIP() {
        return IP;
    }

    public byte[] getMAC() {
        return MAC;
    }

    public int getPORT() {
        return PORT;
    }

    public boolean isAdd() {
        return isAdd;
    }

    public void setIsAdd(boolean add) {
        isAdd = add;
    }

    @Override
    public String toString() {
        return "uid:" + UID + "   ip:" + IP + "   port:" + PORT;
    }

    /**
     * Equality uses UID alone, so two results with the same UID but different IP or port are
     * equal. This keeps list and set lookups keyed on the camera id.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        HiWifiSearchResult that = (HiWifiSearchResult) o;
        return Objects.equals(UID, that.UID);
    }

    @Override
    public int hashCode() {
        // Kept consistent with equals: a null UID hashes to 0 and equals another null-UID result.
        return UID != null ? UID.hashCode() : 0;
    }
}
