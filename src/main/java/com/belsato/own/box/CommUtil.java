package com.belsato.own.box;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;

/**
 * Checks of what the user types (account, password, Wi-Fi) and of the network, and the URL
 * encoding of values put into request URLs.
 */
public class CommUtil {

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        }
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * A phone number without its country code (picked apart): 6 to 15 digits.
     */
    public static boolean isMobileNo(Context context, String mobile) {
        return mobile != null && mobile.matches("^[0-9]{6,15}$");
    }

    public static boolean checkEmail(String email) {
        return email != null && StringBox.isEmail(email);
    }

    /**
     * True when the password is usable: 6 to 16 letters, digits or ASCII symbols, no spaces.
     */
    public static boolean checkPwdInvalid(String pwd) {
        return pwd != null && pwd.matches("^[\\x21-\\x7E]{6,16}$");
    }

    /**
     * True when the Wi-Fi name or password holds a character that the pairing data cannot carry
     * (anything outside printable ASCII).
     */
    public static boolean checkWifiPsw(String value) {
        return value != null && !value.matches("^[\\x20-\\x7E]*$");
    }

    public static String encode(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return value;
        }
    }

    public static String decode(String value) {
        try {
            return URLDecoder.decode(value, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            return value;
        }
    }

    /**
     * The address as shown: the first three characters of the name, then "***", then the domain,
     * e.g. "joh***@example.com".
     */
    public static String emailShot(String email) {
        int at = email.indexOf('@');
        if (at < 0) {
            return email;
        }
        return email.substring(0, Math.min(3, at)) + "***" + email.substring(at);
    }
}
