/*
 * Holds a span split into weeks, days, hours, minutes and seconds, and formats it with unit words
 * supplied by the caller.
 */
package com.dalrolio.android.common.time;

public class Duration {
	private int weeks, days, hours, minutes, seconds;
	
	public Duration(int weeks, int days, int hours, int minutes, int seconds) {
		this.weeks = weeks;
		this.days = days;
		this.hours = hours;
		this.minutes = minutes;
		this.seconds = seconds;
	}

	public int getHours() {
		return hours;
	}
	
	public int getMinutes() {
		return minutes;
	}
	
	public int getSeconds() {
		return seconds;
	}
	
	/**
	 * labels come in plural-then-singular pairs for weeks, days, hours, minutes and seconds. A
	 * unit is written only when its pair is supplied and its count is above zero, except seconds,
	 * which appear whenever five pairs are given. A count of 1, and a seconds count of 0, take the
	 * singular word. For example, 1 week, 2 hours and 0 seconds gives 1 labels[1] 2 labels[4] 0
	 * labels[9].
	 */
	public String format(String... labels) {
		StringBuilder sb = new StringBuilder();
		
		int pairs = labels.length / 2;
		
		if (pairs > 0 && weeks > 0) {
			if (weeks > 1)
				sb.append(weeks).append(" ").append(labels[0]).append(" ");
			else
				sb.append(weeks).append(" ").append(labels[1]).append(" ");
		}
		if (pairs > 1 && days > 0) {
			if (days > 1)
				sb.append(days).append(" ").append(labels[2]).append(" ");
			else
				sb.append(days).append(" ").append(labels[3]).append(" ");
		}
		if (pairs > 2 && hours > 0) {
			if (hours > 1)
				sb.append(hours).append(" ").append(labels[4]).append(" ");
			else
				sb.append(hours).append(" ").append(labels[5]).append(" ");
		}
		if (pairs > 3 && minutes > 0) {
			if (minutes > 1)
				sb.append(minutes).append(" ").append(labels[6]).append(" ");
			else
				sb.append(minutes).append(" ").append(labels[7]).append(" ");
		}
		if (pairs > 4) {
			if (seconds > 1)
				sb.append(seconds).append(" ").append(labels[8]);
			else
				sb.append(seconds).append(" ").append(labels[9]);
		}
		
		return sb.toString();
	}
}
