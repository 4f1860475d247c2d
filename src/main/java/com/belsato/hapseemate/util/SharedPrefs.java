/*
 * Reads and writes string and int values in the private "comm" preferences file, and offers checks
 * on accounts, passwords, network state, external storage and URL-encoded text. Every method is
 * static, so the two empty subclasses only give other names for the same calls.
 */
package com.belsato.hapseemate.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;

import android.content.SharedPreferences;
import com.belsato.own.box.StringBox;

import java.net.URLDecoder;

/**
 * Stored values of the older screens (the "comm" preferences file, the one PreferBox uses) and the checks they make on
 * accounts, phone numbers, passwords and the network.
 */
public class SharedPrefs {

    private static final String PREF_FILE = "comm";

    protected SharedPrefs() {
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE);
    }

    public static void putString(Context context, String key, String value) {
        // commit() writes to disk before returning, so the value is stored when this call ends, at
        // the cost of blocking the calling thread.
        prefs(context).edit().putString(key, value).commit();
    }

    public static String getString(Context context, String key, String def) {
        return prefs(context).getString(key, def);
    }

    public static void putInt(Context context, String key, int value) {
        prefs(context).edit().putInt(key, value).commit();
    }

    public static int getInt(Context context, String key) {
        // A key that was never written reads as 0.
        return prefs(context).getInt(key, 0);
    }

    public static boolean isEmail(String s) {
        return s != null && StringBox.isEmail(s);
    }

    public static boolean isPhone(String s) {
        return s != null && StringBox.isPhone(s);
    }

    public static boolean isPhoneNumber(String s) {
        return isPhone(s);
    }

    public static boolean isValidPhone(String s) {
        return isPhone(s);
    }

    /** 6 to 16 letters or digits. */
    public static boolean isValidPassword(String s) {
        // matches needs the whole string to fit: "abc123" passes, while "abc12" (five characters)
        // and "abc_123" (underscore) fail.
        return s != null && s.matches("[A-Za-z0-9]{6,16}");
    }

    public static boolean isValidPwd(String s) {
        return isValidPassword(s);
    }

    public static boolean isValidAccount(String s) {
        return isEmail(s) || isPhone(s);
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing service and no active network both count as offline.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static boolean isNetworkConnected(Context context) {
        return isNetworkAvailable(context);
    }

    public static boolean hasSdCard() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /** Whether live video is asked in high quality (stored per app, default off). */
    public static boolean isHighQuality(Context context) {
        return getInt(context, "high_quality") == 1;
    }

    /** Text the server sends URL-encoded. */
    public static String decodeText(String s) {
        if (s == null) {
            return "";
        }
        try {
            // Turns %XX escapes into bytes read as UTF-8 and + into a space, so "a+b%21" becomes
            // "a b!". A malformed escape such as "%zz" throws, and the text is then returned
            // unchanged.
            return URLDecoder.decode(s, "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }
}
