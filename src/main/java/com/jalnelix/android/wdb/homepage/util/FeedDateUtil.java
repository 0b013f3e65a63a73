/*
 * Turns feed timestamps into short Chinese date labels and prepares a feed list for display.
 * annotateFeedTimes walks the list once, keeping a running year and the last label shown. Whenever
 * the year changes it inserts a divider built by createYearDivider, and it writes year, label and
 * hide flag onto each feed. It returns a new list that holds the same, now mutated, feed objects.
 * formatDate is a standalone formatter, and every calendar field comes from Calendar.getInstance()
 * in the default time zone.
 */
package com.jalnelix.android.wdb.homepage.util;

import com.jalnelix.android.wdb.homepage.model.HomeBaseFeedBean;
import com.jalnelix.android.wdb.homepage.model.HomeDividerModel;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class FeedDateUtil {
    /**
     * 把timeStamp格式化为"M月d日"，与beginTime不在同一年时加上年份，即"X年M月d日"
     *
     * @param beginTime 参照时间
     * @param timeStamp 需要格式化的时间戳，不大于0时返回空串
     * @return 日期描述
     */
    public static String formatDate(long beginTime, long timeStamp) {
        if (timeStamp <= 0) {
            return "";
        }
        Date date = new Date(beginTime);
        Date date1 = new Date(timeStamp);
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date1);
        int targetYear = calendar.get(Calendar.YEAR);
        Calendar beginCalendar = Calendar.getInstance();
        beginCalendar.setTime(date);
        int beginYear = beginCalendar.get(Calendar.YEAR);
        StringBuilder dateStr = new StringBuilder();
        // Only the years are compared, so a timestamp from the year before the reference gives
        // "<year>年3月5日", while the same year gives just "3月5日".
        if (beginYear != targetYear) {
            dateStr.append(calendar.get(Calendar.YEAR)).append("年");
        }
        // Calendar.MONTH is zero-based, hence the +1; month and day are not zero-padded.
        dateStr.append(calendar.get(Calendar.MONTH) + 1).append("月").append(calendar.get(Calendar.DAY_OF_MONTH)).append("日");
        return dateStr.toString();
    }

    /**
     * Home的时间标记：为每条Feed设置展示时间文案，跨年时插入年份divider
     *
     * @param feeds         需要标记的Feed集合
     * @param lastShowTime  上一条Feed的展示时间文案，与之相同时隐藏时间
     * @param newDateCanUse 当前所在年份，为0时取今年
     * @return 插入年份divider后的新集合，feeds为空时原样返回
     */
    public static List<HomeBaseFeedBean> annotateFeedTimes(List<HomeBaseFeedBean> feeds, String lastShowTime, int newDateCanUse) {
        if (feeds == null || feeds.size() == 0) {
            return feeds;
        }
        List<HomeBaseFeedBean> newDataList = new ArrayList<>();
        long nowTimeStamp = System.currentTimeMillis();
        Calendar nowCalendar = getCalendar(nowTimeStamp);
        int todayOfYear = nowCalendar.get(Calendar.DAY_OF_YEAR);
        // Treating 0 as the current year means feeds from this year get no leading divider.
        if (newDateCanUse == 0) {
            newDateCanUse = nowCalendar.get(Calendar.YEAR);
        }
        for (int i = 0; i < feeds.size(); i++) {
            HomeBaseFeedBean feedItem = feeds.get(i);
            // Feeds without a showTime pass through untouched and do not update lastShowTime.
            if (feedItem.showTime == 0) {
                newDataList.add(feedItem);
                continue;
            }
            Calendar feedCalendar = getCalendar(feedItem.showTime);
            int feedDayOfYear = feedCalendar.get(Calendar.DAY_OF_YEAR);
            int feedYear = feedCalendar.get(Calendar.YEAR);
            //年份变化时插入年份divider
            if (newDateCanUse != feedYear) {
                HomeDividerModel divider = createYearDivider(feedYear);
                newDataList.add(divider);
                // Moving the running year forward gives one divider per change: feeds from this
                // year, this year, last year get a single divider before the third.
                newDateCanUse = feedYear;
            }
            feedItem.year = feedYear;

            if (todayOfYear == feedDayOfYear && nowCalendar.get(Calendar.YEAR) == feedYear) {
                feedItem.showTimeStr = "今天";
            } else {
                // Pattern "ddM月" puts a two-digit day before the month, e.g. March 5 becomes
                // "053月".
                feedItem.showTimeStr = new SimpleDateFormat("ddM月").format(new Date(feedItem.showTime));
            }
            // lastShowTime must be non-null; equal labels in a row show only on the first, e.g.
            // 今天, 今天, 053月 give hideTime false, true, false.
            if (!lastShowTime.equals(feedItem.showTimeStr)) {
                lastShowTime = feedItem.showTimeStr;
                feedItem.hideTime = false;
            } else {
                feedItem.hideTime = true;
            }
            newDataList.add(feedItem);
        }
        return newDataList;
    }

    private static Calendar getCalendar(long timeStamp) {
        Date date = new Date(timeStamp);
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return calendar;
    }

    //创建年份divider
    public static HomeDividerModel createYearDivider(int year) {
        HomeDividerModel divider = new HomeDividerModel();
        divider.frontType = 58;
        divider.feed = new HomeDividerModel.HomeDividerBean();
        // frontType is a fixed value; the title carries the year text, e.g. 2020 becomes "2020年".
        divider.feed.title = year + "年";
        return divider;
    }
}
