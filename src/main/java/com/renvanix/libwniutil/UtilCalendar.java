/*
 * Holds one Calendar set from a UNIX time in seconds and reads fields from it in the default time
 * zone and locale. setTime must be called first. Until then, or after a value that fails to parse,
 * the getters return -1, null, "-" or false. Weekday names come from the weekdays string array,
 * indexed from Sunday as 0, and need a non-null Context at construction.
 */
package com.renvanix.libwniutil;

import android.content.Context;
import android.content.res.Resources;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

public class UtilCalendar {
	private Resources res = null;
	private Calendar cal = null;

	public UtilCalendar(Context context) {
		if(context != null) {
			res = context.getResources();
		}
	}

	/**
	 * UNIXTIME 秒をセットする
	 * @param unixtime
	 */
	public void setTime(String unixtime){
		try {
    		// Seconds are scaled to milliseconds, e.g. "60" becomes 60000. A non-numeric string
    		// throws and is caught below.
    		long time = TimeUnit.SECONDS.toMillis(Long.valueOf(unixtime));
			Date date = new Date(time);
			if(cal == null) {
				// The calendar is created once and reused by later calls.
				cal = Calendar.getInstance(TimeZone.getDefault(), Locale.getDefault());
			}
			cal.setTime(date);
		} catch (Exception e) {
			// A failed parse discards the previous time, so every getter reports its error value.
			cal = null;
		}
	}

	/**
	 * 年 YYYY
	 * @return -1 : err
	 */
	public int getYear(){
		return (cal == null) ? -1 : cal.get(Calendar.YEAR);
	}

	/**
	 * 月 (1-12)
	 * @return -1 : err
	 */
	public int getMonth(){
		// Calendar.MONTH is 0-based, so January reads 0 and is returned as 1.
		return (cal == null) ? -1 : cal.get(Calendar.MONTH) + 1;
	}
	public int getDate(){
		return (cal == null) ? -1 : cal.get(Calendar.DATE);
	}
	public int getHour(){
		return (cal == null) ? -1 : cal.get(Calendar.HOUR_OF_DAY);
	}
	public int getMinute(){
		return (cal == null) ? -1 : cal.get(Calendar.MINUTE);
	}

	/**
	 * 曜日を文字列で返す
	 * @return
	 */
	public String getDayOfWeekString(){
		String ret = "-";
		if(res != null && cal != null) {
			final int idx = getDayOfWeek();
			final String[] from = res.getStringArray(R.array.weekdays);
			// idx runs from 0 for Sunday to 6 for Saturday; an array too short for idx leaves "-".
			if((idx >= 0) && (from.length > idx)) {
				ret = from[idx];
			}
		}
		return ret;
	}
	public int getDayOfWeek(){
		// Calendar.SUNDAY is 1, so subtracting 1 gives Sunday 0 through Saturday 6.
		return (cal == null) ? -1 : cal.get(Calendar.DAY_OF_WEEK) - 1;
	}

	public boolean isSaturday(){
		return (cal != null) && (cal.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY);
	}

	/**
	 * AM PM 表記の文字列
 	 * @return null : error
	 */
	public String getHourStringAMPM(){
		String ret = null;
		final int hh = getHour();
		if(hh == -1) {
			ret = null;
		} else if(hh >= 12) {
			ret = String.format(Locale.getDefault(), "%dPM", hh-12);
		} else {
			ret = String.format(Locale.getDefault(), "%dAM", hh);
		}
 		return ret;
	}

}
