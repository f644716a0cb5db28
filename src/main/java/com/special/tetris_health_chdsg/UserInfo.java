/*
 * Stores the player's progress as key/value pairs in one private SharedPreferences file, looked up
 * through the current activity on every call. Integer and string getters take a default that is
 * returned when the key is absent, and every setter writes with apply. Per-level data sits under
 * keys with a 0-based index suffix and is read back as arrays of length n.
 */
package com.special.tetris_health_chdsg;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 玩家存档: one SharedPreferences file through YActivity.Activity. Levels are 1-based in
 * setLevelStar and 0-based (index) in the arrays.
 */
public class UserInfo {
	private static final String NAME = "userinfo";

	/**
	 * Looked up on each call, so YActivity.Activity must already be set in onCreate before any
	 * read or write.
	 */
	private static SharedPreferences getPrefs() {
		return YActivity.Activity.getSharedPreferences(NAME, Context.MODE_PRIVATE);
	}

	private static int getInt(String key, int def) {
		return getPrefs().getInt(key, def);
	}

	private static void setInt(String key, int value) {
		// apply updates the in-memory preferences at once and writes disk in the background, so a
		// following get sees the new value.
		getPrefs().edit().putInt(key, value).apply();
	}

	/** 生命 (默认5) */
	public static int getLife() {
		return getInt("life", 5);
	}

	public static void setLife(int life) {
		setInt("life", life);
	}

	/** 种子 */
	public static int getSeedNum() {
		return getInt("seed", 0);
	}

	public static void setSeedNum(int num) {
		setInt("seed", num);
	}

	/** 炸弹 */
	public static int getBombNum() {
		return getInt("bomb", 0);
	}

	public static void setBombNum(int num) {
		setInt("bomb", num);
	}

	/** 金果 */
	public static int getGoldFruitNum() {
		return getInt("goldfruit", 0);
	}

	public static void setGoldFruitNum(int num) {
		setInt("goldfruit", num);
	}

	/** 已开启的缓存格数 */
	public static int getCacheCount(int def) {
		// The caller supplies the value used when nothing is saved.
		return getInt("cache", def);
	}

	public static void setCacheCount(int count) {
		setInt("cache", count);
	}

	/** 生命倒计时存档: time stamp + "SD" + seconds */
	public static String getLifeTime(String def) {
		return getPrefs().getString("lifetime", def);
	}

	public static void setLifeTime(String time) {
		getPrefs().edit().putString("lifetime", time).apply();
	}

	/** 已签到天数 */
	public static int getSignDay() {
		return getInt("signday", 0);
	}

	public static void setSignDay(int day) {
		setInt("signday", day);
	}

	/** 上次签到日期 yyyyMMdd */
	public static String getSignInDate(String def) {
		return getPrefs().getString("signdate", def);
	}

	public static void setSignInDate(String date) {
		getPrefs().edit().putString("signdate", date).apply();
	}

	/** 选关地图的滚动位置 */
	public static int getSelectGroundY(int def) {
		return getInt("groundy", def);
	}

	public static void setSelectGroundY(int y) {
		setInt("groundy", y);
	}

	/** 已开启的最高关卡 (默认1) */
	public static int getOpenLevel() {
		return getInt("openlevel", 1);
	}

	public static void setOpenLevel(int level) {
		setInt("openlevel", level);
	}

	/** 每关 [0] 最高分, [1] 星数 0-3 */
	public static int[][] getLevelStar(int n) {
		SharedPreferences prefs = getPrefs();
		// Levels never saved read as score 0 and 0 stars.
		int[][] data = new int[n][2];
		for (int i = 0; i < n; i++) {
			data[i][0] = prefs.getInt("score_" + i, 0);
			data[i][1] = prefs.getInt("star_" + i, 0);
		}
		return data;
	}

	/** level从1开始; keeps the best score and the best stars */
	public static void setLevelStar(int level, int score, int star) {
		SharedPreferences prefs = getPrefs();
		// Level 1 maps to index 0, which is row 0 of getLevelStar.
		int i = level - 1;
		// Score and stars are maxed against the stored values independently in one edit; stored
		// 500/2 and new 400/3 save 500/3.
		prefs.edit().putInt("score_" + i, Math.max(score, prefs.getInt("score_" + i, 0)))
				.putInt("star_" + i, Math.max(star, prefs.getInt("star_" + i, 0))).apply();
	}

	/** 每关的开启特效是否已播放 */
	public static boolean[] getPlayedOpenLevelEffect(int n) {
		SharedPreferences prefs = getPrefs();
		boolean[] data = new boolean[n];
		for (int i = 0; i < n; i++) {
			// Unset flags read false, so new levels count as not yet shown.
			data[i] = prefs.getBoolean("openeffect_" + i, false);
		}
		return data;
	}

	public static void setPlayedOpenLevelEffect(int index, boolean played) {
		getPrefs().edit().putBoolean("openeffect_" + index, played).apply();
	}
}
