/*
 * Works out which delivery days and time slots a shop can offer. The input is a ShopDelivery
 * config: a minimum lead time in days, hours and minutes (used only when aheadMinSwitch is 1), a
 * maximum number of days ahead, and an ordered list of "HH:mm-HH:mm" slots. getAvailableDates
 * walks forward one day at a time from nowTime and keeps a day only if its last slot still ends
 * after both now and the lead-time cutoff. getAvailableTimeQuantums reuses that list and filters
 * out slots that have already ended, but only for the first available day. The remaining helpers
 * turn millisecond timestamps into date strings and labels in the device's default time zone.
 */
package com.jalnelix.transaction.util;

import com.jalnelix.transaction.vap.buy.model.ShopDelivery;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * @Title: DeliveryTimeUtil
 * @Package com.jalnelix.transaction.util
 */
public class DeliveryTimeUtil {

    /**
     * Millisecond units: DAY_MILLIS is 60000 × 60 × 24 = 86,400,000. Day arithmetic with it adds
     * fixed 24-hour steps and does not adjust for daylight-saving shifts.
     */
    private static Long MINUTE_MILLIS = 60000l;
    private static Long HOUR_MILLIS = MINUTE_MILLIS * 60;
    private static Long DAY_MILLIS = HOUR_MILLIS * 24;

    /**
     * 获取可配送时间
     * @param shopDelivery
     * @return
     */
    public static ArrayList<Long> getAvailableDates(ShopDelivery shopDelivery, long nowTime){
        ArrayList<Long> dateList = new ArrayList<>();

        //1.计算配送时间
        //提前时间
        int aheadMinDay = shopDelivery.aheadMinDay;
        int aheadMinHour = shopDelivery.aheadMinHour;
        int aheadMinMinute = shopDelivery.aheadMinMinute;
        //配送时间
        int aheadMaxDay = shopDelivery.aheadMaxDay;
        List<String> timeQuantumList = shopDelivery.timeQuantumList;

        //最小可配置时间 单位毫秒
        long availableMinTime = nowTime;
        // With the switch on, the earliest deliverable moment moves forward by the lead time. For
        // example, 0 days, 2 hours and 30 minutes adds 2 × 3,600,000 + 30 × 60,000 = 9,000,000 ms.
        // Any other switch value leaves it at nowTime.
        if (shopDelivery.aheadMinSwitch == 1){
            //如果提前配置时间为开启状态，nowTime需要加上提前时间
            availableMinTime = nowTime + aheadMinDay* DAY_MILLIS + aheadMinHour * HOUR_MILLIS + aheadMinMinute * MINUTE_MILLIS;
        }

        //计算可以配送的日期
        for (int i=0; i<aheadMaxDay; i++){
            // Each candidate day is nowTime shifted by i whole days, so i = 0 is today and the
            // stored value keeps now's time of day, not midnight. An aheadMaxDay of 0 or less
            // yields an empty list.
            long day = nowTime + i * DAY_MILLIS;

            //每一天最大可配送时间
            String maxTimeStr = timeQuantumList.get(timeQuantumList.size()-1);
            String[] maxTimeStrList= maxTimeStr.split("-");
            String maxTime;
            if (maxTimeStrList.length < 2){
                maxTime = "24:00";
            } else {
                maxTime = maxTimeStrList[1];
            }
            SimpleDateFormat mSimpleDateFormatYMD = new SimpleDateFormat("yyyy-MM-dd");
            String ymd = mSimpleDateFormatYMD.format(day);
            long maxDate = 0;
            try {
                SimpleDateFormat mSimpleDateFormatYMDHM = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                // Parsing the date plus the closing time gives that day's cutoff in epoch ms. If
                // parsing fails, maxDate stays 0, and the check below treats that as unavailable.
                Date ymdhm = mSimpleDateFormatYMDHM.parse(ymd + " " + maxTime);
                maxDate = ymdhm.getTime();
            } catch (ParseException e) {
                e.printStackTrace();
            }

            // A day qualifies only if its closing time is not before now and not before the
            // lead-time cutoff. For example, at 17:00 with a 2-hour lead the cutoff is 19:00, so
            // today (closing 18:00) is dropped and tomorrow is kept.
            if (maxDate!=0 && nowTime <= maxDate && availableMinTime <= maxDate){
                dateList.add(day);
            }

        }

        return dateList;
    }

    /**
     * 获取可用时间段
     * @param shopDelivery
     * @return
     */
    public static List<String> getAvailableTimeQuantums(ShopDelivery shopDelivery, Long date, long nowTime){
        //当天可用配送时间
        List<Long> availableDates = getAvailableDates(shopDelivery, nowTime);
        // Filtering applies only when date equals the first available day exactly, as the same ms
        // value getAvailableDates returns for this nowTime. If there are no days, date is null or
        // date is any other day, the shop's own slot list object is returned unchanged.
        if (availableDates.size()<=0 || date == null || date.longValue() != availableDates.get(0).longValue()){
            return shopDelivery.timeQuantumList;
        }
        List<String> availableTimeList = new ArrayList<>();

        //提前时间
        int aheadMinDay = shopDelivery.aheadMinDay;
        int aheadMinHour = shopDelivery.aheadMinHour;
        int aheadMinMinute = shopDelivery.aheadMinMinute;
        List<String> timeQuantumList = shopDelivery.timeQuantumList;

        SimpleDateFormat mSimpleDateFormatYMD = new SimpleDateFormat("yyyy-MM-dd");
        String ymd = mSimpleDateFormatYMD.format(date);

        // Same lead-time shift as in getAvailableDates, written in minutes; from here on nowTime
        // is the cutoff that slot end times are compared with.
        if (shopDelivery.aheadMinSwitch == 1){
            //如果提前配置时间为开启状态
            nowTime = nowTime + aheadMinDay * 24 * 60 * MINUTE_MILLIS + aheadMinHour * 60 * MINUTE_MILLIS + aheadMinMinute * MINUTE_MILLIS ;
        }

        for (int i=0; i<timeQuantumList.size(); i++){
             String timeQuantum = timeQuantumList.get(i);
             // Each slot is expected in "start-end" form; index 1 is its end time, combined with
             // the requested date's "yyyy-MM-dd".
             String[] split = timeQuantum.split("-");
             String endTime = split[1];
             long endDate = 0;
            try {
                SimpleDateFormat mSimpleDateFormatYMDHM = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                Date ymdhm = mSimpleDateFormatYMDHM.parse(ymd + " " + endTime);
                endDate = ymdhm.getTime();
            } catch (ParseException e) {
                e.printStackTrace();
            }
            // A slot is kept if it ends strictly after the cutoff, even if it has already started.
            // For example, a 10:15 cutoff keeps "10:00-11:00" and drops "09:00-10:00". A parse
            // failure leaves endDate at 0, so that slot is dropped.
            if (endDate > nowTime){
                availableTimeList.add(timeQuantum);
            }
        }

        return availableTimeList;
    }



    /**
     * 获取配送日期标题
     * @return
     */
    public static String getDayLabel(Long milliSecond){
        SimpleDateFormat mSimpleDateFormatYMD = new SimpleDateFormat("yyyy-MM-dd");
        // Today and tomorrow come from the current system clock, not from a passed-in nowTime.
        // Both are compared with the given timestamp as "yyyy-MM-dd" strings.
        String today = mSimpleDateFormatYMD.format(System.currentTimeMillis());
        String tomorrow = mSimpleDateFormatYMD.format(System.currentTimeMillis() + 60 * 24 * MINUTE_MILLIS);
        String date = mSimpleDateFormatYMD.format(milliSecond);
        StringBuilder stringBuilder = new StringBuilder();
        if (today.equals(date)){
            stringBuilder.append("");
        } else if (tomorrow.equals(date)){
            stringBuilder.append("");
        } else {
            mSimpleDateFormatYMD = new SimpleDateFormat("");
            stringBuilder.append(mSimpleDateFormatYMD.format(milliSecond));
        }
        return stringBuilder.toString();
    }

    /**
     * 格式化日期
     * @param milliSecond
     * @return
     */
    public static String formatDate(Long milliSecond){
        SimpleDateFormat mSimpleDateFormatYMD = new SimpleDateFormat("yyyy-MM-dd");
        return mSimpleDateFormatYMD.format(milliSecond);
    }

    /**
     * 获取配送时间的周几标题
     * @param milliSecond
     * @return
     */
    public static String getWeekdayLabel(Long milliSecond){
        Calendar calendar = Calendar.getInstance();
        SimpleDateFormat mSimpleDateFormatYMD = new SimpleDateFormat("yyyy-MM-dd");
        Date date = null;
        try {
            // Formatting and then parsing back truncates the timestamp to local midnight before
            // the weekday is read.
            date = mSimpleDateFormatYMD.parse(mSimpleDateFormatYMD.format(milliSecond));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        calendar.setTime(date);
        // DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), so after subtracting 1, weekDay is 0
        // for Sunday through 6 for Saturday.
        int weekDay = calendar.get(calendar.DAY_OF_WEEK) - 1;
        if (weekDay == 0){
            return "";
        } else if (weekDay == 1){
            return new StringBuilder("").toString();
        }else if (weekDay == 2){
            return new StringBuilder("").toString();
        }else if (weekDay == 3){
            return new StringBuilder("").toString();
        }else if (weekDay == 4){
            return new StringBuilder("").toString();
        }else if (weekDay == 5){
            return new StringBuilder("").toString();
        }else if (weekDay == 6){
            return new StringBuilder("").toString();
        }else{
            return "";
        }
    }

    public static boolean isSameDay(Long time1, Long time2){
        if (time1==null || time2==null){
            return false;
        }
        // Equality compares the two getDayLabel strings rather than the timestamps, so the result
        // depends on how those labels tell dates apart.
        String day1 = getDayLabel(time1);
        String day2 = getDayLabel(time2);
        return day1.equals(day2);
    }

    /**
     * Null-safe equality: if either side is null the result is false, so two nulls do not count as
     * the same.
     */
    public static boolean isSameText(String between1, String between2){
        if (between1==null || between2==null){
            return false;
        }
        return between1.equals(between2);
    }

}
