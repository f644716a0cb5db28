package com.special.c;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;

import com.special.tetris_health_chdsg.YActivity;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;

/**
 * 工具类: assets, level-text parsers, drawing digits, maths and sounds. Assets and sounds go
 * through YActivity.Activity, so it must be set first.
 */
public class CTools {
	private static Random random = new Random();
	private static SoundPool soundPool;
	/** 已加载音效的ID, 与initSoudnPool的数组同序 */
	private static int[] soundPoolIds;
	private static MediaPlayer mediaPlayer;

	/** 读取assets下的图片, 失败返回null */
	public static Bitmap initBitmap(String path) {
		Bitmap bmp = null;
		try {
			InputStream is = YActivity.Activity.getAssets().open(path);
			bmp = BitmapFactory.decodeStream(is);
			is.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return bmp;
	}

	/** 读取assets下的文本(UTF-8), 失败返回null */
	public static String readFile(String path) {
		String str = null;
		try {
			InputStream is = YActivity.Activity.getAssets().open(path);
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buf = new byte[1024];
			int len;
			while ((len = is.read(buf)) > 0) {
				bos.write(buf, 0, len);
			}
			is.close();
			str = bos.toString("UTF-8");
		} catch (IOException e) {
			e.printStackTrace();
		}
		return str;
	}

	/** 去掉所有空白 */
	private static String trimAll(String str) {
		return str.replaceAll("\\s", "");
	}

	/** "a,b,c" -> {a,b,c}; null when empty */
	public static int[] get1DIntegerArray(String str) {
		str = trimAll(str);
		if (str.length() == 0) return null;
		String[] temp = str.split(",");
		int[] array = new int[temp.length];
		for (int i = 0; i < temp.length; i++) {
			array[i] = Integer.parseInt(temp[i]);
		}
		return array;
	}

	/** "a,b;c,d;" -> {{a,b},{c,d}}; null when empty */
	public static int[][] get2DIntegerArray(String str) {
		str = trimAll(str);
		if (str.length() == 0) return null;
		String[] rows = str.split(";");
		int[][] array = new int[rows.length][];
		for (int i = 0; i < rows.length; i++) {
			array[i] = get1DIntegerArray(rows[i]);
		}
		return array;
	}

	/** Same format as get2DIntegerArray, values cast to byte */
	public static byte[][] get2DByteArray(String str) {
		int[][] temp = get2DIntegerArray(str);
		if (temp == null) return null;
		byte[][] array = new byte[temp.length][];
		for (int i = 0; i < temp.length; i++) {
			array[i] = new byte[temp[i].length];
			for (int j = 0; j < temp[i].length; j++) {
				array[i][j] = (byte) temp[i][j];
			}
		}
		return array;
	}

	/** " 0 " -> 0 */
	public static int getInteger(String str) {
		return Integer.parseInt(trimAll(str));
	}

	/** 互质化: divides all values in place by their greatest common divisor (all zero: unchanged) */
	public static void relativelyPrimeNums(int[] nums) {
		int gcd = 0;
		for (int i = 0; i < nums.length; i++) {
			int a = Math.abs(nums[i]), b = gcd;
			while (b != 0) {
				int t = a % b;
				a = b;
				b = t;
			}
			gcd = a;
		}
		if (gcd > 1) {
			for (int i = 0; i < nums.length; i++) {
				nums[i] /= gcd;
			}
		}
	}

	/** 画数字: cell d of the strip (w x h each) for digit d, left to right from (x, y) */
	public static void drawNum(Canvas canvas, int x, int y, String num, Bitmap bmp, int w, int h) {
		for (int i = 0; i < num.length(); i++) {
			drawCell(canvas, x + i * w, y, num.charAt(i) - '0', bmp, w, h);
		}
	}

	/** 画 left×right: the digits of left, the strip's cell 10 (the times sign), the digits of right */
	public static void drawNum(Canvas canvas, int x, int y, String left, String right, Bitmap bmp,
			int w, int h) {
		drawNum(canvas, x, y, left, bmp, w, h);
		x += left.length() * w;
		drawCell(canvas, x, y, 10, bmp, w, h);
		drawNum(canvas, x + w, y, right, bmp, w, h);
	}

	private static void drawCell(Canvas canvas, int x, int y, int cell, Bitmap bmp, int w, int h) {
		Rect src = new Rect(cell * w, 0, cell * w + w, h);
		Rect dst = new Rect(x, y, x + w, y + h);
		canvas.drawBitmap(bmp, src, dst, null);
	}

	/** min inclusive, max exclusive */
	public static int random(int min, int max) {
		return min + random.nextInt(max - min);
	}

	/** true with a chance of percent in 100 */
	public static boolean random(int percent) {
		return random.nextInt(100) < percent;
	}

	/** left <= x < right, top <= y < bottom (RectF.contains) */
	public static boolean isPointInRect(float x, float y, RectF rect) {
		return rect.contains(x, y);
	}

	/** Same half-open test as the RectF form */
	public static boolean isPointInRect(float x, float y, int rx, int ry, int rw, int rh) {
		return x >= rx && x < rx + rw && y >= ry && y < ry + rh;
	}

	/** 滑动方向 in degrees [0, 360), screen axes: 0 right, 90 down, 180 left, 270 up */
	public static float getAngle_Touch(float dx, float dy) {
		float angle = (float) Math.toDegrees(Math.atan2(dy, dx));
		if (angle < 0) angle += 360;
		return angle;
	}

	/** 逆时针旋转90度: a new C x R matrix, result[C-1-c][r] = m[r][c] */
	public static byte[][] ArrayRotation_90(byte[][] m) {
		int rows = m.length, cols = m[0].length;
		byte[][] result = new byte[cols][rows];
		for (int r = 0; r < rows; r++) {
			for (int c = 0; c < cols; c++) {
				result[cols - 1 - c][r] = m[r][c];
			}
		}
		return result;
	}

	public static void PrintArray(byte[][] m) {
		for (int i = 0; i < m.length; i++) {
			StringBuilder sb = new StringBuilder();
			for (int j = 0; j < m[i].length; j++) {
				sb.append(m[i][j]).append(j < m[i].length - 1 ? "," : "");
			}
			System.out.println(sb);
		}
	}

	/** 初始化音效: loads every raw id; an index into resIds is the id for soundPoolPlay */
	@SuppressWarnings("deprecation")
	public static void initSoundPool(int[] resIds) {
		soundPoolClose();
		SoundPool pool = new SoundPool(resIds.length, AudioManager.STREAM_MUSIC, 0);
		int[] ids = new int[resIds.length];
		for (int i = 0; i < resIds.length; i++) {
			ids[i] = pool.load(YActivity.Activity, resIds[i], 1);
		}
		soundPoolIds = ids;
		soundPool = pool;
	}

	/** 播放音效; nothing while the pool is closed or index is outside the loaded array */
	public static void soundPoolPlay(int index, int loop, float rate) {
		SoundPool pool = soundPool;
		int[] ids = soundPoolIds;
		if (pool == null || ids == null || index < 0 || index >= ids.length) return;
		pool.play(ids[index], 1, 1, 1, loop, rate);
	}

	public static void soundPoolClose() {
		SoundPool pool = soundPool;
		soundPool = null;
		soundPoolIds = null;
		if (pool != null) pool.release();
	}

	/** 播放背景音乐; resId 0 plays nothing, nor does a player create() could not make */
	public static void mediaPlayerPlay(int resId, boolean looping) {
		if (resId == 0) return;
		mediaPlayer = MediaPlayer.create(YActivity.Activity, resId);
		if (mediaPlayer == null) return;
		mediaPlayer.setLooping(looping);
		mediaPlayer.start();
	}

	public static void mediaPlayerClose() {
		if (mediaPlayer != null) {
			mediaPlayer.stop();
			mediaPlayer.release();
			mediaPlayer = null;
		}
	}
}
