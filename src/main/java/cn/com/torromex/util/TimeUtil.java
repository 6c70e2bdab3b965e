package cn.com.torromex.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 描述:时间帮助
 */
public class TimeUtil {
    public static final String FORMAT = "yyyy-MM-dd HH:mm:ss";

    /**
     * 获取当前系统时间
     *
     * @return String
     */
    public static String getTime() {
        // A new formatter is made on each call because SimpleDateFormat is not thread-safe.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(FORMAT);
        return simpleDateFormat.format(new Date());
    }

    /**
     * 获取当前系统时间
     *
     * @param format 格式
     * @return String
     */
    public static String getTime(String format) {
        try {
            // An invalid pattern falls back to the default "yyyy-MM-dd HH:mm:ss" format.
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat(format);
            return simpleDateFormat.format(new Date());
        } catch (Exception e) {
            return getTime();
        }
    }

    /**
     * 获取时间（毫秒）
     *
     * @param format 格式
     * @param millis 毫秒
     * @return 时间字符
     */
    public static String getTime(String format, long millis) {
        try {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat(format);
            return simpleDateFormat.format(new Date(millis));
        } catch (Exception e) {
            // On a bad pattern this returns the current time, not the time in millis.
            return getTime();
        }
    }

    /**
     * 获取时间字符串对应的毫秒值
     *
     * @param format 格式
     * @param time   时间字符串
     * @return long
     */
    public static long getLongTime(String format, String time) {
        // A parse failure yields the current time's millis rather than an error.
        return getDataTime(format, time).getTime();
    }

    /**
     * 解析时间字符串
     *
     * @param format   格式
     * @param dateText 时间字符串
     * @return Date，解析失败时返回当前时间
     */
    public static Date getDataTime(String format, String dateText) {
        Date date;
        try {
            date = new SimpleDateFormat(format).parse(dateText);
        } catch (Exception e) {
            e.printStackTrace();
            // Callers cannot tell a failed parse from a real value, because both return a date.
            date = new Date();
        }
        return date;
    }

    public static Calendar getCalendar(String format, String time) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(getDataTime(format, time));
        return calendar;
    }

    /**
     * 获得一定天数后的时间
     *
     * @param amount 整形
     * @return long
     */
    public static long getAfterData(long amount) {
        // amount is long, so the product is computed in long; e.g. 1 adds 86,400,000 ms. Negative
        // amounts give earlier times.
        return System.currentTimeMillis() + amount * 24 * 60 * 60 * 1000;
    }
}
