package com.belsato.hapseemate.d;

import android.content.Context;

/**
 * The older device settings' names for the preferences of com.belsato.hapseemate.util.SharedPrefs:
 * a(key) reads a number, a(key, default) a text, a(key, number) and b(key, text) write.
 */
public class SharedPrefs extends com.belsato.hapseemate.util.SharedPrefs {

    public static int a(Context context, String key) {
        return getInt(context, key);
    }

    public static String a(Context context, String key, String def) {
        return getString(context, key, def);
    }

    public static void a(Context context, String key, int value) {
        putInt(context, key, value);
    }

    public static void b(Context context, String key, String value) {
        putString(context, key, value);
    }

    public static String decode(String text) {
        return decodeText(text);
    }
}
