/*
 * Date and time helpers in the device's default time zone, with Locale.CHINA patterns: conversions
 * between millisecond times and "yyyy-MM-dd HH:mm" or "HH:mm" strings, the hour or minute of a
 * time, the same clock time tomorrow, and a relative description of a past time.
 */
package com.obdera.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 *	时间工具类
 */
public class TimeUtil {

	/**
	 * 当前时间的毫秒数
	 */
	public static long getCurrentTime() {
		return System.currentTimeMillis();
	}

	/**
	 * 今天的某个时刻，"HH:mm" → "yyyy-MM-dd HH:mm"
	 */
	public static String getTime(String hhmm) {
		// Joins today's date with the caller's text unchecked, so "08:30" gives today's date
		// followed by " 08:30", the shape dateToLong parses.
		return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date()) + " " + hhmm;
	}

	/**
	 * "yyyy-MM-dd HH:mm" → 毫秒数，无法解析时返回0
	 */
	public static long dateToLong(String date) {
		try {
			return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).parse(date).getTime();
		} catch (ParseException e) {
			LogUtils.e(e);
			return 0;
		}
	}

	/**
	 * 时间的小时（0-23）
	 */
	public static int hh(long time) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(time);
		return calendar.get(Calendar.HOUR_OF_DAY);
	}

	/**
	 * 当前时间的分钟（0-59）
	 */
	public static int mm() {
		return Calendar.getInstance().get(Calendar.MINUTE);
	}

	/**
	 * 毫秒数 → "HH:mm"
	 */
	public static String hhmm(long time) {
		return new SimpleDateFormat("HH:mm", Locale.CHINA).format(new Date(time));
	}

	/**
	 * 明天的同一时刻（时、分取自所给时间）
	 */
	public static long getTomorrowTime(long time) {
		Calendar source = Calendar.getInstance();
		source.setTimeInMillis(time);
		// Starts from now plus one day, not from time, so only the hour and minute of time matter:
		// 08:30 on any date gives 08:30:00.000 tomorrow.
		Calendar tomorrow = Calendar.getInstance();
		tomorrow.add(Calendar.DAY_OF_MONTH, 1);
		tomorrow.set(Calendar.HOUR_OF_DAY, source.get(Calendar.HOUR_OF_DAY));
		tomorrow.set(Calendar.MINUTE, source.get(Calendar.MINUTE));
		tomorrow.set(Calendar.SECOND, 0);
		tomorrow.set(Calendar.MILLISECOND, 0);
		return tomorrow.getTimeInMillis();
	}

	/**
	 * 毫秒数 → "yyyy-MM-dd HH:mm"
	 */
	public static String longToTime(long time) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date(time));
	}

	/**
	 * 距今的时间描述：刚刚、N分钟前、N小时前（今天）、昨天 HH:mm，更早显示日期
	 */
	public static String formatTimeDiff(long time) {
		long now = getCurrentTime();
		long diff = now - time;
		// A time in the future gives a negative diff and also reads "刚刚".
		if (diff < 60 * 1000L)
			return "刚刚";
		if (diff < 60 * 60 * 1000L)
			return diff / (60 * 1000L) + "分钟前";
		Calendar today = Calendar.getInstance();
		today.setTimeInMillis(now);
		today.set(Calendar.HOUR_OF_DAY, 0);
		today.set(Calendar.MINUTE, 0);
		today.set(Calendar.SECOND, 0);
		today.set(Calendar.MILLISECOND, 0);
		long startOfToday = today.getTimeInMillis();
		if (time >= startOfToday)
			return diff / (60 * 60 * 1000L) + "小时前";
		if (time >= startOfToday - 86400000L)
			return "昨天 " + hhmm(time);
		return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date(time));
	}

}
