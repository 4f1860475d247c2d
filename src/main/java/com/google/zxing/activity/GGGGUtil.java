package com.google.zxing.activity;

import java.util.Arrays;
import java.util.List;

/**
 * Tells the 4G (SIM card) cameras by their type code (CameraMate.dev_type). "17" is the 4G model of
 * the QQ ball camera ("16" is its Wi-Fi model: a QQ camera becomes "17" when it is a 4G type, else
 * "16"); "18" and "19" are the 4G low-power models with light and with anti-tamper, beside the
 * Wi-Fi "12" and "13", which is why the light and anti-tamper rows are hidden for 4G types.
 */
public class GGGGUtil {
    private static final List<String> GGGG_TYPES = Arrays.asList("17", "18", "19");

    public static boolean isGGGGType(String devType) {
        return devType != null && GGGG_TYPES.contains(devType);
    }
}
