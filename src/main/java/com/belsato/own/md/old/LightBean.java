/*
 * Holds a light's switch state and a seconds value as two package-private ints, read and written
 * through plain accessors.
 */
package com.belsato.own.md.old;

public class LightBean {


    /**
     *  "nSwitch": 0,   //灯状态
     * 		"nSecs": 120   //打开或关闭秒数
     */

    int nSwitch;
    int nSecs;

    public int getnSwitch() {
        return nSwitch;
    }

    public void setnSwitch(int nSwitch) {
        this.nSwitch = nSwitch;
    }

    public int getnSecs() {
        return nSecs;
    }

    public void setnSecs(int nSecs) {
        this.nSecs = nSecs;
    }
}
