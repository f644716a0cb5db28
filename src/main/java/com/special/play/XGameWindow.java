/*
 * Runs one level on a 10 x 18 board, where mapData, iceData and listFruit describe the same cells
 * and row clears and revivals update all three. Each paint draws cells, fruits, ice and shapes
 * clipped to the board and drops dead fruits and shapes. Unless paused, it then runs logic, which
 * spawns the next shape when none is falling, lets queued jam fall once all fruits have settled,
 * and counts time. When a shape lands, callBack_DropSuccess clears full rows, scores them, tracks
 * chains, checks the win and counts the step, which may queue jam or lose the level.
 */
package com.special.play;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.other.Common;
import com.other.ViewBuyTip;
import com.special.c.CAnimation;
import com.special.c.CTools;
import com.special.c.CTransform;

import java.util.ArrayList;

/**
 * 游戏窗口 --- 棋盘(10列 x 18行)及其规则
 * 
 * 棋盘左上角在屏幕 (26, 98)，格子 47 x 47。mapData: -1 为空，否则为水果类型。
 * 分数: 每次落下所消灭的第 k 个水果得 10 * ((k + 9) / 10) 分，
 * 即一次消 1 行 100，2 行 300，3 行 600，4 行 1000；炸弹炸掉的水果同样计分。
 */
public class XGameWindow {
	/** 棋盘行列数 */
	private static final byte ROW = 18, COL = 10;
	/** 棋盘左上角 */
	private static final int ORIGIN_X = 26, ORIGIN_Y = 98;
	/** 格子宽高 */
	private static final int CELL = 47;

	/** 关卡数据 */
	public XLevelData levelData;
	/** 地图数据 [行][列] */
	public byte[][] mapData;
	/** 冰块数据 [行][列]，1 为冰块；null 为无冰块 */
	private byte[][] iceData;

	/** 方块 */
	public ArrayList<XShape> listShape;
	/** 下一个方块(预览) */
	public XShape nextShape;
	/** 棋盘上的水果 */
	public ArrayList<XFruit> listFruit;

	/** 水果图片 11 格 */
	public CAnimation anmt_Fruit;
	/** 格子背景 2 格: 0 空格, 1 方块格 */
	public CAnimation anmt_blocks;
	private Bitmap bmp_ice;

	/** 刷新水果的类型，按权重重复 */
	public ArrayList<Byte> listTypeRefreshFruit;
	/** 刷新方块的类型，按权重重复 */
	private ArrayList<Byte> listTypeRefreshShape;

	/**
	 * While true, paint draws only the falling or arriving shape, through draw_Shape, and skips
	 * logic.
	 */
	public boolean isPause;

	/** 分数 */
	public int score;
	/** 目标水果已消灭的数量，对应 levelData.getTargetFruit() 的每一行；无目标时为 null */
	public int[] countTargetFruit;
	/** 本次落下所消灭的水果数 */
	private int countEachDestroy;
	/** 连续消行的落下次数 */
	private int countContinuous;

	/** 已走步数 */
	private int countStep;
	/** 待落下的果酱数 */
	private int countJam;
	/** 已用时间(毫秒) */
	private long countTime;
	/** 步数限制、时间限制(秒)，0 为无限制；复活时增加 */
	private int limitStep, limitTime;

	public XGameWindow(XLevelData levelData) {
		init(levelData);
	}

	public void paint(Canvas canvas) {
		canvas.save();
		// 10 x 47 by 18 x 47 gives a 470 x 846 clip, so shapes still above the board top stay
		// hidden.
		canvas.clipRect(ORIGIN_X, ORIGIN_Y, ORIGIN_X + COL * CELL, ORIGIN_Y + ROW * CELL);
		// 格子背景
		anmt_blocks.setFrame(0);
		for (byte i = 0; i < ROW; i++) {
			for (byte j = 0; j < COL; j++) {
				anmt_blocks.paint(canvas, ORIGIN_X + j * CELL, ORIGIN_Y + i * CELL);
			}
		}
		// 水果(已是屏幕坐标)
		for (int i = 0; i < listFruit.size(); i++) {
			listFruit.get(i).paint(canvas);
		}
		// 冰块
		if (iceData != null) {
			for (byte i = 0; i < ROW; i++) {
				for (byte j = 0; j < COL; j++) {
					if (iceData[i][j] == 1) {
						canvas.drawBitmap(bmp_ice, ORIGIN_X + j * CELL, ORIGIN_Y + i * CELL, null);
					}
				}
			}
		}
		// 方块(相对棋盘的坐标)
		for (int i = 0; i < listShape.size(); i++) {
			XShape shape = listShape.get(i);
			if (isPause) {
				if (shape.state == XShape.STATE_DROP || shape.state == XShape.STATE_ARRIVE) {
					shape.draw_Shape(canvas, ORIGIN_X + shape.getX(), ORIGIN_Y + shape.getY(), null);
				}
			} else {
				shape.paint(canvas, ORIGIN_X + shape.getX(), ORIGIN_Y + shape.getY());
			}
		}
		canvas.restore();

		// 删除已死亡的水果和方块
		for (int i = listFruit.size() - 1; i >= 0; i--) {
			if (listFruit.get(i).isDelete()) {
				listFruit.remove(i).free();
			}
		}
		// 方块不在此 free(): 触摸线程(XControl)可能还拿着刚落地的方块
		for (int i = listShape.size() - 1; i >= 0; i--) {
			if (listShape.get(i).isDelete) {
				listShape.remove(i);
			}
		}

		if (!isPause) {
			logic();
		}
	}

	/** 每帧逻辑(游戏中): 新方块、计时 */
	private void logic() {
		// Spawning, jam and timing happen only in the play state, though the board is still drawn.
		if (XView_Play.view.state != XView_Play.STATE_PLAY) {
			return;
		}
		if (getDropShape() == null) {
			newDropShape();
		}
		// 果酱等到水果都停稳(消行后的下落结束)再落下，使 mapData 与水果位置一致
		if (countJam > 0 && isFruitsHover()) {
			countJam--;
			addJam();
		}
		if (limitTime > 0) {
			countTime += XView_Play.view.timeConsuming;
			// getTimeLeft rounds up, so with a 60 s limit the level is lost only when countTime
			// reaches 60000 ms.
			if (getTimeLeft() <= 0) {
				XView_Play.view.gameLost(ViewBuyTip.TYPE_RESURGENCE_1, 0);
			}
		}
	}

	/** 下一个方块进入棋盘上方(居中)开始下落，并准备新的下一个方块 */
	private void newDropShape() {
		if (nextShape == null) {
			nextShape = createShape();
		}
		XShape shape = nextShape;
		nextShape = createShape();
		// A 3-wide shape gets column (10 - 3) / 2 = 3, filling columns 3 to 5.
		shape.infoMatrix.setIndexPositionX((COL - shape.matrixShape[0].length) / 2);
		// 最下面的实心行在棋盘之上一行
		shape.infoMatrix.setIndexPositionY(-shape.matrixShape.length + shape.infoMatrix.lengthEmpty_Bottom);
		shape.groundY = shape.getGroundY();
		shape.state = XShape.STATE_DROP;
		listShape.add(shape);
	}

	/** 按刷新方块的权重随机一个方块 */
	private XShape createShape() {
		// Weights are repeats in the list, so a uniform index picks by weight: {0,0,0,1} picks
		// type 0 three times in four.
		byte tempType = listTypeRefreshShape.get(CTools.random(0, listTypeRefreshShape.size()));
		return new XShape(anmt_Fruit.getImg(), tempType);
	}

	/** 当前下落(或刚到达)的方块，没有则为 null */
	public XShape getDropShape() {
		for (int i = 0; i < listShape.size(); i++) {
			XShape shape = listShape.get(i);
			if (!shape.isDelete
					&& (shape.state == XShape.STATE_DROP || shape.state == XShape.STATE_ARRIVE)) {
				return shape;
			}
		}
		return null;
	}

	/** 方块落地: 消行、计步、胜负判断 */
	public void callBack_DropSuccess(byte shapeType) {
		int tempLines = logic_LineFull();
		if (tempLines > 0) {
			countContinuous++;
			// 连续消行音效
			if (countContinuous >= 2) {
				// A second clearing drop in a row plays WIPECONTONE, a third WIPECONTONE + 1, and
				// the sixth and later ones all play WIPECONTONE + 4.
				CTools.soundPoolPlay(
						Common.SOUNDID_WIPECONTONE + Math.min(countContinuous - 2, 4), 0, 1);
			}
		} else {
			countContinuous = 0;
		}
		// Win is checked before the step is counted, and addStepLogic checks it again so a winning
		// last step is not also a loss.
		if (checkIsWin()) {
			XView_Play.view.gameWin();
		}
		addStepLogic();
	}

	/**
	 * 消除满行: 行中水果计数并开始死亡，地图和冰块下移，加分
	 * @return 消除的行数
	 */
	public int logic_LineFull() {
		int tempLines = 0;
		// 从上往下，每消一行其上各行下移一行，下面的行号不变
		for (byte i = 0; i < ROW; i++) {
			boolean isFull = true;
			for (byte j = 0; j < COL; j++) {
				if (mapData[i][j] < 0) {
					isFull = false;
					break;
				}
			}
			// The row that moves into i was already scanned and found not full, so i need not be
			// checked again.
			if (isFull) {
				tempLines++;
				for (byte j = 0; j < COL; j++) {
					// Each cell is scored before the row is overwritten, while mapData still holds
					// the fruit type.
					addEachDestroyFruit(mapData[i][j]);
					XFruit tempFruit = getFruit(j, i);
					if (tempFruit != null) {
						// 死亡结束时其上的水果下落一格
						tempFruit.setAnteMortem();
					}
					// drop = true shifts this column's ice down one row, matching the map shift
					// below.
					removeIce(true, true, j, i);
				}
				// Rows 0 to i-1 move down one; row 0 is then emptied.
				for (int k = i; k > 0; k--) {
					System.arraycopy(mapData[k - 1], 0, mapData[k], 0, COL);
				}
				for (byte j = 0; j < COL; j++) {
					mapData[0][j] = -1;
				}
			}
		}
		if (tempLines > 0) {
			CTools.soundPoolPlay(tempLines > 1 ? Common.SOUNDID_WIPEMANY : Common.SOUNDID_WIPEONE, 0, 1);
		}
		return tempLines;
	}

	/** 计一步: 扎酱，步数用完 */
	public void addStepLogic() {
		countStep++;
		int tempJamStep = levelData.getJamStep();
		// With a jam step of 5, jam is queued after steps 5, 10, 15 and so on; 0 turns jam off.
		if (tempJamStep > 0 && countStep % tempJamStep == 0) {
			countJam++;
		}
		if (limitStep > 0 && getStepLeft() <= 0 && !checkIsWin()) {
			XView_Play.view.gameLost(ViewBuyTip.TYPE_RESURGENCE_0, 0);
		}
	}

	/** 所有水果都处于停稳状态 */
	private boolean isFruitsHover() {
		for (int i = 0; i < listFruit.size(); i++) {
			if (listFruit.get(i).state_current != XFruit.STATE_HOVER) {
				return false;
			}
		}
		return true;
	}

	/** 果酱落到随机一个水果上，到达时把它变成一种刷新水果 */
	private void addJam() {
		ArrayList<Integer> tempList = new ArrayList<Integer>();
		for (byte i = 0; i < ROW; i++) {
			for (byte j = 0; j < COL; j++) {
				if (XFruit.isFruit(mapData[i][j])) {
					// Cells are flattened to row * COL + col: row 3, col 7 gives 37, decoded back
					// as 37 % 10 = 7 and 37 / 10 = 3.
					tempList.add(i * COL + j);
				}
			}
		}
		if (tempList.size() > 0) {
			int tempPos = tempList.get(CTools.random(0, tempList.size()));
			int tempCol = tempPos % COL;
			int tempRow = tempPos / COL;
			byte tempType = listTypeRefreshFruit.get(CTools.random(0, listTypeRefreshFruit.size()));
			// mapData takes the new type at once, while the effect shows the jam falling from the
			// board top to the cell.
			mapData[tempRow][tempCol] = tempType;
			float tempX = ORIGIN_X + tempCol * CELL + CELL / 2;
			float tempToY = ORIGIN_Y + tempRow * CELL + CELL / 2;
			XEffect effect = new XEffect(XEffect.TYPE_12, tempX, ORIGIN_Y);
			effect.setJamType(tempType);
			effect.setJamPos(tempRow * COL + tempCol);
			effect.setTransform(tempX, ORIGIN_Y, tempX, tempToY, 0, 4 + tempRow / 2, CTransform.Mode.once);
			XView_Play.addEffect(effect);
		}
	}

	/** 棋盘上 (col, row) 的水果(不含已删除及正在死亡的)，没有则为 null */
	public XFruit getFruit(int col, int row) {
		for (int i = 0; i < listFruit.size(); i++) {
			XFruit fruit = listFruit.get(i);
			// Dying fruits are skipped, so a cell whose fruit is leaving reads as having none.
			if (!fruit.isDelete() && fruit.state_current != XFruit.STATE_ANTEMORTEM
					&& fruit.getIndexPosition_X() == col && fruit.getIndexPosition_Y() == row) {
				return fruit;
			}
		}
		return null;
	}

	/** 在 (col, row) 添加一个水果 */
	public void addFruit(byte type, int col, int row) {
		// The fruit keeps its cell as row * COL + col.
		listFruit.add(new XFruit(anmt_Fruit.getImg()[type], type, row * COL + col));
	}

	/** 移除 (col, row) 的水果(碎裂效果，其上的不下落) */
	public void removeFruit(int col, int row) {
		XFruit tempFruit = getFruit(col, row);
		if (tempFruit != null) {
			tempFruit.setDeath(false);
		}
	}

	/**
	 * 移除 (col, row) 的冰块
	 * @param effect 是否有碎裂效果
	 * @param drop 该列其上的冰块是否下移一格(消行时)
	 */
	public void removeIce(boolean effect, boolean drop, int col, int row) {
		if (iceData == null) {
			return;
		}
		if (effect && iceData[row][col] == 1) {
			XView_Play.addEffect(XEffect.TYPE_11,
					ORIGIN_X + col * CELL + CELL / 2, ORIGIN_Y + row * CELL + CELL / 2);
		}
		iceData[row][col] = 0;
		if (drop) {
			// The ice shift mirrors the mapData shift in logic_LineFull.
			for (int i = row; i > 0; i--) {
				iceData[i][col] = iceData[i - 1][col];
			}
			iceData[0][col] = 0;
		}
	}

	/** 消灭一个水果: 加分，目标水果计数 */
	public void addEachDestroyFruit(byte type) {
		countEachDestroy++;
		// (k + 9) / 10 rounds k / 10 up: fruits 1 to 10 of a drop score 10 each, fruits 11 to 20
		// score 20 each.
		score += 10 * ((countEachDestroy + 9) / 10);
		int[][] tempTarget = levelData.getTargetFruit();
		if (tempTarget != null) {
			for (byte i = 0; i < tempTarget.length; i++) {
				if (tempTarget[i][0] == type) {
					// Counts stop at the target amount, so extra fruits of that type do not push
					// the count past it.
					countTargetFruit[i] = Math.min(tempTarget[i][1], countTargetFruit[i] + 1);
				}
			}
		}
	}

	/** 新的一次落下开始计数 */
	public void clearEachDestroyFruit() {
		countEachDestroy = 0;
	}

	/** 目标水果都已消灭且达到目标分数 */
	public boolean checkIsWin() {
		int[][] tempTarget = levelData.getTargetFruit();
		if (tempTarget != null) {
			for (byte i = 0; i < tempTarget.length; i++) {
				if (countTargetFruit[i] < tempTarget[i][1]) {
					return false;
				}
			}
		}
		// Without target fruits only the score decides.
		return score >= levelData.getTargetScore();
	}

	/** 剩余步数，无限制时 -1 */
	public int getStepLeft() {
		if (limitStep <= 0) {
			return -1;
		}
		return Math.max(0, limitStep - countStep);
	}

	/** 剩余时间(秒)，无限制时 -1 */
	public int getTimeLeft() {
		if (limitTime <= 0) {
			return -1;
		}
		// The + 999 rounds up: 60 s with 59001 ms used gives (60000 - 59001 + 999) / 1000 = 1, and
		// 60000 ms gives 0.
		return (int) Math.max(0, (limitTime * 1000L - countTime + 999) / 1000);
	}

	/**
	 * 复活
	 * TYPE_RESURGENCE_0 加 count 步，_1 加 count 秒，_2 清除最上面 count 行(水果和冰块)
	 */
	public void resurgence(byte type, int count) {
		switch (type) {
		case ViewBuyTip.TYPE_RESURGENCE_0:
			limitStep += count;
			break;
		case ViewBuyTip.TYPE_RESURGENCE_1:
			limitTime += count;
			break;
		case ViewBuyTip.TYPE_RESURGENCE_2:
			// A count above 18 clears the whole board.
			for (int i = 0; i < count && i < ROW; i++) {
				for (byte j = 0; j < COL; j++) {
					// Fruits are removed only from occupied cells, while ice is cleared in every
					// cell of these rows, without the burst effect and without shifting.
					if (mapData[i][j] >= 0) {
						mapData[i][j] = -1;
						removeFruit(j, i);
					}
					removeIce(false, false, j, i);
				}
			}
			break;
		}
	}

	private void init(XLevelData levelData) {
		this.levelData = levelData;
		anmt_Fruit = new CAnimation(CTools.initBitmap("play/fruits.png"), 11, 1);
		anmt_blocks = new CAnimation(CTools.initBitmap("play/blocks.png"), 2, 1);
		bmp_ice = CTools.initBitmap("play/ice.png");

		listShape = new ArrayList<XShape>();
		listFruit = new ArrayList<XFruit>();

		// 地图(拷贝)及每个非空格子的水果
		byte[][] tempMap = levelData.getMapData();
		mapData = new byte[ROW][COL];
		for (byte i = 0; i < ROW; i++) {
			for (byte j = 0; j < COL; j++) {
				// Copied, so play never writes into the array levelData returned.
				mapData[i][j] = tempMap[i][j];
				if (mapData[i][j] >= 0) {
					addFruit(mapData[i][j], j, i);
				}
			}
		}
		// 冰块(拷贝)
		byte[][] tempIce = levelData.getIceData();
		if (tempIce != null) {
			iceData = new byte[ROW][COL];
			for (byte i = 0; i < ROW; i++) {
				for (byte j = 0; j < COL; j++) {
					iceData[i][j] = tempIce[i][j];
				}
			}
		}

		listTypeRefreshFruit = getRefreshList(levelData.getRefreshFruitData());
		listTypeRefreshShape = getRefreshList(levelData.getRefreshShapeData());

		int[][] tempTarget = levelData.getTargetFruit();
		if (tempTarget != null) {
			// One counter per target row, all starting at 0.
			countTargetFruit = new int[tempTarget.length];
		}
		limitStep = levelData.getLimitStep();
		limitTime = levelData.getLimitTime();
	}

	/** { 类型, 权重 } 的每一行: 类型重复权重次 */
	private ArrayList<Byte> getRefreshList(byte[][] data) {
		ArrayList<Byte> tempList = new ArrayList<Byte>();
		for (byte i = 0; i < data.length; i++) {
			// A weight of 0 or less adds nothing, so that type is never picked.
			for (byte j = 0; j < data[i][1]; j++) {
				tempList.add(data[i][0]);
			}
		}
		return tempList;
	}

	/**
	 * Frees every shape, the preview shape, every fruit and both animations, then drops the
	 * remaining references; the null checks let a second call pass.
	 */
	public void free() {
		if (listShape != null) {
			for (int i = 0; i < listShape.size(); i++) {
				listShape.get(i).free();
			}
			listShape.clear();
			listShape = null;
		}
		if (nextShape != null) {
			nextShape.free();
			nextShape = null;
		}
		if (listFruit != null) {
			for (int i = 0; i < listFruit.size(); i++) {
				listFruit.get(i).free();
			}
			listFruit.clear();
			listFruit = null;
		}
		if (anmt_Fruit != null) {
			anmt_Fruit.free();
			anmt_Fruit = null;
		}
		if (anmt_blocks != null) {
			anmt_blocks.free();
			anmt_blocks = null;
		}
		bmp_ice = null;
		mapData = null;
		iceData = null;
		listTypeRefreshFruit = null;
		listTypeRefreshShape = null;
		countTargetFruit = null;
		levelData = null;
	}
}
