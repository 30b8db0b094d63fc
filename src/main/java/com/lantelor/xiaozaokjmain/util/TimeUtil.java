/*
 * Formats second counts as clock-style durations and epoch times as date or time strings, and
 * compares instants with the current time. formatRange splits both ends into calendar fields
 * through toDisplayParts, which pairs the numbers with their label strings, then chooses how much
 * of the end time to show by comparing year, month and day. Calendars and formatters are created
 * per call, so no state is shared.
 */
package com.lantelor.xiaozaokjmain.util;

import androidx.annotation.NonNull;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class TimeUtil {

    /**
     * 输入 85, 返回  01:25
     * @param seconds : 可为null, 如果是 null,返回空串
     */
    public static String formatMinutesSeconds(Integer seconds){
        if(seconds==null) return "";
        // 85 gives sec 25 and min 1, so "01:25"; minutes are not folded into hours, so 6000 gives
        // "100:00".
        int sec = seconds%60;
        int min = seconds/60;
        return (min<10?"0"+min:min) + ":" + (sec<10?"0"+sec:sec);
    }

    /**
     * 将毫秒转化为int,year,month,day,hour,minute数组
     * @param millis : 毫秒
     */
    private static int[] toCalendarFields(long millis){
        // The locale does not choose the time zone; fields come out in the device's default zone.
        Calendar calendar = Calendar.getInstance(Locale.CHINA);
        calendar.setTimeInMillis(millis);
        int year = calendar.get(Calendar.YEAR);
        // Calendar.MONTH counts from 0, so adding 1 gives the usual 1–12 month number.
        int month = calendar.get(Calendar.MONTH) + 1;
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);
        return new int[]{year,month,day,hour,minute};
    }

    /**
     * Index 0 holds the int fields and index 1 the labels: year with 年, month with 月, day with 日,
     * then the zero-padded hour with a trailing colon and the minute, so 9:05 becomes "09:" and
     * "05".
     */
    private static Object[] toDisplayParts(long millis){
        final int[] fields = toCalendarFields(millis);
        /** 年月日分别对应的展示字符串, 展示顺序是 年月日时分 */
        String[] labels = {
                fields[0] + "年","" + fields[1] + "月","" + fields[2] + "日",
                "" + (fields[3]<10?"0" + fields[3]:(fields[3] + "")) + ":",
                "" + (fields[4]<10?"0" + fields[4]:(fields[4] + "")) + ""
        };
        return new Object[]{fields, labels};
    }

    public static String formatDateYyyyMmDd(long millis){
        // Output is eight digits, year then month then day, in the default time zone.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd",Locale.CHINA);
        return sdf.format(new Date(millis));
    }

    public static boolean isFuture(long millis){
        // A time equal to now is neither future nor past, since both checks are strict.
        return millis > System.currentTimeMillis();
    }

    public static boolean isPast(long millis){
        return millis < System.currentTimeMillis();
    }

    public static boolean isFuture(Date date){
        return date.getTime() > System.currentTimeMillis();
    }

    public static boolean isPast(Date date){
        return date.getTime() < System.currentTimeMillis();
    }

    public static boolean isAfter(long millisA,long millisB){
        return millisA > millisB;
    }

    public static boolean isBefore(long millisA,long millisB){
        return millisA < millisB;
    }

    public static boolean isAfter(Date dateA,Date dateB){
        return dateA.getTime() > dateB.getTime();
    }

    public static boolean isBefore(Date dateA,Date dateB){
        return dateA.getTime() < dateB.getTime();
    }

    /**
     * 将一个秒为单位的整数时间转化为字符串
     * @param seconds : 要转化的时间
     * @return 返回   09:23:12 的字符串
     */
    public static String formatDuration(Integer seconds){
        if(seconds==null) return "";
        // 3725 gives sec 5 and min 62, then hour 1 and min 2, so "01:02:05"; hours are not capped
        // at 24.
        int sec = seconds%60;
        int min = seconds/60;
        int hour = min/60;
        min = min%60;
        String text = (hour<10?"0" + hour:("" + hour)) + ":" + (min<10?"0" + min:("" + min)) + ":" + (sec<10?"0" + sec:("" + sec));
        return text;
    }

    /**
     * @param seconds : 秒数, 为 null 则返回空串
     * @return 小时:分钟
     */
    public static String formatHourMinute(Long seconds){
        // The value is treated as epoch seconds, not a duration: the result is the clock time in
        // the default time zone, so 0 shows "08:00" in a UTC+8 zone.
        if(seconds==null) return "";
        // 创建SimpleDateFormat，指定想要的时间格式
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm", Locale.CHINA);

        // 将秒转换为Date对象
        Date date = new Date(seconds * 1000); // 因为Date构造函数接收的是毫秒，所以需要乘以1000

        // 格式化Date对象
        String formattedTime = sdf.format(date);
        return formattedTime;
    }

    /**
     * @param beginSec : 开始 秒数
     * @param endSec : 结束 秒数
     * @return 开始时间展示 年月日时分; 如果同一天, 结束时间只展示 时分; 如果同一年, 结束时间展示 月日时分; 如果跨年份, 结束时间展示 年月日时分
     */
    public static @NonNull
    String formatRange(long beginSec,long endSec){
        // Seconds become milliseconds before being split into fields.
        long beginMillis = beginSec*1000;
        long endMillis = endSec*1000;
        Object[] beginParts = toDisplayParts(beginMillis); // 将日期 拆成 年月, 并生成字符串 数组,并拼装成字符串
        Object[] endParts = toDisplayParts(endMillis);
        int[] beginFields = (int[])beginParts[0];  // 年月日,时分
        int[] endFields = (int[])endParts[0];
        String[] beginLabels = (String[])beginParts[1];
        String[] endLabels = (String[])endParts[1];
        String text;
        // Years are compared as numbers; a different year prints the end date in full, while the
        // same year drops only the end's year label.
        if(beginFields[0]==endFields[0]){ // 如果是同年
            // The same-month and different-month branches build the same text. Only beginMillis change of
            // year or day alters the format.
            if(beginFields[1]==endFields[1]){ // 如果是同月
                if(beginFields[2]==endFields[2]){ // 如果是同日
                    // Same day: only the end's hour and minute follow the dash, as in
                    // "…09:05-10:30".
                    text = beginLabels[0]+beginLabels[1]+beginLabels[2]+beginLabels[3]+beginLabels[4]+ "-" +endLabels[3]+endLabels[4];
                }
                else text = beginLabels[0]+beginLabels[1]+beginLabels[2]+beginLabels[3]+beginLabels[4]+ "-" +endLabels[1]+endLabels[2]+endLabels[3]+endLabels[4];
            }
            else text = beginLabels[0]+beginLabels[1]+beginLabels[2]+beginLabels[3]+beginLabels[4]+ "-" +endLabels[1]+endLabels[2]+endLabels[3]+endLabels[4];
        }
        else text = beginLabels[0]+beginLabels[1]+beginLabels[2]+beginLabels[3]+beginLabels[4]+ "-" +endLabels[0]+endLabels[1]+endLabels[2]+endLabels[3]+endLabels[4];
        return text;
    }
}
