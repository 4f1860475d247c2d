/*
 * Build-wide fixed settings: the Umeng channel, a regional flag, a fallback firmware number and
 * device type, the default ad switch and ad type, and the Adgo application and ad unit
 * identifiers.
 */
package com.belsato.own.box;

public class Constants {
    public static final String UM_CHANNEL="EN";
    /**
     * These are compile-time constants. Branches that test them are fixed when the code is
     * compiled, so changing a value needs a rebuild.
     */
    public static final boolean isInland = false;

    //默认固件版本
    public static final int DEFAULT_FIRMWARE_NUM = 287;

    //默认设备spp设备类型
    public static final String DEFAULT_DEVICE_TYPE = "05";

    public static final int advDefaultSwitch = 0;
    public static final int advDefaultType = 3;

    //adgo
    public static final String adgoAppId = "YOUR_ADGO_APP_ID";
    public static final String adgoUnitId = "YOUR_ADGO_UNIT_ID";
    public static final String adgoUnitIdXXL = "YOUR_ADGO_UNIT_ID_XXL";
    public static final String adgoUnitIdXXL2 = "YOUR_ADGO_UNIT_ID_XXL2";
    public static final String adgoUnitIdXXL3 = "YOUR_ADGO_UNIT_ID_XXL3";
    public static final String adgoStimulateId = "YOUR_ADGO_STIMULATE_ID";
}
