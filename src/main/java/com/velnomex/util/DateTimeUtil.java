/*
 * Formats the current time, or turns a "yyyy-MM-dd HH:mm:ss" string into another pattern. Each
 * call builds a new SimpleDateFormat in the default locale and time zone. The conversion methods
 * return an empty string when parsing fails instead of throwing.
 */
package com.velnomex.util;

import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 日期时间相关的工具类
 */
public class DateTimeUtil {

    /**
     * 获得当前日期是星期几
     *
     * @return 星期几
     */
    public static String getWeekdayName() {
        Date date;
        date = new Date();
        String weekDays[] = {"星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六"};
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        // DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), so Monday gives 2 - 1 = index 1. The
        // clamp keeps the index from going below zero.
        int weekIndex = calendar.get(Calendar.DAY_OF_WEEK) - 1;
        if (weekIndex < 0) {
            weekIndex = 0;
        }
        return weekDays[weekIndex];
    }

    /**
     * 获得当前年月日时分秒的字符串形式
     * yyyy-MM-dd HH:mm:ss
     *
     * @return 当前时间
     */
    public static String getCurrentDateTime() {
        Date date = new Date();
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return format.format(date);
    }

    /**
     * 将当前时间格式化成指定的格式
     *
     * @param format 格式化类型
     * @return 格式化后的时间
     */
    public static String formatCurrentTime(String format) {
        // A null or empty pattern falls back to the full date-time pattern. An invalid non-empty
        // pattern makes the SimpleDateFormat constructor throw IllegalArgumentException, which is
        // not caught.
        if (TextUtils.isEmpty(format)) {
            format = "yyyy-MM-dd HH:mm:ss";
        }
        Date date = new Date();
        SimpleDateFormat formatter = new SimpleDateFormat(format);
        return formatter.format(date);
    }

    /**
     * 将年月日时分秒格式的时间转换为MM-dd的形式
     */
    public static String formatMonthDay(String createTime) {
        String monthDay = "";
        SimpleDateFormat srcFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        SimpleDateFormat newFormat = new SimpleDateFormat("MM-dd");
        try {
            // parse reads only as much as the pattern needs, so text after the seconds is ignored.
            // A string that does not match returns "". A null argument throws
            // NullPointerException, which this catch does not handle.
            Date date = srcFormat.parse(createTime);    //源格式解析得到一个Date类型的对象
            monthDay = newFormat.format(date);        //再把date格式化成新格式的字符串
            return monthDay;
        } catch (ParseException e) {
            return monthDay;
        }
    }

    /**
     * 将年月日时分秒格式的时间转换为HH:mm的形式
     */
    public static String formatHourMinute(String createTime) {
        String hourMinute = "";
        SimpleDateFormat srcFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        SimpleDateFormat newFormat = new SimpleDateFormat("HH:mm");
        try {
            // Same parse-then-print steps as formatMonthDay, keeping only hours and minutes in
            // 24-hour form.
            Date date = srcFormat.parse(createTime);    //源格式解析得到一个Date类型的对象
            hourMinute = newFormat.format(date);        //再把date格式化成新格式的字符串
            return hourMinute;
        } catch (ParseException e) {
            return hourMinute;
        }
    }

    /**
     * 从年月日时分秒的格式转换为指定的格式
     *
     * @param createTime   时间
     * @param targetFormat 目标格式
     * @return 转换类型后的字符串
     */
    public static String reformatDateTime(String createTime, String targetFormat) {
        String newDateTime = "";
        SimpleDateFormat srcFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            Date date = srcFormat.parse(createTime);    //源格式解析得到一个Date类型的对象
            // The target pattern is built only after a successful parse. An invalid targetFormat
            // throws IllegalArgumentException, which is not caught here.
            SimpleDateFormat newFormat = new SimpleDateFormat(targetFormat);
            newDateTime = newFormat.format(date);        //再把date格式化成新格式的字符串
            return newDateTime;
        } catch (ParseException e) {
            return newDateTime;
        }
    }

}
