/*
 * Reads dimensions and colors from the app's resources and converts between dp, px and sp using
 * the display metrics of the context from App.now(). The two resource getters log an error and
 * return a fallback value when the context or resources are null. They also keep that fallback
 * when the lookup throws. The conversion methods read the density directly with no such checks.
 */
package com.belsato.own.box;

import android.content.Context;
import android.content.res.Resources;
import android.util.Log;

import com.belsato.own.app.App;

public class Utility {
    public static final int THREAD_SLEEP_BASE_TIME = 10;
    public static final int THREAD_SLEEP_TIME_SEC_LEFT = 100;
    public static final int CALENDAR_FORMAT_NO = 1;
    public static final int CALENDAR_FORMAT_NORMAL = 2;
    private static final String TAG = "Utility";
    private static long lastClickTime;

    /**
     * 获取资源像素
     *
     * @param resIdId
     * @return
     */
    public static float getResDimention(int resIdId) {
        Context context = App.now().getApplicationContext();
        // This stays 0 whenever the context, the resources or getDimension fail.
        float successful = 0.00f;
        if (context == null) {
            Log.e(TAG, "(getFailedString) --- context is null");
            return successful;
        }
        Resources resources = context.getResources();
        if (resources == null) {
            Log.e(TAG, "(getFailedString) --- resources is null");
            return successful;
        }
        try {
            // 根据资源id获取 尺寸
            successful = resources.getDimension(resIdId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return successful;
    }

    /**
     * 获取资源颜色
     *
     * @param resIdId
     * @return
     */
    public static int getResColor(int resIdId) {
        Context context = App.now().getApplicationContext();
        // The fallback is 0xffffffff, which is opaque white in ARGB, returned when the context,
        // the resources or the lookup fail.
        int successful = 0xffffffff;
        if (context == null) {
            Log.e(TAG, "(getFailedString) --- context is null");
            return successful;
        }
        Resources resources = context.getResources();
        if (resources == null) {
            Log.e(TAG, "(getFailedString) --- resources is null");
            return successful;
        }
        try {
            // 根据资源id获取 颜色
            successful = resources.getColor(resIdId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return successful;
    }


    public static float dip2px(float dipValue) {
        final float scale = App.now().getApplicationContext().getResources().getDisplayMetrics().density;
        // Adds 0.5 but returns a float without truncating, so at density 2, 10 dp returns 20.5.
        return dipValue * scale + 0.5f;
    }

    public static float px2dip(float pxValue) {
        float scale = App.now().getApplicationContext().getResources().getDisplayMetrics().density;
        // At density 2, 20 px returns 10.5.
        return pxValue / scale + 0.5f;
    }

    /**
     * px尺寸值转sp数值
     */
    public static int px2sp(float pxValue) {
        final float fontScale = App.now().getApplicationContext().getResources().getDisplayMetrics().scaledDensity;
        // Adding 0.5 before the int cast rounds positive values to the nearest whole number: with
        // scaledDensity 3, 31 px gives 10.83, which becomes 10.
        return (int) (pxValue / fontScale + 0.5f);
    }

    /**
     * sp数值转px尺寸值
     *
     * @param spValue
     */
    public static int sp2px(float spValue) {
        final float fontScale = App.now().getApplicationContext().getResources().getDisplayMetrics().scaledDensity;
        return (int) (spValue * fontScale + 0.5f);
    }

    /**
     * The value goes through dip2px first, so its +0.5 carries into px2sp. With density and
     * scaledDensity both 2, 10 becomes 20.5 px, then 10.25 + 0.5, which casts to 10.
     */
    public static int dip2sp(float pxValue) {
        return px2sp(dip2px(pxValue));
    }
}
