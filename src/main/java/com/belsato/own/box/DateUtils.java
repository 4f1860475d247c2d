/*
 * Converts between day texts in "yyyy-MM-dd" form, Dates and Calendars, and reads parts of the
 * current local time. A dp-to-pixel conversion lives here too. Each call builds its own formatter,
 * so no formatter state is shared between calls.
 */
package com.belsato.own.box;

import android.content.Context;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * 日期工具：查询日期为 "yyyy-MM-dd" 字符串
 */
public class DateUtils {

    private static SimpleDateFormat dayFormat() {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US);
    }

    /** 今天，"yyyy-MM-dd" */
    public static String getCurrentDay() {
        return dayFormat().format(new Date());
    }

    /** 本月，"yyyy-MM" */
    public static String getCurrentMonth() {
        return new SimpleDateFormat("yyyy-MM", Locale.US).format(new Date());
    }

    /** "yyyy-MM-dd" 的日子；写错为 null */
    public static Date ConverToDate(String date) {
        try {
            // A text that cannot be parsed prints a stack trace and gives null, so callers must
            // check for null.
            return dayFormat().parse(date);
        } catch (ParseException e) {
            e.printStackTrace();
            return null;
        }
    }

    /** 一个时刻的 "yyyy-MM-dd HH:mm:ss"，本地时间（utc 为 true 时按 UTC） */
    public static String getLocalTime1(long time, boolean utc) {
        // When utc is false, the formatter uses the device's default zone.
        return timeFormat("yyyy-MM-dd HH:mm:ss", utc).format(new Date(time));
    }

    /** 一个时刻的 "HH:mm:ss"，本地时间（utc 为 true 时按 UTC） */
    public static String getLocalTime2(long time, boolean utc) {
        return timeFormat("HH:mm:ss", utc).format(new Date(time));
    }

    private static SimpleDateFormat timeFormat(String pattern, boolean utc) {
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
        if (utc) {
            format.setTimeZone(TimeZone.getTimeZone("UTC"));
        }
        return format;
    }

    public static int dip2px(Context context, float dp) {
        // Adding 0.5 before truncating rounds to the nearest pixel: 10 dp at density 2.75 is 27.5,
        // plus 0.5 gives 28.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /** 一个时刻的 "yyyy-MM-dd HH:mm:ss"；null 为 "" */
    public static String getCurrentDayTime(Date time) {
        return time == null ? "" : new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(time);
    }

    /**
     * 取日期的一部分：1 年 "yyyy"，2 月 "MM"，3 日 "dd"
     */
    public static String getDateValue(String date, int index) {
        // The index is 1-based. An index of 0 reads position -1 and throws, and so does an index
        // of 4 on a three-part text. For a text whose middle part is "03", getMonth gives 3.
        return date.split("-")[index - 1];
    }

    public static int getYear(String date) {
        return Integer.parseInt(getDateValue(date, 1));
    }

    /** 月份，1..12 */
    public static int getMonth(String date) {
        return Integer.parseInt(getDateValue(date, 2));
    }

    public static int getDay(String date) {
        return Integer.parseInt(getDateValue(date, 3));
    }

    /** 该日期所在月的天数 */
    public static int getThisMonthDays(String date) {
        // The result is read from the Calendar, so it accounts for leap years (29 for February in
        // a leap year). A text that cannot be parsed yields the current month's length instead.
        return ConverToCalendar(date).getActualMaximum(Calendar.DAY_OF_MONTH);
    }

    public static Calendar ConverToCalendar(String date) {
        Calendar calendar = Calendar.getInstance();
        try {
            // On a parse failure the calendar keeps the current time, so callers get today rather
            // than an error or null.
            calendar.setTime(dayFormat().parse(date));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return calendar;
    }

    /** 一个时刻的日子，"yyyy-MM-dd" */
    public static String ConverToString(Date date) {
        return dayFormat().format(date);
    }

    /** 现在的小时 0..23 */
    public static int getCurrentHour() {
        // Calendar.getInstance uses the default zone and locale, so these values are local
        // wall-clock time.
        return Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
    }

    /** 现在的分钟 0..59 */
    public static int getCurrentMinute() {
        return Calendar.getInstance().get(Calendar.MINUTE);
    }
}
