// Stand-in for the camera SDK's command definitions (vendor jar not served): the request and record byte layouts the app packs and parses.
package com.tutk.IOTC;

import java.io.Serializable;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

/**
 * All fields little-endian. The answer to a request of type N comes back as type N + 1.
 */
public class AVIOCTRLDEFs {
    public static final int IOTYPE_USER_IPCAM_LISTEVENT_REQ = 792;
    public static final int IOTYPE_USER_IPCAM_LISTEVENT_RESP = 793;
    public static final int IOTYPE_USER_IPCAM_LISTWIFIAP_REQ = 832;
    public static final int IOTYPE_USER_IPCAM_LISTWIFIAP_RESP = 833;
    public static final int IOTYPE_USER_IPCAM_SETWIFI_REQ = 834;
    public static final int IOTYPE_USER_IPCAM_SETWIFI_RESP = 835;

    static ByteBuffer buffer(int size) {
        return ByteBuffer.allocate(size).order(ByteOrder.LITTLE_ENDIAN);
    }

    static byte[] ints(int... values) {
        ByteBuffer b = buffer(values.length * 4);
        for (int v : values) {
            b.putInt(v);
        }
        return b.array();
    }

    /** channel (4), reserved (4) */
    static byte[] channelReq(int channel) {
        return ints(channel, 0);
    }

    /** Copies src into a field of size bytes, cut or zero-padded. */
    static byte[] field(byte[] src, int size) {
        byte[] out = new byte[size];
        if (src != null) {
            System.arraycopy(src, 0, out, 0, Math.min(size, src.length));
        }
        return out;
    }

    // ---- records ----

    /**
     * 8 bytes: year (2), month 1-12, day, weekday (Calendar, Sunday 1), hour, minute, second; the
     * time is UTC.
     */
    public static class STimeDay implements Serializable {
        public short year;
        public byte month;
        public byte day;
        public byte wday;
        public byte hour;
        public byte minute;
        public byte second;

        public STimeDay(byte[] data) {
            ByteBuffer b = ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN);
            year = b.getShort();
            month = b.get();
            day = b.get();
            wday = b.get();
            hour = b.get();
            minute = b.get();
            second = b.get();
        }

        public static byte[] parseContent(long utcMillis) {
            Calendar c = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
            c.setTimeInMillis(utcMillis);
            return buffer(8).putShort((short) c.get(Calendar.YEAR)).put((byte) (c.get(Calendar.MONTH) + 1))
                    .put((byte) c.get(Calendar.DAY_OF_MONTH)).put((byte) c.get(Calendar.DAY_OF_WEEK))
                    .put((byte) c.get(Calendar.HOUR_OF_DAY)).put((byte) c.get(Calendar.MINUTE))
                    .put((byte) c.get(Calendar.SECOND)).array();
        }

        public byte[] toByteArray() {
            return buffer(8).putShort(year).put(month).put(day).put(wday).put(hour).put(minute).put(second).array();
        }

        public long getTimeInMillis() {
            Calendar c = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
            c.clear();
            c.set(year, month - 1, day, hour, minute, second);
            return c.getTimeInMillis();
        }

        /** The time in the phone's time zone, "yyyy-MM-dd HH:mm:ss". */
        public String getLocalTime() {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(getTimeInMillis());
        }
    }

    /**
     * A record on the camera's card, 20 bytes: start time (STimeDay, 8), channel (4), event (1),
     * status (1), reserved (2), duration in seconds (4). The other fields are kept by the app.
     */
    public static class SAvEvent implements Serializable {
        public byte[] utctime = new byte[8];
        public STimeDay timeDay;
        public int channel;
        public byte event;
        public byte status;
        public byte[] reserved = new byte[2];
        public int duration;
        public String thumbpath;
        public int moveindex;
        public int secindex;
        public int playtime;
        public int endProgressIndex;

        public SAvEvent(byte[] data) {
            System.arraycopy(data, 0, utctime, 0, 8);
            timeDay = new STimeDay(utctime);
            ByteBuffer b = ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN);
            b.position(8);
            channel = b.getInt();
            event = b.get();
            status = b.get();
            b.get(reserved);
            duration = b.getInt();
        }

        /** A record known by its second of the day (cloud records). */
        public SAvEvent(int event, int channel, int secindex, int duration, int status) {
            this.event = (byte) event;
            this.channel = channel;
            this.secindex = secindex;
            this.duration = duration;
            this.status = (byte) status;
        }

        public static int getTotalSize() {
            return 20;
        }

        public static byte[] parseContent(long utcMillis, int channel, int event, int status, int duration) {
            return buffer(getTotalSize()).put(STimeDay.parseContent(utcMillis)).putInt(channel).put((byte) event)
                    .put((byte) status).putShort((short) 0).putInt(duration).array();
        }
    }

    /** 36 bytes: ssid (32), mode, enctype, signal (0-100), status (1 = connected). */
    public static class SWifiAp {
        public byte[] ssid = new byte[32];
        public byte mode;
        public byte enctype;
        public byte signal;
        public byte status;

        public SWifiAp(byte[] data) {
            System.arraycopy(data, 0, ssid, 0, 32);
            mode = data[32];
            enctype = data[33];
            signal = data[34];
            status = data[35];
        }

        public static int getTotalSize() {
            return 36;
        }

        public static byte[] parseContent(byte[] ssid, byte mode, byte enctype, byte signal, byte status) {
            return buffer(getTotalSize()).put(field(ssid, 32)).put(mode).put(enctype).put(signal).put(status).array();
        }
    }

    /** 8 bytes: index (4, 0 = empty slot), start hour, start minute, end hour, end minute. */
    public static class stTimerPlan {
        public int index;
        public byte starthour;
        public byte startminute;
        public byte endhour;
        public byte endminute;

        public stTimerPlan(byte[] data) {
            ByteBuffer b = ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN);
            index = b.getInt();
            starthour = b.get();
            startminute = b.get();
            endhour = b.get();
            endminute = b.get();
        }

        public static int getTotalSize() {
            return 8;
        }
    }

    // ---- requests ----

    public static class SMsgAVIoctrlDeviceInfoReq {
        public static byte[] parseContent() {
            return new byte[4];
        }
    }

    public static class SMsgAVIoctrlGetCameraNameReq {
        public static byte[] parseContent() {
            return channelReq(0);
        }
    }

    public static class SMsgAVIoctrlGetVolumeReq {
        public static byte[] parseContent() {
            return channelReq(0);
        }
    }

    /** microphone volume (4), speaker volume (4); -1 leaves a volume as it is */
    public static class SMsgAVIoctrlSetVolumeReq {
        public static byte[] parseContent(int micVolume, int speakerVolume) {
            return ints(micVolume, speakerVolume);
        }
    }

    /** cbSize (4), supported (4), GMT offset (4), zone text (256) */
    public static class SMsgAVIoctrlTimeZone {
        public static byte[] parseContent() {
            return buffer(268).putInt(268).array();
        }
    }

    /** cbSize (4), supported (4), GMT offset (4), local time text (256), UTC seconds (4), DST (4) */
    public static class SMsgAVIoctrlTimeZoneExt {
        public static byte[] parseContent(int cbSize, int isSupport, int gmtDiff, byte[] timeText, long utcSeconds, int dst) {
            return buffer(276).putInt(cbSize).putInt(isSupport).putInt(gmtDiff).put(field(timeText, 256))
                    .putInt((int) utcSeconds).putInt(dst).array();
        }
    }

    public static class SMsgAVIoctrlListWifiApReq {
        public static byte[] parseContent() {
            return new byte[4];
        }
    }

    /** ssid (32), password (32), mode, enctype, reserved (10) */
    public static class SMsgAVIoctrlSetWifiReq {
        public static byte[] parseContent(byte[] ssid, byte[] password, byte mode, byte enctype) {
            return buffer(76).put(field(ssid, 32)).put(field(password, 32)).put(mode).put(enctype).array();
        }
    }

    /** what (4): 0 restart, 1 restore factory settings */
    public static class SMsgAVIoctrlSetResetReq {
        public static byte[] parseContent(int what) {
            return ints(what, 0);
        }
    }

    /** storage (4), reserved (4) */
    public static class SMsgAVIoctrlFormatExtStorageReq {
        public static byte[] parseContent(int storage) {
            return ints(storage, 0);
        }
    }

    public static class SMsgAVIoctrlGetMotionDetectReq {
        public static byte[] parseContent(int channel) {
            return channelReq(channel);
        }
    }

    /** mode (4: bit 0 alarm link, bit 1 plans), sensitivity (4, 0-100) */
    public static class SMsgAVIoctrlSetMotionDetectReq {
        public static byte[] parseContent(int mode, int sensitivity) {
            return ints(mode, sensitivity);
        }
    }

    public static class SMsgAVIoctrlGetVideoModeReq {
        public static byte[] parseContent(int channel) {
            return channelReq(channel);
        }
    }

    /** channel (4), mode (1), reserved (3) */
    public static class SMsgAVIoctrlSetVideoModeReq {
        public static byte[] parseContent(int channel, byte mode) {
            return buffer(8).putInt(channel).put(mode).array();
        }
    }

    /** channel (4), quality (1), reserved (3) */
    public static class SMsgAVIoctrlSetStreamCtrlReq {
        public static byte[] parseContent(int channel, byte quality) {
            return buffer(8).putInt(channel).put(quality).array();
        }
    }

    /** flag (4), reserved (4) */
    public static class SMsgAVIoctrlUpgradeReq {
        public static byte[] parseContent(int flag) {
            return ints(flag, 0);
        }
    }

    /** channel (4), record type (4), plan flag (1), reserved (3) */
    public static class SMsgAVIoctrlSetRecordReq {
        public static byte[] parseContent(int channel, int recordType) {
            return parseContent2(channel, recordType, (byte) 0);
        }

        public static byte[] parseContent2(int channel, int recordType, byte planFlag) {
            return buffer(12).putInt(channel).putInt(recordType).put(planFlag).array();
        }
    }

    /** channel (4), plan flag (1), reserved (3) */
    public static class SMsgAVIoctrlGetRecordReq {
        public static byte[] parseContent(int channel) {
            return parseContent2(channel, (byte) 0);
        }

        public static byte[] parseContent2(int channel, byte planFlag) {
            return buffer(8).putInt(channel).put(planFlag).array();
        }
    }

    /** old password (32), new password (32) */
    public static class SMsgAVIoctrlSetPasswdReq {
        public static byte[] parseContent(String oldPassword, String newPassword) {
            return buffer(64).put(field(oldPassword.getBytes(), 32)).put(field(newPassword.getBytes(), 32)).array();
        }
    }

    /** name (32) */
    public static class SNeoCamRenameReq {
        public static byte[] parseContent(byte[] name) {
            return field(name, 32);
        }
    }

    /** channel (4), start (STimeDay), end (STimeDay), event (1), status (1), reserved (2) */
    public static class SMsgAVIoctrlListEventReq {
        public static byte[] parseConent(int channel, long startMillis, long endMillis, byte event, byte status) {
            return buffer(24).putInt(channel).put(STimeDay.parseContent(startMillis)).put(STimeDay.parseContent(endMillis))
                    .put(event).put(status).array();
        }
    }

    /** channel (4), command (4), parameter (4), time (STimeDay), reserved (4) */
    public static class SMsgAVIoctrlPlayRecord {
        public static byte[] parseContent(int channel, int command, int param, byte[] time) {
            return buffer(24).putInt(channel).putInt(command).putInt(param).put(field(time, 8)).array();
        }
    }

    /** channel (4), reserved (4) */
    public static class SMsgIoctrlGetCloudStatusReq {
        public static byte[] createBuff(int channel, int reserved) {
            return ints(channel, reserved);
        }
    }

    public static class SMsgIoctrlGetTimerPlanReq {
        public static byte[] createBuff(int channel) {
            return ints(channel);
        }
    }

    public static class SMsgIoctrlGetNetworkInfoReq {
        public static byte[] createBuff(int channel) {
            return ints(channel);
        }
    }

    public static class SMsgIoctrlGetFlowMotionStatusReq {
        public static byte[] createBuff(int channel) {
            return ints(channel);
        }
    }

    /** state (4) */
    public static class SMsgIoctrlSetFlowMotionStatusReq {
        public static byte[] createBuff(int state) {
            return ints(state);
        }
    }

    /** the stTimerPlan layout */
    public static class SMsgIoctrlAddTimerPlanReq {
        public static byte[] createBuff(int index, byte startHour, byte startMinute, byte endHour, byte endMinute) {
            return buffer(8).putInt(index).put(startHour).put(startMinute).put(endHour).put(endMinute).array();
        }
    }

    public static class SMsgIoctrlDelTimerPlanReq {
        public static byte[] createBuff(int index, byte startHour, byte startMinute, byte endHour, byte endMinute) {
            return SMsgIoctrlAddTimerPlanReq.createBuff(index, startHour, startMinute, endHour, endMinute);
        }
    }

    /** channel (4), record start (STimeDay) */
    public static class SIoctrlDownloadFileReq {
        public static byte[] createBuff(int channel, byte[] time) {
            return buffer(12).putInt(channel).put(field(time, 8)).array();
        }
    }

    public static class SIoctrlStopDownloadFileReq {
        public static byte[] createBuff(int channel) {
            return ints(channel);
        }
    }
}
