/*
 * Holds one device's wake-up host map and status values; the constructor marks every host of the
 * chosen list false, and getMap hands out that live map for callers to update.
 */
package com.bean;

import com.ixrelor.ipcam.lib.util.Conments;

import java.util.HashMap;

public class UdpBean {
    String did;
    int udpStuValue = 1;

    public UdpBean(String did){
        this.did=did;
        // map's initializer runs before this body, so it is ready here; a "KEEP" prefix picks
        // WEAKUP_HOSTS and any other did picks WEAKUP_HOSTS_NEW.
        if (did.startsWith("KEEP")){
            for (String host:Conments.WEAKUP_HOSTS){
                map.put(host,false);
            }
        }else{
            for (String host: Conments.WEAKUP_HOSTS_NEW){
                map.put(host,false);
            }
        }
    }

    public String getDid() {
        return did;
    }

    public void setDid(String did) {
        this.did = did;
    }

    public int getUdpStuValue() {
        return udpStuValue;
    }

    public void setUdpStuValue(int udpStuValue) {
        this.udpStuValue = udpStuValue;
    }

    HashMap<String, Boolean> map  = new HashMap<>();
    int receviceValue =0;
    int conNOnline = 0;

    public HashMap<String, Boolean> getMap() {
        return map;
    }
}
