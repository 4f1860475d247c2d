package com.belsato.own.box;

import android.app.Activity;
import android.provider.Settings;
import android.view.WindowManager;

/** Screen brightness for the QR pages: the camera reads the code better from a bright screen. */
public class BrightnessTools {

    /** The system brightness, 0..255. */
    public static int getScreenBrightness(Activity activity) {
        try {
            return Settings.System.getInt(activity.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS);
        } catch (Settings.SettingNotFoundException e) {
            return 255;
        }
    }

    /** Sets this window's brightness (0..255) without changing the system setting. */
    public static void setBrightness(Activity activity, int brightness) {
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        lp.screenBrightness = brightness / 255f;
        activity.getWindow().setAttributes(lp);
    }
}
