package com.belsato.hapseemate.commutil;

import android.os.Build;
import android.text.TextUtils;

import java.lang.reflect.Method;

/**
 * Which phone system the app runs on, to choose its push service, and the push service chosen.
 */
public final class RomUtil {

    /** The push service in use ("gcm_push", ...), "" before one is chosen. */
    public static String pushType = "";

    private RomUtil() {
    }

    private static String property(String name) {
        try {
            Class<?> c = Class.forName("android.os.SystemProperties");
            Method get = c.getDeclaredMethod("get", String.class);
            String value = (String) get.invoke(c, name);
            return value == null ? "" : value;
        } catch (Exception e) {
            return "";
        }
    }

    /** "sys_miui", "sys_flyme", "sys_emui", or "" for any other system. */
    public static String getRomType() {
        if (!TextUtils.isEmpty(property("ro.miui.ui.version.name"))) {
            return "sys_miui";
        }
        if (Build.DISPLAY != null && Build.DISPLAY.toLowerCase().contains("flyme")) {
            return "sys_flyme";
        }
        if (!TextUtils.isEmpty(property("ro.build.version.emui"))) {
            return "sys_emui";
        }
        return "";
    }
}
