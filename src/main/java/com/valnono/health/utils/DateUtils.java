package com.valnono.health.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 处理时间格式化的工具类
 * 
 */
public class DateUtils {
	/**
	 * Blocks instantiation; every member is static.
	 */
	private DateUtils() {
		throw new UnsupportedOperationException("u can't fuck me...");
	}

	/**
	 * 毫秒
	 */
	public static final int UNIT_MILLISECOND = 1;

	/**
	 * 秒
	 */
	public static final int UNIT_SECOND = 1000;

	/**
	 * 分
	 */
	public static final int UNIT_MINUTE = 1000 * 60;

	/**
	 * 小时
	 */
	public static final int UNIT_HOUR = 1000 * 60 * 60;

	/**
	 * 天
	 */
	public static final int UNIT_DAY = 1000 * 60 * 60 * 24;
	/**
	 * One shared instance with minute precision that uses the default locale and time zone.
	 * SimpleDateFormat keeps mutable state, so use it from one thread at a time or pass a separate
	 * format.
	 */
	public static final SimpleDateFormat DEFAULT_FORMAT = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm");

	/**
	 * 把日期格式化成字符串
	 * 
	 * @param milliseconds
	 * @return
	 */
	public static String formatTime(long milliseconds) {
		return formatTime(milliseconds, DEFAULT_FORMAT);
	}

	/**
	 * 把日期格式化成字符串
	 * 
	 * @param milliseconds
	 * @param format
	 * @return
	 */
	public static String formatTime(long milliseconds, SimpleDateFormat format) {
		return format.format(new Date(milliseconds));
	}

	/**
	 * 把字符串类型的日期解析为long型
	 * 
	 * @param date
	 * @return
	 */
	public static long parseTime(String date) {
		return parseTime(date, DEFAULT_FORMAT);
	}

	/**
	 * 把字符串类型的日期解析为long型
	 * 
	 * @param date
	 * @param format
	 * @return
	 */
	public static long parseTime(String date, SimpleDateFormat format) {
		// -1 is returned when parsing fails, the same value as a real time one millisecond before
		// the epoch.
		long times = -1;
		try {
			times = format.parse(date).getTime();
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return times;
	}

	/**
	 * 把字符串类型的日期解析为Date
	 * 
	 * @param date
	 * @return
	 */
	public static Date parseDate(String date) {
		return parseDate(date, DEFAULT_FORMAT);
	}

	/**
	 * 把字符串类型的日期解析为Date
	 * 
	 * @param date
	 * @param format
	 * @return
	 */
	public static Date parseDate(String date, SimpleDateFormat format) {
		// A failed parse yields Date(-1), not null.
		return new Date(parseTime(date, format));
	}

	/**
	 * 把日期对象转换为字符串
	 * 
	 * @param date
	 * @return
	 */
	public static String formatDate(Date date) {
		return formatDate(date, DEFAULT_FORMAT);
	}

	/**
	 * 把日期对象转换为字符串
	 * 
	 * @param date
	 * @param format
	 * @return
	 */
	public static String formatDate(Date date, SimpleDateFormat format) {
		return format.format(date);
	}

	/**
	 * 日期转long型
	 * 
	 * @param date
	 * @return
	 */
	public static long toMillis(Date date) {
		return date.getTime();
	}

	/**
	 * long型转日期
	 * 
	 * @param milliseconds
	 * @return
	 */
	public static Date toDate(long milliseconds) {
		return new Date(milliseconds);
	}

	/**
	 * 按单位换算差值的绝对值，单位无效时返回-1
	 * 
	 * @param milliseconds
	 * @param unit
	 * @return
	 */
	private static long absoluteInUnit(long milliseconds, int unit) {
		if (unit == UNIT_MILLISECOND) {
			return Math.abs(milliseconds);
		} else if (unit == UNIT_SECOND) {
			return Math.abs(milliseconds) / UNIT_SECOND;
		} else if (unit == UNIT_MINUTE) {
			return Math.abs(milliseconds) / UNIT_MINUTE;
		} else if (unit == UNIT_HOUR) {
			return Math.abs(milliseconds) / UNIT_HOUR;
		} else if (unit == UNIT_DAY) {
			return Math.abs(milliseconds) / UNIT_DAY;
		}
		return -1;
	}

	/**
	 * 获取两个时间的时间差
	 * 
	 * @param date1
	 * @param date2
	 * @param unit
	 * @return
	 */
	public static long timeDifference(String date1, String date2, int unit) {
		return timeDifference(date1, date2, unit, DEFAULT_FORMAT);
	}

	/**
	 * 获取两个时间的时间差
	 * 
	 * @param date1
	 * @param date2
	 * @param unit
	 * @param format
	 * @return
	 */
	public static long timeDifference(String date1, String date2, int unit,
			SimpleDateFormat format) {
		// The result is absolute, so the order of date1 and date2 does not matter.
		return absoluteInUnit(parseTime(date1, format) - parseTime(date2, format), unit);
	}

	/**
	 * 获取两个时间的时间差
	 * 
	 * @param date1
	 * @param date2
	 * @param unit
	 * @return
	 */
	public static long timeDifference(Date date1, Date date2, int unit) {
		return absoluteInUnit(toMillis(date2) - toMillis(date1), unit);
	}

	/**
	 * 获取当前时间的long值
	 * 
	 * @return
	 */
	public static long currentMillis() {
		return System.currentTimeMillis();
	}

	/**
	 * 获得当前时间的String类型
	 * 
	 * @return
	 */
	public static String nowString() {
		return formatTime(currentMillis());
	}

	/**
	 * 获得当前时间的String类型
	 * 
	 * @param format
	 * @return
	 */
	public static String nowString(SimpleDateFormat format) {
		return formatTime(currentMillis(), format);
	}

	/**
	 * 获得当前时间的对象
	 * 
	 * @return
	 */
	public static Date now() {
		return new Date();
	}

	/**
	 * 获得当前时间距离传入时间的时间差
	 * 
	 * @param date
	 * @param unit
	 * @return
	 */
	public static long elapsedSince(String date, int unit) {
		return elapsedSince(date, unit, DEFAULT_FORMAT);
	}

	/**
	 * 获得当前时间距离传入时间的时间差
	 * 
	 * @param date
	 * @param unit
	 * @param format
	 * @return
	 */
	public static long elapsedSince(String date, int unit, SimpleDateFormat format) {
		// The current time is written in the same format that the date is read with.
		return timeDifference(nowString(format), date, unit, format);
	}

	/**
	 * 获得当前时间距离传入时间的时间差
	 * 
	 * @param date
	 * @param unit
	 * @return
	 */
	public static long elapsedSince(Date date, int unit) {
		return timeDifference(now(), date, unit);
	}

	/**
	 * 判断是否为闰年
	 * 
	 * @param year
	 * @return
	 */
	public static boolean isLeapYear(int year) {
		// Gregorian rule: 1900 is not a leap year, 2000 is.
		return (year % 4 == 0 && year % 100 != 0) || (year % 400 == 0);
	}

	/**
	 * 描述时间间隔
	 */
	public static String describeDuration(long durationInSeconds) {
		// 时间间隔
		long dayInterval = durationInSeconds / (3600L * 24); // 天
		// Only the largest nonzero unit is shown: 90061 s gives "1天" and 3700 s gives "1小时". Zero,
		// negative or sub-minute input gives "1分钟".
		long hourInterval = (durationInSeconds % (3600L * 24)) / 3600; // 小时
		long minuteInterval = (durationInSeconds % 3600L) / 60; // 分钟
		long secondInterval = durationInSeconds % 60; // 秒
		String timeGap = "";
		if (dayInterval > 0) {
			timeGap = dayInterval + "天";
		} else if (hourInterval > 0) {
			timeGap = hourInterval + "小时";
		} else if (minuteInterval > 0) {
			timeGap = minuteInterval + "分钟";
		} else {
			// 不足一分钟时按一分钟显示
			timeGap = "1分钟";
		}
		return timeGap;
	}

	/**
	 * 格式化时分秒
	 */
	public static String formatHms(long seconds) {
		// Output is H:MM:SS and hours have no padding or upper bound. 59 gives "0:00:59", 3725
		// gives "1:02:05", and non-positive input gives "0:00:00".
		if (seconds <= 0) {
			return "0:00:00";
		}
		long hour, minute;
		if (seconds < 60) {
			if (seconds < 10) {
				return "0:00:0" + seconds;
			} else {
				return "0:00:" + seconds;
			}
		} else if (seconds < 3600) {
			// a holds seconds for the padding test, then is reused for minutes.
			long a = seconds % 60;
			if (a < 10) {
				a = seconds / 60;
				if (a < 10) {
					return "0:0" + a + ":0" + seconds % 60;
				} else {
					return "0:" + a + ":0" + seconds % 60;
				}
			} else {
				a = seconds / 60;
				if (a < 10) {
					return "0:0" + a + ":" + seconds % 60;
				} else {
					return "0:" + a + ":" + seconds % 60;
				}
			}
		} else {
			hour = seconds / 3600;
			minute = seconds % 3600;
			return hour + ":" + (minute / 60 < 10 ? "0" : "") + minute / 60 + ":"
					+ (minute % 60 < 10 ? "0" : "") + minute % 60;
		}
	}
}
