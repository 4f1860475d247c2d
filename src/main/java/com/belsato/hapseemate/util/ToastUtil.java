package com.belsato.hapseemate.util;

import android.content.Context;
import android.widget.Toast;

import com.belsato.hapseemate.device.SensorInfo;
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

    /** The sensor lists of a home host (channel 0): door 1033, socket 1075, PIR 1043, smoke 1047, siren 1079, SOS 1061. */
    public static final class CmdSensorBasic {
        public static byte[] build(int channel) {
            return IoCtrl.SIoctrlGetDoorReq.createBuff(channel);
        }
    }

    public static final class CmdDeviceInfo {
        public static byte[] build(String user) {
            return IoCtrl.SIoctrlGetSocketReq.createBuff(0);
        }
    }

    public static final class CmdSensorList {
        public static byte[] build(String user) {
            return IoCtrl.SIoctrlGetPirReq.createBuff(0);
        }
    }

    public static final class CmdSensorSocket {
        public static byte[] build(String user) {
            return IoCtrl.SIoctrlGetSmokeReq.createBuff(0);
        }
    }

    public static final class CmdSensorStatus {
        public static byte[] build(String user) {
            return IoCtrl.SIoctrlGetAlarmReq.createBuff(0);
        }
    }

    public static final class CmdSensorAlarm {
        public static byte[] build(String user) {
            return IoCtrl.SIoctrlGetSosReq.createBuff(0);
        }
    }

    /** Removes a sensor from its host (command 1285). */
    public static final class CmdDeleteSensor {
        public static byte[] build(byte[] sensorId, int sensorType) {
            return IoCtrl.SIoctrlSetDeleteSensorReq.createBuff(sensorId, sensorType);
        }
    }

    /** Turns a sensor on (1) or off (0) (command 1093). */
    public static final class CmdCamSettings {
        public static byte[] build(byte[] sensorId, int state, int sensorType) {
            return IoCtrl.SIoctrlSetSensorSwitchReq.createBuff(sensorId, sensorType, state);
        }
    }

    /** The sensor records of the six lists, in the camera's own sensor structs. */
    public static class SensorBasicRecord extends IoCtrl.SDoor implements SensorInfo {
        public SensorBasicRecord(byte[] b) {
            super(b);
        }

        public static int getSize() {
            return IoCtrl.SDoor.getTotalSize();
        }
    }

    public static class SensorListRecord extends IoCtrl.SPIR implements SensorInfo {
        public SensorListRecord(byte[] b) {
            super(b);
        }

        public static int getSize() {
            return IoCtrl.SPIR.getTotalSize();
        }
    }

    public static class SensorSocketRecord extends IoCtrl.SSMOKE implements SensorInfo {
        public SensorSocketRecord(byte[] b) {
            super(b);
        }

        public static int getSize() {
            return IoCtrl.SSMOKE.getTotalSize();
        }
    }

    public static class SensorAlarmRecord extends IoCtrl.SSOS implements SensorInfo {
        public SensorAlarmRecord(byte[] b) {
            super(b);
        }

        public static int getSize() {
            return IoCtrl.SSOS.getTotalSize();
        }
    }

    public static class SensorDeviceRecord extends IoCtrl.SSOCKET implements SensorInfo {
        public SensorDeviceRecord(byte[] b) {
            super(b);
        }

        public static int getSize() {
            return IoCtrl.SSOCKET.getTotalSize();
        }
    }

    public static class SensorStatusRecord extends IoCtrl.SALARM implements SensorInfo {
        public SensorStatusRecord(byte[] b) {
            super(b);
        }

        public static int getSize() {
            return IoCtrl.SALARM.getTotalSize();
        }
    }

    /** A sensor's id and name fields as text. */
    public static String toDid(byte[] id) {
        return bytesToString(id);
    }

    public static String toName(byte[] name) {
        return bytesToString(name);
    }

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
