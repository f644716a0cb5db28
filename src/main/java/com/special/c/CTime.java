/*
 * Reads the current local time as compact text through Time.format2445 and takes each field by
 * fixed character positions; it also compares and subtracts two such texts. The instance getters
 * read the text stored by the last setNow or getFormat2445, so one of those must run first.
 */
package com.special.c;

import android.text.format.Time;

/**
 * 时间查看
 */
public class CTime {
	private Time time;
	/** 例:20140612T223622 **/
	private String format2445;

	public void setNow() {
		if (time == null) {
			time = new Time();
		}
		time.setToNow();
		// Layout: year in chars 0-3, month 4-5, day 6-7, 'T' at 8, hour 9-10, minute 11-12, second
		// 13-14.
		format2445 = time.format2445();
	}

	/** 例:20140612T205850 **/
	public String getFormat2445() {
		// It refreshes, so it also updates what the instance getters return.
		setNow();
		return format2445;
	}

	public int getYear() {
		return getYear(format2445);
	}

	public int getMonth() {
		return getMonth(format2445);
	}

	public int getDate() {
		return getDate(format2445);
	}

	public int getHour() {
		return getHour(format2445);
	}

	public int getMinute() {
		return getMinute(format2445);
	}

	public int getSecond() {
		return getSecond(format2445);
	}

	public static int getYear(String format2445) {
		return Integer.parseInt(format2445.substring(0, 4));
	}

	public static int getMonth(String format2445) {
		return Integer.parseInt(format2445.substring(4, 6));
	}

	public static int getDate(String format2445) {
		return Integer.parseInt(format2445.substring(6, 8));
	}

	public static int getHour(String format2445) {
		return Integer.parseInt(format2445.substring(9, 11));
	}

	public static int getMinute(String format2445) {
		return Integer.parseInt(format2445.substring(11, 13));
	}

	public static int getSecond(String format2445) {
		return Integer.parseInt(format2445.substring(13, 15));
	}

	/**
	 * @return a小于b
	 */
	public static boolean sequence(String format2445_a, String format2445_b) {
		// The fixed layout orders as text: year first, down to the second.
		return format2445_a.compareTo(format2445_b) < 0;
	}

	/**
	 * @return a-b
	 */
	public static int subtraction(String format2445_a, String format2445_b) {
		// Through the calendar, since months and years differ in length; text after the seconds
		// is ignored.
		Time a = new Time();
		Time b = new Time();
		a.parse(format2445_a.substring(0, 15));
		b.parse(format2445_b.substring(0, 15));
		// The millisecond difference is divided by 1000 and truncated; it is positive when a is
		// later.
		return (int) ((a.toMillis(false) - b.toMillis(false)) / 1000);
	}

	@Override
	public String toString() {
		// Uses the stored text and does not refresh it.
		return "" + getYear() + "年" + getMonth() + "月" + getDate() + "日" + getHour() + "时" + getMinute() + "分"
				+ getSecond() + "秒";
	}

}
