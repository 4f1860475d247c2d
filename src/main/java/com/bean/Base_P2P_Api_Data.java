/*
 * Holds per-device fields for camera code: a device-type code defaulting to "01", did_End,
 * inString defaulting to "00" and a map from device id to its TextureCameraView, plus a static
 * check that sorts devices into low-power or not.
 */
package com.bean;

import android.text.TextUtils;

import com.ixrelor.ipcam.lib.view.CameraOpenGLView.TextureCameraView;

import java.util.HashMap;

public class Base_P2P_Api_Data {
    public String DevType = "01";

    public Base_P2P_Api_Data() {
    }

    public String getDevType() {
        return DevType;
    }

    public void setDevType(String devType) {
        DevType = devType;
    }

    public String did_End = "";

    /**
     * 判断是否为低功耗设备
     */
    public static boolean isLowPowerCamera(String did, String DevType) {
        // did must be non-null here; a "BFEP" prefix returns true whatever DevType is.
        if (did.startsWith("BFEP")) {
            return true;
        }
        if (!TextUtils.isEmpty(DevType)) {
            // A listed code decides outright: "12" gives true and "01" gives false, even for a did
            // containing "KEEP".
            if (DevType.equals("09") || DevType.equals("10") || DevType.equals("11") ||
                    DevType.equals("12") || DevType.equals("13") || DevType.equals("18") ||
                    DevType.equals("19") ||
                    DevType.equals("23") || DevType.equals("24")) {
                return true;
            } else if (DevType.equals("01") || DevType.equals("02") || DevType.equals("03") ||
                    DevType.equals("04") || DevType.equals("05")
                    || DevType.equals("06") || DevType.equals("07") ||
                    DevType.equals("08") ||
                    DevType.equals("14") || DevType.equals("15") || DevType.equals("16") ||
                    DevType.equals("17") || DevType.equals("20") ||
                    DevType.equals("21") || DevType.equals("22")) {
                return false;
            }
        }
        // Only an empty or unlisted code, such as "99", reaches this line: did "KEEP01" then gives
        // true and "ABC01" gives false.
        return !TextUtils.isEmpty(did) && did.contains("KEEP");
    }

    public HashMap<String, TextureCameraView> tvs = new HashMap<>();

    public void addVView(String did, TextureCameraView view) {
        // tvs is public and may be set to null from outside, so it is recreated here; a second put
        // for the same did replaces its earlier view.
        if (tvs == null) {
            tvs = new HashMap<>();
        }
        tvs.put(did, view);
    }

    public void removeView(String did) {
        if (tvs != null) {
            tvs.remove(did);
        }
    }

    public HashMap<String, TextureCameraView> getTvs() {
        return tvs;
    }

    public String inString = "00";
}
