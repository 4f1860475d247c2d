// Stand-in for the ad SDK (com.renrotor.sdk) preferences helper, over SharedPreferences.
package com.renrotor.sdk.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class SpUtils {
    private final SharedPreferences prefs;

    public SpUtils(Context context) {
        prefs = context.getSharedPreferences("unad_sdk", Context.MODE_PRIVATE);
    }

    public String getString(String key, String defValue) {
        return prefs.getString(key, defValue);
    }

    public void putString(String key, String value) {
        prefs.edit().putString(key, value).apply();
    }
}
