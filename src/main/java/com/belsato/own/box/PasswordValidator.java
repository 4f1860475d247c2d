package com.belsato.own.box;

import java.util.regex.Pattern;

/** Wi-Fi key check: the camera's Wi-Fi string cannot carry these characters. */
public class PasswordValidator {

    private static final Pattern SPECIAL = Pattern.compile("[\"'\\\\;,<>&|`\\s]");

    /** True when text holds a character the camera cannot take. */
    public static boolean hasSpecialChar(String text) {
        return text != null && SPECIAL.matcher(text).find();
    }
}
