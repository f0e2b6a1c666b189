/*
 * Converts between Date objects, epoch milliseconds and text in a few fixed patterns, mostly
 * "yyyy-MM-dd HH:mm:ss". It also turns elapsed time into short display strings, some built from
 * Android string resources and some from hard-coded Chinese text. Every method builds a fresh
 * SimpleDateFormat per call, so no formatter state is shared between calls or threads. Parsing
 * helpers report failure in different ways: null, 0, or true for "invalid". The diff helpers all
 * go through subtractTime, which returns the first argument minus the second.
 */
package com.mivara.deyijia.util;

import android.os.SystemClock;
import android.content.Context;
import android.text.TextUtils;
import android.text.format.DateFormat;

import com.mivara.deyijia.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DateUtils {


    /**
     * Parses the full date-time pattern in the device's default time zone. On a ParseException the
     * trace is printed and null is returned, so callers that chain getTime() must pass text in
     * this exact pattern.
     */
    public static Date parseDateTime(String str) {

        try {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",
                    Locale.CHINA).parse(str);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Like parseDateTime, but for the form with the Chinese year, month and day characters between
     * the numbers; returns null on failure.
     */
    public static Date parseChineseDate(String str) {

        try {
            return new SimpleDateFormat("yyyy年MM月dd日", Locale.CHINA)
                    .parse(str);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static String formatDateTime(Date date) {

        return formatDate(date, "yyyy-MM-dd HH:mm:ss");
    }

    public static String formatChineseDate(Date date) {

        return formatDate(date, "yyyy年MM月dd日");
    }

    /**
     * pattern may be any SimpleDateFormat pattern. Locale.CHINA fixes the month and weekday names,
     * while the zone is the device default.
     */
    public static String formatDate(Date date, String format) {

        return new SimpleDateFormat(format, Locale.CHINA).format(date);
    }


    /**
     * Both strings are parsed with the same pattern and the default locale, and the resulting
     * instants are compared, so two texts naming the same second give true.
     */
    public static boolean isSameDateTime(String timeString1, String timeString2) {
        Date time1 = null;
        Date time2 = null;
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
                "yyyy-MM-dd HH:mm:ss");
        try {
            time1 = simpleDateFormat.parse(timeString1);
            time2 = simpleDateFormat.parse(timeString2);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        if (time1.equals(time2)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Only 0 to 9 get a leading zero: 5 gives "05", 12 gives "12", and a negative such as -3 stays
     * "-3".
     */
    public static String twoDigits(int n) {
        return (n >= 0 && n < 10) ? "0" + Integer.toString(n) : n + "";
    }

    /**
     * 格式化秒数
     *
     * @param time 秒数
     * @return 格式化之后的秒数
     */
    public static String formatCountdown(String time, Context context) {
        // time is a count of seconds as text. Up to one day (86400 s) it is split into hours,
        // minutes and seconds; for example 3725 gives 1 h with 125 s left, then 2 min and 5 s,
        // shown as "01:02:05" inside time_over_time.
        double t = Double.valueOf(time);
        if (t <= 24 * 60 * 60) {
            int hour = (int) (t / (60 * 60));
            double leftT = t - hour * 60 * 60;
            int minuts = (int) (leftT / 60);
            leftT = leftT - minuts * 60;
            int second = (int) leftT;
            return context.getString(
                    R.string.time_over_time,
                    new StringBuffer().append(twoDigits(hour)).append(":")
                            .append(twoDigits(minuts)).append(":")
                            .append(twoDigits(second)));
        }
        // Beyond one day only whole days are shown, rounded up: 90000 s is 25 h, 25/24 ≈ 1.04,
        // which becomes 2.
        return context.getString(R.string.time_over_day,
                (int) Math.ceil(t / (60 * 60) / 24));
    }

    /**
     * Picks a label by comparing calendar fields of date with now. The same day gives "just now",
     * minutes ago or hours ago; the previous day in the same month gives "yesterday" plus a period
     * of day. Other dates in this year give "MM-dd", and earlier years give "yyyy-MM-dd".
     */
    public static String formatSmartTime(Date date) {
        String time = "";
        // mins is the total elapsed minutes; only the same-day branch uses it, when the hour
        // fields differ.
        long delta = System.currentTimeMillis() - date.getTime();
        long mins = delta / 1000 / 60;
        Calendar c = Calendar.getInstance();
        c.setTime(date);

        Calendar now = Calendar.getInstance();
        now.setTimeInMillis(System.currentTimeMillis());
        int nowMonth = now.get(Calendar.MONTH) + 1;
        int nowDay = now.get(Calendar.DAY_OF_MONTH);
        int month = c.get(Calendar.MONTH) + 1;
        int day = c.get(Calendar.DAY_OF_MONTH);
        int curyear = now.get(Calendar.YEAR);
        int year = c.get(Calendar.YEAR);

        // A date counts as yesterday only when it is exactly one day earlier within the same month
        // and year.
        if (month == nowMonth && nowDay == day + 1 && curyear - year == 0) {
            return "昨天" + periodOfDay(c.get(Calendar.HOUR_OF_DAY));
        }

        if (month == nowMonth && nowDay == day && curyear - year == 0) {
            int hour = now.get(Calendar.HOUR_OF_DAY)
                    - c.get(Calendar.HOUR_OF_DAY);
            // Within the same clock hour the minute fields are compared directly, and a difference
            // under one gives the just-now text.
            if (hour == 0) {
                int minuteDiff = now.get(Calendar.MINUTE) - c.get(Calendar.MINUTE);
                if (minuteDiff < 1) {
                    time = "刚刚";
                } else {
                    time = minuteDiff + "分钟前";
                }
            } else if (hour > 0) {
                // Hours are derived from total elapsed minutes, so 150 minutes gives 2 hours. At
                // 60 minutes or fewer the label stays in minutes; for example 10:50 and 11:20
                // differ by one hour field but only 30 minutes.
                if (mins > 60) {
                    hour = (int) (mins / 60);
                    hour = hour % 60;
                    time = hour + "小时前";
                } else {
                    time = mins + "分钟前";
                }
            }
        } else {
            int yearDiff = curyear - year;
            if (yearDiff == 0) {
                return formatDate(date, "MM-dd");
            }
            if (yearDiff >= 1) {
                return formatDate(date, "yyyy-MM-dd");
            }
        }
        // time stays empty when no branch set it, as for a same-day date whose hour is later than
        // now, or a date in a later year.
        return time;
    }

    /**
     * Splits the 24-hour clock into morning (before 12), afternoon (12 to 15) and evening (16 on).
     */
    public static String periodOfDay(int hour) {
        if (hour < 12) {
            return "早上";
        } else if (hour >= 12 && hour < 16) {
            return "下午";
        } else {
            return "晚上";
        }
    }

    public static String getRelativeTimeFromDate(Date date, Context ctx) {
        return getRelativeTimeFromMillis(date.getTime(), ctx);
    }

    /**
     * timestamp must be epoch milliseconds as decimal text, or Long.parseLong throws
     * NumberFormatException. delta is in whole seconds and picks the label: under a minute, then
     * minutes, then hours, then a date pattern without the year up to 365 days and with it beyond.
     * For example, 7300 s ago gives 2 hours. A future timestamp gives a negative delta and so the
     * first label.
     */
    public static String getRelativeTime(String timestamp, Context ctx) {
        long time = Long.parseLong(timestamp);
        long now = System.currentTimeMillis();
        long delta = (now - time) / 1000L;
        String time_relative = "";
        if (delta < 60L) {
            time_relative = ctx.getString(R.string.time_moment);
        } else if (delta >= 60L && delta < 60L * 60L) {
            long minute = delta / 60L;
            time_relative = String.format(
                    ctx.getString(R.string.time_minute), minute);
        } else if (delta >= 60L * 60L && delta < 60L * 60L * 24L) {
            long hour = delta / (60L * 60L);
            time_relative = String.format(ctx.getString(R.string.time_hours),
                    hour);
        } else if (delta >= 60L * 60L * 24L
                && delta < 60L * 60L * 24L * 365L) {
            // The time_date resource is used as an android.text.format.DateFormat pattern and
            // applied to the original millisecond value.
            time_relative = DateFormat.format(ctx.getString(R.string.time_date),
                    time).toString();
        } else {
            time_relative = DateFormat.format(
                    ctx.getString(R.string.time_date_year), time).toString();
        }
        return time_relative;
    }

    /**
     * Goes through the String overload, so both entry points share one set of thresholds.
     */
    public static String getRelativeTimeFromMillis(long time, Context ctx) {
        return getRelativeTime(String.valueOf(time), ctx);
    }

    public static String currentDateTime() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
        return sdf.format(new Date());
    }

    /**
     * Returns true for empty text, for text not in the full date-time pattern, or for a moment at
     * or before the epoch (0 ms in the device zone). Any other Throwable also ends in true.
     */
    public static boolean isEmptyOrInvalidDateTime(String time) {
        if (TextUtils.isEmpty(time)) return true;
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
        try {
            try {
                Date date = format.parse(time);
                // The Timestamp wraps the same millisecond value, so endTime equals
                // date.getTime().
                java.sql.Timestamp end = new java.sql.Timestamp(date.getTime());
                long endTime = end.getTime();
                return endTime <= 0;
            } catch (ParseException e) {
                e.printStackTrace();
                return true;
            }
        } catch (Throwable e) {

        }
        return true;
    }

    /**
     * @return 前面时间减后面时间
     */
    public static long subtractTime(long start, long end) {
        return start - end;
    }

    /**
     * Same checks as isEmptyOrInvalidDateTime, but with the date-only pattern, which parses to
     * local midnight of that day.
     */
    public static boolean isInvalidDate(String time) {
        if (TextUtils.isEmpty(time)) return true;
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
        try {
            try {
                Date date = format.parse(time);
                java.sql.Timestamp end = new java.sql.Timestamp(date.getTime());
                long endTime = end.getTime();
                return endTime <= 0;
            } catch (ParseException e) {
                e.printStackTrace();
                return true;
            }
        } catch (Throwable e) {

        }
        return true;
    }

    /**
     * 推送的延时
     *
     * @param sendTime 发送推送的时间
     * @param postTime 执行推送的时间
     */
    public static long logPushDelay(long sendTime, String postTime) {
        // postTime must be in the full date-time pattern. The result, sendTime minus postTime in
        // milliseconds, is printed to standard output and returned; it is negative when sendTime
        // is earlier.
        long deley = 0;
        long post = DateUtils.parseDateTime(postTime).getTime();
        deley = DateUtils.subtractTime(sendTime, post);
        System.out.println("umPush, time = " + deley);
        return deley;
    }

    /**
     * 日期字符串减去传入的时间戳
     */
    public static long diffFromString(String strNew, long time) {
        // strNew must match the full date-time pattern; the result is its epoch milliseconds minus
        // time.
        long reTime = parseDateTime(strNew).getTime();
        return DateUtils.subtractTime(reTime, time);
    }

    /**
     * 前面日期减后面日期
     */
    public static long diffBetween(String strNew, String strOld) {
        // Both strings must match the full date-time pattern; the result is positive when strNew
        // is later.
        long reTimeNew = parseDateTime(strNew).getTime();
        long reTimeOld = parseDateTime(strOld).getTime();
        return DateUtils.subtractTime(reTimeNew, reTimeOld);
    }

    public static String currentMinuteString() {
        Date date = new Date();
        SimpleDateFormat sdf = new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA);
        return sdf.format(date);
    }

    /**
     * time must come from SystemClock.elapsedRealtime(), because now is read from that clock. The
     * long literal keeps the product from int overflow; for example, 2 hours is 7,200,000 ms.
     */
    public static boolean isOlderThanHours(long time, int hours) {
        long now = SystemClock.elapsedRealtime();
        return now - time >= hours * 3600000L;
    }


    public static String formatNow(String pattern) {
        Date date = new Date();
        SimpleDateFormat sdf = new SimpleDateFormat(pattern, Locale.CHINA);
        return sdf.format(date);
    }

    /**
     * Reparses full date-time text and drops the seconds. formatDateOnly and formatMonthDay follow
     * the same parse-then-reformat steps with other output patterns.
     */
    public static String formatDateMinute(String strDate) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
        Date date = null;
        try {
            date = format.parse(strDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(date);
    }

    public static String formatDateOnly(String strDate) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
        Date date = null;
        try {
            date = format.parse(strDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(date);
    }

    public static String todayMonthDay() {
        SimpleDateFormat format = new SimpleDateFormat("MM月dd日", Locale.CHINA);
        return format.format(new Date());
    }

    public static String currentDateFormatted(String pattern) {
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.CHINA);
        return format.format(new Date());
    }

    public static String formatMonthDay(String strDate) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
        Date date = null;
        try {
            date = format.parse(strDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return new SimpleDateFormat("MM月dd日", Locale.CHINA).format(date);
    }

    /**
     * Returns 0 both for empty input and for text that does not match pattern, so 0 cannot tell
     * failure from the epoch itself. This formatter uses the default locale.
     */
    public static long parseDateMillis(String pattern, String text) {
        if (TextUtils.isEmpty(pattern) || TextUtils.isEmpty(text)) return 0;
        SimpleDateFormat df = new SimpleDateFormat(pattern);
        Date date = null;
        try {
            date = df.parse(text);
        } catch (ParseException e) {
            e.printStackTrace();
            return 0;
        }
        return date.getTime();
    }

    /**
     * First tries ISO-style text with a numeric zone offset such as +0800. It then tries the RFC
     * 1123 form in Locale.US, so day and month names must be English. Returns null when neither
     * matches.
     */
    public static Date parseIsoDate(String original) {
        SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.CHINA);
        try {
            return inputFormat.parse(original);
        } catch (ParseException e1) {
            SimpleDateFormat fmt = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss Z", Locale.US);
            try {
                return fmt.parse(original);
            } catch (ParseException e) {
                return null;
            }
        }
    }

    /**
     * Parses original with inPattern and formats the result with outPattern; note that the output
     * pattern comes before the input pattern in the argument list.
     */
    public static String reformatDate(String original, String outPattern, String inPattern) {
        SimpleDateFormat inputFormat = new SimpleDateFormat(inPattern, Locale.CHINA);
        Date date = null;
        try {
            date = inputFormat.parse(original);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        SimpleDateFormat format = new SimpleDateFormat(outPattern, Locale.CHINA);
        return format.format(date);
    }
}
