/*
 * Defines the binary message set for talking to a camera or sensor host. It has integer command
 * codes for request and response pairs, builders that pack a request into a fixed-size
 * little-endian byte array, and record classes that unpack replies from fixed byte offsets. A
 * caller picks a code constant, gets the payload from the matching Req class's createBuff,
 * createBuffer, cmd or parseContent method, and hands both to sending code outside this class.
 * Replies arrive as byte arrays that a record constructor slices field by field, and getTotalSize
 * gives the record stride for walking a list of records. Most builders allocate a zeroed
 * ByteBuffer of the message size, write fields at fixed positions, then copy out the whole
 * capacity, so every byte left unwritten is sent as zero.
 */
package com.belsato.own.box;

import android.content.Context;

import com.belsato.hapseemate.ui.dialog.old.ToastMesg;
import com.belsato.own.md.mate.Light;
import com.belsato.own.md.old.SensorBaseBean;
import com.tutk.IOTC.Packet;

import java.io.Serializable;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * Every member is static, including every nested type, so the class works as a namespace and
 * nothing in it needs an IoCtrl instance.
 */
public class IoCtrl {
    public static ToastMesg tmsg;
    public static String getString5(byte[] buf) {
        int len=0;
        for (int i=0; i<buf.length; i++) {
            if (buf[i] == 0x0)
                len=i;
        }
        return new String(buf, 0, len, StandardCharsets.UTF_8).trim();
    }

    /**
     * Decodes the whole buffer as UTF-8. String.trim then strips leading and trailing characters
     * at or below U+0020, and that set includes the NUL padding of a fixed-width field. For
     * example, a 32-byte name field holding "cam" followed by 29 zero bytes yields "cam". Zero
     * bytes in the middle of the field are not trailing, so they stay in the string.
     */
    public static String getString(byte[] buf) {
        return new String(buf, StandardCharsets.UTF_8).trim();
    }

    /**
     * Maps each byte to one char and stops at the first zero byte, so padding after a terminator
     * never appears. Bytes are read as Latin-1, not UTF-8, so a name stored as multi-byte UTF-8
     * comes back as several separate Latin-1 characters. An empty buffer gives an empty string,
     * and nothing is trimmed.
     */
    public static String getString2(byte[] buf) {
        StringBuilder sb = new StringBuilder();
        for (int nCh = 0; nCh < buf.length; nCh++) {
            // Java bytes are signed, so the mask keeps a byte from 0x80 to 0xFF as 128 to 255.
            // The char cast then gives Latin-1. For example, 0xE4 becomes U+00E4.
            int nValue = buf[nCh] & 0xFF;
            if (nValue == 0)
                return sb.toString();
            char ch = (char) nValue;
            sb.append(ch);
        }
        return sb.toString();
    }

    /**
     * Decodes the same way as getString: the full array is read as UTF-8, and trim then removes
     * surrounding NULs, spaces and control characters.
     */
    public static String getString3(byte[] buf) {
        return new String(buf, 0, buf.length, StandardCharsets.UTF_8).trim();//解析byte数组，去除空值
    }

    /**
     * Cuts at the first zero byte. If there is no zero byte, len stays at the buffer length and
     * the full buffer is decoded.
     */
    public static String getString4(byte[] buf) {
        // Comparing the signed byte to 0 matches only 0x00. Bytes 0x80 to 0xFF read as negative
        // numbers, so they never end the scan and multi-byte UTF-8 characters stay whole. The trim
        // that follows also drops spaces and control characters at either end of the text that was
        // cut.
        int len = buf.length;
        for (int nCh = 0; nCh < buf.length; nCh++) {
            int nValue = buf[nCh];
            if (nValue == 0) {
                len = nCh;
                break;
            }
        }
        return new String(buf, 0, len, StandardCharsets.UTF_8).trim();//解析byte数组，去除空值
    }

    /**
     * Creates a new ToastMesg on every call and passes null as its second argument. It behaves the
     * same as showMesg, so either method can be used.
     */
    public static void showMesg2(Context context, String content) {
        new ToastMesg().toastShow(context, null, content);
    }

    public static void showMesg(Context context, String content) {
        new ToastMesg().toastShow(context, null, content);
    }

    /**
     * 判断是否有特殊表情
     */
    public static boolean containsEmoji(String source) {
        // Walks UTF-16 code units, not code points, and returns true at the first unit the helper
        // rejects. Characters outside the Basic Multilingual Plane, which include most emoji, are
        // stored as surrogate pairs in 0xD800 to 0xDFFF. Those units fall in none of the helper's
        // ranges, so a string containing them returns true. Control characters other than tab, LF
        // and CR also return true, as do 0xFFFE and 0xFFFF. A null source throws
        // NullPointerException when length is called.
        int len = source.length();
        for (int i = 0; i < len; i++) {
            char codePoint = source.charAt(i);
            if (!isEmojiCharacter(codePoint)) { //如果不能匹配,则该字符是Emoji表情
                return true;
            }
        }
        return false;
    }

    /**
     * 判断是否为非Emoji字符
     */
    private static boolean isEmojiCharacter(char codePoint) {
        // Returns true for NUL, tab, LF, CR and the ranges 0x20–0xD7FF and 0xE000–0xFFFD. A true
        // result marks a char that containsEmoji accepts as plain text.
        return (codePoint == 0x0) ||
                (codePoint == 0x9) ||
                (codePoint == 0xA) ||
                (codePoint == 0xD) ||
                ((codePoint >= 0x20) && (codePoint <= 0xD7FF)) ||
                ((codePoint >= 0xE000) && (codePoint <= 0xFFFD)) ||
                ((codePoint >= 0x10000) && (codePoint <= 0x10FFFF));
    }

    /**
     * Live video, audio and speaker command codes. A request and its response are not always
     * adjacent numbers; live stop is request 3 and response 19. Look up each code by its own
     * constant rather than deriving it from its pair.
     */
    public static final int IOCTRL_TYPE_LIVE_START_REQ = 1;
    public static final int IOCTRL_TYPE_LIVE_START_RESP = 2;

    public static final int IOCTRL_TYPE_LIVE_STOP_RESP = 19;
    public static final int IOCTRL_TYPE_AUDIO_START = 4;
    public static final int IOCTRL_TYPE_AUDIO_STOP = 5;
    public static final int IOCTRL_TYPE_SPEAKER_START = 6;
    public static final int IOCTRL_TYPE_SPEAKER_STOP = 7;
    public static final int IOCTRL_TYPE_LIVE_STOP_REQ = 3;

    /**
     * Device info, login and logout codes. Login and logout have no separate response constant in
     * this class.
     */
    public static final int IOCTRL_DEV_GET_DEVICEINFO_REQ = 8;
    public static final int IOCTRL_DEV_GET_DEVICEINFO_RESP = 9;
    public static final int IOCTRL_DEV_LOGIN = 16;
    public static final int IOCTRL_DEV_LOGOUT = 17;

    /**
     * Host command codes, listed alphabetically rather than by value. Every REQ has a RESP, but
     * the gap between them is not always 1: add camera is 1097 and 1104, get door 1033 and 1040,
     * set smoke 1049 and 1056. Match each reply against its own constant.
     */
    public static final int IOCTRL_HOST_ADD_CAMERA_REQ = 1097;
    public static final int IOCTRL_HOST_ADD_CAMERA_RESP = 1104;
    public static final int IOCTRL_HOST_ADD_SENSOR_REQ = 1091;
    public static final int IOCTRL_HOST_ADD_SENSOR_RESP = 1092;
    public static final int IOCTRL_HOST_DELETE_TIMING_PLUG_REQ = 1582;
    public static final int IOCTRL_HOST_DELETE_TIMING_PLUG_RESP = 1583;
    public static final int IOCTRL_HOST_DEL_CHANNEL_REQ = 1300;
    public static final int IOCTRL_HOST_DEL_CHANNEL_RESP = 1301;
    public static final int IOCTRL_HOST_DEL_PUSH_MAPPING_ID_REQ = 1316;
    public static final int IOCTRL_HOST_DEL_PUSH_MAPPING_ID_RESP = 1317;
    public static final int IOCTRL_HOST_DEL_SENSOR_REQ = 1285;
    public static final int IOCTRL_HOST_DEL_SENSOR_RESP = 1286;
    public static final int IOCTRL_HOST_EDIT_CAMERA_NAME_REQ = 1105;
    public static final int IOCTRL_HOST_EDIT_CAMERA_NAME_RESP = 1106;
    public static final int IOCTRL_HOST_EDIT_CHANNEL_PASSWORD_REQ = 1318;
    public static final int IOCTRL_HOST_EDIT_CHANNEL_PASSWORD_RESP = 1319;
    public static final int IOCTRL_HOST_EDIT_PASSWORD_REQ = 1125;
    public static final int IOCTRL_HOST_EDIT_PASSWORD_RESP = 1126;
    public static final int IOCTRL_HOST_GET_ALARMRECORD_SWITCH_REQ = 1127;
    public static final int IOCTRL_HOST_GET_ALARMRECORD_SWITCH_RESP = 1128;
    public static final int IOCTRL_HOST_GET_ALARM_LIST_REQ = 1121;
    public static final int IOCTRL_HOST_GET_ALARM_LIST_RESP = 1122;
    public static final int IOCTRL_HOST_GET_ALARM_REQ = 1079;
    public static final int IOCTRL_HOST_GET_ALARM_RESP = 1080;
    public static final int IOCTRL_HOST_GET_CAMERA_DEVICE_INFO_REQ = 1302;
    public static final int IOCTRL_HOST_GET_CAMERA_DEVICE_INFO_RESP = 1303;
    public static final int IOCTRL_HOST_GET_CAMERA_LIST_REQ = 1298;
    public static final int IOCTRL_HOST_GET_CAMERA_LIST_RESP = 1299;
    public static final int IOCTRL_HOST_GET_CAMERA_MOTIONDETECT_REQ = 1173;
    public static final int IOCTRL_HOST_GET_CAMERA_MOTIONDETECT_RESP = 1174;
    public static final int IOCTRL_HOST_GET_CAMERA_REQ = 1095;
    public static final int IOCTRL_HOST_GET_CAMERA_RESP = 1096;
    public static final int IOCTRL_HOST_GET_CAMERA_VIDEO_INFO_REQ = 1304;
    public static final int IOCTRL_HOST_GET_CAMERA_VIDEO_INFO_RESP = 1305;
    public static final int IOCTRL_HOST_GET_CAMERA_WIFI_REQ = 1161;
    public static final int IOCTRL_HOST_GET_CAMERA_WIFI_RESP = 1168;
    public static final int IOCTRL_HOST_GET_DEFENSE_REQ = 1025;
    public static final int IOCTRL_HOST_GET_DEFENSE_RESP = 1026;
    public static final int IOCTRL_HOST_GET_DOOR_REQ = 1033;
    public static final int IOCTRL_HOST_GET_DOOR_RESP = 1040;
    public static final int IOCTRL_HOST_GET_DOWNLOAD_FILE_REQ = 1584;
    public static final int IOCTRL_HOST_GET_DOWNLOAD_FILE_RESP = 1585;
    public static final int IOCTRL_HOST_GET_EVERYDAY_EXISTED_RECORD_FLAG_REQ = 1287;
    public static final int IOCTRL_HOST_GET_EVERYDAY_EXISTED_RECORD_FLAG_RESP = 1288;
    public static final int IOCTRL_HOST_GET_HARDDISK_SPACE_REQ = 1283;
    public static final int IOCTRL_HOST_GET_HARDDISK_SPACE_RESP = 1284;
    public static final int IOCTRL_HOST_GET_NAME_REQ = 1029;
    public static final int IOCTRL_HOST_GET_NAME_RESP = 1030;
    public static final int IOCTRL_HOST_GET_NTP_SWITCH_SERVER_REQ = 1143;
    public static final int IOCTRL_HOST_GET_NTP_SWITCH_SERVER_RESP = 1144;
    public static final int IOCTRL_HOST_GET_PIR_REQ = 1043;
    public static final int IOCTRL_HOST_GET_PIR_RESP = 1044;
    public static final int IOCTRL_HOST_GET_RECODE_LIST_REQ = 1113;
    public static final int IOCTRL_HOST_GET_RECODE_LIST_RESP = 1120;
    public static final int IOCTRL_HOST_GET_RECORD_SETTINGS_REQ = 1109;
    public static final int IOCTRL_HOST_GET_RECORD_SETTINGS_RESP = 1110;
    public static final int IOCTRL_HOST_GET_SMOKE_REQ = 1047;
    public static final int IOCTRL_HOST_GET_SMOKE_RESP = 1048;
    public static final int IOCTRL_HOST_GET_SOCKET_REQ = 1075;
    public static final int IOCTRL_HOST_GET_SOCKET_RESP = 1076;
    public static final int IOCTRL_HOST_GET_SOCKET_SWITCH_REQ = 1107;
    public static final int IOCTRL_HOST_GET_SOCKET_SWITCH_RESP = 1108;
    public static final int IOCTRL_HOST_GET_SOS_REQ = 1061;
    public static final int IOCTRL_HOST_GET_SOS_RESP = 1062;
    public static final int IOCTRL_HOST_GET_SOUND_REQ = 1065;
    public static final int IOCTRL_HOST_GET_SOUND_RESP = 1072;
    public static final int IOCTRL_HOST_GET_TEMPERATURE_REQ = 1057;
    public static final int IOCTRL_HOST_GET_TEMPERATURE_RESP = 1058;
    public static final int IOCTRL_HOST_GET_TIMEZONE_REQ = 1137;
    public static final int IOCTRL_HOST_GET_TIMEZONE_RESP = 1138;
    public static final int IOCTRL_HOST_GET_TIMING_PLUG_REQ = 1578;
    public static final int IOCTRL_HOST_GET_TIMING_PLUG_RESP = 1579;
    public static final int IOCTRL_HOST_PAUSE_DOWNLOAD_FILE_REQ = 1588;
    public static final int IOCTRL_HOST_PAUSE_DOWNLOAD_FILE_RESP = 1589;
    public static final int IOCTRL_HOST_PLAYBACK_PAUSE_REQ = 1293;
    public static final int IOCTRL_HOST_PLAYBACK_PAUSE_RESP = 1294;
    public static final int IOCTRL_HOST_PLAYBACK_PLAY_REQ = 1289;
    public static final int IOCTRL_HOST_PLAYBACK_PLAY_RESP = 1290;
    public static final int IOCTRL_HOST_PLAYBACK_SKIP_REQ = 1296;
    public static final int IOCTRL_HOST_PLAYBACK_SKIP_RESP = 1297;
    public static final int IOCTRL_HOST_PLAYBACK_STOP_REQ = 1291;
    public static final int IOCTRL_HOST_PLAYBACK_STOP_RESP = 1292;
    public static final int IOCTRL_HOST_SEARCH_CAMERA_WIFI_REQ = 1169;
    public static final int IOCTRL_HOST_SEARCH_CAMERA_WIFI_RESP = 1170;
    public static final int IOCTRL_HOST_SET_ALARMRECORD_SWITCH_REQ = 1129;
    public static final int IOCTRL_HOST_SET_ALARMRECORD_SWITCH_RESP = 1136;
    public static final int IOCTRL_HOST_SET_ALARM_REQ = 1081;
    public static final int IOCTRL_HOST_SET_ALARM_RESP = 1088;
    public static final int IOCTRL_HOST_SET_CAMERA_FLIPORMIRROR_REQ = 1314;
    public static final int IOCTRL_HOST_SET_CAMERA_FLIPORMIRROR_RESP = 1315;
    public static final int IOCTRL_HOST_SET_CAMERA_MOTIONDETECT_REQ = 1175;
    public static final int IOCTRL_HOST_SET_CAMERA_MOTIONDETECT_RESP = 1176;
    public static final int IOCTRL_HOST_SET_CAMERA_PASSWORD_REQ = 1281;
    public static final int IOCTRL_HOST_SET_CAMERA_PASSWORD_RESP = 1282;
    public static final int IOCTRL_HOST_SET_CAMERA_PTZ_REQ = 1308;
    public static final int IOCTRL_HOST_SET_CAMERA_PTZ_RESP = 1309;
    public static final int IOCTRL_HOST_SET_CAMERA_REBOOT_REQ = 1177;
    public static final int IOCTRL_HOST_SET_CAMERA_REBOOT_RESP = 1280;
    public static final int IOCTRL_HOST_SET_CAMERA_VIDEO_INFO_REQ = 1306;
    public static final int IOCTRL_HOST_SET_CAMERA_VIDEO_INFO_RESP = 1307;
    public static final int IOCTRL_HOST_SET_CAMERA_WIFI_REQ = 1171;
    public static final int IOCTRL_HOST_SET_CAMERA_WIFI_RESP = 1172;
    public static final int IOCTRL_HOST_SET_DEFENSE_REQ = 1027;
    public static final int IOCTRL_HOST_SET_DEFENSE_RESP = 1028;
    public static final int IOCTRL_HOST_SET_DOOR_REQ = 1041;
    public static final int IOCTRL_HOST_SET_DOOR_RESP = 1042;
    public static final int IOCTRL_HOST_SET_FORMAT_HARDDISK_REQ = 1155;
    public static final int IOCTRL_HOST_SET_FORMAT_HARDDISK_RESP = 1156;
    public static final int IOCTRL_HOST_SET_NAME_REQ = 1031;
    public static final int IOCTRL_HOST_SET_NAME_RESP = 1032;
    public static final int IOCTRL_HOST_SET_NTP_SWITCH_SERVER_REQ = 1145;
    public static final int IOCTRL_HOST_SET_NTP_SWITCH_SERVER_RESP = 1152;
    public static final int IOCTRL_HOST_SET_PAIRED_REQ = 1089;
    public static final int IOCTRL_HOST_SET_PAIRED_RESP = 1090;
    public static final int IOCTRL_HOST_SET_PIR_REQ = 1045;
    public static final int IOCTRL_HOST_SET_PIR_RESP = 1046;
    public static final int IOCTRL_HOST_SET_PUSH_MAPPING_ID_REQ = 1310;
    public static final int IOCTRL_HOST_SET_PUSH_MAPPING_ID_RESP = 1311;
    public static final int IOCTRL_HOST_SET_PUSH_SERVER_IP_REQ = 1312;
    public static final int IOCTRL_HOST_SET_PUSH_SERVER_IP_RESP = 1313;
    public static final int IOCTRL_HOST_SET_REBOOT_REQ = 1153;
    public static final int IOCTRL_HOST_SET_REBOOT_RESP = 1154;
    public static final int IOCTRL_HOST_SET_RECORD_SETTINGS_REQ = 1111;
    public static final int IOCTRL_HOST_SET_RECORD_SETTINGS_RESP = 1112;
    public static final int IOCTRL_HOST_SET_REMOTE_UPGRADE_REQ = 1159;
    public static final int IOCTRL_HOST_SET_REMOTE_UPGRADE_RESP = 1160;
    public static final int IOCTRL_HOST_SET_RESTORE_REQ = 1157;
    public static final int IOCTRL_HOST_SET_RESTORE_RESP = 1158;
    public static final int IOCTRL_HOST_SET_SENSOR_SWITCH_REQ = 1093;
    public static final int IOCTRL_HOST_SET_SENSOR_SWITCH_RESP = 1094;
    public static final int IOCTRL_HOST_SET_SMOKE_REQ = 1049;
    public static final int IOCTRL_HOST_SET_SMOKE_RESP = 1056;
    public static final int IOCTRL_HOST_SET_SOCKET_REQ = 1077;
    public static final int IOCTRL_HOST_SET_SOCKET_RESP = 1078;
    public static final int IOCTRL_HOST_SET_SOS_REQ = 1063;
    public static final int IOCTRL_HOST_SET_SOS_RESP = 1064;
    public static final int IOCTRL_HOST_SET_SOUND_REQ = 1073;
    public static final int IOCTRL_HOST_SET_SOUND_RESP = 1074;
    public static final int IOCTRL_HOST_SET_TEMPERATURE_REQ = 1059;
    public static final int IOCTRL_HOST_SET_TEMPERATURE_RESP = 1060;
    public static final int IOCTRL_HOST_SET_TIMEZONE_REQ = 1139;
    public static final int IOCTRL_HOST_SET_TIMEZONE_RESP = 1140;
    public static final int IOCTRL_HOST_SET_TIMING_PLUG_REQ = 1580;
    public static final int IOCTRL_HOST_SET_TIMING_PLUG_RESP = 1581;
    public static final int IOCTRL_HOST_STOP_DOWNLOAD_FILE_REQ = 1586;
    public static final int IOCTRL_HOST_STOP_DOWNLOAD_FILE_RESP = 1587;
    public static final int IOCTRL_HOST_SYNC_DEVTIME_WITHPHONE_REQ = 1141;
    public static final int IOCTRL_HOST_SYNC_DEVTIME_WITHPHONE_RESP = 1142;

    /**
     * Holds the single flag from an LED state reply and also builds the one-byte set request.
     */
    public static final class SMsIoctrlLedStatResp {
        public static final int IOCTRL_GET_LED_STATE_REQ = 1289;
        public static final int IOCTRL_GET_LED_STATE_RESP = 1290;
        public static final int IOCTRL_SET_LED_STATE_REQ = 1291;
        public static final int IOTRL_SET_LED_STATE_RESP = 1292;
        public byte forceClose;

        /**
         * Reads only byte 0, so an empty szBuf throws ArrayIndexOutOfBoundsException.
         */
        public SMsIoctrlLedStatResp(byte[] szBuf) {
            forceClose = szBuf[0];
        }

        /**
         * Returns a one-byte array holding forceClose. The little-endian order set below makes no
         * difference to a single byte.
         */
        public static byte[] createBuffer(byte forceClose) {
            ByteBuffer buffer = ByteBuffer.allocate(1);
            buffer.order(ByteOrder.LITTLE_ENDIAN);
            buffer.put(forceClose);
            // Rewinding to 0 before get makes remaining() equal the full capacity. The returned
            // array therefore always has the fixed message length, including any zero bytes after
            // the last field written. Every builder in this class ends with this same step.
            buffer.position(0);
            byte[] mybytearray = new byte[buffer.remaining()];
            buffer.get(mybytearray);
            return mybytearray;
        }
    }

    public static final class SMsgAVIoctrlOpenDoorLockResp {
        public char[] reserved;
        public int result = -1;
        public boolean isSuccess;

        /**
         * A reply with bytes sets result from bytes 0 to 3, and isSuccess is true only when result
         * is 0. An empty reply leaves result at -1 and isSuccess false, so a caller can tell "no
         * data" apart from a device error code.
         */
        public SMsgAVIoctrlOpenDoorLockResp(byte[] szBuf) {
            isSuccess = false;
            if (szBuf.length > 0) {
                result = DataTransUtil.byteArrayToInt_Little(szBuf, 0);
                isSuccess = result == 0;
            }
        }
    }

    public static final class SMsgAVIoctrlOpenDoorLockReq {
        /**
         * Packs a 16-byte request: channel at bytes 0–3, lockIndex at 4–7 and the password from
         * byte 8. The password may be at most 8 bytes. A shorter one leaves zeros up to byte 15; a
         * longer one makes put throw BufferOverflowException.
         */
        public static byte[] createBuff(int channel, int lockIndex, byte[] password) {
            ByteBuffer buffer = ByteBuffer.allocate(16);
            buffer.order(ByteOrder.LITTLE_ENDIAN);
            buffer.putInt(channel);
            buffer.position(4);
            buffer.putInt(lockIndex);
            buffer.position(8);
            buffer.put(password);
            buffer.position(0);
            byte[] mybytearray = new byte[buffer.remaining()];
            buffer.get(mybytearray);
            return mybytearray;
        }
    }

    /**
     * Plain field holder: its field is package-private and the class has no constructor that reads
     * bytes.
     */
    public static final class SMsgAVIoctrlSetFaceOsdOnoffResp {
        int nRetCode;
    }

    public static final class SMsgAVIoctrlSetFaceOsdOnoffReq {
        /**
         * The payload is one little-endian int, so onOff 1 becomes the bytes 01 00 00 00.
         */
        public static byte[] createBuff(int onOff) {
            ByteBuffer buffer = ByteBuffer.allocate(4);
            buffer.order(ByteOrder.LITTLE_ENDIAN);
            buffer.putInt(onOff);
            buffer.position(0);
            byte[] mybytearray = new byte[buffer.remaining()];
            buffer.get(mybytearray);
            return mybytearray;
        }
    }

    /**
     * Pet tracking on/off (set 33174) and its query (33172): one little-endian int.
     */
    public static final class SIoctrlPetTrackReq {
        /**
         * Delegates to the face OSD builder because both payloads are a single 4-byte int. A
         * change to that builder's layout changes this one too.
         */
        public static byte[] createBuffer(int onOff) {
            return SMsgAVIoctrlSetFaceOsdOnoffReq.createBuff(onOff);
        }
    }

    public static final class SMsgAVIoctrlGetFaceOsdOnoffResp {
        int nOnOff;
    }

    public static final class SMsgAVIoctrlGetFaceOsdOnoffReq {
        /**
         * The query payload is a single int 0, that is, four zero bytes.
         */
        public static byte[] createBuff() {
            ByteBuffer buffer = ByteBuffer.allocate(4);
            buffer.order(ByteOrder.LITTLE_ENDIAN);
            buffer.putInt(0);
            buffer.position(0);
            byte[] mybytearray = new byte[buffer.remaining()];
            buffer.get(mybytearray);
            return mybytearray;
        }
    }

    public static final class SMsgAVIoctrlSetFaceDetectOnoffResp {
        int intnRetCode;
    }

    public static final class SMsgAVIoctrlSetFaceDetectOnoffReq {
        /**
         * Same single-int frame as the face OSD setter: onOff fills bytes 0–3.
         */
        public static byte[] createBuff(int onOff) {
            ByteBuffer buffer = ByteBuffer.allocate(4);
            buffer.order(ByteOrder.LITTLE_ENDIAN);
            buffer.putInt(onOff);
            buffer.position(0);
            byte[] mybytearray = new byte[buffer.remaining()];
            buffer.get(mybytearray);
            return mybytearray;
        }
    }

    public static final class SMsgAVIoctrlGetFaceDetectOnoffResp {
        int nOnOff;
    }

    public static final class SMsgAVIoctrlGetFaceDetectOnoffReq {
        /**
         * A static 4-byte zero array returned by parseContent. Every call hands out this same
         * instance, so a caller that writes into it changes what later callers send.
         */
        static byte[] reserved = new byte[4];

        public static byte[] parseContent() {
            return reserved;
        }
    }

    public static final class SMsgAVIoctrlSetSlvPersonDetectOnoffResp {
        int nRetCode;
    }

    public static final class SMsgAVIoctrlSetSlvPersonDetectOnoffReq {
        /**
         * Four-byte little-endian onOff, the same frame as the other on/off setters in this class.
         */
        public static byte[] createBuff(int onOff) {
            ByteBuffer buffer = ByteBuffer.allocate(4);
            buffer.order(ByteOrder.LITTLE_ENDIAN);
            buffer.putInt(onOff);
            buffer.position(0);
            byte[] mybytearray = new byte[buffer.remaining()];
            buffer.get(mybytearray);
            return mybytearray;
        }
    }

    public static final class SMsgAVIoctrlSetPersonDetectOnoffResp {
        int nRetCode;
    }

    public static final class SMsgAVIoctrlSetPersonDetectOnoffReq {
        /**
         * One int onOff in bytes 0–3.
         */
        public static byte[] createBuff(int onOff) {
            ByteBuffer buffer = ByteBuffer.allocate(4);
            buffer.order(ByteOrder.LITTLE_ENDIAN);
            buffer.putInt(onOff);
            buffer.position(0);
            byte[] mybytearray = new byte[buffer.remaining()];
            buffer.get(mybytearray);
            return mybytearray;
        }
    }

    public static final class SMsgAVIoctrlSlvGetPersonDetectOnoffResp {
        int nOnOff;
    }

    public static final class SMsgAVIoctrlSlvGetPersonDetectOnoffReq {
        /**
         * Same shared-array rule as the face-detect query: parseContent returns one static zero
         * array to every caller.
         */
        static byte[] reserved = new byte[4];

        public static byte[] parseContent() {
            return reserved;
        }
    }

    public static final class SMsgAVIoctrlGetPersonDetectOnoffResp {
        int nOnOff;
    }

    public static final class SMsgAVIoctrlGetPersonDetectOnoffReq {
        /**
         * Shared static zero array, returned unchanged by every parseContent call.
         */
        static byte[] reserved = new byte[4];

        public static byte[] parseContent() {
            return reserved;
        }
    }

    public static final class SMsgAVIoctrlSlvSetPersonOsdOnoffResp {
        int nRetCode;
    }

    public static final class SMsgAVIoctrlSlvSetPersonOsdOnoffReq {
        /**
         * One int onOff in bytes 0–3.
         */
        public static byte[] createBuff(int onOff) {
            ByteBuffer buffer = ByteBuffer.allocate(4);
            buffer.order(ByteOrder.LITTLE_ENDIAN);
            buffer.putInt(onOff);
            buffer.position(0);
            byte[] mybytearray = new byte[buffer.remaining()];
            buffer.get(mybytearray);
            return mybytearray;
        }
    }

    public static final class SMsgAVIoctrlSetPersonOsdOnoffResp {
        int nRetCode;
    }

    public static final class SMsgAVIoctrlSetPersonOsdOnoffReq {
        /**
         * One int onOff in bytes 0–3.
         */
        public static byte[] createBuff(int onOff) {
            ByteBuffer buffer = ByteBuffer.allocate(4);
            buffer.order(ByteOrder.LITTLE_ENDIAN);
            buffer.putInt(onOff);
            buffer.position(0);
            byte[] mybytearray = new byte[buffer.remaining()];
            buffer.get(mybytearray);
            return mybytearray;
        }
    }

    public static final class SMsgAVIoctrlSlvGetPersonOsdOnoffResp {
        int nOnOff;
    }

    public static final class SMsgAVIoctrlSlvGetPersonOsdOnoffReq {
        /**
         * The query carries a single zero int.
         */
        public static byte[] createBuff() {
            ByteBuffer buffer = ByteBuffer.allocate(4);
            buffer.order(ByteOrder.LITTLE_ENDIAN);
            buffer.putInt(0);
            buffer.position(0);
            byte[] mybytearray = new byte[buffer.remaining()];
            buffer.get(mybytearray);
            return mybytearray;
        }
    }

    public static final class SMsgAVIoctrlGetPersonOsdOnoffResp {
        int nOnOff;
    }

    public static final class SMsgAVIoctrlGetPersonOsdOnoffReq {
        /**
         * The query carries a single zero int.
         */
        public static byte[] createBuff() {
            ByteBuffer buffer = ByteBuffer.allocate(4);
            buffer.order(ByteOrder.LITTLE_ENDIAN);
            buffer.putInt(0);
            buffer.position(0);
            byte[] mybytearray = new byte[buffer.remaining()];
            buffer.get(mybytearray);
            return mybytearray;
        }
    }

    public static final class SMsgAVIoctrlSetBattryWorkModeResp {
        int nRetCode;
    }

    public static final class SMsgAVIoctrlSetBattryWorkModeReq {
        /**
         * workMode is written as one little-endian int; this method does not restrict its range.
         */
        public static byte[] createBuff(int workMode) {
            ByteBuffer buffer = ByteBuffer.allocate(4);
            buffer.order(ByteOrder.LITTLE_ENDIAN);
            buffer.putInt(workMode);
            buffer.position(0);
            byte[] mybytearray = new byte[buffer.remaining()];
            buffer.get(mybytearray);
            return mybytearray;
        }
    }

    public static final class SMsgAVIoctrlGetBattryWorkModeResp {
        int nBattryWorkMode;
    }

    public static final class SMsgAVIoctrlGetBattryWorkModeReq {
        /**
         * Shared static 4-byte zero array; writes into it by one caller reach every later caller.
         */
        static byte[] reserved = new byte[4];

        public static byte[] parseContent() {
            return reserved;
        }
    }

    public static final class SMsgIoctrlSetIpcExplosionProofDisassemblyReq {
        //时间有效的时间戳格式
        public static byte[] createBuff(int nTimestampSecs) {
            // The absolute putInt(0, value) writes without moving the position. The position is
            // still 0 when remaining() is read, so all 4 bytes are copied out.
            ByteBuffer buffer = ByteBuffer.allocate(4);
            buffer.order(ByteOrder.LITTLE_ENDIAN);

            buffer.putInt(0, nTimestampSecs);

            buffer.position(0);
            byte[] mybytearray = new byte[buffer.remaining()];
            buffer.get(mybytearray);

            return mybytearray;
        }
    }

    public static final class SMsgIoctrlSetIpcWarnLedReq {
        /**
         * 8 bytes written with absolute puts: nSecs at 0–3 and nSwitch at 4–7.
         */
        public static byte[] createBuff(int nSecs, int nSwitch) {
            ByteBuffer buffer = ByteBuffer.allocate(8);
            buffer.order(ByteOrder.LITTLE_ENDIAN);

            buffer.putInt(0, nSecs);
            buffer.putInt(4, nSwitch);

            buffer.position(0);
            byte[] mybytearray = new byte[buffer.remaining()];
            buffer.get(mybytearray);

            return mybytearray;
        }
    }

    public static final class SMsgIoctrlSetIpcWarnLedResp {
        int nRet;
    }

    public static final class SMsgIoctrlGetIpcWarnLedReq {
        /**
         * The get request is a single zero int, in the slot where the set request puts nSecs.
         */
        public static byte[] createBuff() {
            ByteBuffer buffer = ByteBuffer.allocate(4);
            buffer.order(ByteOrder.LITTLE_ENDIAN);

            buffer.putInt(0, 0);//nSecs
            buffer.position(0);
            byte[] mybytearray = new byte[buffer.remaining()];
            buffer.get(mybytearray);

            return mybytearray;
        }
    }

    /**
     * Plain holder for the two ints of a warn LED reply; nothing in this class fills it.
     */
    public static final class SMsgIoctrlGetIpcWarnLedResp {
        int nSecs;
        int nSwitch;
    }

    public static final class SMsgIoctrlGetIpcEpdReq {
        /**
         * Four zero bytes; the count slot is sent as 0.
         */
        public static byte[] createBuff() {
            ByteBuffer buffer = ByteBuffer.allocate(4);
            buffer.order(ByteOrder.LITTLE_ENDIAN);

            buffer.putInt(0, 0);//count

            buffer.position(0);
            byte[] mybytearray = new byte[buffer.remaining()];
            buffer.get(mybytearray);

            return mybytearray;
        }
    }

    /**
     * Warn LED codes in hex; in this group each response is its request plus one.
     */
    public static final int IOTYPE_USER_IPCAM_GET_WARN_LED_REQ = 0x8106;
    public static final int IOTYPE_USER_IPCAM_GET_WARN_LED_RESP = 0x8107;
    public static final int IOTYPE_USER_IPCAM_SET_WARN_LED_REQ = 0x8108;
    public static final int IOTYPE_USER_IPCAM_SET_WARN_LED_RESP = 0x8109;

    public static final class SMsgIoctrlSetIpcMdEnableFlagsReq {
        /**
         * 88 bytes. The caller's bit array fills from byte 0, and nEnabled is pinned at byte 84 (7
         * × 12). The bit array should be 84 bytes, matching the 7 × 12 block in the get reply. A
         * shorter array leaves zeros before byte 84, and an array longer than 88 bytes throws
         * BufferOverflowException.
         */
        public static final byte[] createBuff(byte[] MdWeekDayDetectBits, int nEnabled) {
            ByteBuffer buffer = ByteBuffer.allocate(88);
            buffer.order(ByteOrder.LITTLE_ENDIAN);
            buffer.put(MdWeekDayDetectBits);
            buffer.position(7 * 12);
            buffer.putInt(nEnabled);
            buffer.position(0);
            byte[] mybytearray = new byte[buffer.remaining()];
            buffer.get(mybytearray);
            return mybytearray;
        }
    }

    public static final class SMsgIoctrlSetIpcMdEnableFlagsResp {
        int result;
    }

    public static final class SMsgIoctrlGetIpcMdEnableFlagsReq {
        /**
         * nCount is written as one little-endian int.
         */
        public static byte[] createBuff(int nCount) {
            ByteBuffer buffer = ByteBuffer.allocate(4);
            buffer.order(ByteOrder.LITTLE_ENDIAN);
            buffer.putInt(nCount);
            buffer.position(0);
            byte[] mybytearray = new byte[buffer.remaining()];
            buffer.get(mybytearray);

            return mybytearray;
        }
    }

    public static final class SMsgIoctrlGetIpcMdEnableFlagsResp {
        /**
         * 7 rows of 12 bytes, the same 84-byte block that the set request sends.
         */
        byte[] MdWeekDayEnableBits = new byte[7 * 12];
        int nEnabled;
        int result;
    }

    public static final class SIoctrlPauseDownloadReq {
        /**
         * channel at bytes 0–3, written with an absolute put.
         */
        public static byte[] createBuff(int nChannel) {
            ByteBuffer buffer = ByteBuffer.allocate(4);
            buffer.order(ByteOrder.LITTLE_ENDIAN);
            buffer.putInt(0, nChannel);

            buffer.position(0);
            byte[] mybytearray = new byte[buffer.remaining()];
            buffer.get(mybytearray);
            return mybytearray;
        }
    }

    public static final class SIoctrlPauseDownloadResp {
        byte[] sReserved = new byte[4];
        int result;
    }

    public static final class SIoctrlStopDownloadReq {
        /**
         * channel at bytes 0–3, written with an absolute put.
         */
        public static byte[] createBuff(int nChannel) {
            ByteBuffer buffer = ByteBuffer.allocate(4);
            buffer.order(ByteOrder.LITTLE_ENDIAN);
            buffer.putInt(0, nChannel);

            buffer.position(0);
            byte[] mybytearray = new byte[buffer.remaining()];
            buffer.get(mybytearray);
            return mybytearray;
        }
    }

    public static final class SIoctrlStopDownloadResp {
        byte[] sReserved = new byte[4];
        int result;
    }

    public static final class SIoctrlGetDownloadReq {
        /**
         * 16 bytes: channel at 0–3, then the 8-byte STimeDay layout at 4–11. Bytes 12–15 stay
         * zero.
         */
        public static byte[] createBuff(int nChannel, STimeDay timeDay) {
            ByteBuffer buffer = ByteBuffer.allocate(16);
            buffer.order(ByteOrder.LITTLE_ENDIAN);
            buffer.putInt(nChannel);
            buffer.put(STimeDay.getBytes(timeDay));

            buffer.position(0);
            byte[] mybytearray = new byte[buffer.remaining()];
            buffer.get(mybytearray);
            return mybytearray;
        }
    }

    /**
     * Plain holder for download file details; the comments on its fields mark the audio part.
     */
    public static final class SIoctrlGetDownloadResp {
        byte[] sReserved = new byte[3];
        byte u8FileType;
        int u32FileSize;//大小
        int u32VideoWidth;
        int u32VideoHeight;
        byte u8Channel;//audio文件信息
        byte u8Bit;
        byte u8Sample;
        byte u8AudioType;
    }

    public static final class SIoctrlDeleteTimingPlugReq {
        /**
         * 16 bytes with no position calls. szMac is written from byte 0 and nIndex directly after
         * it, so szMac must be exactly 12 bytes for nIndex to land at byte 12. A shorter MAC moves
         * nIndex earlier and leaves zeros at the end.
         */
        public static byte[] createBuff(byte[] szMac, int nIndex) {
            ByteBuffer buffer = ByteBuffer.allocate(16);
            buffer.order(ByteOrder.LITTLE_ENDIAN);
            buffer.put(szMac);
            buffer.putInt(nIndex);

            buffer.position(0);
            byte[] mybytearray = new byte[buffer.remaining()];
            buffer.get(mybytearray);
            return mybytearray;
        }
    }

    public static final class SIoctrlDeleteTimingPlugResp {
        int result;
    }

    public static final class SIoctrlSetTimingPlugReq {
        /**
         * 32 bytes written back to back: a 12-byte szMac, then index, switch1 and triggertime as
         * ints (bytes 12–23), the 7 repeat bytes (24–30) and status (31). Together these fill the
         * buffer exactly. A different szMac length shifts every later field, and a longer repeat
         * overflows.
         */
        public static byte[] createBuff(byte[] szMac, PlugTiming plug) {
            ByteBuffer buffer = ByteBuffer.allocate(32);
            buffer.order(ByteOrder.LITTLE_ENDIAN);
            buffer.put(szMac);
            buffer.putInt(plug.index);
            buffer.putInt(plug.switch1);
            buffer.putInt(plug.triggertime);
            //weekday bits
            buffer.put(plug.repeat);
            buffer.put(plug.status);
            buffer.position(0);
            byte[] mybytearray = new byte[buffer.remaining()];
            buffer.get(mybytearray);
            return mybytearray;
        }

    }

    public static final class SIoctrlSetTimingPlugResp {
        int result;
    }

    public static final class SIoctrlGetTimingPlugReq {

        /**
         * A 12-byte buffer holding only szMac. A shorter MAC is zero-padded; a longer one throws
         * BufferOverflowException.
         */
        public static byte[] createBuff(byte[] szMac) {
            ByteBuffer buffer = ByteBuffer.allocate(12);
            buffer.order(ByteOrder.LITTLE_ENDIAN);
            buffer.put(szMac);

            buffer.position(0);
            byte[] mybytearray = new byte[buffer.remaining()];
            buffer.get(mybytearray);
            return mybytearray;
        }
    }

    public static final class SIoctrlGetTimingPlugResp {
        /**
         * Plain holder pairing an entry count with one timing entry; nothing in this class fills
         * it.
         */
        int cnt;
        PlugTiming plugTiming;
    }

    /**
     * One 20-byte timing entry: index at 0, switch1 at 4, triggertime at 8, repeat at 12–18 and
     * status at 19. Serializable, so it can be passed between components as a whole object.
     */
    public static final class PlugTiming implements Serializable {
        public int index;
        public int switch1;
        public int triggertime;
        public byte[] repeat;//星期的重复标志位，7天
        public byte status;

        public PlugTiming() {
            // repeat is always allocated with 7 bytes, so getBytes can copy 7 bytes without
            // checking.
            repeat = new byte[7];
        }

        public PlugTiming(byte[] buffer) {
            repeat = new byte[7];
            // Parses one entry starting at byte 0, which needs at least 20 bytes. Repeat bytes 0
            // and 1 become the ASCII digits '0' and '1' (0x30 and 0x31), and any other value is
            // kept as it is. status becomes '0' when byte 19 is zero and '1' for any other value,
            // so a raw status of 2 reads as '1'.
            index = DataTransUtil.byteArrayToInt_Little(buffer, 0);
            switch1 = DataTransUtil.byteArrayToInt_Little(buffer, 4);
            triggertime = DataTransUtil.byteArrayToInt_Little(buffer, 8);
            byte[] bytes = new byte[7];
            System.arraycopy(buffer, 12, bytes, 0, 7);
            for (int i = 0; i < 7; i++) {
                if (bytes[i] == 0) {
                    bytes[i] = '0';
                } else if (bytes[i] == 1) {
                    bytes[i] = '1';
                }
            }
            System.arraycopy(bytes, 0, repeat, 0, repeat.length);
            status = buffer[19] == 0 ? (byte) '0' : (byte) '1';
        }


        /**
         * Writes the fields back in the same 20-byte layout. repeat and status are copied as
         * stored, so an entry built by the parsing constructor sends the ASCII digits it holds,
         * while one built with the empty constructor sends whatever the caller set. repeat must
         * hold at least 7 bytes.
         */
        public static byte[] getBytes(PlugTiming plugTiming) {
            byte[] buffer = new byte[20];
            byte[] index = DataTransUtil.intToByteArray_Little(plugTiming.index);
            byte[] switchValue = DataTransUtil.intToByteArray_Little(plugTiming.switch1);
            byte[] triggertime = DataTransUtil.intToByteArray_Little(plugTiming.triggertime);
            System.arraycopy(index, 0, buffer, 0, 4);
            System.arraycopy(switchValue, 0, buffer, 4, 4);
            System.arraycopy(triggertime, 0, buffer, 8, 4);
            System.arraycopy(plugTiming.repeat, 0, buffer, 12, 7);
            buffer[19] = plugTiming.status;
            return buffer;
        }

        /**
         * Record stride for lists of entries: 4 + 4 + 4 + 7 + 1 = 20.
         */
        public static int getTotalSize() {
            return 20;
        }
    }

    public static final class SIoctrlSetChannelPwdReq {
        /**
         * 68 bytes: channel at 0–3 and the password from byte 4, with room for 64 bytes. A shorter
         * password is zero-padded to the end.
         */
        public static byte[] createBuff(int channel, byte[] password) {
            ByteBuffer buffer = ByteBuffer.allocate(68);
            buffer.order(ByteOrder.LITTLE_ENDIAN);
            buffer.putInt(channel);
            buffer.put(password);

            buffer.position(0);
            byte[] mybytearray = new byte[buffer.remaining()];
            buffer.get(mybytearray);
            return mybytearray;
        }
    }

    public static final class SIoctrlSetChannelPwdResp {
        int result;
    }

    public static final class SIoctrlDelPushMappingidReq {
        /**
         * 68 bytes: nIndex at 0–3, then MappingId from 4, with room for 64 bytes.
         */
        public static byte[] createBuff(int nIndex, byte[] MappingId) {
            ByteBuffer buffer = ByteBuffer.allocate(68);
            buffer.order(ByteOrder.LITTLE_ENDIAN);
            buffer.putInt(nIndex);
            buffer.put(MappingId);

            buffer.position(0);
            byte[] mybytearray = new byte[buffer.remaining()];
            buffer.get(mybytearray);
            return mybytearray;
        }
    }

    public static final class SIoctrlDelPushMappingidResp {
        int res;
    }

    public static final class SIoctrlSetCameraFliporMirrorReq {
        /**
         * 8 bytes: channel at 0–3, flipMode at 4–7.
         */
        public static byte[] createBuff(int channel, int flipMode) {
            ByteBuffer buffer = ByteBuffer.allocate(8);
            buffer.order(ByteOrder.LITTLE_ENDIAN);
            buffer.putInt(channel);
            buffer.putInt(flipMode);

            buffer.position(0);
            byte[] mybytearray = new byte[buffer.remaining()];
            buffer.get(mybytearray);
            return mybytearray;
        }
    }

    public static final class SIoctrlSetCameraFliporMirrorResp {
        int res;
    }

    public static final class SIoctrlSetPushServerIPReq {
        /**
         * 36 bytes: index at 0–3, then serverIp from byte 4, with room for 32 bytes.
         */
        public static byte[] createBuff(int index, byte[] serverIp) {
            ByteBuffer buffer = ByteBuffer.allocate(36);
            buffer.order(ByteOrder.LITTLE_ENDIAN);
            buffer.putInt(index);
            buffer.put(serverIp);

            buffer.position(0);

            byte[] mybytearray = new byte[buffer.remaining()];
            buffer.get(mybytearray);
            return mybytearray;
        }
    }

    public static final class SIoctrlSetPushServerIPResp {
        int res;
    }

    public static final class SIoctrlSetPushMappingidReq {
        /**
         * 192 bytes in three 64-byte slots: MacId at 0, MappingId at 64, ServerKey at 128. The
         * position calls zero-pad each value to its slot. A value over 64 bytes runs into the next
         * slot and is partly overwritten, and a ServerKey over 64 bytes throws
         * BufferOverflowException.
         */
        public static byte[] createBuff(byte[] MacId, byte[] MappingId, byte[] ServerKey) {
            ByteBuffer buffer = ByteBuffer.allocate(192);
            buffer.order(ByteOrder.LITTLE_ENDIAN);
            buffer.put(MacId);
            buffer.position(64);
            buffer.put(MappingId);
            buffer.position(128);
            buffer.put(ServerKey);

            buffer.position(0);

            byte[] mybytearray = new byte[buffer.remaining()];
            buffer.get(mybytearray);
            return mybytearray;
        }
    }

    /**
     * Plain holder for the result and the index assigned by the device; nothing in this class
     * fills it.
     */
    public static final class SIoctrlSetPushMappingidResp {
        int result;
        int index;
    }

    /**
     * These video info holders have package-private fields and no code that reads or writes them
     * in this class.
     */
    public static class SIoctrlGetCameraVideoInfoReq {
        int Channel;
        int Stream;
    }

    public static class SIoctrlGetCameraVideoInfoResp {
        int BitRate;
        int FrameRate;
        int Quality;
        int IFrmInter;
        int CbrEnable;
    }

    public static class SIoctrlSetCameraVideoInfoReq {
        int Channel;
        int Stream;
        int SetFlag;
        int BitRate;
        int FrameRate;
        int Quality;
        int IFrmInter;
        int CbrEnable;

        /**
         * 32 bytes, eight ints in parameter order: channel, stream, setFlag, bitRate, frameRate,
         * quality, interval and cbrEnable. interval sits where IFrmInter appears in the field
         * list. The instance fields are not used by this static builder.
         */
        public static byte[] createBuff(int channel, int stream, int setFlag, int bitRate, int frameRate, int quality, int interval, int cbrEnable) {
            ByteBuffer buffer = ByteBuffer.allocate(32);
            buffer.order(ByteOrder.LITTLE_ENDIAN);

            buffer.putInt(channel);
            buffer.putInt(stream);
            buffer.putInt(setFlag);
            buffer.putInt(bitRate);
            buffer.putInt(frameRate);
            buffer.putInt(quality);
            buffer.putInt(interval);
            buffer.putInt(cbrEnable);

            buffer.position(0);
            byte[] mybytearray = new byte[buffer.remaining()];
            buffer.get(mybytearray);
            return mybytearray;
        }
    }

    public static class SIoctrlSetCameraVideoInfoResp {
        int result;
        byte[] reserved = new byte[4];
    }

    public static final class SIoctrlSetCameraPTZReq {
        int Channel;
        int CtrlCmd;
        int Point;
        int PtzMode;
        int TurnStep;

        /**
         * 20 bytes, five ints in the order channel, ctrlCmd, point, ptzMode, turnStep. ctrlCmd is
         * a plain int here.
         */
        public static byte[] createBuff(int channel, int ctrlCmd, int point, int ptzMode, int turnStep) {
            ByteBuffer buffer = ByteBuffer.allocate(20);
            buffer.order(ByteOrder.LITTLE_ENDIAN);

            buffer.putInt(channel);
            buffer.putInt(ctrlCmd);
            buffer.putInt(point);
            buffer.putInt(ptzMode);
            buffer.putInt(turnStep);

            buffer.position(0);
            byte[] mybytearray = new byte[buffer.remaining()];
            buffer.get(mybytearray);
            return mybytearray;
        }
    }

    public static final class SIoctrlSetCameraPTZResp {
        int result;
        int CtrlCmd;
        byte[] reserved = new byte[4];
    }

    public static class SIoctrlSetPairedReq {
        /**
         * channel as one little-endian int.
         */
        public static byte[] createBuff(int channel) {
            ByteBuffer buffer = ByteBuffer.allocate(4);
            buffer.order(ByteOrder.LITTLE_ENDIAN);

            buffer.putInt(channel);

            buffer.position(0);
            byte[] mybytearray = new byte[buffer.remaining()];
            buffer.get(mybytearray);
            return mybytearray;
        }
    }

    /**
     * Plain holder: a 12-byte device id followed by two ints.
     */
    public static class SIoctrlSetPairedResp {
        byte[] szDevID = new byte[12];
        int sensorType;
        int result;
    }

    public static class SIoctrlGetCameraDevInfoReq {
        /**
         * channel as one little-endian int.
         */
        public static byte[] createBuff(int channel) {
            ByteBuffer buffer = ByteBuffer.allocate(4);
            buffer.order(ByteOrder.LITTLE_ENDIAN);
            buffer.putInt(channel);
            buffer.position(0);
            byte[] mybytearray = new byte[buffer.remaining()];
            buffer.get(mybytearray);

            return mybytearray;
        }
    }

    /**
     * Plain holder for the device info reply; model is a 32-byte text field.
     */
    public static class SIoctrlGetCameraDevInfoResp {
        int firstWidth;
        int firstHeight;
        int secondWidth;
        int secondHeight;
        int manNo;
        byte[] model = new byte[32];
        byte[] reserved = new byte[8];
    }

    public static class SIoctrlDelChannelReq {
        /**
         * channel as one little-endian int.
         */
        public static byte[] createBuff(int channel) {
            ByteBuffer buffer = ByteBuffer.allocate(4);
            buffer.order(ByteOrder.LITTLE_ENDIAN);
            buffer.putInt(channel);
            buffer.position(0);
            byte[] mybytearray = new byte[buffer.remaining()];
            buffer.get(mybytearray);

            return mybytearray;
        }
    }

    public static class SIoctrlDelChannelResp {
        int result;
    }

    public static class SIoctrlGetCameraListReq {
        /**
         * channel as one little-endian int.
         */
        public static byte[] createBuff(int channel) {
            ByteBuffer buffer = ByteBuffer.allocate(4);
            buffer.order(ByteOrder.LITTLE_ENDIAN);
            buffer.putInt(channel);
            buffer.position(0);
            byte[] mybytearray = new byte[buffer.remaining()];
            buffer.get(mybytearray);

            return mybytearray;
        }
    }

    public static class SIoctrlGetCameraListResp {
        /**
         * Plain holder pairing one camera entry with a count; nothing here fills it.
         */
        Scameralist cameralist;
        int Camnumber;
    }

    public static class Scameralist {
        // 返回的对应的IP地址和Uid
        byte[] IP = new byte[20];
        /**
         * A 32-byte id field following the 20-byte IP field above it, then an int port.
         */
        byte[] CamID = new byte[32];
        int Port;
    }

    /**
     * A date and time as stored in an 8-byte record: year as a little-endian short at bytes 0–1,
     * then month, day, weekday, hour, minute and second as one byte each at 2–7.
     */
    public static class STimeDay implements Serializable {
        public short year;

        public byte month;

        public byte day;

        public byte wday;

        public byte hour;

        public byte minute;

        public byte second;

        public STimeDay(short year, byte month, byte day, byte wday, byte hour, byte minute, byte second) {
            super();
            create(year, month, day, wday, hour, minute, second);
        }
        public STimeDay(byte[] buffer){
            // Parses the first 8 bytes of buffer. The fields are signed bytes, so a stored value
            // above 127 comes back negative.
            year = DataTransUtil.byteArrayToShort_Little(buffer, 0);
            month = buffer[2];
            day = buffer[3];
            wday = buffer[4];
            hour = buffer[5];
            minute = buffer[6];
            second = buffer[7];
        }

        public STimeDay(long timeStamp_ms) {
            new Date(timeStamp_ms);
            // Breaks an epoch-millisecond timestamp into calendar fields in GMT, not the phone's
            // zone; an ID the JDK does not recognise also resolves to GMT. Calendar.MONTH counts
            // from 0, hence the +1. DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, and that
            // is the value wday receives.
            Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("gmt"));
            calendar.setTimeInMillis(timeStamp_ms);
            byte[] szBuf = parseContent(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1,
                    calendar.get(Calendar.DAY_OF_MONTH), calendar.get(Calendar.DAY_OF_WEEK),
                    calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), calendar.get(Calendar.SECOND));
            // The fields are read back from the 8-byte array that parseContent just built, so they
            // carry the same narrowing casts as a record that was sent.
            year = DataTransUtil.byteArrayToShort_Little(szBuf, 0);
            month = szBuf[2];
            day = szBuf[3];
            wday = szBuf[4];
            hour = szBuf[5];
            minute = szBuf[6];
            second = szBuf[7];
        }

        @Override
        public String toString() {
            // Prints the numbers without zero padding, for example minute 5 prints as 5, and
            // leaves out the weekday.
            return year + "-" + month + "-" + day + " " + hour + ":" + minute + ":" + second;
        }

        /**
         * Overwrites every field, including wday. wday is whatever the caller passes; nothing here
         * computes it from the date.
         */
        public void create(short year, byte month, byte day, byte wday, byte hour, byte minute, byte second) {
            this.year = year;
            this.month = month;
            this.day = day;
            this.wday = wday;
            this.hour = hour;
            this.minute = minute;
            this.second = second;
        }

        /**
         * Serialises event into the 8-byte layout; event must not be null.
         */
        public static byte[] getBytes(STimeDay event) {
            byte[] buffer = new byte[8];
            byte[] year = DataTransUtil.shortToByteArray_Little(event.year);
            System.arraycopy(year, 0, buffer, 0, 2);
            buffer[2] = event.month;
            buffer[3] = event.day;
            buffer[4] = event.wday;
            buffer[5] = event.hour;
            buffer[6] = event.minute;
            buffer[7] = event.second;
            return buffer;
        }

        /**
         * Builds the same 8-byte layout from int arguments. The casts narrow each field to its low
         * byte and the year to its low 16 bits.
         */
        public static byte[] parseContent(int year, int month, int day, int wday, int hour, int minute, int second) {
            byte[] buffer = new byte[8];
            System.arraycopy(Packet.shortToByteArray_Little((short) year), 0, buffer, 0, 2);
            buffer[2] = (byte) month;
            buffer[3] = (byte) day;
            buffer[4] = (byte) wday;
            buffer[5] = (byte) hour;
            buffer[6] = (byte) minute;
            buffer[7] = (byte) second;
            return buffer;
        }

        /**
         * 得到该巡查类的总大小
         */
        public static int getTotalSize() {
            // Fixed record size: a 2-byte year plus six 1-byte fields.
            return 8;
        }
    }

    public static class SIoctrlGetEverydayExistedRecordFlagReq {
        /**
         * 16 bytes: four ints in the order channel, year, month, type.
         */
        public static byte[] createBuff(int channel, int year, int month, int type) {
            ByteBuffer buffer = ByteBuffer.allocate(16);
            buffer.order(ByteOrder.LITTLE_ENDIAN);
            buffer.putInt(channel);
            buffer.putInt(year);
            buffer.putInt(month);
            buffer.putInt(type);
            buffer.position(0);
            byte[] mybytearray = new byte[buffer.remaining()];
            buffer.get(mybytearray);
            return mybytearray;
        }
    }

    /**
     * Plain holder; the everyday array has no fixed length set here.
     */
    public static class SIoctrlGetEverydayExistedRecordFlagResq {
        byte[] everyday;
        int diskflag;
    }

    public static class SIoctrlPlaybackPlayReq {
        /**
         * 16 bytes: channel, then the 8-byte STimeDay at 4–11. Bytes 12–15 stay zero.
         */
        public static byte[] createBuff(int channel, STimeDay timedDay) {
            ByteBuffer buffer = ByteBuffer.allocate(16);
            buffer.order(ByteOrder.LITTLE_ENDIAN);

            buffer.putInt(channel);
            buffer.put(STimeDay.getBytes(timedDay));

            buffer.position(0);
            byte[] mybytearray = new byte[buffer.remaining()];
            buffer.get(mybytearray);
            return mybytearray;
        }
    }

    /**
     * Plain holder for playback stream details.
     */
    public static class SIoctrlPlaybackPlayResp {
        int VideoWidth;
        int VideoHeight;
        int AudioCodec;
        int RecordTime;
        int VideoCodec;
        byte[] reserved = new byte[4];
    }

    public static class SIoctrlPlaybackPAUSEReq {
        /**
         * channel as one little-endian int.
         */
        public static byte[] createBuff(int channel) {
            ByteBuffer buffer = ByteBuffer.allocate(4);
            buffer.order(ByteOrder.LITTLE_ENDIAN);
            buffer.putInt(channel);
            buffer.position(0);
            byte[] mybytearray = new byte[buffer.remaining()];
            buffer.get(mybytearray);
            return mybytearray;
        }
    }

    public static class SIoctrlPlaybackPAUSEResp {
        int result;
    }

    public static class SIoctrlPlaybackSTOPReq {
        /**
         * channel as one little-endian int.
         */
        public static byte[] createBuff(int channel) {
            ByteBuffer buffer = ByteBuffer.allocate(4);
            buffer.order(ByteOrder.LITTLE_ENDIAN);
            buffer.putInt(channel);
            buffer.position(0);

            byte[] mybytearray = new byte[buffer.remaining()];
            buffer.get(mybytearray);
            return mybytearray;
        }
    }

    public static class SIoctrlPlaybackSTOPResp {
        int result;
    }

    public static class SIoctrlPlaybackSkipReq {
        /**
         * 16 bytes: channel, skipTime and aviStartTime at 0, 4 and 8. Bytes 12–15 are zero.
         */
        public static byte[] createBuff(int channel, int skipTime, int aviStartTime) {
            ByteBuffer buffer = ByteBuffer.allocate(16);
            buffer.order(ByteOrder.LITTLE_ENDIAN);
            buffer.putInt(channel);
            buffer.putInt(skipTime);
            buffer.putInt(aviStartTime);
            buffer.position(0);
            byte[] mybytearray = new byte[buffer.remaining()];
            buffer.get(mybytearray);
            return mybytearray;
        }
    }

    public static class SIoctrlPlaybackSkipResp {
        int result;
    }

    public static class SIoctrlSetDeleteSensorReq {
        /**
         * 16 bytes: szDevID in a 12-byte slot (the jump to 12 zero-pads a shorter id), then
         * sensorType at 12–15.
         */
        public static byte[] createBuff(byte[] szDevID, int sensorType) {
            ByteBuffer buffer = ByteBuffer.allocate(16);
            buffer.order(ByteOrder.LITTLE_ENDIAN);
            buffer.put(szDevID);
            buffer.position(12);
            buffer.putInt(sensorType);
            buffer.position(0);
            byte[] mybytearray = new byte[buffer.remaining()];
            buffer.get(mybytearray);
            return mybytearray;
        }
    }

    public static class SIoctrlSetDeleteSensorResp {
        int result;
    }

    public static class SIoctrlGetHardDiskSpaceReq {
        /**
         * channel as one little-endian int.
         */
        public static byte[] createBuff(int channel) {
            ByteBuffer buffer = ByteBuffer.allocate(4);
            buffer.order(ByteOrder.LITTLE_ENDIAN);
            buffer.putInt(channel);
            buffer.position(0);
            byte[] mybytearray = new byte[buffer.remaining()];
            buffer.get(mybytearray);
            return mybytearray;
        }
    }

    /**
     * Plain holder for disk space figures.
     */
    public static class SIoctrlGetHardDiskSpaceResp {
        int AvailableSpace;
        int TotalSpace;
        int isHarddisk;
    }

    public static class SIoctrlSetCameraPasswordReq {
        /**
         * 68 bytes: channel at 0–3, then the password from 4, with room for 64 bytes.
         */
        public static byte[] createBuff(int channel, byte[] password) {
            ByteBuffer buffer = ByteBuffer.allocate(68);
            buffer.order(ByteOrder.LITTLE_ENDIAN);
            buffer.putInt(channel);
            buffer.put(password);
            buffer.position(0);
            byte[] mybytearray = new byte[buffer.remaining()];
            buffer.get(mybytearray);
            return mybytearray;
        }
    }

    public static class SIoctrlSetCameraPasswordResp {
        int result;
    }

    public static class SIoctrlSetCameraRebootReq {
        /**
         * channel as one little-endian int.
         */
        public static byte[] createBuff(int channel) {
            ByteBuffer buffer = ByteBuffer.allocate(4);
            buffer.order(ByteOrder.LITTLE_ENDIAN);
            buffer.putInt(channel);
            buffer.position(0);
            byte[] mybytearray = new byte[buffer.remaining()];
            buffer.get(mybytearray);
            return mybytearray;
        }
    }

    public static class SIoctrlSetCameraRebootResp {
        int result;
    }

    public static class SIoctrlSetCameraMotiondetectReq {
        int channel;
        int sensitivity;

        /**
         * 8 bytes: channel at 0–3, sensitivity at 4–7. The instance fields of the same names are
         * not involved.
         */
        public static byte[] createBuff(int channel, int sensitivity) {
            ByteBuffer buffer = ByteBuffer.allocate(8);
            buffer.order(ByteOrder.LITTLE_ENDIAN);
            buffer.putInt(channel);
            buffer.putInt(sensitivity);
            buffer.position(0);
            byte[] mybytearray = new byte[buffer.remaining()];
            buffer.get(mybytearray);
            return mybytearray;
        }
    }

    public static class SIoctrlSetCameraMotiondetectResp {
        int result;
    }

    public static class SIoctrlGetCameraMotiondetectReq {
        /**
         * channel as one little-endian int.
         */
        public static byte[] createBuff(int channel) {
            ByteBuffer buffer = ByteBuffer.allocate(4);
            buffer.order(ByteOrder.LITTLE_ENDIAN);
            buffer.putInt(channel);
            buffer.position(0);
            byte[] mybytearray = new byte[buffer.remaining()];
            buffer.get(mybytearray);
            return mybytearray;
        }
    }

    public static class SIoctrlGetCameraMotiondetectResp {
        int sensitivity;
    }

    public static class SIoctrlSetCameraWifiReq {
        /**
         * 72 bytes: channel at 0–3, ssid from 4 in a 32-byte slot, password pinned at 36 in a
         * 32-byte slot, mode at 68 and enctype at 69. Bytes 70–71 stay zero. If ssid is longer
         * than 32 bytes, its tail is overwritten by the password.
         */
        public static byte[] createBuff(int channel, byte[] ssid, byte[] password, byte mode, byte enctype) {
            ByteBuffer buffer = ByteBuffer.allocate(72);
            buffer.order(ByteOrder.LITTLE_ENDIAN);
            buffer.putInt(channel);
            buffer.put(ssid);
            buffer.position(36);
            buffer.put(password);
            buffer.position(68);
            buffer.put(mode);
            buffer.put(enctype);
            buffer.position(0);
            byte[] mybytearray = new byte[buffer.remaining()];
            buffer.get(mybytearray);
            return mybytearray;
        }
    }

    public static class SIoctrlSetCameraWifiResp {
        int result;
    }

    public static class SIoctrlGetAlarmRecordSwitchReq {
        /**
         * channel as one little-endian int.
         */
        public static byte[] createBuff(int channel) {
            ByteBuffer buffer = ByteBuffer.allocate(4);
            buffer.order(ByteOrder.LITTLE_ENDIAN);
            buffer.putInt(channel);
            buffer.position(0);
            byte[] mybytearray = new byte[buffer.remaining()];
            buffer.get(mybytearray);
            return mybytearray;
        }
    }

    public static class SIoctrlGetAlarmRecordSwitchResp {
        int AlarmSwitch;
    }

    public static class SIoctrlSetAlarmRecordSwitchReq {
        int AlarmSwitch;
        int token;

        /**
         * Only AlarmSwitch is sent, as a 4-byte int; the token field is not part of this payload.
         */
        public static byte[] createBuff(int AlarmSwitch) {
            ByteBuffer buffer = ByteBuffer.allocate(4);
            buffer.order(ByteOrder.LITTLE_ENDIAN);
            buffer.putInt(AlarmSwitch);
            buffer.position(0);
            byte[] mybytearray = new byte[buffer.remaining()];
            buffer.get(mybytearray);
            return mybytearray;
        }
    }

    public static class SIoctrlSetAlarmRecordSwitchResp {
        int result;
    }

    public static class SIoctrlEditHostPasswordReq {
        /**
         * 128 bytes: oldPassword in the 64-byte slot at 0 and newPassword at 64. A new password
         * longer than 64 bytes throws BufferOverflowException.
         */
        public static byte[] createBuff(byte[] oldPassword, byte[] newPassword) {
            ByteBuffer buffer = ByteBuffer.allocate(128);
            buffer.order(ByteOrder.LITTLE_ENDIAN);
            buffer.put(oldPassword);
            buffer.position(64);
            buffer.put(newPassword);
            buffer.position(0);
            byte[] mybytearray = new byte[buffer.remaining()];
            buffer.get(mybytearray);
            return mybytearray;
        }
    }

    public static class SIoctrlEditHostPasswordResp {
        int result;
    }

    public static class SIoctrlGetTimezoneReq {
        /**
         * channel as one little-endian int.
         */
        public static byte[] createBuff(int channel) {
            ByteBuffer buffer = ByteBuffer.allocate(4);
            buffer.order(ByteOrder.LITTLE_ENDIAN);
            buffer.putInt(channel);
            buffer.position(0);
            byte[] mybytearray = new byte[buffer.remaining()];
            buffer.get(mybytearray);
            return mybytearray;
        }
    }

    /**
     * Plain holder whose device time field is a long.
     */
    public static class SIoctrlGetTimezoneResp {
        long Utc_DEV_time;
        int Timezone;
        int SummerTime;
    }

    public static class SIoctrlSetTimezoneReq {
        /**
         * 8 bytes: timezone at 0–3, isUseSummerTime at 4–7.
         */
        public static byte[] createBuff(int timezone, int isUseSummerTime) {
            ByteBuffer buffer = ByteBuffer.allocate(8);
            buffer.order(ByteOrder.LITTLE_ENDIAN);
            buffer.putInt(timezone);
            buffer.putInt(isUseSummerTime);
            buffer.position(0);
            byte[] mybytearray = new byte[buffer.remaining()];
            buffer.get(mybytearray);
            return mybytearray;
        }
    }

    public static class SIoctrlSetTimezoneResp {
        int result;
    }

    public static class SIoctrlSynDevtimeWithPhoneReq {
        /**
         * 8 bytes holding utcTime as a little-endian long. The unit is whatever the caller passes;
         * nothing here converts it.
         */
        public static byte[] createBuff(long utcTime) {
            ByteBuffer buffer = ByteBuffer.allocate(8);
            buffer.order(ByteOrder.LITTLE_ENDIAN);
            buffer.putLong(utcTime);
            buffer.position(0);
            byte[] mybytearray = new byte[buffer.remaining()];
            buffer.get(mybytearray);
            return mybytearray;
        }
    }

    public static class SIoctrlSynDevtimeWithPhoneResp {
        int result;
    }

    public static class SIoctrlGetNtpReq {
        /**
         * channel as one little-endian int.
         */
        public static byte[] createBuff(int channel) {
            ByteBuffer buffer = ByteBuffer.allocate(4);
            buffer.order(ByteOrder.LITTLE_ENDIAN);
            buffer.putInt(channel);
            buffer.position(0);
            byte[] mybytearray = new byte[buffer.remaining()];
            buffer.get(mybytearray);
            return mybytearray;
        }
    }

    public static class SIoctrlGetNtpResp {
        int NtpSwitch;
        int Duration;
        byte[] reserved = new byte[32];
    }

    public static class SIoctrlSetNtpReq {
        /**
         * 8 bytes: autotime first, then ntpswitch.
         */
        public static byte[] createBuff(int autotime, int ntpswitch) {
            ByteBuffer buffer = ByteBuffer.allocate(8);
            buffer.order(ByteOrder.LITTLE_ENDIAN);
            buffer.putInt(autotime);
            buffer.putInt(ntpswitch);

            buffer.position(0);
            byte[] mybytearray = new byte[buffer.remaining()];
            buffer.get(mybytearray);
            return mybytearray;
        }
    }

    public static class SIoctrlSetNtpResp {
        int result;
    }

    public static class SIoctrlSetRebootReq {
        /**
         * channel as one little-endian int.
         */
        public static byte[] createBuff(int channel) {
            ByteBuffer buffer = ByteBuffer.allocate(4);
            buffer.order(ByteOrder.LITTLE_ENDIAN);
            buffer.putInt(channel);

            buffer.position(0);
            byte[] mybytearray = new byte[buffer.remaining()];
            buffer.get(mybytearray);
            return mybytearray;
        }
    }

    public static class SIoctrlSetRebootResp {
        int result;
    }

    public static class SIoctrlSetFormatDiskReq {
        /**
         * channel as one little-endian int.
         */
        public static byte[] createBuff(int channel) {
            ByteBuffer buffer = ByteBuffer.allocate(4);
            buffer.order(ByteOrder.LITTLE_ENDIAN);
            buffer.putInt(channel);

            buffer.position(0);
            byte[] mybytearray = new byte[buffer.remaining()];
            buffer.get(mybytearray);
            return mybytearray;
        }
    }

    public static class SIoctrlSetFormatDiskResp {
        int result;
    }

    public static class SIoctrlSetRestoreReq {
        /**
         * channel as one little-endian int.
         */
        public static byte[] createBuff(int channel) {
            ByteBuffer buffer = ByteBuffer.allocate(4);
            buffer.order(ByteOrder.LITTLE_ENDIAN);
            buffer.putInt(channel);

            buffer.position(0);
            byte[] mybytearray = new byte[buffer.remaining()];
            buffer.get(mybytearray);
            return mybytearray;
        }
    }

    public static class SIoctrlSetRestoreResp {
        int result;
    }

    public static class SIoctrlSetRemoteUpgradeReq {
        /**
         * channel as one little-endian int.
         */
        public static byte[] createBuff(int channel) {
            ByteBuffer buffer = ByteBuffer.allocate(4);
            buffer.order(ByteOrder.LITTLE_ENDIAN);
            buffer.putInt(channel);

            buffer.position(0);
            byte[] mybytearray = new byte[buffer.remaining()];
            buffer.get(mybytearray);
            return mybytearray;
        }
    }

    public static class SIoctrlSetRemoteUpgradeResp {
        int result;
    }

    public static class SIoctrlGetCameraWifiReq {
        /**
         * channel as one little-endian int.
         */
        public static byte[] createBuff(int channel) {
            ByteBuffer buffer = ByteBuffer.allocate(4);
            buffer.order(ByteOrder.LITTLE_ENDIAN);
            buffer.putInt(channel);

            buffer.position(0);
            byte[] mybytearray = new byte[buffer.remaining()];
            buffer.get(mybytearray);
            return mybytearray;
        }
    }

    /**
     * Plain holder: two 32-byte text fields followed by four single-byte fields.
     */
    public static class SIoctrlGetCameraWifiResp {
        byte[] ssid = new byte[32];
        byte[] password = new byte[32];
        byte enctype;
        byte mode;
        byte signal;
        byte status;
    }

    /**
     * Wi-Fi encryption codes 0 to 10, as carried in the single-byte enctype fields of the Wi-Fi
     * records.
     */
    public static class ENUM_AP_ENCTYPE {
        public final static int AVIOTC_WIFIAPENC_INVALID = 0X0000; /*INVALID*/
        public final static int AVIOTC_WIFIAPENC_NONE = 0x0001; /*no encryption */
        public final static int AVIOTC_WIFIAPENC_WEP = 0x0002; /*wep encryption */
        public final static int AVIOTC_WIFIAPENC_WPA_TKIP = 0x0003;
        public final static int AVIOTC_WIFIAPENC_WPA_AES = 0x0004;
        public final static int AVIOTC_WIFIAPENC_WPA2_TKIP = 0x0005;
        public final static int AVIOTC_WIFIAPENC_WPA2_AES = 0x0006; /*wpa2 aes encryption*/
        public final static int AVIOTC_WIFIAPENC_WPA_PSK_TKIP = 0x0007;/*wpa psk tkip encryption*/
        public final static int AVIOTC_WIFIAPENC_WPA_PSK_AES = 0x0008; /*wpa psk aes encryption*/
        public final static int AVIOTC_WIFIAPENC_WPA2_PSK_TKIP = 0x009; /*wpa2 psk tkip encryption*/
        public final static int AVIOTC_WIFIAPENC_WPA2_PSK_AES = 0x000A; /*wpa2 psk aes encryption*/

        /**
         * Maps a code to its label. Any value outside 0 to 10 gives an empty string, not null, so
         * the result can be displayed directly.
         */
        public static String getEnctype(int enctype) {
            String methodName = "";
            switch (enctype) {
                case AVIOTC_WIFIAPENC_NONE:
                    methodName = "NONE";
                    break;
                case AVIOTC_WIFIAPENC_WEP:
                    methodName = "WEP";
                    break;
                case AVIOTC_WIFIAPENC_INVALID:
                    methodName = "INVALID";
                    break;
                case AVIOTC_WIFIAPENC_WPA_TKIP:
                    methodName = "WPA_TKIP";
                    break;
                case AVIOTC_WIFIAPENC_WPA_AES:
                    methodName = "WPA_AES";
                    break;
                case AVIOTC_WIFIAPENC_WPA2_TKIP:
                    methodName = "WPA2_TKIP";
                    break;
                case AVIOTC_WIFIAPENC_WPA2_AES:
                    methodName = "WPA2_AES";
                    break;
                case AVIOTC_WIFIAPENC_WPA_PSK_TKIP:
                    methodName = "WPA_PSK_TKIP";
                    break;
                case AVIOTC_WIFIAPENC_WPA_PSK_AES:
                    methodName = "WPA_PSK_AES";
                    break;
                case AVIOTC_WIFIAPENC_WPA2_PSK_TKIP:
                    methodName = "WPA2_PSK_TKIP";
                    break;
                case AVIOTC_WIFIAPENC_WPA2_PSK_AES:
                    methodName = "WPA2_PSK_AES";
                    break;
            }
            return methodName;
        }
    }

    public static class SIoctrlSearchCameraWifiReq {
        /**
         * channel as one little-endian int.
         */
        public static byte[] createBuff(int channel) {
            ByteBuffer buffer = ByteBuffer.allocate(4);
            buffer.order(ByteOrder.LITTLE_ENDIAN);
            buffer.putInt(channel);

            buffer.position(0);
            byte[] mybytearray = new byte[buffer.remaining()];
            buffer.get(mybytearray);
            return mybytearray;
        }
    }

    /**
     * One 36-byte access point entry: ssid at 0–31, then mode, enctype, signal and status at 32,
     * 33, 34 and 35.
     */
    public static class SWifiAp {
        public byte[] ssid = new byte[32];

        public byte mode;
        public byte enctype;
        public byte signal;
        public byte status;

        public SWifiAp(byte[] aszPas, byte mode, byte enctype2, byte signal2, byte status2) {

            // Copies aszPas into the start of the 32-byte ssid. A longer array throws
            // ArrayIndexOutOfBoundsException; a shorter one leaves the rest of ssid zero.
            System.arraycopy(aszPas, 0, ssid, 0, aszPas.length);
            this.mode = mode;
            this.enctype = enctype2;
            this.signal = signal2;
            this.status = status2;
        }

        public SWifiAp(byte[] szBuf) {
            super();
            // Reads from index 0, so szBuf must be one entry of at least 36 bytes. A caller
            // walking a list slices each entry out first, using getTotalSize as the stride.
            System.arraycopy(szBuf, 0, ssid, 0, ssid.length);
            mode = szBuf[32];
            enctype = szBuf[33];
            signal = szBuf[34];
            status = szBuf[35];
        }

        /**
         * 得到该巡查类的总大小
         */
        public static int getTotalSize() {
            // 32 + four single bytes = 36.
            return 32 + 1 + 1 + 1 + 1;
        }
    }

    public static class SIoctrlSearchCameraWifiResp {
        int number;
        SWifiAp stWifiAp;
    }

    public static class SIoctrlGetAlarmListReq {
        /**
         * 20 bytes: channel, then the start time at 4–11 and the end time at 12–19, each in the
         * 8-byte STimeDay layout.
         */
        public static byte[] createBuff(int channel, STimeDay startTime, STimeDay endTime) {
            ByteBuffer buffer = ByteBuffer.allocate(20);
            buffer.order(ByteOrder.LITTLE_ENDIAN);

            buffer.putInt(channel);
            buffer.put(STimeDay.getBytes(startTime));
            buffer.put(STimeDay.getBytes(endTime));

            buffer.position(0);
            byte[] mybytearray = new byte[buffer.remaining()];
            buffer.get(mybytearray);
            return mybytearray;

        }
    }

    /**
     * Plain holder for one page of an alarm list.
     */
    public static class SIoctrlGetAlarmListResp {
        int total;
        byte index;
        byte count;
        byte endflag;
        byte[] reserved = new byte[1];
        SAvEvent stEvent;
    }

    /**
     * One 60-byte event record: utcFileTime at 0–3, channel at 4, status at 5, eventType at 6,
     * sensor name at 7–26, device name at 27–58, sensorType at 59.
     */
    public static class SAvEvent {
        // 事件UTC时间
        public int utcFileTime;

        // 事件保存通道号
        public byte channel;

        // 状态
        public byte status;

        // 事件类型
        public byte eventType;

        public byte sensorType;

        public byte[] szSensorName = new byte[20];

        public byte[] szDevName = new byte[32];

        /**
         * 创建巡查类追加
         */
        public SAvEvent(int utcFileTime, byte channel, byte status, byte eventType, byte[] szSensorName, byte[] szDevName, byte sensorType) {
            super();
            this.utcFileTime = utcFileTime;
            this.channel = channel;
            this.status = status;
            this.eventType = eventType;
            // Stores the caller's arrays themselves, not copies, so later changes by the caller
            // show up here. getBytes needs these arrays to be at least 20 and 32 bytes long.
            this.szSensorName = szSensorName;
            this.szDevName = szDevName;
            this.sensorType = sensorType;
        }

        /**
         * 提取巡查类追加
         */
        public SAvEvent(byte[] szBuf) {
            super();
            // szBuf needs at least 60 bytes from index 0. The name arrays are copied, so the
            // record keeps no reference to szBuf.
            utcFileTime = DataTransUtil.byteArrayToInt_Little(szBuf, 0);
            channel = szBuf[4];
            status = szBuf[5];
            eventType = szBuf[6];
            System.arraycopy(szBuf, 7, szSensorName, 0, 20);
            System.arraycopy(szBuf, 27, szDevName, 0, 32);
            sensorType = szBuf[59];
        }

        /**
         * 获得巡查类追加的byte数组
         */
        public static byte[] getBytes(SAvEvent event) {
            // Writes the same 60-byte layout. A sensor name shorter than 20 bytes or a device name
            // shorter than 32 bytes makes System.arraycopy throw.
            byte[] buffer = new byte[60];
            byte[] utcFileTime = DataTransUtil.intToByteArray_Little(event.utcFileTime);
            System.arraycopy(utcFileTime, 0, buffer, 0, 4);
            buffer[4] = event.channel;
            buffer[5] = event.status;
            buffer[6] = event.eventType;
            System.arraycopy(event.szSensorName, 0, buffer, 7, 20);
            System.arraycopy(event.szDevName, 0, buffer, 27, 32);
            buffer[59] = event.sensorType;
            return buffer;
        }

        /**
         * 得到该巡查类的总大小
         */
        public static int getTotalSize() {
            // 4 + 1 + 1 + 1 + 20 + 32 + 1 = 60, the stride for walking a list of events.
            return 4 + 1 + 1 + 1 + 20 + 32 + 1;
        }
    }

    public static class SIoctrlGetRecordListReq {
        /**
         * 24 bytes: channel, the start time at 4–11, the end time at 12–19 and RecodeType at
         * 20–23.
         */
        public static byte[] createBuff(int channel, STimeDay startTime, STimeDay endTime, int RecodeType) {
            ByteBuffer buffer = ByteBuffer.allocate(24);
            buffer.order(ByteOrder.LITTLE_ENDIAN);

            buffer.putInt(channel);
            buffer.put(STimeDay.getBytes(startTime));
            buffer.put(STimeDay.getBytes(endTime));
            buffer.putInt(RecodeType);

            buffer.position(0);
            byte[] mybytearray = new byte[buffer.remaining()];
            buffer.get(mybytearray);
            return mybytearray;

        }
    }

    /**
     * One 8-byte record-file entry: stTime at 0–3, RecordType at 4, three reserved bytes at 5–7.
     */
    public static class SRecordFile {
        public int stTime;
        public byte RecordType;
        byte[] reserved = new byte[3];

        /**
         * 创建
         */
        public SRecordFile(int stTime,byte RecordType,byte[] szBuf) {
            super();
            this.stTime = stTime;
            this.RecordType = RecordType;
            // Copies all of szBuf into the 3-byte reserved array, so an szBuf longer than 3 bytes
            // throws.
            System.arraycopy(szBuf, 0, reserved, 0, szBuf.length);
        }

        /**
         * 提取
         */
        public SRecordFile(byte[] szBuf) {
            super();
            // Reads from index 0, so szBuf must be a single 8-byte entry sliced out of the reply.
            stTime = DataTransUtil.byteArrayToInt_Little(szBuf, 0);
            RecordType = szBuf[4];
            System.arraycopy(szBuf, 5, reserved, 0, reserved.length);
        }

        public static int getTotalSize() {
            return 4 + 1 + 3;
        }
    }

    /**
     * Plain holder for one page of a record list.
     */
    public static class SIoctrlGetRecordListResp {
        int total;
        int channel;
        byte index;
        byte count;
        byte endflag;
        byte[] reserved = new byte[1];
        SRecordFile file;
    }

    public static class SIoctrlSetRecordSettingsReq {
        int Quality;
        int Recodetype;
        int channel;
        byte[] week = new byte[336];

        /**
         * 348 bytes: channel, recodetype and quality as ints, then week from byte 12. The
         * parameter order, not the field order above, decides the bytes. week should be 336 bytes
         * (7 × 48), matching the 7 rows of 48 in the get reply.
         */
        public static byte[] createBuff(int channel, int recodetype, int quality, byte[] week) {
            ByteBuffer buffer = ByteBuffer.allocate(348);
            buffer.order(ByteOrder.LITTLE_ENDIAN);
            buffer.putInt(channel);
            buffer.putInt(recodetype);
            buffer.putInt(quality);
            buffer.put(week);
            buffer.position(0);
            byte[] mybytearray = new byte[buffer.remaining()];
            buffer.get(mybytearray);
            return mybytearray;
        }
    }

    public static class SIoctrlSetRecordSettingsResp {
        int result;
    }

    public static class SIoctrlGetRecordSettingsReq {
        /**
         * channel as one little-endian int.
         */
        public static byte[] createBuff(int channel) {
            ByteBuffer buffer = ByteBuffer.allocate(4);
            buffer.order(ByteOrder.LITTLE_ENDIAN);
            buffer.putInt(channel);
            buffer.position(0);
            byte[] mybytearray = new byte[buffer.remaining()];
            buffer.get(mybytearray);
            return mybytearray;
        }
    }

    public static class SIoctrlGetRecordSettingsResp {
        int Quality;
        int Recodetype;
        /**
         * 7 rows of 48 bytes, the same 336-byte block the set request sends as one flat array.
         */
        byte[][] week = new byte[7][48];
    }

    public static class SIoctrlGetSocketSwitchReq {
        /**
         * channel as one little-endian int.
         */
        public static byte[] createBuff(int channel) {
            ByteBuffer buffer = ByteBuffer.allocate(4);
            buffer.order(ByteOrder.LITTLE_ENDIAN);
            buffer.putInt(channel);
            buffer.position(0);
            byte[] mybytearray = new byte[buffer.remaining()];
            buffer.get(mybytearray);
            return mybytearray;
        }
    }

    public static class SIoctrlGetSocketSwitchResp {
        int number;
        SSOCKET2 socket;
    }

    /**
     * One 36-byte socket entry: device id at 0–11, name at 12–31, switch slot at 32–35.
     */
    public static class SSOCKET2 {
        public byte[] szDevID = new byte[12];

        public byte[] szDevName = new byte[20];

        public int SensorSwitch;

        public SSOCKET2(byte[] szBuf) {
            super();
            // szBuf must hold a full entry from index 0; both text fields are copied at their
            // fixed lengths.
            System.arraycopy(szBuf, 0, szDevID, 0, szDevID.length);
            System.arraycopy(szBuf, 12, szDevName, 0, szDevName.length);
            SensorSwitch = (int) DataTransUtil.byteArrayToShort_Little(szBuf, 32);
        }

        public SSOCKET2(byte[] szDevID, byte[] szDevName, int SensorSwitch) {
            super();
            // Copies into the fixed 12- and 20-byte arrays. Longer arguments throw; shorter ones
            // leave trailing zeros.
            System.arraycopy(szDevID, 0, this.szDevID, 0, szDevID.length);
            System.arraycopy(szDevName, 0, this.szDevName, 0, szDevName.length);
            this.SensorSwitch = SensorSwitch;
        }

        public static int getTotalSize() {
            return 12 + 20 + 4;
        }
    }

    public static class SIoctrlSetSmokeReq {
        byte[] szDevID = new byte[12];
        byte[] szDevName = new byte[20];
        byte[] LinkSocket = new byte[20];
        int LinkCamera;
        int CamPreset;
        int SocketActivated;
        byte[] LinkAlarm = new byte[20];
        int sensitivity;

        public static byte[] createBuff(byte[] szDevID,byte[] szDevName,int signal,int Battery,byte[] LinkSocket,int LinkCamera,byte[] LinkAlarm, int sensitivity) {
            // 88 bytes: id at 0, name at 12, signal and Battery at 32 and 36, LinkSocket from 40
            // (20 bytes), LinkCamera at 60, LinkAlarm from 64 (20 bytes), sensitivity at 84. There
            // is no switch, preset or socket-activated slot, so these offsets differ from those of
            // the SSMOKE record parsed from replies.
            ByteBuffer buffer = ByteBuffer.allocate(88);
            buffer.order(ByteOrder.LITTLE_ENDIAN);

            buffer.put(szDevID);
            buffer.position(12);
            buffer.put(szDevName);
            buffer.position(32);
            buffer.putInt(signal);
            buffer.putInt(Battery);
            buffer.put(LinkSocket);
            buffer.position(60);
            buffer.putInt(LinkCamera);
            buffer.put(LinkAlarm);
            buffer.position(84);
            buffer.putInt(sensitivity);

            buffer.position(0);
            byte[] mybytearray = new byte[buffer.remaining()];
            buffer.get(mybytearray);
            return mybytearray;
        }
    }

    public static class SIoctrlGetSmokeResp {
        int number;
        SSMOKE smoke;
    }

    /**
     * A 100-byte smoke sensor record parsed from a get reply. Its values are copied into
     * SensorBaseBean through the setters, so code that handles sensors through the base class sees
     * the same data.
     */
    public static class SSMOKE extends SensorBaseBean implements Serializable {
        public byte[] szDevID = new byte[12];

        public byte[] szDevName = new byte[20];

        public int Signal;

        public int Battery;

        public int SensorSwitch;

        public byte[] LinkSocket = new byte[20];

        public int LinkCamera;

        public int CamPreset;

        public int SocketActivated;

        public byte[] LinkAlarm = new byte[20];

        public int sensitivity;

        public SSMOKE(byte[] szBuf) {
            super();

            // Offsets: id 0, name 12, Signal 32, Battery 36, SensorSwitch 40, LinkCamera 44,
            // CamPreset 48, LinkSocket 52–71, SocketActivated 72, LinkAlarm 76–95, sensitivity 96.
            // szBuf should hold a full 100-byte record from index 0.
            System.arraycopy(szBuf, 0, szDevID, 0, szDevID.length);
            System.arraycopy(szBuf, 12, szDevName, 0, szDevName.length);
            Signal = (int) DataTransUtil.byteArrayToShort_Little(szBuf, 32);
            Battery =  (int) DataTransUtil.byteArrayToShort_Little(szBuf, 36);
            SensorSwitch =  (int) DataTransUtil.byteArrayToShort_Little(szBuf, 40);
            LinkCamera =  (int) DataTransUtil.byteArrayToShort_Little(szBuf, 44);
            CamPreset =  (int) DataTransUtil.byteArrayToShort_Little(szBuf, 48);
            System.arraycopy(szBuf, 52, LinkSocket, 0, LinkSocket.length);
            SocketActivated =  (int) DataTransUtil.byteArrayToShort_Little(szBuf, 72);
            System.arraycopy(szBuf, 76, LinkAlarm, 0, LinkAlarm.length);
            sensitivity = (int) DataTransUtil.byteArrayToShort_Little(szBuf, 96);
            // The base-class setters receive this object's own arrays, so both views hold the same
            // array objects.
            super.setSzDevID(szDevID);
            super.setSzDevName(szDevName);
            super.setSignal(Signal);
            super.setBattery(Battery);
            super.setSensorSwitch(SensorSwitch);
            super.setLinkCamera(LinkCamera);
            super.setCamPreset(CamPreset);
            super.setLinkSocket(LinkSocket);
            super.setSocketActivated(SocketActivated);
            super.setLinkAlarm(LinkAlarm);
            super.setSensitivity(sensitivity);
        }

        /**
         * Builds a record from values. Unlike the byte constructor, it does not call the
         * base-class setters, so only this class's fields are set. SocketActivated arrives as a
         * byte and widens to int.
         */
        public SSMOKE(byte[] szDevID,byte[] szDevName,int signal,int Battery,int SensorSwitch,int LinkCamera,int CamPreset,byte[] LinkSocket,byte SocketActivated,byte[] LinkAlarm, int sensitivity) {
            super();
            System.arraycopy(szDevID, 0, this.szDevID, 0, szDevID.length);
            System.arraycopy(szDevName, 0, this.szDevName, 0, szDevName.length);
            this.Signal = signal;
            this.Battery = Battery;
            this.SensorSwitch = SensorSwitch;
            this.LinkCamera = LinkCamera;
            this.CamPreset = CamPreset;
            System.arraycopy(LinkSocket, 0, this.LinkSocket, 0, LinkSocket.length);
            this.SocketActivated = SocketActivated;
            System.arraycopy(LinkAlarm, 0, this.LinkAlarm, 0, LinkAlarm.length);
            this.sensitivity = sensitivity;
        }

        /**
         * 得到该巡查类的总大小
         */
        public static int getTotalSize() {
            // 12 + 20 + five 4-byte ints + 20 + 4 + 20 + 4 = 100.
            return 12 + 20 + 4 + 4 + 4 + 4 + 4 + 20 + 4 + 20 + 4;
        }
    }

    public static class SIoctrlGetSmokeReq {
        /**
         * channel as one little-endian int.
         */
        public static byte[] createBuff(int channel) {
            ByteBuffer buffer = ByteBuffer.allocate(4);
            buffer.order(ByteOrder.LITTLE_ENDIAN);
            buffer.putInt(channel);
            buffer.position(0);
            byte[] mybytearray = new byte[buffer.remaining()];
            buffer.get(mybytearray);

            return mybytearray;
        }
    }

    public static class SIoctrlSetSmokeResp {
        int result;
    }

    public static class SIoctrlSetPirReq {
        /**
         * Same 88-byte layout as SIoctrlSetSmokeReq: id, name, signal, Battery, LinkSocket at 40,
         * LinkCamera at 60, LinkAlarm at 64, sensitivity at 84.
         */
        public static byte[] createBuff(byte[] szDevID,byte[] szDevName,int signal,int Battery,byte[] LinkSocket,int LinkCamera,byte[] LinkAlarm, int sensitivity) {
            ByteBuffer buffer = ByteBuffer.allocate(88);
            buffer.order(ByteOrder.LITTLE_ENDIAN);

            buffer.put(szDevID);
            buffer.position(12);
            buffer.put(szDevName);
            buffer.position(32);
            buffer.putInt(signal);
            buffer.putInt(Battery);
            buffer.put(LinkSocket);
            buffer.position(60);
            buffer.putInt(LinkCamera);
            buffer.put(LinkAlarm);
            buffer.position(84);
            buffer.putInt(sensitivity);

            buffer.position(0);
            byte[] mybytearray = new byte[buffer.remaining()];
            buffer.get(mybytearray);
            return mybytearray;
        }
    }

    public static class SIoctrlGetPirResp {
        int number;
        SPIR pir;
    }

    /**
     * Same 100-byte layout and base-class copying as SSMOKE.
     */
    public static class SPIR extends SensorBaseBean implements Serializable {
        public byte[] szDevID = new byte[12];

        public byte[] szDevName = new byte[20];

        public int Signal;

        public int Battery;

        public int SensorSwitch;

        public byte[] LinkSocket = new byte[20];

        public int LinkCamera;

        public int CamPreset;

        public int SocketActivated;

        public byte[] LinkAlarm = new byte[20];

        public int sensitivity;

        public SPIR(byte[] szBuf) {
            super();

            // Offsets match SSMOKE, ending with sensitivity at 96.
            System.arraycopy(szBuf, 0, szDevID, 0, szDevID.length);
            System.arraycopy(szBuf, 12, szDevName, 0, szDevName.length);
            Signal = (int) DataTransUtil.byteArrayToShort_Little(szBuf, 32);
            Battery = (int) DataTransUtil.byteArrayToShort_Little(szBuf, 36);
            SensorSwitch = (int) DataTransUtil.byteArrayToShort_Little(szBuf, 40);
            LinkCamera =  (int) DataTransUtil.byteArrayToShort_Little(szBuf, 44);
            CamPreset = (int) DataTransUtil.byteArrayToShort_Little(szBuf, 48);
            System.arraycopy(szBuf, 52, LinkSocket, 0, LinkSocket.length);
            SocketActivated =  (int) DataTransUtil.byteArrayToShort_Little(szBuf, 72);
            System.arraycopy(szBuf, 76, LinkAlarm, 0, LinkAlarm.length);
            sensitivity = (int) DataTransUtil.byteArrayToShort_Little(szBuf, 96);
            super.setSzDevID(szDevID);
            super.setSzDevName(szDevName);
            super.setSignal(Signal);
            super.setBattery(Battery);
            super.setSensorSwitch(SensorSwitch);
            super.setLinkCamera(LinkCamera);
            super.setCamPreset(CamPreset);
            super.setLinkSocket(LinkSocket);
            super.setSocketActivated(SocketActivated);
            super.setLinkAlarm(LinkAlarm);
            super.setSensitivity(sensitivity);
        }

        /**
         * Unlike the byte constructor, this one calls no base-class setters.
         */
        public SPIR(byte[] szDevID, byte[] szDevName, int Signal, int Battery, int SensorSwitch, int LinkCamera, int CamPreset, byte[] LinkSocket, int SocketActivated, byte[] LinkAlarm, int sensitivity) {
            super();
            System.arraycopy(szDevID, 0, this.szDevID, 0, szDevID.length);
            System.arraycopy(szDevName, 0, this.szDevName, 0, szDevName.length);
            this.Signal = Signal;
            this.Battery = Battery;
            this.SensorSwitch = SensorSwitch;
            this.LinkCamera = LinkCamera;
            this.CamPreset = CamPreset;
            System.arraycopy(LinkSocket, 0, this.LinkSocket, 0, LinkSocket.length);
            this.SocketActivated = SocketActivated;
            System.arraycopy(LinkAlarm, 0, this.LinkAlarm, 0, LinkAlarm.length);
            this.sensitivity = sensitivity;
        }

        /**
         * 得到该巡查类的总大小
         */
        public static int getTotalSize() {
            return 12 + 20 + 4 + 4 + 4 + 4 + 4 + 20 + 4 + 20 + 4;
        }
    }

    public static class SIoctrlGetPirReq {
        /**
         * channel as one little-endian int.
         */
        public static byte[] createBuff(int channel) {
            ByteBuffer buffer = ByteBuffer.allocate(4);
            buffer.order(ByteOrder.LITTLE_ENDIAN);
            buffer.putInt(channel);
            buffer.position(0);
            byte[] mybytearray = new byte[buffer.remaining()];
            buffer.get(mybytearray);

            return mybytearray;
        }
    }

    public static class SIoctrlSetPirResp {
        int result;
    }


    public static class SIoctrlSetDoorReq {
        /**
         * 84 bytes, the smoke set layout without the trailing sensitivity: id 0, name 12, signal
         * 32, Battery 36, LinkSocket 40–59, LinkCamera 60, LinkAlarm 64–83.
         */
        public static byte[] createBuff(byte[] szDevID,byte[] szDevName,int signal,int Battery,byte[] LinkSocket,int LinkCamera,byte[] LinkAlarm) {
            ByteBuffer buffer = ByteBuffer.allocate(84);
            buffer.order(ByteOrder.LITTLE_ENDIAN);
            buffer.put(szDevID);
            buffer.position(12);
            buffer.put(szDevName);
            buffer.position(32);
            buffer.putInt(signal);
            buffer.putInt(Battery);
            buffer.put(LinkSocket);
            buffer.position(60);
            buffer.putInt(LinkCamera);
            buffer.put(LinkAlarm);
            buffer.position(0);
            byte[] mybytearray = new byte[buffer.remaining()];
            buffer.get(mybytearray);
            return mybytearray;
        }
    }

    /**
     * number starts at 0 until set.
     */
    public static class SIoctrlGetDoorResp {
        SDoor door;
        int number = 0;
    }

    /**
     * A 96-byte door record: the SSMOKE layout up to LinkAlarm at 76–95, with no sensitivity
     * field.
     */
    public static class SDoor extends SensorBaseBean implements Serializable {
        private static final long serialVersionUID = 1L;
        public byte[] szDevID = new byte[12];

        public byte[] szDevName = new byte[20];

        public int Signal;

        public int Battery;

        public int SensorSwitch;

        public byte[] LinkSocket = new byte[20];

        public int LinkCamera;

        public int CamPreset;

        public int SocketActivated;

        public byte[] LinkAlarm = new byte[20];

        public SDoor(byte[] szBuf) {
            super();

            System.arraycopy(szBuf, 0, szDevID, 0, szDevID.length);
            System.arraycopy(szBuf, 12, szDevName, 0, szDevName.length);

            Signal = (int) DataTransUtil.byteArrayToShort_Little(szBuf, 32);
            Battery = (int) DataTransUtil.byteArrayToShort_Little(szBuf, 36);
            SensorSwitch = (int) DataTransUtil.byteArrayToShort_Little(szBuf, 40);
            LinkCamera =  (int) DataTransUtil.byteArrayToShort_Little(szBuf, 44);
            CamPreset = (int) DataTransUtil.byteArrayToShort_Little(szBuf, 48);
            System.arraycopy(szBuf, 52, LinkSocket, 0, LinkSocket.length);
            SocketActivated =  (int) DataTransUtil.byteArrayToShort_Little(szBuf, 72);
            System.arraycopy(szBuf, 76, LinkAlarm, 0, LinkAlarm.length);
            super.setSzDevID(szDevID);
            super.setSzDevName(szDevName);
            super.setSignal(Signal);
            super.setBattery(Battery);
            super.setSensorSwitch(SensorSwitch);
            super.setLinkCamera(LinkCamera);
            super.setCamPreset(CamPreset);
            super.setLinkSocket(LinkSocket);
            super.setSocketActivated(SocketActivated);
            super.setLinkAlarm(LinkAlarm);
        }

        /**
         * Unlike the byte constructor, this one calls no base-class setters.
         */
        public SDoor(byte[] szDevID, byte[] szDevName, int Signal, int Battery, int SensorSwitch, int LinkCamera, int CamPreset, byte[] LinkSocket, int SocketActivated, byte[] LinkAlarm) {
            super();
            System.arraycopy(szDevID, 0, this.szDevID, 0, szDevID.length);
            System.arraycopy(szDevName, 0, this.szDevName, 0, szDevName.length);
            this.Signal = Signal;
            this.Battery = Battery;
            this.SensorSwitch = SensorSwitch;
            this.LinkCamera = LinkCamera;
            this.CamPreset = CamPreset;
            System.arraycopy(LinkSocket, 0, this.LinkSocket, 0, LinkSocket.length);
            this.SocketActivated = SocketActivated;
            System.arraycopy(LinkAlarm, 0, this.LinkAlarm, 0, LinkAlarm.length);
        }

        /**
         * 得到该巡查类的总大小
         */
        public static int getTotalSize() {
            // 12 + 20 + five ints + 20 + 4 + 20 = 96.
            return 12 + 20 + 4 + 4 + 4 + 4 + 4 + 20 + 4 + 20;
        }
    }

    public static final class SIoctrlGetDoorReq {
        public final static byte[] createBuff(int channel) {
            ByteBuffer buffer = ByteBuffer.allocate(4);
            buffer.order(ByteOrder.LITTLE_ENDIAN);
            buffer.putInt(channel);
            buffer.position(0);
            byte[] mybytearray = new byte[buffer.remaining()];
            buffer.get(mybytearray);

            return mybytearray;
        }
    }

    public static class SIoctrlSetDoorResp {
        int result;
    }

    public static class SIoctrlGetAlarmResp {
        SALARM alarm;
        int number;
    }

    public static class SIoctrlSetAlarmResp {
        int result;
    }

    public static class SIoctrlGetSosResp {
        int number;
        SSOS sos;
    }

    /**
     * A 92-byte SOS record with no switch slot. From LinkCamera on, its offsets are 4 lower than
     * SDoor's: LinkCamera 40, CamPreset 44, LinkSocket 48–67, SocketActivated 68, LinkAlarm 72–91.
     */
    public static class SSOS extends SensorBaseBean implements Serializable {
        public byte[] szDevID = new byte[12];

        public byte[] szDevName = new byte[20];

        public int Signal;

        public int Battery;

        public byte[] LinkSocket = new byte[20];

        public int LinkCamera;

        public int CamPreset;

        public int SocketActivated;

        public byte[] LinkAlarm = new byte[20];

        public SSOS(byte[] szBuf) {
            super();

            System.arraycopy(szBuf, 0, szDevID, 0, szDevID.length);
            System.arraycopy(szBuf, 12, szDevName, 0, szDevName.length);

            Signal = (int) DataTransUtil.byteArrayToShort_Little(szBuf, 32);
            Battery = (int) DataTransUtil.byteArrayToShort_Little(szBuf, 36);
            LinkCamera =  (int) DataTransUtil.byteArrayToShort_Little(szBuf, 40);
            CamPreset = (int) DataTransUtil.byteArrayToShort_Little(szBuf, 44);
            System.arraycopy(szBuf, 48, LinkSocket, 0, LinkSocket.length);
            SocketActivated =  (int) DataTransUtil.byteArrayToShort_Little(szBuf, 68);
            System.arraycopy(szBuf, 72, LinkAlarm, 0, LinkAlarm.length);
            super.setSzDevID(szDevID);
            super.setSzDevName(szDevName);
            super.setSignal(Signal);
            super.setBattery(Battery);
            // SensorSwitch is never read from the buffer here, so its default 0 is the value the
            // base class receives.
            super.setSensorSwitch(SensorSwitch);
            super.setLinkCamera(LinkCamera);
            super.setCamPreset(CamPreset);
            super.setLinkSocket(LinkSocket);
            super.setSocketActivated(SocketActivated);
            super.setLinkAlarm(LinkAlarm);
        }

        public SSOS(byte[] szDevID, byte[] szDevName, int Signal, int Battery, int LinkCamera, int CamPreset, byte[] LinkSocket, int SocketActivated, byte[] LinkAlarm) {
            super();
            System.arraycopy(szDevID, 0, this.szDevID, 0, szDevID.length);
            System.arraycopy(szDevName, 0, this.szDevName, 0, szDevName.length);
            this.Signal = Signal;
            this.Battery = Battery;
            this.LinkCamera = LinkCamera;
            this.CamPreset = CamPreset;
            System.arraycopy(LinkSocket, 0, this.LinkSocket, 0, LinkSocket.length);
            this.SocketActivated = SocketActivated;
            System.arraycopy(LinkAlarm, 0, this.LinkAlarm, 0, LinkAlarm.length);
        }

        public static int getTotalSize() {
            // 92 bytes: the SDoor layout minus the 4-byte switch slot.
            return 12 + 20 + 4 + 4 + 4 + 4 + 20 + 4 + 20;
        }
    }

    public static class SIoctrlGetSosReq {
        /**
         * channel as one little-endian int.
         */
        public static byte[] createBuff(int channel) {
            ByteBuffer buffer = ByteBuffer.allocate(4);
            buffer.order(ByteOrder.LITTLE_ENDIAN);
            buffer.putInt(channel);
            buffer.position(0);
            byte[] mybytearray = new byte[buffer.remaining()];
            buffer.get(mybytearray);

            return mybytearray;
        }
    }

    public static class SIoctrlSetSosResp {
        int result;
    }

    public static class SIoctrlSetSosReq {
        /**
         * Same 84-byte layout as SIoctrlSetDoorReq.
         */
        public static byte[] createBuff(byte[] szDevID,byte[] szDevName,int signal,int Battery,byte[] LinkSocket,int LinkCamera,byte[] LinkAlarm) {
            ByteBuffer buffer = ByteBuffer.allocate(84);
            buffer.order(ByteOrder.LITTLE_ENDIAN);

            buffer.put(szDevID);
            buffer.position(12);
            buffer.put(szDevName);
            buffer.position(32);
            buffer.putInt(signal);
            buffer.putInt(Battery);
            buffer.put(LinkSocket);
            buffer.position(60);
            buffer.putInt(LinkCamera);
            buffer.put(LinkAlarm);

            buffer.position(0);
            byte[] mybytearray = new byte[buffer.remaining()];
            buffer.get(mybytearray);
            return mybytearray;
        }
    }

    public static class SIoctrlSetTemperatureResp {
        int result;
    }

    public static class SIoctrlSetTemperatureReq {
        /**
         * 108 bytes: id 0, name 12, then eight ints at 32–63 (signal, battery, max and min
         * temperature, max and min humidity, linkCamera, camPreset), LinkSocket 64–83,
         * socketActivated 84, LinkAlarm 88–107. It has no switch or current-reading slots, so its
         * offsets differ from STEMP's.
         */
        public static byte[] createBuff(byte[] szDevID, byte[] szDevName, int signal, int battery, int maxTemperature,
                                        int minTemperature, int maxHumidity, int minHumidity, int linkCamera, int camPreset,
                                        byte[] LinkSocket, int socketActivated, byte[] LinkAlarm) {
            ByteBuffer buffer = ByteBuffer.allocate(108);
            buffer.order(ByteOrder.LITTLE_ENDIAN);

            buffer.put(szDevID);
            buffer.position(12);
            buffer.put(szDevName);
            buffer.position(32);
            buffer.putInt(signal);
            buffer.putInt(battery);
            buffer.putInt(maxTemperature);
            buffer.putInt(minTemperature);
            buffer.putInt(maxHumidity);
            buffer.putInt(minHumidity);
            buffer.putInt(linkCamera);
            buffer.putInt(camPreset);
            buffer.put(LinkSocket);
            buffer.position(84);
            buffer.putInt(socketActivated);
            buffer.put(LinkAlarm);

            buffer.position(0);
            byte[] mybytearray = new byte[buffer.remaining()];
            buffer.get(mybytearray);
            return mybytearray;
        }
    }

    public static class SIoctrlGetTemperatureResp {
        int number;
        STEMP temperature;
    }

    /**
     * A 120-byte temperature and humidity record. Unlike the other sensor records it does not
     * extend SensorBaseBean, so nothing is copied into a base class.
     */
    public static class STEMP implements Serializable {
        public byte[] szDevID = new byte[12];

        public byte[] szDevName = new byte[20];

        public int Signal;

        public int Battery;

        public int SensorSwitch;

        public int CurrentTemperature;

        public int MaxTemperature;

        public int MinTemperature;

        public int CurrentHumidity;

        public int MaxHumidity;

        public int MinHumidity;

        public int LinkCamera;

        public int CamPreset;

        public byte[] LinkSocket = new byte[20];

        public int SocketActivated;

        public byte[] LinkAlarm = new byte[20];

        public STEMP(byte[] szBuf) {
            super();

            // Offsets: id 0, name 12, then one 4-byte slot each from 32 to 72 for Signal, Battery,
            // SensorSwitch, current, max and min temperature, current, max and min humidity,
            // LinkCamera and CamPreset. After those come LinkSocket 76–95, SocketActivated 96 and
            // LinkAlarm 100–119.
            System.arraycopy(szBuf, 0, szDevID, 0, szDevID.length);
            System.arraycopy(szBuf, 12, szDevName, 0, szDevName.length);
            Signal = (int) DataTransUtil.byteArrayToShort_Little(szBuf, 32);
            Battery = (int) DataTransUtil.byteArrayToShort_Little(szBuf, 36);
            SensorSwitch = (int) DataTransUtil.byteArrayToShort_Little(szBuf, 40);
            CurrentTemperature = (int) DataTransUtil.byteArrayToShort_Little(szBuf, 44);
            MaxTemperature = (int) DataTransUtil.byteArrayToShort_Little(szBuf, 48);
            MinTemperature = (int) DataTransUtil.byteArrayToShort_Little(szBuf, 52);
            CurrentHumidity = (int) DataTransUtil.byteArrayToShort_Little(szBuf, 56);
            MaxHumidity = (int) DataTransUtil.byteArrayToShort_Little(szBuf, 60);
            MinHumidity = (int) DataTransUtil.byteArrayToShort_Little(szBuf, 64);
            LinkCamera = (int) DataTransUtil.byteArrayToShort_Little(szBuf, 68);
            CamPreset = (int) DataTransUtil.byteArrayToShort_Little(szBuf, 72);
            System.arraycopy(szBuf, 76, LinkSocket, 0, LinkSocket.length);
            SocketActivated = (int) DataTransUtil.byteArrayToShort_Little(szBuf, 96);
            System.arraycopy(szBuf, 100, LinkAlarm, 0, LinkAlarm.length);
        }

        public STEMP(byte[] szDevID, byte[] szDevName, int Signal, int Battery, int SensorSwitch, int CurrentTemperature,
                     int MaxTemperature, int MinTemperature, int CurrentHumidity, int MaxHumidity, int MinHumidity,
                     int LinkCamera, int CamPreset, byte[] LinkSocket, int SocketActivated, byte[] LinkAlarm) {
            super();
            System.arraycopy(szDevID, 0, this.szDevID, 0, szDevID.length);
            System.arraycopy(szDevName, 0, this.szDevName, 0, szDevName.length);
            this.Signal = Signal;
            this.Battery = Battery;
            this.SensorSwitch = SensorSwitch;
            this.CurrentTemperature = CurrentTemperature;
            this.MaxTemperature = MaxTemperature;
            this.MinTemperature = MinTemperature;
            this.CurrentHumidity = CurrentHumidity;
            this.MaxHumidity = MaxHumidity;
            this.MinHumidity = MinHumidity;
            this.LinkCamera = LinkCamera;
            this.CamPreset = CamPreset;
            System.arraycopy(LinkSocket, 0, this.LinkSocket, 0, LinkSocket.length);
            this.SocketActivated = SocketActivated;
            System.arraycopy(LinkAlarm, 0, this.LinkAlarm, 0, LinkAlarm.length);
        }

        public static int getTotalSize() {
            // 12 + 20 + eleven ints + 20 + 4 + 20 = 120.
            return 12 + 20 + 4 + 4 + 4 + 4 + 4 + 4 + 4 + 4 + 4 + 4 + 4 + 20 + 4 + 20;
        }
    }

    public static class SIoctrlGetTemperatureReq {
        /**
         * channel as one little-endian int.
         */
        public static byte[] createBuff(int channel) {
            ByteBuffer buffer = ByteBuffer.allocate(4);
            buffer.order(ByteOrder.LITTLE_ENDIAN);
            buffer.putInt(channel);
            buffer.position(0);
            byte[] mybytearray = new byte[buffer.remaining()];
            buffer.get(mybytearray);

            return mybytearray;
        }
    }

    /**
     * A 44-byte alarm record: id, name, then Signal, Battery and SensorSwitch at 32, 36 and 40.
     */
    public static class SALARM extends SensorBaseBean implements Serializable {
        public byte[] szDevID = new byte[12];

        public byte[] szDevName = new byte[20];

        public int Signal;

        public int Battery;

        public int SensorSwitch;

        public SALARM(byte[] szBuf) {
            super();

            System.arraycopy(szBuf, 0, szDevID, 0, szDevID.length);
            System.arraycopy(szBuf, 12, szDevName, 0, szDevName.length);

            Signal = (int) DataTransUtil.byteArrayToShort_Little(szBuf, 32);
            Battery = (int) DataTransUtil.byteArrayToShort_Little(szBuf, 36);
            SensorSwitch = (int) DataTransUtil.byteArrayToShort_Little(szBuf, 40);
            super.setSzDevID(szDevID);
            super.setSzDevName(szDevName);
            super.setSignal(Signal);
            super.setBattery(Battery);
            super.setSensorSwitch(SensorSwitch);
        }

        /**
         * Unlike the byte constructor, this one calls no base-class setters.
         */
        public SALARM(byte[] szDevID, byte[] szDevName, int Signal, int Battery, int SensorSwitch) {
            super();
            System.arraycopy(szDevID, 0, this.szDevID, 0, szDevID.length);
            System.arraycopy(szDevName, 0, this.szDevName, 0, szDevName.length);
            this.Signal = Signal;
            this.Battery = Battery;
            this.SensorSwitch = SensorSwitch;
        }

        public static int getTotalSize() {
            return 12 + 20 + 4 + 4 + 4;
        }
    }

    public static class SIoctrlGetAlarmReq {
        /**
         * channel as one little-endian int.
         */
        public static byte[] createBuff(int channel) {
            ByteBuffer buffer = ByteBuffer.allocate(4);
            buffer.order(ByteOrder.LITTLE_ENDIAN);
            buffer.putInt(channel);
            buffer.position(0);
            byte[] mybytearray = new byte[buffer.remaining()];
            buffer.get(mybytearray);

            return mybytearray;
        }
    }

    public static class SIoctrlSetAlarmReq {
        /**
         * 32 bytes: id in a 12-byte slot at 0, name from 12 with room for 20 bytes.
         */
        public static byte[] createBuff(byte[] szDevID,byte[] szDevName) {
            ByteBuffer buffer = ByteBuffer.allocate(32);
            buffer.order(ByteOrder.LITTLE_ENDIAN);

            buffer.put(szDevID);
            buffer.position(12);
            buffer.put(szDevName);
            buffer.position(0);
            byte[] mybytearray = new byte[buffer.remaining()];
            buffer.get(mybytearray);

            return mybytearray;
        }
    }

    public static class SIoctrlGetSocketResp {
        int number;
        SSOCKET socket;
    }

    /**
     * Same 44-byte layout and base-class copying as SALARM.
     */
    public static class SSOCKET extends SensorBaseBean implements Serializable {
        private static final long serialVersionUID = 1L;
        public byte[] szDevID = new byte[12];

        public byte[] szDevName = new byte[20];

        public int Signal;

        public int Battery;

        public int SensorSwitch;

        public SSOCKET(byte[] szBuf) {
            super();

            System.arraycopy(szBuf, 0, szDevID, 0, szDevID.length);
            System.arraycopy(szBuf, 12, szDevName, 0, szDevName.length);

            Signal = (int) DataTransUtil.byteArrayToShort_Little(szBuf, 32);
            Battery = (int) DataTransUtil.byteArrayToShort_Little(szBuf, 36);
            SensorSwitch = (int) DataTransUtil.byteArrayToShort_Little(szBuf, 40);
            super.setSzDevID(szDevID);
            super.setSzDevName(szDevName);
            super.setSignal(Signal);
            super.setBattery(Battery);
            super.setSensorSwitch(SensorSwitch);
        }

        /**
         * Unlike the byte constructor, this one calls no base-class setters.
         */
        public SSOCKET(byte[] szDevID, byte[] szDevName, int Signal, int Battery, int SensorSwitch) {
            super();
            System.arraycopy(szDevID, 0, this.szDevID, 0, szDevID.length);
            System.arraycopy(szDevName, 0, this.szDevName, 0, szDevName.length);
            this.Signal = Signal;
            this.Battery = Battery;
            this.SensorSwitch = SensorSwitch;
        }

        public static int getTotalSize() {
            return 12 + 20 + 4 + 4 + 4;
        }
    }

    public static class SIoctrlGetSocketReq {
        /**
         * channel as one little-endian int.
         */
        public static byte[] createBuff(int channel) {
            ByteBuffer buffer = ByteBuffer.allocate(4);
            buffer.order(ByteOrder.LITTLE_ENDIAN);
            buffer.putInt(channel);
            buffer.position(0);
            byte[] mybytearray = new byte[buffer.remaining()];
            buffer.get(mybytearray);

            return mybytearray;
        }
    }

    public static class SIoctrlSetSocketResp {
        int result;
    }

    public static class SIoctrlSetSocketReq {
        /**
         * 32 bytes: id in a 12-byte slot, then name from 12 with room for 20 bytes.
         */
        public static byte[] createBuff(byte[] szDevID,byte[] szDevName) {
            ByteBuffer buffer = ByteBuffer.allocate(32);
            buffer.order(ByteOrder.LITTLE_ENDIAN);

            buffer.put(szDevID);
            buffer.position(12);
            buffer.put(szDevName);
            buffer.position(0);
            byte[] mybytearray = new byte[buffer.remaining()];
            buffer.get(mybytearray);

            return mybytearray;
        }
    }

    /**
     * An 88-byte sound sensor record. SensorSwitch comes first at 32, ahead of Signal at 36 and
     * Battery at 40, which is the reverse of the other sensor records. It does not extend
     * SensorBaseBean.
     */
    public static class SSOUND implements Serializable {
        private static final long serialVersionUID = 1L;
        public byte[] szDevID = new byte[12];

        public byte[] szDevName = new byte[20];

        public int SensorSwitch;

        public int Signal;

        public int Battery;

        public int SoundSensitivity;

        // 联动时间
        public int Duration;

        // 联动摄像头号
        public int LinkCamera;

        // 联动预置位
        public int CamPreset;

        // 联动插座
        public byte[] LinkSocket = new byte[20];

        // 插座激活
        public int SocketActivated;

        // 播放音乐
        public int PlayMusic;

        public SSOUND(byte[] szBuf) {
            super();

            // Further offsets: SoundSensitivity 44, Duration 48, LinkCamera 52, CamPreset 56,
            // LinkSocket 60–79, SocketActivated 80, PlayMusic 84.
            System.arraycopy(szBuf, 0, szDevID, 0, szDevID.length);
            System.arraycopy(szBuf, 12, szDevName, 0, szDevName.length);
            SensorSwitch =  (int) DataTransUtil.byteArrayToShort_Little(szBuf, 32);
            Signal = (int) DataTransUtil.byteArrayToShort_Little(szBuf, 36);
            Battery = (int) DataTransUtil.byteArrayToShort_Little(szBuf, 40);
            SoundSensitivity = (int) DataTransUtil.byteArrayToShort_Little(szBuf, 44);
            Duration =  (int) DataTransUtil.byteArrayToShort_Little(szBuf, 48);
            LinkCamera = (int) DataTransUtil.byteArrayToShort_Little(szBuf, 52);
            CamPreset = (int) DataTransUtil.byteArrayToShort_Little(szBuf, 56);
            System.arraycopy(szBuf, 60, LinkSocket, 0, LinkSocket.length);
            SocketActivated = (int) DataTransUtil.byteArrayToShort_Little(szBuf, 80);
            PlayMusic = (int) DataTransUtil.byteArrayToShort_Little(szBuf, 84);
        }

        /**
         * The parameter order differs from the byte layout: SensorSwitch is the last argument,
         * even though it is the first int in the record.
         */
        public SSOUND(byte[] szDevID, byte[] szDevName, int Signal, int Battery, int SoundSensitivity, int Duration, int LinkCamera, int CamPreset, byte[] LinkSocket, int SocketActivated, int PlayMusic,
                      int SensorSwitch) {
            super();
            System.arraycopy(szDevID, 0, this.szDevID, 0, szDevID.length);
            System.arraycopy(szDevName, 0, this.szDevName, 0, szDevName.length);
            this.SensorSwitch = SensorSwitch;
            this.Signal = Signal;
            this.Battery = Battery;
            this.SoundSensitivity = SoundSensitivity;
            this.Duration = Duration;
            this.LinkCamera = LinkCamera;
            this.CamPreset = CamPreset;
            System.arraycopy(LinkSocket, 0, this.LinkSocket, 0, LinkSocket.length);
            this.SocketActivated = SocketActivated;
            this.PlayMusic = PlayMusic;
        }

        public static int getTotalSize() {
            // 12 + 20 + six ints + 20 + three ints = 88.
            return 12 + 20 + 4 + 4 + 4 + 4 + 4 + 4 + 20 + 4 + 4 + 4;
        }
    }

    public static class SIoctrlGetSoundResp {
        int number;
        SSOUND sound;
    }

    public static class SIoctrlGetSoundReq {
        /**
         * channel as one little-endian int.
         */
        public static byte[] createBuff(int channel) {
            ByteBuffer buffer = ByteBuffer.allocate(4);
            buffer.order(ByteOrder.LITTLE_ENDIAN);
            buffer.putInt(channel);
            buffer.position(0);
            byte[] mybytearray = new byte[buffer.remaining()];
            buffer.get(mybytearray);

            return mybytearray;
        }
    }

    public static class SIoctrlSetSoundResp {
        int result;
    }

    public static class SIoctrlSetSoundReq {
        /**
         * 76 bytes: id 0, name 12, then SensorSwitch, Signal, Battery and SoundSensitivity at
         * 32–47, LinkSocket 48–67, Duration at 68 and LinkCamera at 72. The argument list places
         * LinkSocket before Duration to follow this byte order.
         */
        public static byte[] createBuff(byte[] szDevID,byte[] szDevName,int SensorSwitch,int Signal,int Battery,int SoundSensitivity,byte[] LinkSocket,int Duration,
                                        int LinkCamera) {
            ByteBuffer buffer = ByteBuffer.allocate(76);
            buffer.order(ByteOrder.LITTLE_ENDIAN);

            buffer.put(szDevID);
            buffer.position(12);
            buffer.put(szDevName);
            buffer.position(32);
            buffer.putInt(SensorSwitch);
            buffer.putInt(Signal);
            buffer.putInt(Battery);
            buffer.putInt(SoundSensitivity);
            buffer.put(LinkSocket);
            buffer.position(68);
            buffer.putInt(Duration);
            buffer.putInt(LinkCamera);
            buffer.position(0);

            byte[] mybytearray = new byte[buffer.remaining()];
            buffer.get(mybytearray);
            return mybytearray;

        }
    }

    public static class SIoctrlAddSensorResp {
        int result;
    }

    public static class SIoctrlAddSensorReq {
        /**
         * 40 bytes: id 0, name 12 in a 20-byte slot, sensorType 32, szReserve from 36 with room
         * for 4 bytes. A longer szReserve throws BufferOverflowException.
         */
        public static byte[] createBuff(byte[] szDevID,byte[] szDevName,int sensorType,byte[] szReserve) {
            ByteBuffer buffer = ByteBuffer.allocate(40);
            buffer.order(ByteOrder.LITTLE_ENDIAN);

            buffer.put(szDevID);
            buffer.position(12);
            buffer.put(szDevName);
            buffer.position(32);
            buffer.putInt(sensorType);
            buffer.position(36);
            buffer.put(szReserve);
            buffer.position(0);

            byte[] mybytearray = new byte[buffer.remaining()];
            buffer.get(mybytearray);
            return mybytearray;
        }
    }

    public static class SIoctrlSetSensorSwitchResp {
        int result;
    }

    public static class SIoctrlSetSensorSwitchReq {
        /**
         * 20 bytes: id in a 12-byte slot, nSensorType at 12, nSensorSwitch at 16.
         */
        public static byte[] createBuff(byte[] szDevID, int nSensorType, int nSensorSwitch) {
            ByteBuffer buffer = ByteBuffer.allocate(20);
            buffer.order(ByteOrder.LITTLE_ENDIAN);

            buffer.put(szDevID);
            buffer.position(12);
            buffer.putInt(nSensorType);

            buffer.putInt(nSensorSwitch);

            buffer.position(0);

            byte[] mybytearray = new byte[buffer.remaining()];
            buffer.get(mybytearray);
            return mybytearray;
        }
    }

    /**
     * A 92-byte camera entry: channel 0–3, CamName 4–35, CamID 36–67, IP 68–87, state 88,
     * RecordState 89, two reserved bytes 90–91.
     */
    public static class SCamera implements Serializable {
        public int channel;

        public byte[] CamName = new byte[32];

        public byte[] CamID = new byte[32];

        public byte[] IP = new byte[20];

        public byte state;

        public byte RecordState;

        public byte[] szReserve = new byte[2];

        public SCamera() {
            super();
        }

        /**
         * 创建
         */
        public SCamera(int channel, byte[] CamName, byte[] CamID, byte[] IP, byte state, byte RecordState) {
            super();
            this.channel = channel;
            // Copies each array into the start of its fixed field. Arrays longer than 32, 32 or 20
            // bytes throw, and shorter ones leave zeros after them. szReserve stays zero.
            System.arraycopy(CamName, 0, this.CamName, 0, CamName.length);
            System.arraycopy(CamID, 0, this.CamID, 0, CamID.length);
            System.arraycopy(IP, 0, this.IP, 0, IP.length);
            this.state = state;
            this.RecordState = RecordState;
        }

        /**
         * 提取
         */
        public SCamera(byte[] szBuf) {
            super();
            // szBuf must hold one full 92-byte entry from index 0.
            channel = DataTransUtil.byteArrayToInt_Little(szBuf, 0);
            System.arraycopy(szBuf, 4, CamName, 0, CamName.length);
            System.arraycopy(szBuf, 36, CamID, 0, CamID.length);
            System.arraycopy(szBuf, 68, IP, 0, IP.length);
            state = szBuf[88];
            RecordState = szBuf[89];
            System.arraycopy(szBuf, 90, szReserve, 0, szReserve.length);
        }

        public static int getTotalSize() {
            // 4 + 32 + 32 + 20 + 1 + 1 + 2 = 92.
            return 4 + 32 + 32 + 20 + 1 + 1 + 2;
        }
    }

    public static class SIoctrlGetCameraResp {
        SCamera camera;
        int number;
    }

    public static class SIoctrlGetCameraReq {
        /**
         * channel as one little-endian int.
         */
        public static byte[] createBuff(int channel) {
            ByteBuffer buffer = ByteBuffer.allocate(4);
            buffer.order(ByteOrder.LITTLE_ENDIAN);
            buffer.putInt(channel);
            buffer.position(0);
            byte[] mybytearray = new byte[buffer.remaining()];
            buffer.get(mybytearray);

            return mybytearray;
        }
    }

    public static class SIoctrlEditCameraNameResp {
        int result;
    }

    public static class SIoctrlEditCameraNameReq {
        /**
         * 36 bytes: channel at 0–3, then camname from 4 with room for 32 bytes.
         */
        public static byte[] createBuff(int channel,byte[] camname) {
            ByteBuffer buffer = ByteBuffer.allocate(36);
            buffer.order(ByteOrder.LITTLE_ENDIAN);
            buffer.putInt(channel);
            buffer.put(camname);
            buffer.position(0);
            byte[] mybytearray = new byte[buffer.remaining()];
            buffer.get(mybytearray);

            return mybytearray;
        }
    }

    public static class SIoctrlAddCameraResp {
        int result;
    }

    public static class SIoctrlAddCameraReq {
        /**
         * 156 bytes: channel at 0–3, CamName from 4, CamId pinned at 36, state pinned at 56, IP
         * from 60, szReserve pinned at 92 with room for 64 bytes. A CamId longer than 20 bytes has
         * its tail overwritten by state.
         */
        public static byte[] createBuff(int channel,byte[] CamName,byte[] CamId,int state,byte[] IP,byte[] szReserve) {
            ByteBuffer buffer = ByteBuffer.allocate(156);
            buffer.order(ByteOrder.LITTLE_ENDIAN);

            buffer.putInt(channel);
            buffer.put(CamName);
            buffer.position(36);
            buffer.put(CamId);
            buffer.position(56);
            buffer.putInt(state);
            buffer.put(IP);
            buffer.position(92);
            buffer.put(szReserve);
            buffer.position(0);

            byte[] mybytearray = new byte[buffer.remaining()];
            buffer.get(mybytearray);
            return mybytearray;
        }
    }

    public static class SIoctrlGetNameResp {
        byte[] hostName = new byte[32];
    }

    public static final class SIoctrlGetNameReq {
        /**
         * channel as one little-endian int.
         */
        public static final byte[] createBuff(int channel) {
            ByteBuffer buffer = ByteBuffer.allocate(4);
            buffer.order(ByteOrder.LITTLE_ENDIAN);
            buffer.putInt(channel);
            buffer.position(0);
            byte[] mybytearray = new byte[buffer.remaining()];
            buffer.get(mybytearray);

            return mybytearray;
        }
    }

    public static final class SIoctrlSetNameReq {
        /**
         * name fills a 32-byte slot; a shorter name is zero-padded and a longer one throws
         * BufferOverflowException.
         */
        public static final byte[] createBuff(byte[] name) {
            ByteBuffer buffer = ByteBuffer.allocate(32);
            buffer.order(ByteOrder.LITTLE_ENDIAN);
            buffer.put(name);
            buffer.position(0);

            byte[] mybytearray = new byte[buffer.remaining()];
            buffer.get(mybytearray);
            return mybytearray;
        }
    }

    public static class SIoctrlSetNameResp {
        int result;
    }

    public static class SIoctrlSetDefenseResp {
        int result;
    }

    public static final class SIoctrlSetDefenseReq {
        /**
         * state as one little-endian int.
         */
        public static final byte[] createBuff(int state) {
            ByteBuffer buffer = ByteBuffer.allocate(4);
            buffer.order(ByteOrder.LITTLE_ENDIAN);

            buffer.putInt(state);

            buffer.position(0);

            byte[] mybytearray = new byte[buffer.remaining()];
            buffer.get(mybytearray);
            return mybytearray;
        }
    }

    public static final class SIoctrlSetColinkParamReq {
        /**
         * 84 bytes: id at 0, name from 12 (36 bytes of room), szSocketID pinned at 48 (32 bytes of
         * room), bActive at 80–83.
         */
        public static final byte[] createBuff(byte[] szDevID,byte[] szDevName,byte[] szSocketID,int bActive) {
            ByteBuffer buffer = ByteBuffer.allocate(84);
            buffer.order(ByteOrder.LITTLE_ENDIAN);
            buffer.put(szDevID);
            buffer.position(12);
            buffer.put(szDevName);
            buffer.position(48);
            buffer.put(szSocketID);
            buffer.position(80);
            buffer.putInt(bActive);
            buffer.position(0);

            byte[] mybytearray = new byte[buffer.remaining()];
            buffer.get(mybytearray);
            return mybytearray;
        }
    }

    public static class SIoctrlGetDefenseResp {
        int nDefense;
    }

    public static final class SIoctrlGetDefenseReq {
        /**
         * channel as one little-endian int.
         */
        public static final byte[] createBuff(int channel) {
            ByteBuffer buffer = ByteBuffer.allocate(4);
            buffer.order(ByteOrder.LITTLE_ENDIAN);
            buffer.putInt(channel);
            buffer.position(0);
            byte[] mybytearray = new byte[buffer.remaining()];
            buffer.get(mybytearray);

            return mybytearray;
        }
    }

    public static class SMsgIoctrlGetICCIDStatusResp {
        int result;
        byte signalLevel;
        int simOperator;
        byte[] res = new byte[3];
        byte[] iccid = new byte[24];
        byte[] res2 = new byte[64];
    }

    public static final class SMsgIoctrSetOrGetLcdTimeoutReq {
        /**
         * 8 bytes: timeout at 0–3, zero at 4–7.
         */
        public static byte[] createBuffer(int timeout) {
            ByteBuffer buffer = ByteBuffer.allocate(8);
            buffer.order(ByteOrder.LITTLE_ENDIAN);
            buffer.putInt(timeout);
            buffer.putInt(0);
            buffer.position(0);
            byte[] mybytearray = new byte[buffer.remaining()];
            buffer.get(mybytearray);
            return mybytearray;
        }
    }

    public static final class SMsgIoctrlVideoToDeviceReq {
        /**
         * 12 bytes: channel, enable, then a zero int.
         */
        public static byte[] createBuffer(int channel, int enable) {
            ByteBuffer buffer = ByteBuffer.allocate(12);
            buffer.order(ByteOrder.LITTLE_ENDIAN);
            buffer.putInt(channel);
            buffer.putInt(enable);
            buffer.putInt(0);
            buffer.position(0);
            byte[] mybytearray = new byte[buffer.remaining()];
            buffer.get(mybytearray);
            return mybytearray;
        }
    }

    public static final class SMsgIoctrlSetLinkOnOffStatusReq {
        public static final byte[] createBuff(int onOff) {
            ByteBuffer buffer = ByteBuffer.allocate(4);
            buffer.order(ByteOrder.LITTLE_ENDIAN);
            buffer.putInt(onOff);
            buffer.position(0);
            byte[] mybytearray = new byte[buffer.remaining()];
            buffer.get(mybytearray);

            return mybytearray;
        }
    }

    public static final class SMsgIoctrlGetLinkOnOffStatusReq {
        public static final byte[] createBuff(int channel) {
            ByteBuffer buffer = ByteBuffer.allocate(4);
            buffer.order(ByteOrder.LITTLE_ENDIAN);
            buffer.putInt(channel);
            buffer.position(0);
            byte[] mybytearray = new byte[buffer.remaining()];
            buffer.get(mybytearray);

            return mybytearray;
        }
    }

    public static final class SMsgIoctrlVoipCallingReq {
        /**
         * 16 bytes: a zero int at 0, nCallMode at 4, nEPGMode at 8, zeros at 12–15.
         */
        public static final byte[] createBuff(int nCallMode, int nEPGMode, int nEPGWinMode) {
            ByteBuffer buffer = ByteBuffer.allocate(16);
            buffer.order(ByteOrder.LITTLE_ENDIAN);

            buffer.put( new byte[]{0x00, 0x00, 0x00, 0x00});
            buffer.position(4);
            buffer.putInt(nCallMode);
            buffer.position(8);
            buffer.putInt(nEPGMode);
            buffer.position(12);
            buffer.put( new byte[]{0x00, 0x00, 0x00, 0x00});
            buffer.position(0);
            byte[] mybytearray = new byte[buffer.remaining()];
            buffer.get(mybytearray);

            return mybytearray;
        }
    }

    public static final class SMsgIoctrlImageAutoFocusReq {
        /**
         * 16 bytes: zero at 0, on_off at 4, zeros at 8–15. Only the first 12 bytes are written
         * explicitly; the last 4 come from the zeroed allocation.
         */
        public static final byte[] createBuff(int on_off) {
            ByteBuffer buffer = ByteBuffer.allocate(16);
            buffer.order(ByteOrder.LITTLE_ENDIAN);
            buffer.put( new byte[]{0x00, 0x00, 0x00, 0x00});
            buffer.position(4);
            buffer.putInt(on_off);
            buffer.position(8);
            buffer.put( new byte[]{0x00, 0x00, 0x00, 0x00});

            buffer.position(0);

            byte[] mybytearray = new byte[buffer.remaining()];
            buffer.get(mybytearray);
            return mybytearray;
        }
    }

    public static final class SMsgIoctrlImageFocusStatusReq {
        /**
         * 12 bytes: channel at 0–3, followed by 8 zero bytes.
         */
        public static final byte[] createBuffer(int channel) {
            ByteBuffer buffer = ByteBuffer.allocate(12);
            buffer.order(ByteOrder.LITTLE_ENDIAN);
            buffer.putInt(channel);
            buffer.put(new byte[8]);

            buffer.position(0);

            byte[] mybytearray = new byte[buffer.remaining()];
            buffer.get(mybytearray);
            return mybytearray;
        }
    }

    public static final class SMsgIoctrlHangUpVoipReq {
        /**
         * 16 bytes: a zero int at 0, channel at 4, zeros at 8–15.
         */
        public static final byte[] createBuff(int channel) {
            ByteBuffer buffer = ByteBuffer.allocate(16);
            buffer.order(ByteOrder.LITTLE_ENDIAN);
            buffer.put(new byte[]{0x00, 0x00, 0x00, 0x00});
            buffer.position(4);
            buffer.putInt(channel);
            buffer.position(8);
            buffer.put(new byte[]{0x00, 0x00, 0x00, 0x00});

            buffer.position(0);

            byte[] mybytearray = new byte[buffer.remaining()];
            buffer.get(mybytearray);
            return mybytearray;
        }
    }

    public static final class SMsgIoctrlAnswerVoipReq {
        /**
         * Eight zero bytes.
         */
        public static byte[] createBuffer() {
            ByteBuffer buffer = ByteBuffer.allocate(8);
            buffer.order(ByteOrder.LITTLE_ENDIAN);
            buffer.put( new byte[]{0x00, 0x00, 0x00, 0x00});
            buffer.put( new byte[]{0x00, 0x00, 0x00, 0x00});

            buffer.position(0);

            byte[] mybytearray = new byte[buffer.remaining()];
            buffer.get(mybytearray);
            return mybytearray;
        }
    }

    public static final class SMsgAVIoctrlGotoPTZoriginReq {
        /**
         * channel as one little-endian int.
         */
        public static final byte[] createBuff(int channel) {
            ByteBuffer buffer = ByteBuffer.allocate(4);
            buffer.order(ByteOrder.LITTLE_ENDIAN);
            buffer.putInt(channel);
            buffer.position(0);
            byte[] mybytearray = new byte[buffer.remaining()];
            buffer.get(mybytearray);
            return mybytearray;
        }
    }

    public static final class SMsgAVIoctr1AdjustPTZReq {
        /**
         * 8 bytes: channel at 0–3, x as a little-endian short at 4–5, y at 6–7. For example, x =
         * -1 is written as FF FF.
         */
        public static final byte[] createBuff(int channel, short x, short y) {
            ByteBuffer buffer = ByteBuffer.allocate(8);
            buffer.order(ByteOrder.LITTLE_ENDIAN);
            buffer.putInt(channel);
            buffer.position(4);
            buffer.putShort(x);
            buffer.position(6);
            buffer.putShort(y);
            buffer.position(0);
            byte[] mybytearray = new byte[buffer.remaining()];
            buffer.get(mybytearray);
            return mybytearray;
        }
    }

    public static final class SMsgAVIoctrlSetPtzPosReq {
        /**
         * Same 8-byte channel, x, y layout as the adjust request.
         */
        public static final byte[] createBuff(int channel, short x, short y) {
            ByteBuffer buffer = ByteBuffer.allocate(8);
            buffer.order(ByteOrder.LITTLE_ENDIAN);
            buffer.putInt(channel);
            buffer.position(4);
            buffer.putShort(x);
            buffer.position(6);
            buffer.putShort(y);
            buffer.position(0);
            byte[] mybytearray = new byte[buffer.remaining()];
            buffer.get(mybytearray);
            return mybytearray;
        }
    }

    public static final class SMsgAVIoctrlGetPtzPosReq {
        /**
         * channel as one little-endian int.
         */
        public static final byte[] createBuff(int channel) {
            ByteBuffer buffer = ByteBuffer.allocate(4);
            buffer.order(ByteOrder.LITTLE_ENDIAN);
            buffer.putInt(channel);
            buffer.position(0);
            byte[] mybytearray = new byte[buffer.remaining()];
            buffer.get(mybytearray);
            return mybytearray;
        }
    }

    public static final class SMsgIoctrlGetICCIDStatusReq {
        /**
         * channel as one little-endian int.
         */
        public static final byte[] createBuff(int channel) {
            ByteBuffer buffer = ByteBuffer.allocate(4);
            buffer.order(ByteOrder.LITTLE_ENDIAN);
            buffer.putInt(channel);
            buffer.position(0);
            byte[] mybytearray = new byte[buffer.remaining()];
            buffer.get(mybytearray);
            return mybytearray;
        }
    }


    /**
     * Plain holder: token, a result byte and three padding bytes.
     */
    public static final class SLOGINResp {
        int token;
        byte ret;
        byte[] rev = new byte[3];
    }

    public static final class SLOGINReq {
        /**
         * 72 bytes: password from 0, token pinned at 68. This overload writes no length byte, so a
         * password of up to 64 bytes leaves byte 64 zero. A password of 65 to 68 bytes is still
         * written whole, and one over 68 bytes throws BufferOverflowException.
         */
        public static final byte[] createBuff(byte[] password,int token) {
            ByteBuffer buffer = ByteBuffer.allocate(72);
            buffer.order(ByteOrder.LITTLE_ENDIAN);
            buffer.put(password);
            buffer.position(68);
            buffer.putInt(token);
            buffer.position(0);
            byte[] mybytearray = new byte[buffer.remaining()];
            buffer.get(mybytearray);

            return mybytearray;
        }
        /**
         * The same 72-byte frame with a length byte: password in 0–63, passwordSize at 64, bytes
         * 65–67 zero, token at 68. A password longer than 64 bytes has its byte 64 replaced by
         * passwordSize.
         */
        public static final byte[] createBuff(byte[] password,byte passwordSize,int token) {
            ByteBuffer buffer = ByteBuffer.allocate(68+4);//68byte[] 1byte 3byte（此处略过） 4token
            buffer.order(ByteOrder.LITTLE_ENDIAN);
            buffer.put(password);
            //密码/预置密码长度
            buffer.position(64);
            buffer.put(passwordSize);
            //token
            buffer.position(68);
            buffer.putInt(token);
            buffer.position(0);
            byte[] mybytearray = new byte[buffer.remaining()];
            buffer.get(mybytearray);
            return mybytearray;
        }
    }

    public static final class SIoctrlGetDevInfoReq {
        int channel;

        /**
         * channel as one little-endian int.
         */
        public static final byte[] createBuff(int channel) {
            ByteBuffer buffer = ByteBuffer.allocate(4);
            buffer.order(ByteOrder.LITTLE_ENDIAN);
            buffer.putInt(channel);
            buffer.position(0);
            byte[] mybytearray = new byte[buffer.remaining()];
            buffer.get(mybytearray);

            return mybytearray;
        }
    }

    /**
     * Plain holder for device info; the inline comments on its fields mark the disk figures.
     */
    public static final class SIoctrlGetDevInfoResp {
        byte[] model = new byte[16];
        byte[] vendor = new byte[16];
        byte[] version = new byte[32];
        int maxchannel;
        int chiptype;
        byte[] reserved = new byte[8];
        int AvailableSpace; // Total space available
        int TotalSpace; // Total space
        int isHarddisk;
    }
    public static class UserSetCloudRecordSwitchReq {
        /**
         * 24 bytes: iSwitch, then two zero ints; bytes 12–23 are zero as well.
         */
        public static byte[] parseContent(int iSwitch) {
            ByteBuffer buffer = ByteBuffer.allocate(24);
            buffer.order(ByteOrder.LITTLE_ENDIAN);
            buffer.putInt(iSwitch);
            buffer.putInt(0);
            buffer.putInt(0);
            buffer.position(0);
            byte[] mybytearray = new byte[buffer.remaining()];
            buffer.get(mybytearray);
            return mybytearray;
        }
    }

    public static class UserGetIPCNetInfoReq {
        /**
         * Returns a new 4-byte zero array on each call, unlike the shared static arrays that other
         * parseContent methods return, so a caller may change it freely.
         */
        public static byte[] parseContent() {
            return new byte[4];
        }
    }

    public static final class SIoctrlStartLiveReq {
        public void aa(){
            ENUM_STREAM_QUALITY.STREAM_HIGH.getValue();
        }
        /**
         * 20 bytes: channel, stream, quality and audioCodec at 0, 4, 8 and 12. Bytes 16–19 stay
         * zero.
         */
        public static final byte[] createBuff(int channel, int stream, int quality, int audioCodec) {
            ByteBuffer buffer = ByteBuffer.allocate(20);
            buffer.order(ByteOrder.LITTLE_ENDIAN);

            buffer.putInt(channel);
            buffer.putInt(stream);
            buffer.putInt(quality);
            buffer.putInt(audioCodec);

            buffer.position(0);
            byte[] mybytearray = new byte[buffer.remaining()];
            buffer.get(mybytearray);
            return mybytearray;
        }

        /**
         * The same 20-byte frame without audioCodec, so bytes 12–19 are zero. Slot 12 is therefore
         * sent as 0, the value of ENUM_AUDIO_CODECID.CODECID_A_UNKN.
         */
        public static final byte[] createBuff(int channel, int stream, int quality) {
            ByteBuffer buffer = ByteBuffer.allocate(20);
            buffer.order(ByteOrder.LITTLE_ENDIAN);

            buffer.putInt(channel);
            buffer.putInt(stream);
            buffer.putInt(quality);

            buffer.position(0);
            byte[] mybytearray = new byte[buffer.remaining()];
            buffer.get(mybytearray);
            return mybytearray;
        }
    }

    public static final class SIoctrlStartLiveResp {

    }
    /**
     * 停止音视频流
     */
    public static final class SIoctrlStopLiveReq {
        int channel;
        /**
         * channel as one little-endian int.
         */
        public static final byte[] createBuff(int channel) {
            ByteBuffer buffer = ByteBuffer.allocate(4);
            buffer.order(ByteOrder.LITTLE_ENDIAN);
            buffer.putInt(channel);
            buffer.position(0);
            byte[] mybytearray = new byte[buffer.remaining()];
            buffer.get(mybytearray);
            return mybytearray;
        }
    }

    public static final class SIoctrlStopLiveResp {
        int result;
    }

    /**
     *开启音频流
     */
    public static final class SIoctrlStartAudioReq {
        int channel;

        /**
         * channel as one little-endian int.
         */
        public static final byte[] createBuff(int channel) {
            ByteBuffer buffer = ByteBuffer.allocate(4);
            buffer.order(ByteOrder.LITTLE_ENDIAN);
            buffer.putInt(channel);
            buffer.position(0);
            byte[] mybytearray = new byte[buffer.remaining()];
            buffer.get(mybytearray);
            return mybytearray;
        }
    }

    public static final class SIoctrlStartAudioResp {
        int result;
    }

    /**
     * 停止音频流
     */
    public static final class SIoctrlStopAudioReq {
        int channel;

        /**
         * channel as one little-endian int.
         */
        public static final byte[] createBuff(int channel) {
            ByteBuffer buffer = ByteBuffer.allocate(4);
            buffer.order(ByteOrder.LITTLE_ENDIAN);
            buffer.putInt(channel);
            buffer.position(0);
            byte[] mybytearray = new byte[buffer.remaining()];
            buffer.get(mybytearray);
            return mybytearray;
        }
    }

    public static final class SIoctrlStopAudioResp {
        int result;
    }

    /**
     * 开启喊话功能
     */
    public static final class SIoctrlTalkStartReq {
        int Channel;
        int AudioLen;
        int AudioCodec;
        byte[] sReserved = new byte[4];

        /**
         * 16 bytes: channel, audioLen and audioCodec at 0, 4 and 8. Bytes 12–15, where sReserved
         * sits in the field list, are zero.
         */
        public static final byte[] createBuff(int channel, int audioLen, int audioCodec) {
            ByteBuffer buffer = ByteBuffer.allocate(16);
            buffer.order(ByteOrder.LITTLE_ENDIAN);

            buffer.putInt(channel);
            buffer.putInt(audioLen);
            buffer.putInt(audioCodec);

            buffer.position(0);
            byte[] mybytearray = new byte[buffer.remaining()];
            buffer.get(mybytearray);
            return mybytearray;
        }
    }

    public static final class SIoctrlTalkStartResp {
        int result;
    }

    /**
     * 关闭喊话功能
     */
    public static final class SIoctrlTalkStopReq {
        int channel;

        /**
         * channel as one little-endian int.
         */
        public static final byte[] createBuff(int channel) {
            ByteBuffer buffer = ByteBuffer.allocate(4);
            buffer.order(ByteOrder.LITTLE_ENDIAN);

            buffer.putInt(channel);

            buffer.position(0);

            byte[] mybytearray = new byte[buffer.remaining()];
            buffer.get(mybytearray);
            return mybytearray;
        }
    }

    public static final class SIoctrlTalkStopResp {
        int result;
    }

    /**
     * Audio codec ids carried as ints through getValue. The values happen to equal the ordinals,
     * but calling getValue keeps the bytes sent correct if constants are reordered.
     */
    public enum ENUM_AUDIO_CODECID {
        CODECID_A_UNKN(0), // 未知
        CODECID_A_G711_A(1),
        CODECID_A_G726(2),
        CODECID_A_AMR(3),
        CODECID_A_AAC(4),
        ;
        private final int value;

        private ENUM_AUDIO_CODECID(int index) {
            this.value = index;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * Video codec ids 0 to 2, read through getValue.
     */
    public enum ENUM_VIDEO_CODECID {
        CODECID_UNKN(0x0), // 未知
        CODECID_V_H264(0x01), // H264
        CODECID_V_H265(0x02),
        ;

        private final int value;

        private ENUM_VIDEO_CODECID(int index) {
            this.value = index;
        }

        public int getValue() {
            return value;
        }
    }
    /**
     * 音视频流类型
     */
    public enum ENUM_STREAM_TYPE {
        /**
         * Stream type ids 0 to 2.
         */
        SIO_TYPE_VIDEO(0), SIO_TYPE_AUDIO(1), SIO_TYPE_ALL(2), ;

        private final int value;

        private ENUM_STREAM_TYPE(int index) {
            this.value = index;
        }

        public int getValue() {
            return value;
        }
    }
    /**
     * 视频流质量
     */
    public enum ENUM_STREAM_QUALITY {
        /**
         * Quality ids start at 1, so getValue is one more than the ordinal.
         */
        STREAM_HIGH(0x01), STREAM_MIN(0x02), STREAM_LOW(0x03), ;

        private final int value;

        private ENUM_STREAM_QUALITY(int index) {
            this.value = index;
        }

        public int getValue() {
            return value;
        }
    }
    /**
     * 视频流分辨率
     */
    public enum ENUM_STREAM_RESOLUTION {
        /**
         * Resolution ids 1 to 3.
         */
        STREAM_FIRST(0x01),STREAM_SECOND(0x02), STREAM_LOW(0x03), ;

        private final int value;

        private ENUM_STREAM_RESOLUTION(int index) {
            this.value = index;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * PTZ and lens command codes, running 0x00 to 0x26 without gaps in declaration order.
     */
    public enum ENUM_PPCSPTZCMD {
        IOCTRL_PTZ_STOP(0x00),
        IOCTRL_PTZ_UP(0x01),
        IOCTRL_PTZ_DOWN(0x02),
        IOCTRL_PTZ_LEFT(0x03),
        IOCTRL_PTZ_LEFT_UP(0x04),
        IOCTRL_PTZ_LEFT_DOWN(0x05),
        IOCTRL_PTZ_RIGHT(0x06),
        IOCTRL_PTZ_RIGHT_UP(0x07),
        IOCTRL_PTZ_RIGHT_DOWN(0x08),
        IOCTRL_PTZ_AUTO(0x09),
        IOCTRL_PTZ_SET_POINT(0x0A),
        IOCTRL_PTZ_CLEAR_POINT(0x0B),
        IOCTRL_PTZ_GOTO_POINT(0x0C),
        IOCTRL_PTZ_SET_MODE_START(0x0D),
        IOCTRL_PTZ_SET_MODE_STOP(0x0E),
        IOCTRL_PTZ_MODE_RUN(0x0F),
        IOCTRL_PTZ_MENU_OPEN(0x10),
        IOCTRL_PTZ_MENU_EXIT(0x11),
        IOCTRL_PTZ_MENU_ENTER(0x12),
        IOCTRL_PTZ_FLIP(0x13),
        IOCTRL_PTZ_START(0x14),

        IOCTRL_LENS_APERTURE_OPEN(0x15),
        IOCTRL_LENS_APERTURE_CLOSE(0x16),

        IOCTRL_LENS_ZOOM_IN(0x17),
        IOCTRL_LENS_ZOOM_OUT(0x18),
        IOCTRL_LENS_FOCAL_NEAR(0x19),
        IOCTRL_LENS_FOCAL_FAR(0x1A),

        IOCTRL_AUTO_PAN_SPEED(0x1B),
        IOCTRL_AUTO_PAN_LIMIT(0x1C),
        IOCTRL_AUTO_PAN_START(0x1D),

        IOCTRL_PATTERN_START(0x1E),
        IOCTRL_PATTERN_STOP(0x1F),
        IOCTRL_PATTERN_RUN(0x20),

        IOCTRL_SET_AUX(0x21),
        IOCTRL_CLEAR_AUX(0x22),
        IOCTRL_MOTOR_RESET_POSITION(0x23),

        IOCTRL_PTZ_HOME(0x24),
        IOCTRL_PTZ_LEFT_RIGHT(0x25),
        IOCTRL_PTZ_UP_DOWN(0x26),
        ;
        private final int value;

        private ENUM_PPCSPTZCMD(int index) {
            this.value = index;
        }

        public int getValue() {
            return value;
        }
    }

    public static class SIoctrlsWhiteLEDManualTriggerResp {
        public int result = -1;
        public boolean isON;

        /**
         * An empty reply leaves result at -1 and isON false. Otherwise result comes from bytes
         * 0–3, and isON is true only when byte 4 is exactly 1.
         */
        public SIoctrlsWhiteLEDManualTriggerResp(byte[] szBuf) {
            isON = false;
            if (szBuf.length > 0) {
                result = DataTransUtil.byteArrayToInt_Little(szBuf, 0);
                isON = szBuf[4] == 1;
            }
        }
    }

    public static class SIoctrlsWhiteLEDManualTriggerReq {
        /**
         * 8 bytes: channel at 0–3, byte 4 is 1 for manual and 0 for automatic, and byte 5 carries
         * the on state. In automatic mode byte 5 keeps its allocated zero whatever on is. For
         * example, channel 1, manual, on gives 01 00 00 00 01 01 00 00.
         */
        public static byte[] cmd(int channel, boolean auto, boolean on) {
            ByteBuffer buffer = ByteBuffer.allocate(8);
            buffer.order(ByteOrder.LITTLE_ENDIAN);
            buffer.putInt(channel);
            buffer.put((byte) (!auto ? 1 : 0));
            // 手动模式下才写入开关状态
            if (!auto) {
                buffer.put((byte) (on ? 1 : 0));
            }
            buffer.position(0);
            byte[] mybytearray = new byte[buffer.remaining()];
            buffer.get(mybytearray);
            return mybytearray;
        }
    }

    public static class SIoctrlsWhiteLightScheduleListSettingReq {
        /**
         * 8 bytes of single-byte fields: channel, use flag, hour, minute, mode flag and action at
         * 0–5, with bytes 6–7 zero. Each int is cast to a byte, so only its low 8 bits are sent.
         */
        public static byte[] cmd(Light light) {
            ByteBuffer buffer = ByteBuffer.allocate(8);
            buffer.order(ByteOrder.LITTLE_ENDIAN);
            buffer.put((byte) light.getChannel());
            buffer.put((byte) (light.getUse() ? 1 : 0));
            buffer.put((byte) light.getHour());
            buffer.put((byte) light.getMinute());
            buffer.put((byte) (light.getMode() ? 1 : 0));
            buffer.put((byte) light.getAction());
            buffer.position(0);
            byte[] mybytearray = new byte[buffer.remaining()];
            buffer.get(mybytearray);
            return mybytearray;
        }
    }

    public static class SIoctrlsWhiteLightScheduleListGettingResp {
        public int total = -1;
        public int mateLength = 8;
        public ArrayList<Light> mates;

        /**
         * Skips a 4-byte header and reads up to eight 8-byte entries at offsets 4, 12, … 60. An
         * empty reply leaves mates null rather than an empty list, so callers must check for null.
         */
        public SIoctrlsWhiteLightScheduleListGettingResp(byte[] szBuf) {
            if (szBuf.length > 0) {
                byte[] item = new byte[8];
                // Pads hour and minute to two digits, so hour 7 and minute 5 become 07:05.
                DecimalFormat format = new DecimalFormat("00");
                mates = new ArrayList<>();
                for (int i = 0; i < 8; i++) {
                    int offset = mateLength * i + 4;
                    if (offset <= szBuf.length - 4) {
                        // One item buffer is reused for every entry; each Light copies the values
                        // it needs, so reuse does not leak data between entries.
                        System.arraycopy(szBuf, offset, item, 0, mateLength);
                        byte channel = item[0];
                        // 只保留通道号为1~8的条目
                        if (channel <= 8 && channel >= 1) {
                            // Only entries whose channel byte is 1 to 8 get here, so an all-zero
                            // slot produces no Light.
                            Light light = new Light();
                            light.setChannel(channel);
                            light.setUse(item[1] == 1);
                            light.setHour(item[2]);
                            light.setMinute(item[3]);
                            light.setMode(item[4] == 1);
                            light.setTime(format.format(light.getHour()) + ":" + format.format(light.getMinute()));
                            mates.add(light);
                        }
                    }
                }
            }
        }
    }

    public static class SIoctrlsWhiteLightScheduleListGettingReq {
        /**
         * 8 bytes: channel at 0–3, zeros at 4–7.
         */
        public static byte[] cmd(int channel) {
            ByteBuffer buffer = ByteBuffer.allocate(8);
            buffer.order(ByteOrder.LITTLE_ENDIAN);
            buffer.putInt(channel);
            buffer.position(0);
            byte[] mybytearray = new byte[buffer.remaining()];
            buffer.get(mybytearray);
            return mybytearray;
        }
    }

    public static class SIoctrlGetDeviceTypeReq {
        /**
         * The payload is four zero bytes.
         */
        public static byte[] cmd(int channel) {
            ByteBuffer buffer = ByteBuffer.allocate(4);
            buffer.order(ByteOrder.LITTLE_ENDIAN);
            buffer.putInt(0);
            buffer.position(0);
            byte[] mybytearray = new byte[buffer.remaining()];
            buffer.get(mybytearray);
            return mybytearray;
        }
    }

    //---------------WhiteLight--------------------
    public static final int IOTYPE_USER_IPCAM_SET_WHITE_LED_SCHEDULE_LIST_REQ = 0x9925;
    /**
     * White LED codes. Most responses are their request plus one, but the manual trigger response
     * is 0x9930, not 0x992A, and the door lock pair is 0x9939 and 0x9940. Match each reply by its
     * own constant.
     */
    public static final int IOTYPE_USER_IPCAM_SET_WHITE_LED_SCHEDULE_LIST_RESP = 0x9926;
    public static final int IOTYPE_USER_IPCAM_GET_WHITE_LED_SCHEDULE_LIST_REQ = 0x9927;
    public static final int IOTYPE_USER_IPCAM_GET_WHITE_LED_SCHEDULE_LIST_RESP = 0x9928;
    public static final int IOTYPE_USER_IPCAM_MANUAL_TRIGGER_WHITE_LED_REQ = 0x9929;
    public static final int IOTYPE_USER_IPCAM_MANUAL_TRIGGER_WHITE_LED_RESP = 0x9930;
    //智能开关门锁
    public static final int IOTYPE_USER_IPCAM_OPEN_DOOR_LOCK_REQ = 0x9939;
    public static final int IOTYPE_USER_IPCAM_OPEN_DOOR_LOCK_RESP = 0x9940;

    /**
     * The video-to-device and LCD timeout pairs are adjacent numbers.
     */
    public static final int IOTYPE_USER_IPCAM_VIDEO_TO_DEVICE_REQ = 0x9941;
    public static final int IOTYPE_USER_IPCAM_VIDEO_TO_DEVICE_RESP = 0x9942;

    public static final int IOTYPE_USER_IPCAM_SET_LCD_TIMEOUT_REQ = 0x9943;
    public static final int IOTYPE_USER_IPCAM_SET_LCD_TIMEOUT_RESP = 0x9944;
    public static final int IOTYPE_USER_IPCAM_GET_LCD_TIMEOUT_REQ = 0x9945;
    public static final int IOTYPE_USER_IPCAM_GET_LCD_TIMEOUT_RESP = 0x9946;
    //获取设备类型
    public static final int IOTYPE_USER_IPCAM_GET_DEVICE_TYPE_REQ = 0x9969;
    public static final int IOTYPE_USER_IPCAM_GET_DEVICE_TYPE_RESP = 0x996A;

    /**
     * Focus and VoIP call codes sit in the 0x8180 range, but not in request order. Each pair is
     * still request then request plus one.
     */
    public static final int IOTYPE_USER_IPCAM_IMAGE_FOCUS_STATUS_REQ = 0X8186;
    public static final int IOTYPE_USER_IPCAM_IMAGE_FOCUS_STATUS_RESP = 0X8187;
    //控制是否手动对焦
    public static final int IOTYPE_USER_IPCAM_IMAGE_AUTO_FOCUS_REQ = 0X8180;
    public static final int IOTYPE_USER_IPCAM_IMAGE_AUTO_FOCUS_RESP = 0X8181;
    //结束会话(挂断）
    public static final int IOTYPE_USER_IPCAM_HANGUP_VOIP_REQ = 0X8182;
    public static final int IOTYPE_USER_IPCAM_HANGUP_VOIP_RESP = 0X8183;
    public static final int IOTYPE_USER_IPCAM_CALLING_NOTIFY_REQ = 0X8184;
    public static final int IOTYPE_USER_IPCAM_CALLING_NOTIFY_RESP = 0X8185;
    //回答对讲（接听）
    public static final int IOTYPE_USER_IPCAM_ANSWER_VOIP_REQ = 0X8188;
    public static final int IOTYPE_USER_IPCAM_ANSWER_VOIP_RESP = 0X8189;

    /**
     * SIM status codes used with the ICCID request and reply classes.
     */
    public static final int IOTYPE_USER_IPCAM_GET_ICCID_STATUS_REQ = 0x817E;
    public static final int IOTYPE_USER_IPCAM_GET_ICCID_STATUS_RESP = 0x817F;

    /**
     * Motion-detection plan codes; the get pair is numerically above the set pair here.
     */
    public static final int IOTYPE_USER_IPCAM_GET_MDPLAN_REQ = 0x8112;
    public static final int IOTYPE_USER_IPCAM_GET_MDPLAN_RESP = 0x8113;
    public static final int IOTYPE_USER_IPCAM_SET_MDPLAN_REQ = 0x8110;
    public static final int IOTYPE_USER_IPCAM_SET_MDPLAN_RESP = 0x8111;

    /**
     * Codes in the 0x600 range; each response is its request plus one.
     */
    public static final int IOTYPE_USER_IPCAM_GET_PIKALARM_ONOFF_REQ = 0x620;
    public static final int IOTYPE_USER_IPCAM_GET_PIKALARM_ONOFF_RESP = 0x621;
    public static final int IOTYPE_USER_IPCAM_SET_PIKALARM_ONOFF_REQ = 0x622;
    public static final int IOTYPE_USER_IPCAM_SET_PIKALARM_ONOFF_RESP = 0x623;

    /**
     * Battery work mode codes, used with the work-mode request builders.
     */
    public static final int IOTYPE_USER_IPCAM_GET_BATTRY_WORK_MODE_REQ = 0x600;
    public static final int IOTYPE_USER_IPCAM_GET_BATTRY_WORK_MODE_RESP = 0x601;
    public static final int IOTYPE_USER_IPCAM_SET_BATTRY_WORK_MODE_REQ = 0x602;
    public static final int IOTYPE_USER_IPCAM_SET_BATTRY_WORK_MODE_RESP = 0x603;
    //---------------人脸检测框开关--------------------
    public static final int IOTYPE_USER_IPCAM_GET_FACE_DETECT_ONOFF_REQ = 0x616;
    /**
     * Face detect pair; the request 0x616 pairs with the response 0x617.
     */
    public static final int IOTYPE_USER_IPCAM_GET_FACE_DETECT_ONOFF_RESP = 0x617;
    public static final int IOTYPE_USER_IPCAM_SET_FACE_DETECT_ONOFF_REQ = 0x618;
    public static final int IOTYPE_USER_IPCAM_SET_FACE_DETECT_ONOFF_RESP = 0x619;
    //---------------人脸识别姓名与卡片开关--------------------
    public static final int IOTYPE_USER_IPCAM_GET_FACE_OSD_ONOFF_REQ = 0x612;
    /**
     * Face OSD pair; the set request 0x614 pairs with the response 0x615.
     */
    public static final int IOTYPE_USER_IPCAM_GET_FACE_OSD_ONOFF_RESP = 0x613;
    public static final int IOTYPE_USER_IPCAM_SET_FACE_OSD_ONOFF_REQ = 0x614;
    public static final int IOTYPE_USER_IPCAM_SET_FACE_OSD_ONOFF_RESP = 0x615;
    //---------------人形检测框--------------------
    public static final int IOTYPE_USER_IPCAM_GET_PERSON_DETECT_ONOFF_REQ = 0x608;
    /**
     * Person detect get and set codes; 0x610 follows 0x609 in hex.
     */
    public static final int IOTYPE_USER_IPCAM_GET_PERSON_DETECT_ONOFF_RESP = 0x609;
    public static final int IOTYPE_USER_IPCAM_SET_PERSON_DETECT_ONOFF_REQ = 0x610;
    public static final int IOTYPE_USER_IPCAM_SET_PERSON_DETECT_ONOFF_RESP = 0x611;
    //---------------人形卡片--------------------
    public static final int IOTYPE_USER_IPCAM_GET_PERSON_OSD_ONOFF_REQ = 0x604;
    /**
     * Person OSD get and set codes.
     */
    public static final int IOTYPE_USER_IPCAM_GET_PERSON_OSD_ONOFF_RESP = 0x605;
    public static final int IOTYPE_USER_IPCAM_SET_PERSON_OSD_ONOFF_REQ = 0x606;
    public static final int IOTYPE_USER_IPCAM_SET_PERSON_OSD_ONOFF_RESP = 0x607;
    //---------------从设备获取人形转发开关--------------------
    public static final int IOTYPE_USER_IPCAM_SLV_GET_PERSON_OSD_ONOFF_REQ = 0x704;
    /**
     * Codes in the 0x700 range, mirroring the 0x600 person codes above.
     */
    public static final int IOTYPE_USER_IPCAM_SLV_GET_PERSON_OSD_ONOFF_RESP = 0x705;
    public static final int IOTYPE_USER_IPCAM_SLV_GET_PERSON_DETECT_ONOFF_REQ = 0x708;
    public static final int IOTYPE_USER_IPCAM_SLV_GET_PERSON_DETECT_ONOFF_RESP = 0x709;
    public static final int IOTYPE_USER_IPCAM_SLV_GET_LINK_ONOFF_REQ = 0x714;
    public static final int IOTYPE_USER_IPCAM_SLV_GET_LINK_ONOFF_RESP = 0x715;
    //---------------从设备设置人形转发开关--------------------
    public static final int IOTYPE_USER_IPCAM_SLV_SET_PERSON_OSD_ONOFF_REQ = 0x706;
    /**
     * Set codes for the same 0x700 group.
     */
    public static final int IOTYPE_USER_IPCAM_SLV_SET_PERSON_OSD_ONOFF_RESP = 0x707;
    public static final int IOTYPE_USER_IPCAM_SLV_SET_PERSON_DETECT_ONOFF_REQ = 0x710;
    public static final int IOTYPE_USER_IPCAM_SLV_SET_PERSON_DETECT_ONOFF_RESP = 0x711;
    //---------------从设备发到主设备人形转发开关联动分享-------------
    public static final int S_IOTYPE_USER_IPCAM_SLV_SET_LINK_ONOFF_REQ = 0x712;
    /**
     * The response for the link on/off request 0x712.
     */
    public static final int S_IOTYPE_USER_IPCAM_SLV_SET_LINK_ONOFF_RESP = 0x713;
    //---------------PTZ--------------------
    public static final int IOTYPE_SET_PTZ_POS_REQ = 0x1008;
    /**
     * PTZ position codes in the 0x1008–0x100F range, used with the PTZ position and adjust
     * builders.
     */
    public static final int IOTYPE_SET_PTZ_POS_RESP = 0x1009;
    public static final int IOTYPE_GET_PTZ_POS_REQ = 0x100A;
    public static final int IOTYPE_GET_PTZ_POS_RESP = 0x100B;
    public static final int IOTYPE_ADJUST_PTZ_REQ = 0x100C;
    public static final int IOTYPE_ADJUST_PTZ_RESP = 0x100D;
    public static final int IOTYPE_GOTO_PTZ_ORIGIN_REQ = 0x100E;
    public static final int IOTYPE_GOTO_PTZ_ORIGIN_RESP = 0x100F;


}
