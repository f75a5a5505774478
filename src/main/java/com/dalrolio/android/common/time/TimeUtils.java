/*
 * Converts second counts into a Duration and parses date, time and date-time strings into
 * Calendars in the default time zone.
 */
package com.dalrolio.android.common.time;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class TimeUtils {
	/**
	 * Takes off whole weeks, days, hours and minutes in turn; for example, 90061 seconds becomes 1
	 * day, 1 hour, 1 minute and 1 second.
	 */
	public static Duration toDuration(long totalSeconds) {
		long remainder = totalSeconds;
		
		int weeks = (int)(remainder / 604800); // 604800 seconds in a week
		remainder = remainder - (weeks * 604800);
		int days = (int)(remainder / 86400); // 86400 seconds in a day
		remainder = remainder - (days * 86400);
		int hours = (int)(remainder / 3600); // 3600 seconds in an hour
		remainder = remainder - (hours * 3600);
		int minutes = (int)(remainder / 60); // 60 seconds in a minute
		remainder = remainder - (minutes * 60);
		
		return new Duration(weeks, days, hours, minutes, (int)remainder);		
	}

	public static Calendar parseDate(String date) {
		Calendar c = null;
		// Bad input yields null.
		try {
			c = Calendar.getInstance();
			// SimpleDateFormat is lenient by default, so out-of-range fields roll over instead of
			// failing; for example, month 13 becomes January of the next year.
			c.setTime(new SimpleDateFormat("yyyy-MM-dd").parse(date));
		} catch (ParseException ex) {
			ex.printStackTrace();
			return null;
		}

		return c;
	}
	
	public static Calendar parseTime(String time) {
		Calendar c = null;
		try {
			c = Calendar.getInstance();
			// kk is the hour of day from 1 to 24. The pattern has no date, so the resulting
			// Calendar falls on 1 January 1970.
			c.setTime(new SimpleDateFormat("kk:mm:ss").parse(time));
		} catch(ParseException ex) {
			ex.printStackTrace();
			return null;
		}
		
		return c;
	}
	
	public static Calendar parseDateTime(String datetime) {
		Calendar c = null;
		try {
			c = Calendar.getInstance();
			c.setTime(new SimpleDateFormat("yyyy-MM-dd kk:mm:ss").parse(datetime));
		} catch (ParseException ex) {
			ex.printStackTrace();
			return null;
		}
		
		return c;
	}
}
