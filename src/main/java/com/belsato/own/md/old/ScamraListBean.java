/*
 * Parses one fixed-layout camera record from raw bytes into an IP string, a camera ID and a port,
 * with an added flag set separately.
 */
package com.belsato.own.md.old;

import com.belsato.own.box.DataTransUtil;
import com.belsato.own.box.IoCtrl;

public class ScamraListBean {
    private final String IP;//IP地址
    private final String camID;//设备ID
    private final int port;
    /**
     * isAdded is not part of the record; it starts false until setIsAdded is called.
     */
    private boolean isAdded;

    /**
     * Reads a 56-byte record: bytes 0–19 hold the IP, 20–51 the camera ID and 52–55 the port. A
     * shorter array makes System.arraycopy throw IndexOutOfBoundsException.
     */
    public ScamraListBean(byte[] arrCamList) {

        byte[] ipClient = new byte[20];
        byte[] camClient = new byte[32];
        byte[] byPort = new byte[4];

        System.arraycopy(arrCamList, 0, ipClient, 0, 20);
        System.arraycopy(arrCamList, 20, camClient, 0, 32);
        System.arraycopy(arrCamList, 52, byPort, 0, 4);

        IP = IoCtrl.getString(ipClient);
        camID = IoCtrl.getString(camClient);
        port = DataTransUtil.byteArrayToInt_Little(byPort);

    }

    public int getPort() {
        return port;
    }

    public String getIP() {
        return IP;
    }

    public String getCamID() {
        return camID;
    }

    public boolean isAdded() {
        return isAdded;
    }

    public void setIsAdded(boolean isAdded) {
        this.isAdded = isAdded;
    }

    @Override
    public String toString() {
        return "ScamraListBean{" +
                "IP='" + IP + '\'' +
                ", camID='" + camID + '\'' +
                ", port='" + port + '\'' +
                '}';
    }
}
