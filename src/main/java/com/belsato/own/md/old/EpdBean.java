/*
 * Holds a single switch value, nSwitch, read and written through plain accessors.
 */
package com.belsato.own.md.old;

public class EpdBean {


    /**
     *"nSwitch": 0
     */

     int nSwitch;


    public int getnSwitch() {
        return nSwitch;
    }

    public void setnSwitch(int nSwitch) {
        this.nSwitch = nSwitch;
    }
}
