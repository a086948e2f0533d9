/*
 * Static helpers that read fields from a Calendar, shift a Calendar by whole days, and turn
 * millisecond times into text in fixed patterns. One parser goes the other way and returns a
 * seconds string. Every formatter, including format(Calendar, String), ends in formatTime, which
 * builds a new SimpleDateFormat with Locale.CHINA on each call, so no formatter object is shared
 * between callers or threads.
 */
package com.prilavex.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 日期时间工具类。Times passed as long are milliseconds; the server's seconds get "000" appended
 * by the callers.
 */
public class DateTimeUtil {
	/**
	 * Indexed by DAY_OF_WEEK - 1. Calendar numbers Sunday 1 through Saturday 7, so Sunday maps to
	 * index 0 and Saturday to index 6.
	 */
	private static final String[] WEEKS = { "周日", "周一", "周二", "周三", "周四", "周五", "周六" };

	/**
	 * 当前时间
	 */
	public static Calendar getCNow() {
		return Calendar.getInstance();
	}

	/**
	 * n天之后的同一时刻；calendar为null时从现在算起
	 */
	public static Calendar afterNDays(Calendar calendar, int n) {
		// Cloning leaves the caller's calendar unchanged. add rolls over month and year ends, e.g.
		// the 30th of a 31-day month plus 3 days lands on the 2nd of the next month.
		Calendar result = calendar == null ? Calendar.getInstance() : (Calendar) calendar.clone();
		result.add(Calendar.DAY_OF_MONTH, n);
		return result;
	}

	public static int getYear(Calendar calendar) {
		return calendar.get(Calendar.YEAR);
	}

	/**
	 * 月份从0开始，显示时要加1
	 */
	public static int getMonth(Calendar calendar) {
		return calendar.get(Calendar.MONTH);
	}

	/**
	 * 当月的第几天
	 */
	public static int getDate(Calendar calendar) {
		return calendar.get(Calendar.DAY_OF_MONTH);
	}

	/**
	 * 星期几，如"周一"
	 */
	public static String getWeekString(Calendar calendar) {
		return WEEKS[calendar.get(Calendar.DAY_OF_WEEK) - 1];
	}

	public static String format(Calendar calendar, String pattern) {
		return formatTime(calendar.getTimeInMillis(), pattern);
	}

	/**
	 * yyyy-MM-dd
	 */
	public static String formatDateD(long time) {
		return formatTime(time, "yyyy-MM-dd");
	}

	/**
	 * yyyy-MM-dd HH:mm
	 */
	public static String formatDateDT(long time) {
		return formatTime(time, "yyyy-MM-dd HH:mm");
	}

	/**
	 * yyyy-MM-dd HH:mm:ss
	 */
	public static String formatDateDTM(long time) {
		return formatTime(time, "yyyy-MM-dd HH:mm:ss");
	}

	/**
	 * yyyy.MM.dd, so that two dates can be joined with "-"
	 */
	public static String formatDateYY(long time) {
		return formatTime(time, "yyyy.MM.dd");
	}

	/**
	 * "yyyy-MM-dd HH:mm"（月、日、时可为一位，如"2015-7-9 8:00"）转为秒级时间戳字符串；
	 * 无法解析时返回""
	 */
	public static String parseDateDTM(String dateTime) {
		try {
			Date date = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).parse(dateTime);
			// getTime is in milliseconds; dividing by 1000 drops the last three digits, e.g.
			// 1436400000000 becomes "1436400000".
			return String.valueOf(date.getTime() / 1000);
		} catch (ParseException e) {
			e.printStackTrace();
			// Failure is reported as an empty string, not as null or an exception, so callers must
			// test for "".
			return "";
		}
	}

	private static String formatTime(long time, String pattern) {
		return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(time));
	}
}
