package com.belsato.own.box;

import android.text.TextUtils;

import com.bean.Base_P2P_Api_Data;
import com.belsato.own.md.mate.CameraMate;

import java.util.Arrays;
import java.util.List;

/**
 * What a device can do, from its type code (CameraMate.dev_type). The low-power table is the one in
 * Base_P2P_Api_Data; the others group the codes that the screens treat alike.
 */
public class DeviceUtil {
    /** ball cameras that log in with the QQ flag (set as "16"/"17" when the camera says so) */
    private static final List<String> QQ_TYPES = Arrays.asList("16", "17");
    /** one lens shown as three views */
    private static final List<String> FAKE_THREE_TYPES = Arrays.asList("26");
    /** three lenses, three streams */
    private static final List<String> REAL_THREE_TYPES = Arrays.asList("27");
    /** fixed cameras: no pan/tilt controls */
    private static final List<String> NO_PTZ_TYPES = Arrays.asList("02", "09", "10", "11", "12", "13", "21", "22", "23", "24");
    private static final List<String> LOW_POWER_LIGHT_TYPES = Arrays.asList("12", "18");
    private static final List<String> LOW_POWER_TAMPER_TYPES = Arrays.asList("13", "19");
    private static final List<String> CAR_TYPES = Arrays.asList("20");

    public static boolean isLowPowerCamera(CameraMate camera) {
        return camera != null && isLowPowerCamera(camera.did, camera.dev_type);
    }

    public static boolean isLowPowerCamera(String did, String devType) {
        return did != null && Base_P2P_Api_Data.isLowPowerCamera(did, devType);
    }

    public static boolean isQQDEV(String devType) {
        return in(QQ_TYPES, devType);
    }

    public static boolean isFakeThreeCamera(String devType) {
        return in(FAKE_THREE_TYPES, devType);
    }

    public static boolean isRealThreeCamera(String devType) {
        return in(REAL_THREE_TYPES, devType);
    }

    /**
     * True when the pan/tilt controls are to be hidden.
     */
    public static boolean hindPtz(String devType) {
        // the four-grid passes the type as a parsed number ("2" for "02")
        return in(NO_PTZ_TYPES, devType) || in(NO_PTZ_TYPES, "0" + devType);
    }

    public static boolean isLowPowerCameraHasLight(String devType) {
        return in(LOW_POWER_LIGHT_TYPES, devType);
    }

    public static boolean isLowPowerCameraHasExplosionProofDisassembly(String devType) {
        return in(LOW_POWER_TAMPER_TYPES, devType);
    }

    public static boolean isTelecontrolCar(String devType) {
        return in(CAR_TYPES, devType);
    }

    private static boolean in(List<String> types, String devType) {
        return !TextUtils.isEmpty(devType) && types.contains(devType);
    }
}
