/*
 * Formats the current time or a given time with SimpleDateFormat patterns, and parses date strings
 * back to epoch milliseconds, using the default locale and time zone.
 */
package cn.com.torromex.mobile.shield.sdk.utils;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 时间工具
 *
 */
public class TimeUtil {

    public static final String FORMAT = "yyyy-MM-dd HH:mm:ss";


    public static String getTime() {
        return new SimpleDateFormat(FORMAT).format(new Date());
    }

    public static String getTime(String format) {
        try {
            return new SimpleDateFormat(format).format(new Date());
        } catch (Exception e) {
            return getTime();
        }
    }

    public static String getTime(String format, long mills) {
        // An invalid pattern falls back to the current time in FORMAT, and mills is discarded.
        try {
            return new SimpleDateFormat(format).format(new Date(mills));
        } catch (Exception e) {
            return getTime();
        }
    }

    /**
     * Returns 0 if the pattern or the text fails to parse, which cannot be told apart from the
     * epoch instant itself; the FORMAT parameter shadows the class constant.
     */
    public static long getData(String date, String FORMAT) {
        try {
            SimpleDateFormat format = new SimpleDateFormat(FORMAT);
            Date d = format.parse(date);
            return d.getTime();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

}
