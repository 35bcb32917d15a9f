/*
 * Static date helpers that format and parse with a new SimpleDateFormat on each call, in the
 * default locale and time zone. Parse failures print the stack trace and return null, or 0 for
 * parseDateTimeToMillis. Some helpers turn today's or yesterday's date into a shorter label by
 * string replacement.
 */
package com.meltalia.integral.mymodule.app2.util;

import android.content.Context;
import android.text.format.DateFormat;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateUtils {
	
	public static String formatShortDateTime(long millis) {
		// kk counts hours 1 to 24, so five past midnight prints as 24:05:00.
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MM-dd kk:mm:ss");
		Date date = new Date(millis);
		return simpleDateFormat.format(date);
	}
	
	public static String formatCentiseconds(long centiseconds) {
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("mm:ss");
		// Centiseconds times 10 gives milliseconds. Example: 12345 gives 123450 ms, which prints
		// as 00:02:03. The minutes wrap at 60, and the hours part is always the literal "00".
		Date date = new Date(centiseconds * 10);
		return "00:" + simpleDateFormat.format(date);
	}
	
	public static String formatRecordTime(long millis, boolean showHours) {
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
		String today = simpleDateFormat.format(new Date());
		String strtime = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(millis));
		// A time from today becomes " HH:mm" with a leading space, and yesterday's date becomes
		// "昨天" (yesterday).
		strtime = strtime.replace(today, "");
		strtime = strtime.replace(simpleDateFormat.format(new Date(System.currentTimeMillis() - 24 * 60 * 60 * 1000)), "昨天");
		if(!showHours) {
			// Only strings that still contain a date lose their time. A yesterday label has no
			// "-", so it keeps its time even when showHours is false.
			if(strtime.indexOf("-") != -1) {
				strtime = strtime.split(" ")[0];
			}
		}
		return strtime;
	}
	
	public static String formatShortDate(String createtime, boolean showtime) {
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
		String today = simpleDateFormat.format(new Date());
		String strtime = createtime.replace(today, "");
		// With showtime false and a date from another day, the result is the month without its
		// leading zero, then 月, then the day: month 03 and day 07 give "3月07".
		if(!showtime && strtime.indexOf("-") != -1) {
			strtime = strtime.split(" ")[0];
			// 只去掉月份的前导0
			strtime = strtime.split("-")[1].replaceFirst("^0", "") + "月" + strtime.split("-")[2];
		} else {
			// Keeps the text up to the minutes, so " 10:20:30" becomes " 10:20". The string needs
			// at least one colon here, otherwise the [1] index throws.
			strtime = strtime.replace(strtime, strtime.split(":")[0] + ":" + strtime.split(":")[1]);
		}
		return strtime;
	}
	
	/**
	 * @return 当前的时：分
	 */
	public static String currentHourMinute() {
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm");
		String currentHourMinuteTime = simpleDateFormat.format(new Date());
		return currentHourMinuteTime;
	}
	
	public static String formatChineseDate(long date) {
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy年MM月dd日");
		// format(Object) takes the long as epoch milliseconds.
		return simpleDateFormat.format(date);
	}
	
	public static String parseDateToMillis(String dateStr) {
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
		String millisStr = null;
		try {
			// Gives local midnight of the parsed day as a millisecond string, or null on a parse
			// failure.
			millisStr = String.valueOf(simpleDateFormat.parse(dateStr).getTime());
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return millisStr;
	}
	
	public static String formatMillisString(String millis) {
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		if(millis == null) { return null; }
		// A non-numeric string throws NumberFormatException from Long.valueOf.
		return simpleDateFormat.format(new Date(Long.valueOf(millis)));
	}
	
	public static long parseDateTimeToMillis(String dateTimeStr) {
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		long millis = 0;
		try {
			millis = simpleDateFormat.parse(dateTimeStr).getTime();
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return millis;
	}
	
	/**
	 * 是否在时间的范围内,9：00---22:00
	 */
	@SuppressWarnings("deprecation")
    public static boolean isWithinDisplayHours(Context context) {
		int currentHour = new Date().getHours();
		if(DateFormat.is24HourFormat(context)) {
			// True for hours 9 through 21, so from 9:00 up to 21:59.
			return currentHour > 8 && currentHour < 22;
		} else {
			// 12小时制下使用上午/下午内的小时数
			int halfDayHour = Calendar.getInstance().get(Calendar.HOUR);
			// Calendar.HOUR runs 0 to 11. AM hours 9 to 11 and PM hours 0 to 9 give the same 9:00
			// to 21:59 window as the 24-hour branch. Example: 21:30 is PM hour 9, so true, and
			// 22:00 is PM hour 10, so false.
			return (Calendar.getInstance().get(Calendar.AM_PM) == Calendar.AM && halfDayHour > 8) || 
					(Calendar.getInstance().get(Calendar.AM_PM) == Calendar.PM && halfDayHour < 10);
		}
	}
	
	public static Date parseDateTime(String dateTimeStr) {
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date date = null;
		try {
			date = simpleDateFormat.parse(dateTimeStr);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return date;
	}
	
	public static String currentHourMinuteNow() {
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm");
		String currentHourMinuteTime = simpleDateFormat.format(new Date(System.currentTimeMillis()));
		return currentHourMinuteTime;
	}
	
	public static String currentYearMonth() {
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM");
		String currentDateTime = simpleDateFormat.format(new Date(System.currentTimeMillis()));
		return currentDateTime;
	}
	
	/**
	 * @param dateTimeStr yyyy-MM-dd HH:mm:ss形式的日期格式
	 * @return 今天 or 昨天 or 更早
	 */
	public static String getDayLabel(String dateTimeStr) {
		try {
			SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			Date date = simpleDateFormat.parse(dateTimeStr);
			Calendar dayBegin = Calendar.getInstance();
			// Milliseconds elapsed since local midnight. Example: at 10:00 this is 36,000,000.
			long dayBeginTime = (dayBegin.get(Calendar.HOUR_OF_DAY) * 3600
								+ dayBegin.get(Calendar.MINUTE) * 60
								+ dayBegin.get(Calendar.SECOND)) * 1000;
			long now = dayBegin.getTimeInMillis();
			// Continuing at 10:00: a time at 23:00 the day before is 39,600,000 ms back, which is
			// not under 36,000,000 but is under 122,400,000, so it gets "昨天". Future times give a
			// negative gap and count as today.
			if (now - date.getTime() < dayBeginTime) {  //与现在的间隔小于今天已过去的时长，则是今天
				return "今天";
			} else if (now - date.getTime() < dayBeginTime + 1000 * 60 * 60 * 24) {
				return "昨天";
			} else {
				return "更早";
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
			
		return null;
	}
}
