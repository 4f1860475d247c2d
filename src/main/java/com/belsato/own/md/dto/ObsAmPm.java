/*
 * Plain bean holding an amPm int, an m3u8 string and two ObsObjectsDto slots. All access goes
 * through getters and setters, and none of them validates or copies anything.
 */
package com.belsato.own.md.dto;

public class ObsAmPm {
    /**
     * This is a primitive int, so an unset value reads as 0 rather than null.
     */
    private int amPm;
    private String m3u8;
    private ObsObjectsDto objs_0;
    private ObsObjectsDto objs_1;

    public int getAmPm() {
        return amPm;
    }

    public void setAmPm(int amPm) {
        this.amPm = amPm;
    }

    public String getM3u8() {
        return m3u8;
    }

    public void setM3u8(String m3u8) {
        this.m3u8 = m3u8;
    }

    public ObsObjectsDto getObjs_0() {
        return objs_0;
    }

    public void setObjs_0(ObsObjectsDto objs_0) {
        this.objs_0 = objs_0;
    }

    public ObsObjectsDto getObjs_1() {
        return objs_1;
    }

    public void setObjs_1(ObsObjectsDto objs_1) {
        this.objs_1 = objs_1;
    }
}
