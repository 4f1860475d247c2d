/*
 * Groups a list of DeviceType entries under an integer bigType and a bigName string. All access
 * goes through plain getters and setters.
 */
package com.belsato.own.md.net;

import com.belsato.own.md.db.DeviceType;

import java.util.List;

public class DeviceData {
    /**
     * This is a primitive int, so an absent value reads as 0.
     */
    private int bigType;
    private String bigName;
    /**
     * The list is null until setList runs. getList returns the stored reference, so a caller's
     * changes show here.
     */
    private List<DeviceType> list;

    public void setBigType(int bigType) {
        this.bigType = bigType;
    }

    public int getBigType() {
        return bigType;
    }

    public void setBigName(String bigName) {
        this.bigName = bigName;
    }

    public String getBigName() {
        return bigName;
    }

    public void setList(List<DeviceType> list) {
        this.list = list;
    }

    public List<DeviceType> getList() {
        return list;
    }
}
