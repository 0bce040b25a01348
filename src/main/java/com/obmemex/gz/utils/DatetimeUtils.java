package com.obmemex.gz.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public final class DatetimeUtils {

    private static final char[] CHINESE_DAYS_IN_WEEK = { '日', '一', '二', '三', '四', '五', '六' };

    private DatetimeUtils() {
    }

    /**
     * @return now, moved by amount in the given Calendar field (e.g. Calendar.DATE, 1 is tomorrow)
     */
    public static Date moveToDate(int calendarField, int amount) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(calendarField, amount);
        return calendar.getTime();
    }

    public static int getCalendarField(Date date, int calendarField) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return calendar.get(calendarField);
    }

    /**
     * @return the short English weekday, e.g. "Mon"
     */
    public static String getEnglishDayInWeek(Date date) {
        return formatDate(date, "EEE", Locale.US);
    }

    /**
     * @return the Chinese weekday character, '日' for Sunday to '六' for Saturday
     */
    public static char getChineseDayInWeek(Date date) {
        return CHINESE_DAYS_IN_WEEK[getCalendarField(date, Calendar.DAY_OF_WEEK) - Calendar.SUNDAY];
    }

    /**
     * Formats with US conventions (ASCII digits). A null date gives "".
     */
    public static String formatDate(Date date, String pattern) {
        return formatDate(date, pattern, Locale.US);
    }

    /**
     * A null date gives "".
     */
    public static String formatDate(Date date, String pattern, Locale locale) {
        if (date == null) {
            return "";
        }
        return new SimpleDateFormat(pattern, locale).format(date);
    }

    /**
     * @return the parsed date, or null when the text is null or does not match the pattern
     */
    public static Date parseDateString(String text, String pattern) {
        if (text == null) {
            return null;
        }
        try {
            return new SimpleDateFormat(pattern, Locale.US).parse(text);
        } catch (ParseException e) {
            return null;
        }
    }
}
