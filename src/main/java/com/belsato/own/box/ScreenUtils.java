/*
 * Reads the screen width in pixels from the context's resource display metrics.
 */
package com.belsato.own.box;

import android.content.Context;

/**
 * Screen size in pixels.
 */
public class ScreenUtils {

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }
}
