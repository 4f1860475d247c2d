package com.belsato.hapseemate.util;

import android.content.Context;
import android.widget.Toast;

import com.belsato.own.box.IoCtrl;

import java.nio.charset.StandardCharsets;

/**
 * Short toasts for the older screens, and the names they give the device commands they send:
 * each builds the payload of the matching IoCtrl request.
 */
public final class ToastUtil {

    /** Sign-in to a device (command 16): the password, user 0. */
    public static final class CmdAuth {
        public static byte[] build(byte[] password) {
            return IoCtrl.SLOGINReq.createBuff(password, 0);
        }

        public static byte[] encode(byte[] password) {
            return build(password);
        }

        public static byte[] encrypt(byte[] password) {
            return build(password);
        }
    }

    public static final CmdAuth cmdAuth = new CmdAuth();
    public static final CmdAuth loginCodec = cmdAuth;

    /** New name of a channel's camera (command 1105). */
    public static final class ChannelNameCmd {
        public static byte[] build(int channel, byte[] name) {
            return IoCtrl.SIoctrlEditCameraNameReq.createBuff(channel, name);
        }
    }

    /** New password of a channel's camera (command 1281). */
    public static final class PasswordCmd {
        public static byte[] build(int channel, byte[] password) {
            return IoCtrl.SIoctrlSetChannelPwdReq.createBuff(channel, password);
        }
    }

    /** Which days of a month hold records (command 1287). */
    public static final class CmdListDate {
        public static byte[] build(int type, int year, int month, int channel) {
            return IoCtrl.SIoctrlGetEverydayExistedRecordFlagReq.createBuff(channel, year, month, type);
        }
    }

    public static final CmdListDate cmdListDate = new CmdListDate();

    /** A recording host of a device: its id and its name. */
    public static class HostEntry {
        public int id;
        public String name;
    }

    /** The name as shown in a title: trimmed, "" for none. */
    public static String formatName(String name) {
        return name == null ? "" : name.trim();
    }

    public static String formatTime(String name) {
        return formatName(name);
    }

    /** Text of a fixed-size, zero-padded field. */
    public static String bytesToString(byte[] bytes) {
        if (bytes == null) {
            return "";
        }
        int end = 0;
        while (end < bytes.length && bytes[end] != 0) {
            end++;
        }
        return new String(bytes, 0, end, StandardCharsets.UTF_8);
    }

    private ToastUtil() {
    }

    public static void show(Context context, CharSequence text) {
        if (context == null || text == null) {
            return;
        }
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    public static void showToast(Context context, String text) {
        show(context, text);
    }
}
