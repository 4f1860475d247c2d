package com.belsato.hapseemate.d;

import android.content.Context;

/**
 * The older device settings' names for com.belsato.hapseemate.util.ToastUtil: a toast, and the
 * text of a zero-padded field.
 */
public final class ToastUtil {

    private ToastUtil() {
    }

    public static void a(Context context, String text) {
        show(context, text);
    }

    public static void show(Context context, String text) {
        com.belsato.hapseemate.util.ToastUtil.show(context, text);
    }

    public static String toText(byte[] bytes) {
        return com.belsato.hapseemate.util.ToastUtil.bytesToString(bytes);
    }

    public static String c(byte[] bytes) {
        return toText(bytes);
    }
}
