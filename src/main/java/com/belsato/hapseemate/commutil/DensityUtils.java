/*
 * Converts between dp and pixels, measures the navigation bar, maps the locale to one of two
 * language codes, and parses and formats date text. getYear and getMonth read fields from parsed
 * text, and fall back to the current time when the text does not parse.
 */
package com.belsato.hapseemate.commutil;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Sizes, the app language sent to the servers, and dates as the older screens show them.
 */
public final class DensityUtils {

    private DensityUtils() {
    }

    public static int dp2px(Context context, float dp) {
        // Adding 0.5 before the int cast rounds positive results half up: 10 dp at density 2.75 is
        // 27.5, which gives 28. Negative results are truncated toward zero instead.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int dip2px(Context context, float dp) {
        return dp2px(context, dp);
    }

    public static int dpToPx(Context context, float dp) {
        return dp2px(context, dp);
    }

    public static int pxToDp(Context context, float px) {
        return (int) (px / context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int getNavigationBarHeight(Context context) {
        Resources res = context.getResources();
        int id = res.getIdentifier("navigation_bar_height", "dimen", "android");
        return id > 0 ? res.getDimensionPixelSize(id) : 0;
    }

    /** Space the system navigation bar takes below the content, 0 when there is none. */
    public static int getBottomOffset(Activity activity) {
        DisplayMetrics real = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getRealMetrics(real);
        DisplayMetrics shown = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(shown);
        // Full display height minus the usable height, for example 2400 - 2280 = 120. The max
        // keeps the result from going negative.
        return Math.max(0, real.heightPixels - shown.heightPixels);
    }

    /** "zh" for Chinese, otherwise "en". */
    public static String getLanguage(Context context) {
        Locale locale = context.getResources().getConfiguration().locale;
        // Only the language code is compared, so every Chinese locale gives "zh" whatever its
        // region.
        return "zh".equals(locale.getLanguage()) ? "zh" : "en";
    }

    public static Date parseDate(String text) {
        try {
            // Each call makes a new SimpleDateFormat, since one instance cannot be shared between
            // threads. parse stops after the date, so a full time stamp gives that day at
            // midnight.
            return new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(text);
        } catch (ParseException e) {
            return null;
        }
    }

    public static String formatDate(Date date) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(date);
    }

    public static String getCurrentTime() {
        return formatDate(new Date());
    }

    private static Calendar calendar(String time) {
        Calendar c = Calendar.getInstance();
        Date d = parseDate(time);
        if (d != null) {
            c.setTime(d);
        }
        return c;
    }

    public static int getYear(String time) {
        return calendar(time).get(Calendar.YEAR);
    }

    public static int getMonth(String time) {
        // Calendar.MONTH counts from 0, so the + 1 gives 1 to 12.
        return calendar(time).get(Calendar.MONTH) + 1;
    }
}
