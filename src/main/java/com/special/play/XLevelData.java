/*
 * Loads one level's settings from the text file play/leveldata/level_(level - 1), whose sections
 * are separated by <br>, and exposes them through getters. Sections are read in a fixed order:
 * star scores, target fruit, time limit, step limit, the decompose, jam and chocolate steps,
 * new-fruit and new-shape tables, ice, and map. The two refresh tables have their second column
 * rewritten by refreshDataOptimize at load, and free drops the arrays.
 */
package com.special.play;

import com.special.c.CTools;

public class XLevelData {
	/**
	 * 目标水果*/
	private int[][] targetFruit;

	/**
	 * 目标分数*/
	private int[] targetScore;

	/**
	 * 限制时间*/
	private int limitTime;

	/**
	 * 限制步骤*/
	private int limitStep;

	/**
	 * 水果度*/
	private byte fruitDecomposeStep;

	/**
	 * 扎酱度步骤
	 * 表示多少次才能完全扎酱*/
	private byte jamStep;

	private byte chocolateStep;

	/**
	 * 取新果实的数据*/
	private byte[][] refreshFruitData;
	/**
	 * 取新形状的数据*/
	private byte[][] refreshShapeData;
	/**
	 * 冰块数据*/
	private byte[][] IceData;
	/**
	 * 地图数据*/
	private byte[][] mapData;

	/**
	 * 记录当前关卡数*/
	private int currentLevel;

	public XLevelData(int level) {
		init(level);
	}

	/**
	 * 为了将概率数据进行优化*/
	private byte[][] refreshDataOptimize(byte[][] data) {
		//将概率进行压缩，使其尽量为比较简单的数值
		int[] temp = new int[data.length];
		// Copies the second entry of each row into an int array, lets CTools.relativelyPrimeNums
		// rewrite it, and stores the results back as bytes, so rows change in place and the same
		// array is returned.
		byte i;
		for (i = 0; i < data.length; i++) {
			temp[i] = data[i][1];
		}
		CTools.relativelyPrimeNums(temp);
		for (i = 0; i < data.length; i++) {
			data[i][1] = (byte) temp[i];
		}
		return data;
	}

	/**
	 * starIndex indexes the first section of the file; getTargetScore returns entry 0.
	 */
	public int getLevelStarScore(int starIndex) {
		return this.targetScore[starIndex];
	}
	public int getTargetScore() {
		return this.targetScore[0];
	}

	public int[][] getTargetFruit() {
		return this.targetFruit;
	}

	public int getLimitTime() {
		return this.limitTime;
	}

	public int getLimitStep() {
		return this.limitStep;
	}

	public byte getFruitDecomposeStep() {
		return this.fruitDecomposeStep;
	}

	public byte getJamStep() {
		return this.jamStep;
	}

	public byte getChocolateStep() {
		return this.chocolateStep;
	}

	public byte[][] getRefreshFruitData() {
		return this.refreshFruitData;
	}

	public byte[][] getRefreshShapeData() {
		return this.refreshShapeData;
	}

	public byte[][] getIceData() {
		return this.IceData;
	}

	public byte[][] getMapData() {
		return this.mapData;
	}

	public int getLevel() {
		return this.currentLevel;
	}

	private void init(int level) {
		this.currentLevel = level;
		// Level 1 reads level_0.
		String[] tempData = CTools.readFile("play/leveldata/level_" + (level - 1)).split("<br>");
		// Starts at 1 so the first section is read at index 0 without advancing; the target fruit
		// then takes index 1 and moves the counter on.
		byte tempDataCount = 1;
		//星星分数目标
		targetScore = CTools.get1DIntegerArray(tempData[tempDataCount -1]);
		//水果目标
		targetFruit = CTools.get2DIntegerArray(tempData[tempDataCount++]);

		//限制时间
		limitTime = CTools.getInteger(tempData[tempDataCount++]);
		//限制步数
		limitStep = CTools.getInteger(tempData[tempDataCount++]);
		fruitDecomposeStep = (byte) CTools.getInteger(tempData[tempDataCount++]);
		jamStep = (byte) CTools.getInteger(tempData[tempDataCount++]);
		chocolateStep = (byte) CTools.getInteger(tempData[tempDataCount++]);

		//取果实数据
		refreshFruitData = CTools.get2DByteArray(tempData[tempDataCount++]);
		// The return value is not needed since the table is changed in place.
		refreshDataOptimize(refreshFruitData);
		//取形状数据
		refreshShapeData = CTools.get2DByteArray(tempData[tempDataCount++]);
		refreshDataOptimize(refreshShapeData);

		//冰块
		IceData = CTools.get2DByteArray(tempData[tempDataCount++]);

		//地图
		mapData = CTools.get2DByteArray(tempData[tempDataCount++]);
	}

	public void free() {
		byte i;
		// Rows are cleared before each array is dropped, and each array is null-checked so free
		// can run more than once.
		if(targetFruit != null) {
			for (i = 0; i < targetFruit.length; i++) {
				targetFruit[i] = null;
			}
			targetFruit = null;
		}
		if(refreshFruitData != null) {
			for (i = 0; i < refreshFruitData.length; i++) {
				refreshFruitData[i] = null;
			}
			refreshFruitData = null;
		}
		if(refreshShapeData != null) {
			for (i = 0; i < refreshShapeData.length; i++) {
				refreshShapeData[i] = null;
			}
			refreshShapeData = null;
		}
		if(IceData != null) {
			for (i = 0; i < IceData.length; i++) {
				IceData[i] = null;
			}
			IceData = null;
		}
		if(mapData != null) {
			for (i = 0; i < mapData.length; i++) {
				mapData[i] = null;
			}
			mapData = null;
		}
	}
}
