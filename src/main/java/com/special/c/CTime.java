package com.special.c;

import android.text.format.Time;

/**
 * 时间查看
 */
public class CTime {
	/**
	 * Wraps Time and caches its format2445 string until the next setNow.
	 */
	private Time time;
	/** 例:20140612T223622 **/
	private String format2445;

	public void setNow() {
		if (time == null) {
			time = new Time();
		}
		time.setToNow();
		format2445 = time.format2445();
	}

	/** 例:20140612T205850 **/
	public String getFormat2445() {
		setNow();
		return format2445;
	}

	/**
	 * Instance getters read the cached string without refreshing it. Call setNow or getFormat2445
	 * first; otherwise format2445 is null.
	 */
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

	/**
	 * Fixed layout yyyyMMdd'T'HHmmss. Index 8 is the 'T', so the hour starts at index 9.
	 */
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
		if (getYear(format2445_a) < getYear(format2445_b) || getMonth(format2445_a) < getMonth(format2445_b)
				|| getDate(format2445_a) < getDate(format2445_b) || getHour(format2445_a) < getHour(format2445_b)
				|| getMinute(format2445_a) < getMinute(format2445_b)
				|| getSecond(format2445_a) < getSecond(format2445_b)) {
			return true;
		}
		return false;
	}

	/**
	 * @return a-b
	 */
	public static int subtraction(String format2445_a, String format2445_b) {
		return (getYear(format2445_a) - getYear(format2445_b)) * 31536000//365*24*60*60
				+ (getMonth(format2445_a) - getMonth(format2445_b)) * 2592000//30*24*60*60
				+ (getDate(format2445_a) - getDate(format2445_b)) * 86400//24*60*60
				+ (getHour(format2445_a) - getHour(format2445_b)) * 3600 //60*60
				+ (getMinute(format2445_a) - getMinute(format2445_b)) * 60//60
				+ (getSecond(format2445_a) - getSecond(format2445_b));
	}

	@Override
	public String toString() {
		// Uses the cached value, not the current time.
		return "" + getYear() + "年" + getMonth() + "月" + getDate() + "日" + getHour() + "时" + getMinute() + "分"
				+ getSecond() + "秒";
	}

}
