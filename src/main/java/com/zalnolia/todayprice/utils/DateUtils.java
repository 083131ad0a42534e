/*
 * Converts between Date, epoch milliseconds and text using five SimpleDateFormat instances, built
 * once from the pattern strings beside them and passed in by callers. It also maps a Date to a
 * 0-based weekday index.
 */
package com.zalnolia.todayprice.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateUtils {
	
	public static SimpleDateFormat ExchangedFormat;
	public static String ExchangedFormatStr = "yyyy-MM-dd HH:mm:ss";
	
	public static SimpleDateFormat ExchangedFormat2;
	public static String ExchangedFormatStr2 = "yyyy-MM-dd'T'HH:mm:ss";
	
	public static SimpleDateFormat TimeFormat;
	public static String TimeFormatStr = "HH:mm:ss";
	
	public static SimpleDateFormat ShortFormat;
	public static String ShortFormatStr = "yyyy-MM-dd";

	public static SimpleDateFormat ShortFormat_mm_dd;
	public static String ShortFormatStr_MMdd = "MM-dd";

	static {
		// Each formatter copies its pattern here, so changing a pattern field later does not
		// change an already built formatter.
		ExchangedFormat = new SimpleDateFormat(ExchangedFormatStr);
		ExchangedFormat2 = new SimpleDateFormat(ExchangedFormatStr2);
		TimeFormat = new SimpleDateFormat(TimeFormatStr);
		ShortFormat = new SimpleDateFormat(ShortFormatStr);
		ShortFormat_mm_dd = new SimpleDateFormat(ShortFormatStr_MMdd);
	}

	public static String dateFormatString(Date date, SimpleDateFormat sdf) {
		// A null date yields an empty string instead of an exception.
		if (date == null) {
			return "";
		}
		return sdf.format(date);
	}
	
	/**
	 * Returns null both for null input and for text that does not match the format; the parse
	 * error is only printed.
	 */
	public static Date stringFormatDate(String time, SimpleDateFormat sdf) {
		if (time == null) {
			return null;
		}
		try {
			return sdf.parse(time);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return null;
	}

	public static String getTimeToString(long time, SimpleDateFormat format){
		Date d = new Date(time);
		return format.format(d);
	}

	/**
	 * Because date starts as the current time, text that fails to parse returns the current moment
	 * in milliseconds.
	 */
	public static long getStringToTime(String time, SimpleDateFormat format){
		Date date = new Date();
		try {
			date = format.parse(time);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return date.getTime();
	}

	/**
	 * DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so subtracting one gives 0 to 6; for
	 * example, a Wednesday returns 3.
	 */
	public static int DayForWeek(Date pTime) {
		Calendar c = Calendar.getInstance();
		c.setTime(pTime);
		//一周的第几天
		int week_index = c.get(Calendar.DAY_OF_WEEK) - 1;
		if (week_index < 0) {
			week_index = 0;
		}
		return week_index;
	}

	private final static long minute = 60 * 1000;// 1分钟
	private final static long hour = 60 * minute;// 1小时
	private final static long day = 24 * hour;// 1天
	/**
	 * month is 31 days (2,678,400,000 ms) and year is 12 such months, which is 372 days.
	 */
	private final static long month = 31 * day;// 月
	private final static long year = 12 * month;// 年

	
}
