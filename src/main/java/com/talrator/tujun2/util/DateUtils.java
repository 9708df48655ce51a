package com.talrator.tujun2.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtils {
    private static final String DATE_TIME = "yyyy-MM-dd HH:mm:ss";

    private static String format(long pMillis, String pPattern) {
        return new SimpleDateFormat(pPattern, Locale.US).format(new Date(pMillis));
    }

    /**
     * The day as the server takes it, e.g. "2016-03-07".
     */
    public static String longToDateFormat1(long pMillis) {
        return format(pMillis, "yyyy-MM-dd");
    }

    /**
     * The day as the date label shows it, e.g. "2016/3/7".
     */
    public static String longToDateFormat2(long pMillis) {
        return format(pMillis, "yyyy/M/d");
    }

    /**
     * Date and time, e.g. "2016-03-07 08:15:42".
     */
    public static String longToDateFormat3(long pMillis) {
        return format(pMillis, DATE_TIME);
    }

    /**
     * "2016-03-07 08:15:42" gives 2016-03-07 08:15:42 in milliseconds; 0 when it cannot be read.
     */
    public static long DateStr2Long(String pDateTime) {
        try {
            return new SimpleDateFormat(DATE_TIME, Locale.US).parse(pDateTime).getTime();
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Rewrites a date from one pattern to another; the text is returned as it was when it does
     * not match the first pattern.
     */
    public static String DateStr1ToDateStr2(String pDate, String pFromPattern, String pToPattern) {
        if (pDate == null) {
            return null;
        }
        try {
            Date vDate = new SimpleDateFormat(pFromPattern, Locale.US).parse(pDate);
            return new SimpleDateFormat(pToPattern, Locale.US).format(vDate);
        } catch (ParseException e) {
            return pDate;
        }
    }

    /**
     * "2016-03-07 08:15:42" gives "2016-03-07 08:15".
     */
    public static String strToJustNoSecond(String pDateTime) {
        return DateStr1ToDateStr2(pDateTime, DATE_TIME, "yyyy-MM-dd HH:mm");
    }
}
