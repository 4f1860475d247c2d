/*
 * Formats and parses times with fixed patterns. Most methods pin the formatter to UTC, so the
 * result does not depend on the device time zone.
 */
package com.belsato.own.box;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * 时间工具：设备时间戳按 UTC 格式化为 "HH:mm:ss"
 */
public class DateTool {

    /** 毫秒时间戳按 UTC 格式化为 "HH:mm:ss" */
    public static String reUtcString(long time) {
        // A new formatter is made on each call because SimpleDateFormat is not thread-safe and
        // must not be shared between threads.
        SimpleDateFormat format = new SimpleDateFormat("HH:mm:ss", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        // The value 3723000 ms formats as "01:02:03" in UTC, whatever the phone's zone. Times of
        // 24 hours or more wrap to the hour of day.
        return format.format(new Date(time));
    }

    /** "HH:mm:ss" 的第 index 段：0 时，1 分，2 秒 */
    public static int getTimeValue(String time, int index) {
        // For "12:34:56" with index 1, the result is 34. An index past the last part throws
        // ArrayIndexOutOfBoundsException, and a non-numeric part throws NumberFormatException.
        return Integer.parseInt(time.split(":")[index]);
    }

    /** 一个时刻按 UTC 写成 "yyyy-MM-dd HH:mm:ss" */
    public static String formatUTCDate(Date date) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(date);
    }

    /** UTC 的 "yyyy-MM-dd HH:mm:ss" 换成本地时间的同格式文字；读不出为 null */
    public static String parseUTCText(String utc) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        try {
            Date date = format.parse(utc);
            // The output formatter keeps the default zone, so the UTC instant is shown in local
            // time: 00:00:00 UTC becomes 08:00:00 in a UTC+8 zone, and the day can change.
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(date);
        } catch (ParseException e) {
            return null;
        }
    }
}
