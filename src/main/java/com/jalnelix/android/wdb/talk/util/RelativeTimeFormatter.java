/*
 * Turns a millisecond timestamp into a short Chinese relative-time label, measured as time minus
 * now. Differences under a minute, under an hour and under a day give fixed-text, minute and hour
 * labels. Beyond that, calendar fields decide between a yesterday-plus-clock label and a month-day
 * label. If anything throws, the result is an empty string.
 */
package com.jalnelix.android.wdb.talk.util;

import java.util.Calendar;
import java.util.Date;

public class RelativeTimeFormatter {

	/**
	 * 将毫秒数转换为文本
	 * @param time  要转换的毫秒数，此时间相对于当前的距离（this - now）
	 * @param now   计算相对距离的时间
	 */
	public static String formatRelativeTime(long time, long now) {
		try {
			//获取相对距离的秒数
			long diffInMills = (time - now) / 1000;
			if (diffInMills >= 0 && diffInMills < 60) {
				return "刚刚";
			}

			//获取相对距离的分钟
			long diffInMinute = diffInMills / 60;
			if (diffInMinute >= 1 && diffInMinute < 60) {
				return diffInMinute + "分钟前";
			}

			//获取相对距离的小时
			long diffInHour = diffInMinute / 60;
			//TODO 为什么要再获取一下
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(new Date(time));
			long hours = calendar.get(Calendar.HOUR_OF_DAY);

			if (diffInHour >= 1 && diffInHour < 24) {
				return diffInHour + "小时前";
			}

			long diffInDays = diffInHour / 24;

			//获取当前时间的小时和分钟数

			Calendar nowCalendar = Calendar.getInstance();
			nowCalendar.setTime(new Date(now));

			// Example: diffInHour 30 gives diffInDays 1, and the yesterday label is chosen if the
			// hour of time is above 30 % 24 = 6.
			if ((diffInDays == 1 && hours > (diffInHour % 24)) || (hours < diffInHour && diffInDays == 0)) {
				long minutes = nowCalendar.get(Calendar.MINUTE);
				String strMinutes = String.valueOf(minutes);
				if (minutes == 0) {
					strMinutes = "00";
				} else if (minutes > 0 && minutes < 10) {
					strMinutes = "0" + minutes;
				}
				return "昨天 " + nowCalendar.get(Calendar.HOUR_OF_DAY) + ":" + strMinutes;
			} else {
				long month = nowCalendar.get(Calendar.MONTH) + 1;
				long day = nowCalendar.get(Calendar.DAY_OF_MONTH);

				return month + "月" + day + "日";
			}
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}

	}
}
