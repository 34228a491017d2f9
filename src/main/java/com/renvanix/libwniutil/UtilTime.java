/*
 * Turns Unix-time strings in seconds into Calendar values and display text, and times intervals in
 * milliseconds. Each convUnixtime2 method passes its kind to conv, which builds a Tokyo-zone
 * Calendar through createCalendar, reads its fields and formats them through string resources
 * fetched by getStr, with weekday names from getDay. Resources come from the constructor's
 * Context; without one, resource-formatted results are null and weekday names are "-".
 */
package com.renvanix.libwniutil;

import android.content.Context;
import android.content.res.Resources;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

public class UtilTime {

	private Resources res = null;
	/**
	 * Set by startTime; calling stopTime before any startTime measures from the epoch, because the
	 * field starts at 0.
	 */
	private long start_time;

	public UtilTime(Context context) {
		if (context != null) {
			res = context.getResources();
		}
	}

	public void startTime() {
		start_time = System.currentTimeMillis();
	}

	/**
	 * Each call measures from the same last startTime, so it can be called repeatedly for split
	 * times.
	 */
	public long stopTime() {
		return System.currentTimeMillis() - start_time;
	}

	public String convUnixtime2DateAndTime(String unixtime) {
		return conv(ConvType.DATE_TIME, unixtime);
	}

	public String convUnixtime2MonthDate(String unixtime) {
		return conv(ConvType.MONTH_DATE, unixtime);
	}

	public String convUnixtime2Date(String unixtime) {
		return conv(ConvType.DATE, unixtime);
	}

	public String convUnixtime2Time(String unixtime) {
		return conv(ConvType.TIME, unixtime);
	}

	public String convUnixtime2Hour(String unixtime) {
		return conv(ConvType.HOUR, unixtime);
	}

	public String convUnixtime2DateDayTime(String unixtime) {
		return conv(ConvType.DATE_DAY_TIME, unixtime);
	}

	public String convUnixtime2DateOnly(String unixtime) {
		return conv(ConvType.DATE_ONLY, unixtime);
	}


	public Calendar createCalendar(String unixtime) {
		// Input is whole seconds: "0" becomes 1970-01-01 09:00 in Tokyo. Text that Long.valueOf
		// rejects, such as a decimal, yields null.
		Calendar cal					= null;
		try {
			// ミリ秒へ変換
			long time = TimeUnit.SECONDS.toMillis(Long.valueOf(unixtime));
			Date date					= new Date(time);
			// The zone is fixed, so output does not follow the device zone that getTimezoneID
			// reports.
			TimeZone timezone			= TimeZone.getTimeZone("Asia/Tokyo");
			Locale locale				= Locale.JAPAN;												// タイムゾーン+ロケール
			cal							= Calendar.getInstance(timezone, locale);
			cal.setTimeZone(timezone);
			cal.setTime(date);
		} catch (Exception e) {
			cal	= null;
		}
		return cal;
	}





	/**
	 * enum_convType
	 */
	private enum ConvType {
		MONTH_DATE,
		DATE,
		TIME,
		HOUR,
		DATE_TIME,
		DATE_DAY_TIME,
		DATE_ONLY,
	}

	private String conv(ConvType convType, String unixtime) {
		String ret					= null;
		try {
			// This default is returned for null, empty or unparsable input; with no Resources it
			// is null.
			ret						= getStr(R.string.default_string);		// デフォルト値

			if (unixtime != null && !unixtime.equals("")) {
				Calendar cal			= createCalendar(unixtime);
				// 各日付を取得
				if (cal != null) {
					// MONTH is zero-based, so January reads 0 and is shifted to 1.
					int month					= cal.get(Calendar.MONTH) + 1;
					int date					= cal.get(Calendar.DATE);
					int hour					= cal.get(Calendar.HOUR_OF_DAY);
					int min						= cal.get(Calendar.MINUTE);
					// Sunday is 1 through Saturday 7; getDay turns it into an array index.
					int day						= cal.get(Calendar.DAY_OF_WEEK);

					switch(convType) {
					case MONTH_DATE:
						ret							= getStr(R.string.str_format_date, month, date);
						break;
					case DATE:
						// DATE and DATE_ONLY both give the bare day of month and need no
						// resources.
						ret							= String.valueOf(date);
						break;
					case TIME:
						ret							= getStr(R.string.str_format_time, hour, min);
						break;
					case HOUR:
						ret							= String.valueOf(hour);
						break;
					case DATE_TIME:
						ret							= getStr(R.string.str_format_date_time, month, date, hour, min);
						break;
					case DATE_DAY_TIME:
						String str_day				= getDay(day);

						ret							= getStr(R.string.str_format_date_day_time, month, date, str_day, hour);
						break;
					case DATE_ONLY:
						ret							= String.valueOf(date);
						break;
					}
				}
			}
		} catch (Exception e) {
			ret	= null;
		}
		return ret;
	}


	// Getter ///////////////////////////

	private String getDay(int day) {
		String ret							= "-";
		if (res == null) {
			ret									= "-";
		} else {
			// In the epoch example, Thursday is 5 and reads weekdays[4].
			day									-= 1;                                            	// 配列インデックスは0始まりなので1引く

			String[] array						= res.getStringArray(R.array.weekdays);   			// 曜日名の取得
			// A weekdays array with fewer than seven entries leaves "-" for the days it lacks.
			if (day >= 0 && array.length > day) {
				ret									= array[day];
			}
		}
		return ret;
	}

	private String getStr(int resId, Object... formatArgs) {
		String ret							= null;
		try {
			if (res != null) {
				ret							= res.getString(resId, formatArgs);
			}
		} catch (Exception e) {
			// A missing resource or a failing format gives null rather than throwing.
			ret							= null;
		}
		return ret;
	}

	public String getTimezoneID() {
		// tag_変数宣言
		TimeZone tz					= TimeZone.getDefault();
		return tz.getID();
	}


	/**
	 * 変換 Strから日付 "yyyy/MM/dd" -> Calendar
	 * @param cal
	 * @param date
	 * @return
	 */
	public Calendar convString2Cal(Calendar cal, String date) {
		// On parse failure, or when UtilText.isString rejects date, cal comes back unchanged; on
		// success its time is replaced by midnight of that day in the default zone.
		if (UtilText.isString(date)) {
			try {
				// tag_変数宣言
				DateFormat df			= new SimpleDateFormat("yyyy/MM/dd");
				// 日付の形に変換する
				Date dateCal				= df.parse(date);
				// 日付を設定
				cal.setTime(dateCal);
			} catch (Exception ex) {
			}

		}
		return cal;
	}

}
