/*
 * Models one falling piece of a falling-block puzzle on a grid of fruit cells, drawing it and
 * moving it each frame. The piece is a small matrix where values of 0 or more are cell kinds and
 * -1 is empty, built from a template in arrayMatrixShape. Info_Matrix keeps the piece's grid index
 * and its counts of empty edge rows and columns, which clamp movement and locate the solid part.
 * Each paint call in the drop or arrive state draws the piece and then steps its logic. The piece
 * descends by its velocity until its solid bottom meets groundY, waits a few calls, and then
 * either writes itself into the shared board mapData or falls again if the ground moved. Moves,
 * rotation and shape changes recompute groundY while the piece is falling; gold pieces can stop
 * over a row they complete, and bomb pieces clear the cells around them.
 */
package com.special.play;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.other.Common;
import com.other.ViewBuyTip;
import com.special.c.CAnimation;
import com.special.c.CTools;

import java.util.ArrayList;

/**
 *       ■■◆◆
 *     ■■■◆◆
 * 
 * 方块 --- 显示，逻辑方面，控制
 */
public class XShape {
	/** 水果方块类型 ---  描述结构 */
	public static final byte TYPE_0 = 0;
	public static final byte TYPE_1 = 1;
	public static final byte TYPE_2 = 2;
	public static final byte TYPE_3 = 3;
	public static final byte TYPE_4 = 4;
	public static final byte TYPE_5 = 5;
	public static final byte TYPE_6 = 6;
	
	/** 砖块(金苹果)方块类型 */
	public static final byte TYPE_GOLD = 7;
	/** 砖块(炸弹)方块类型 */
	public static final byte TYPE_BOMB = 8;
	
	/** 方块状态  无 */
	public static final byte STATE_NONE = 0; 
	/** 方块状态 - 下落中  */  
	public static final byte STATE_DROP = 2;
	/** 方块状态 - 已到达  */   
	public static final byte STATE_ARRIVE = 4;
	
	/** 方块结束时的计数，达到3时方块死亡 ---- 过渡处理 */
	private byte count_arrive;
	
	/*
	 * 各类型方块的矩阵形状，按类型下标排列
	 * 1 为实心位置，0 为空位
	 */
	public static final byte arrayMatrixShape[][][] = { 
		{{ 1, 0, 0} , { 1, 1, 1}} ,
		{{ 0, 0, 1} , { 1, 1, 1}} ,
		{{ 0, 0, 0, 0} , { 1, 1, 1, 1} , { 0, 0, 0, 0}} ,
		{{ 0, 1, 0} , { 1, 1, 1} , { 0, 0, 0}} ,
		{{ 1, 1, 0} , { 0, 1, 1}} ,
		{{ 0, 1, 1} , { 1, 1, 0}} , 
		{{ 1, 1 } , { 1, 1 }} , 
		{{ 1 } } , 
		{{ 1, 1 } , { 1, 1 }} , 
	};
	
	/** 位置信息 */
	private int x,y;
	/** 水果方块中的水果宽高 */
	public int fruitW, fruitH;
	/** 地面的Y轴坐标（整个方块的Y轴坐标） */
	public int groundY;
	
	/** 信息矩阵 */
	public Info_Matrix infoMatrix;
	/** 方块类型 */
	public byte type;
	/** 矩阵形状 */
	public byte[][] matrixShape; 
	
	/** 移动速率 */
	private byte velocity;
	/** 方块当前状态 */
	public byte state;
	/**
	 * Pixel y of the bottom edge of the solid cells, stored by logic_drop and compared in
	 * logic_arrive to tell whether the piece moved since it arrived.
	 */
	private int positionY_BL;
	/**
	 * Set by move_down; while true, getVelocity returns one cell height per call instead of
	 * velocity.
	 */
	private boolean isDrop;
	/**
	 * Set true once the piece has been written into the board or has exploded.
	 */
	public boolean isDelete;
	/**
	 * Cell bitmaps indexed by cell value; fruit kinds come from the board's refresh list, gold
	 * cells use index 9 and bomb cells index 10, so those types need at least eleven entries.
	 */
	private Bitmap[] arrayBmp_Fruit;
	/**
	 * Set by getGroundY_Gold when the gold cell would complete a row while an empty cell still
	 * lies below it in its column; logic_arrive_gold then clears that row and lets the gold keep
	 * falling.
	 */
	private boolean isGoldLineFullNoDelete;
	
	public XShape(Bitmap[] img, byte type) {
		init(img, type);
	}
	
	public void paint(Canvas canvas ) {
		paint(canvas , getX() , getY());
	}
	
	/**
	 * Drawing also advances the logic, so the piece takes one step per paint call; in STATE_NONE
	 * nothing is drawn or updated.
	 */
	public void paint(Canvas canvas , int x , int y) {
		switch (state) {
		case STATE_DROP:
			draw_Shape(canvas , x , y , null);
			logic_drop();
			break;
		case STATE_ARRIVE:
			draw_Shape(canvas , x , y , null);
			logic_arrive();
			break;
		}
	}

	/**
	 * Draws each solid cell at (x, y) plus its column and row times the cell size. Fruit cells get
	 * the block background frame under the fruit bitmap; gold and bomb cells are drawn bare, gold
	 * with a light drawn first at its cell centre, bomb with its marker drawn over the cells
	 * afterwards.
	 */
	public void draw_Shape(Canvas canvas, float x, float y, Paint paint){
		/** 砖块(炸弹 金苹果)类型无块水果绘制 */
		boolean tempIsShowBack = true;
		switch (type) {
		case XShape.TYPE_BOMB:
			tempIsShowBack = false;
			break;
		case XShape.TYPE_GOLD:
			tempIsShowBack = false;
			/** 绘制金光 */
			float tempX = x + getW() / 2;
			float tempY = y + getH() / 2;
			XView_Play.view.map.drawEffect_goldLight(canvas, tempX, tempY);
			break;
		}
		for (byte i = 0; i < matrixShape.length; i++) {
			for (byte j = 0; j < matrixShape[i].length; j++) {
				byte tempValue = matrixShape[i][j];
				if (tempValue >= 0){
					float tempX = x + fruitW * j;
					float tempY = y + fruitH * i;
					if (tempIsShowBack) {
						// 砖块(炸弹  金苹果)类型时 无块水果绘制
						CAnimation tempAnmt = XView_Play.view.gameWindow.anmt_blocks;
						tempAnmt.setFrame(1);
						tempAnmt.paint(canvas, tempX, tempY, paint);
					}
					canvas.drawBitmap(arrayBmp_Fruit[tempValue], tempX, tempY, paint);
				}
			}
		}
		/** 砖块(炸弹)类型的提示信息绘制 */
		switch (type) {
		case XShape.TYPE_BOMB:
			draw_Bomb(canvas, x, y, paint);
			break;
		}
	}
	
	/**
	 * 砖块(炸弹)  提示信息 及 特效 绘制
	 */
	private void draw_Bomb(Canvas canvas, float x, float y, Paint paint) {
		/** 道具的图片 */
		Bitmap tempBomb = XView_Play.view.map.arrayImg_props[1];
		// 炸弹提示  对于 当前砖块
		float tempOffsetX = (arrayBmp_Fruit[0].getWidth() * matrixShape[0].length) - tempBomb.getWidth() >> 1;
		float tempOffsetY = (arrayBmp_Fruit[0].getHeight() * matrixShape.length) - tempBomb.getHeight() >> 1;
		float _x = x + tempOffsetX;
		float _y = y + tempOffsetY;
		canvas.drawBitmap(tempBomb, _x, _y, paint);
		// 恐怖效果(火花)
		XView_Play.view.map.drawEffect_spark(canvas, _x + 20, _y - 10, paint);
	}
	
	/** 下一个方块悬停时使用  绘制到  预览区域 */
	public void drawSuspend_WH(Canvas canvas, float x, float y, float w, float h, float alpha){
		/** 砖块(金苹果)时绘制方块长宽为原来的2倍 */
		int tempScale = 4;
		switch (type) {
		case TYPE_GOLD:
			tempScale = 2;
			break;
		}
		float _w = fruitW * tempScale;
		float _h = fruitH * tempScale;
		float scale = Math.min(w / _w, h / _h);
		// Centres the unscaled matrix in the box; drawSuspend_Scale scales about the matrix
		// centre, so that centre stays where it is put here.
		float _x = (w - matrixShape[0].length * fruitW) / 2f;
		float _y = (h - matrixShape.length * fruitH) / 2f;
		// Then shifts by half the difference of the empty edge columns, scaled, so the solid part
		// sits in the middle rather than the matrix. Example: one empty left column only gives (0
		// - 1) * 47 / 2 = -23 pixels before scaling.
		_x += ((infoMatrix.lengthEmpty_Right - infoMatrix.lengthEmpty_Left)
				* fruitW / 2) * scale;
		_y += ((infoMatrix.lengthEmpty_Bottom - infoMatrix.lengthEmpty_Top)
				* fruitH / 2) * scale;
		drawSuspend_Scale(canvas, x + _x, y + _y, scale, scale, alpha);
	}
	
	public void drawSuspend_Scale(
			Canvas canvas, float x, float y, float scaleX, float scaleY, float alpha) {
		// Common.paint is shared, so its alpha is saved and put back, and canvas.save/restore
		// undoes the scale; both restores must come after draw_Shape.
		Paint paint = Common.paint;
		canvas.save();
		int tempSaveAlpha = paint.getAlpha();
		paint.setAlpha((int)(alpha * 255));
		canvas.scale(scaleX, scaleY, x + (matrixShape[0].length * fruitW) / 2,
				y + (matrixShape.length * fruitH) / 2);
		draw_Shape(canvas, x, y, paint);
		paint.setAlpha(tempSaveAlpha);
		canvas.restore();
	}
	
	/** 方块下落中 ---  逻辑  */
	private void logic_drop(){
		int velocity = getVelocity();
		/** 处理底部及侧面碰撞 */
		positionY_BL = getY_BL();
		// Moves only while a full step keeps the solid bottom above the ground; a step that would
		// reach or pass it snaps the piece onto the ground instead.
		if (positionY_BL + velocity < groundY) {
			setY(getY() + velocity);
		} else {
			/** 对齐到地面所在的行 */
			if (positionY_BL != groundY){
				// Sets the row index so the solid bottom lands exactly on groundY. Example: ground
				// at row boundary 17 with 3 rows and 1 empty bottom row gives index 17 - 3 + 1 =
				// 15, and 15 + 2 solid rows = 17.
				infoMatrix.setIndexPositionY(groundY / fruitH - matrixShape.length + infoMatrix.lengthEmpty_Bottom);
				positionY_BL = groundY;
			}
			state = STATE_ARRIVE;
		}
	}

	/** 方块已到达 --- 逻辑 */
	private void logic_arrive(){
		// The counter is compared before the increment, so the first three calls after it starts
		// at zero only count; the landing check runs on later calls.
		if (count_arrive++ > 2) {
			// Recomputes the ground from the current board; if the ground or the piece's bottom
			// changed during the wait, for example a row cleared underneath, the piece falls again
			// instead of landing.
			int tempGroundY = getGroundY();
			int tempPositionY_BL = getY_BL();
			/** 方块下落到的地面 不改变，则 方块死亡，否则方块继续下落 */
			if (tempGroundY == groundY 
					&& tempPositionY_BL == positionY_BL) {
				XView_Play.view.gameWindow.clearEachDestroyFruit();
				switch (type) {
				case TYPE_BOMB:
					logic_arrive_bomb();
					break;
				case TYPE_GOLD:
					logic_arrive_gold();
					break;
				default:
					logic_arrive_ordinary();
					break;
				}
			} else {
				groundY = tempGroundY;
				positionY_BL = tempPositionY_BL;
				state = STATE_DROP;
			}
		}
	}
	
	/**
	 * 方块已到达   普通方块结束时处理(即碰撞到地面)
	 */
	private void logic_arrive_ordinary(){
		XGameWindow window = XView_Play.view.gameWindow;
		changeData_Ground(window.mapData, matrixShape);
		window.callBack_DropSuccess(type);
		isDelete = true;
		// A solid top above y = 0 means some cells never entered the board, and the game is lost
		// unless checkIsWin reports a win.
		if (getY() + infoMatrix.lengthEmpty_Top * fruitH < 0) {
			/** 方块 顶到屋顶 而死，即游戏结束 */
			if (!XView_Play.view.gameWindow.checkIsWin()) {
				XView_Play.view.gameLost(ViewBuyTip.TYPE_RESURGENCE_2, 0);
			}
		}
	}

	/**
	 * 方块已到达   金苹果方块结束时处理(即碰撞到地面)
	 */
	private void logic_arrive_gold(){
		XGameWindow window = XView_Play.view.gameWindow;
		changeData_Ground(window.mapData, matrixShape);
		// A row completed over a gap: clear the row, then let the gold cell fall to the new ground
		// instead of ending the piece.
		if (isGoldLineFullNoDelete) {
			window.logic_LineFull();
			groundY = getGroundY();
			state = STATE_DROP;
		} else {
			window.callBack_DropSuccess(type);
			isDelete = true;
			if (getY() + infoMatrix.lengthEmpty_Top * fruitH < 0) {
				/** 方块 顶到屋顶 而死，即游戏结束 */
				if (!XView_Play.view.gameWindow.checkIsWin()) {
					XView_Play.view.gameLost(ViewBuyTip.TYPE_RESURGENCE_2, 0);
				}
			}
		}
	}

	/**
	 * 方块已到达   炸弹方块结束时处理(即碰撞到地面)
	 */
	private void logic_arrive_bomb(){
		XGameWindow window = XView_Play.view.gameWindow;
		// Power 1 clears the matrix area grown by one cell on every side, so the 2 by 2 bomb
		// clears up to a 4 by 4 block.
		bombData_Ground(window.mapData, matrixShape, 1);
		window.callBack_DropSuccess(type);
		/** 添加爆炸效果 */
		XView_Play.addEffect(
				XEffect.TYPE_10 ,
				26 + x + getW() / 2 , 66 + 32 + y + getH() / 2);
		isDelete = true;
	}
	
	/** 左移 */
	public boolean move_left(){
		// Walls are not tested here, since cells outside the board are skipped; setIndexPositionX
		// clamps at the walls instead, and the move only counts if the index really changed.
		if (checkObstacles_LeftRightMove(-1)) {
			return false;
		} else {
			byte tempIndex_X = infoMatrix.getIndexPositionX();
			infoMatrix.setIndexPositionX(tempIndex_X - 1);
			if (tempIndex_X != infoMatrix.getIndexPositionX()) {
				switch (state) {
				case STATE_DROP:
					if (tempIndex_X != infoMatrix.getIndexPositionX()) {
						// A new column means a new ground, and this is needed only while falling.
						groundY = getGroundY();
					}
					break;
				}
				return true;
			}
		}
		return false;
	}
	
	/** 右移 */
	public boolean move_right(){
		if (checkObstacles_LeftRightMove(1)) {
			return false;
		} else {
			byte tempIndex_X = infoMatrix.getIndexPositionX();
			infoMatrix.setIndexPositionX(tempIndex_X + 1);
			if (tempIndex_X != infoMatrix.getIndexPositionX()) {
				switch (state) {
				case STATE_DROP:
					if (tempIndex_X != infoMatrix.getIndexPositionX()) {
						groundY = getGroundY();
					}
					break;
				}
				return true;
			}
		}
		return false;
	}
	
	/** 下移 */
	public void move_down(){
		isDrop = true;
	}

	/** 变形(旋转)  逆时针旋转 */
	public boolean rotate(){
		// Rotating a bomb detonates it at once through logic_arrive_bomb, and the call reports
		// success.
		switch (type) {
		case TYPE_BOMB:
			logic_arrive_bomb();
			break;
		default:
			byte[][] tempMatrixShape = 
					CTools.ArrayRotation_90(matrixShape);
			if (checkObstacles_Rotate(tempMatrixShape)) {
				return false;
			} else {
				byte[][] tempMatrixOld = matrixShape;
				byte tempIndex_X = infoMatrix.getIndexPositionX();
				matrixShape = tempMatrixShape;
				// 逻辑更新
				infoMatrix.refresh();
				infoMatrix.setIndexPositionX(tempIndex_X);
				// 靠墙夹回后的位置也要无障碍，否则还原
				if (checkObstacles_Rotate(matrixShape)) {
					matrixShape = tempMatrixOld;
					infoMatrix.refresh();
					infoMatrix.setIndexPositionX(tempIndex_X);
					return false;
				}
				// 实际更新
				groundY = getGroundY();
			}
			break;
		}
		return true;
	}

	/** 检测旁边障碍的出现 */
	private boolean checkObstacles_LeftRightMove(int dir){
		// x is always a whole number of cells, so this division is exact; it is negative when the
		// matrix has empty left columns.
		int tempIndex_X = getX() / fruitW;
		// A block between two rows covers both: the row of its top and the row of its bottom.
		int tempIndex_Y = (int) Math.floor((float) getY() / fruitH);
		// Example: y = 70 with 47-pixel cells gives row 1 by floor and row 2 by ceil, and both are
		// tested; at y = 94 both are row 2.
		int tempIndex_YBottom = (int) Math.ceil((float) getY() / fruitH);
		byte[][] tempData = XView_Play.view.gameWindow.mapData;
		for (byte i = 0; i < matrixShape.length; i++) {
			for(byte j = 0 ; j < matrixShape[i].length ; j++){
				if (matrixShape[i][j] >= 0) {
					// 碰撞检测
					int _tempIndex_X = tempIndex_X + j + dir;
					for (int _tempIndex_Y = tempIndex_Y + i; _tempIndex_Y <= tempIndex_YBottom + i; _tempIndex_Y++) {
						// Cells outside the board are ignored, so neither the walls nor the space
						// above the top row block a sideways move here.
						if (_tempIndex_Y >= 0 && _tempIndex_Y <= tempData.length - 1
								&& _tempIndex_X >= 0
								&& _tempIndex_X <= tempData[_tempIndex_Y].length - 1) {
							if (tempData[_tempIndex_Y][_tempIndex_X] >= 0) {
								return true;
							}
						}
					}
				}
			}
		}
		return false;
	}
	
	/** 检测变形和 旋转后  的障碍的出现 */
	private boolean checkObstacles_Rotate(byte[][] m){
		int tempIndex_X = getX() / fruitW;
		// Only the row given by the integer quotient is tested, unlike sideways moves, which test
		// both rows that a piece between rows covers.
		int tempIndex_Y = getY() / fruitH;
		byte[][] tempData = XView_Play.view.gameWindow.mapData;
		for (byte i = 0; i < m.length; i++) {
			for(byte j = 0 ; j < m[i].length ; j++){
				if (m[i][j] >= 0) {
					// 碰撞检测
					int _tempIndex_X = tempIndex_X + j;
					int _tempIndex_Y = tempIndex_Y + i;
					if (_tempIndex_Y >= 0 && _tempIndex_Y <= tempData.length - 1
							&& _tempIndex_X >= 0
							&& _tempIndex_X <= tempData[_tempIndex_Y].length - 1) {
						if (tempData[_tempIndex_Y][_tempIndex_X] >= 0) {
							return true;
						}
					}
				}
			}
		}
		return false;
	}

	/** 数据到地面 ---- 普通方块 或 金苹果	 */
	private void changeData_Ground(byte[][] data, byte[][] matrix){
		// Uses the same top-left cell as the obstacle tests; each solid cell inside the board is
		// written and registered with addFruit, and cells above row 0 or outside the columns are
		// skipped.
		int tempIndex_X = getX() / fruitW;
		int tempIndex_Y = getY() / fruitH;
		for (byte i = 0; i < matrix.length; i++) {
			for(byte j = 0 ; j < matrix[i].length ; j++){
				byte tempValue = matrix[i][j];
				if(tempValue >= 0){
					// 范围检测
					int _tempIndex_X = tempIndex_X + j;
					int _tempIndex_Y = tempIndex_Y + i;
					if (_tempIndex_Y >= 0 && _tempIndex_Y <= data.length - 1
							&& _tempIndex_X >= 0
							&& _tempIndex_X <= data[_tempIndex_Y].length - 1) {
						data[_tempIndex_Y][_tempIndex_X] = tempValue;
						XView_Play.view.gameWindow.addFruit(tempValue, _tempIndex_X, _tempIndex_Y);
					}
				}
			}
		}
	}
	
	/** 数据到地面 ---- 炸弹	 */
	private void bombData_Ground(byte[][] data, byte[][] matrix, int power){
		// A power of 0 or less clears nothing.
		if (power > 0) {
			int tempIndex_X = getX() / fruitW;
			int tempIndex_Y = getY() / fruitH;
			for (int i = -power ; i < matrix.length + power; i++) {
				for(int j = -power ; j < matrix[0].length + power ; j++){
					// 范围检测
					int _tempIndex_X = tempIndex_X + j;
					int _tempIndex_Y = tempIndex_Y + i;
					if (_tempIndex_Y >= 0 && _tempIndex_Y <= data.length - 1
							&& _tempIndex_X >= 0
							&& _tempIndex_X <= data[_tempIndex_Y].length - 1) {
						byte tempValue = data[_tempIndex_Y][_tempIndex_X];
						// Each non-empty cell in range is counted for score, emptied and has its
						// fruit and ice removed, whatever its kind.
						if (tempValue != -1) {
							XGameWindow window = XView_Play.view.gameWindow;
							/** 爆炸类型给予数量上的加分 */
							window.addEachDestroyFruit(tempValue);
							data[_tempIndex_Y][_tempIndex_X] = -1;
							window.removeFruit(_tempIndex_X, _tempIndex_Y);
							window.removeIce(false, false, _tempIndex_X, _tempIndex_Y);
						}
					}
				}
			}
		}
	}
	
	/** 不同的砖块：处理矩阵形状属性 */
	private byte[][] resetMatrixShape(byte[][] m){
		// Turns template 1s into cell values and 0s into -1, the empty marker used everywhere
		// else; it writes into m, or into the rotated array, and returns that array, so callers
		// pass a copy.
		switch (type) {
		case TYPE_GOLD :
		case TYPE_BOMB :
			for (byte i = 0; i < m.length; i++) {
				for(byte j = 0 ; j < m[i].length ; j++){
					if (m[i][j] > 0) {
						if (type == TYPE_GOLD) {
							m[i][j] = 9;
						} else if (type == TYPE_BOMB) {
							m[i][j] = 10;
						}
					} else {
						m[i][j] = -1;
					}
				}
			}
			break;
		default:
			/** 随机 对于水果的矩阵形状进行随机旋转 */
			for (int i = CTools.random(0, 4); i > 0; i--) {
				m = CTools.ArrayRotation_90(m);
			}
			/** 随机 对于列表刷新的种类的套用 */
			for (byte i = 0; i < m.length; i++) {
				for(byte j = 0 ; j < m[i].length ; j++){
					if (m[i][j] > 0) {
						// 对于已经得到矩阵值的更新
						ArrayList<Byte> tempList = 
								XView_Play.view.gameWindow.listTypeRefreshFruit;
						// Each solid cell draws its own kind from listTypeRefreshFruit, so one
						// piece can mix fruits.
						int tempIndex = CTools.random(0, tempList.size());
						m[i][j] = tempList.get(tempIndex);
					} else {
						m[i][j] = -1;
					}
				}
			}
			break;
		}
		return m;
	}
	
	/** 方块的相关细节处理  位置 */
	public void setX(int x){
		if (this.x != x) {
			this.x = x;
		}
	}

	/** 方块的相关细节处理  位置 */
	public void setY(int y){
		if (this.y != y) {
			this.y = y;
		}
	}
	
	/** 获取位置 */
	public int getX(){
		return x;
	}
	
	/** 获取位置 */
	public int getY(){
		return y;
	}
	
	/**
	 * Pixel width of the solid part only, leaving out empty edge columns; getW_MatrixShape below
	 * includes them.
	 */
	public int getW(){
		return fruitW * 
			(matrixShape[0].length - infoMatrix.lengthEmpty_Left
					- infoMatrix.lengthEmpty_Right);
	}

	public int getH(){
		return fruitH * 
			(matrixShape.length - infoMatrix.lengthEmpty_Top
					- infoMatrix.lengthEmpty_Bottom);
	}
	
	public int getW_MatrixShape(){
		return fruitW * matrixShape[0].length;
	}

	public int getH_MatrixShape(){
		return fruitH * matrixShape.length;
	}

	/** 速度 */
	public void setVelocity(int velocity) {
		if (this.velocity != velocity) {
			// Stored as a byte, so values above 127 wrap.
			this.velocity = (byte)velocity;
		}
	}
	
	/** 获取移动速度 */
	public byte getVelocity() {
		if (isDrop) {
			return (byte) fruitH;
		}
		return velocity;
	}
	
	/** 获取坐标方块碰撞时的 Y 坐标 */
	public int getGroundY(){
		// Gold uses its own rule; fruit and bomb pieces stop on the first occupied cell under any
		// solid cell.
		switch (type) {
		case TYPE_GOLD:
			return getGroundY_Gold();
		default:
			return getGroundY_Ordinary();
		}
	}
	
	/** 获取坐标方块碰撞时的 Y 坐标    普通砖块(水果 或 炸弹) */
	public int getGroundY_Ordinary(){
		/** X Y 对于数据地图数据为单位 */
		int tempIndexX = getX() / fruitW;
		int tempIndexY = getY() / fruitH;
		byte[][] tempData = XView_Play.view.gameWindow.mapData;
		int tempReturnIndexY = tempData.length;
		for (byte i = 0; i < matrixShape.length; i++) {
			for(byte j = 0 ; j < matrixShape[i].length ; j++){
				if (matrixShape[i][j] >= 0) {
					for (int k = tempIndexY + i; k < tempData.length; k++) {
						if (k >= 0){
							if (tempData[k][tempIndexX + j] >= 0) {
								// Turns the obstacle row into the row boundary the solid bottom
								// would reach. Example: 2 rows, no empty bottom row, lower cell i
								// = 1 meeting a block at k = 10 gives 10 + 2 - 1 - 0 - 1 = 10, so
								// the piece fills rows 8 and 9. The least value over all cells
								// wins; a clear path leaves the board height.
								tempReturnIndexY = Math.min(tempReturnIndexY , 
										(k + matrixShape.length - 1 - infoMatrix.lengthEmpty_Bottom) - i);
								break;
							}
						}
					}
				}
			}
		}
		return tempReturnIndexY * fruitH;
	}

	/** 获取坐标方块碰撞时的 Y 坐标   金苹果 */
	public int getGroundY_Gold(){
		/** 仅仅是 单个方块 */
		if (matrixShape.length <= 1 && matrixShape[0].length <= 1) {
			/** X Y 对于数据地图数据为单位 */
			int tempIndexX = getX() / fruitW;
			int tempIndexY = getY() / fruitH;
			byte[][] tempData = XView_Play.view.gameWindow.mapData;
			/** 消行判断 */
			for (int i = tempIndexY; i < tempData.length; i++) {
				if (i >= 0) {
					for (int j = 0; j < tempData[i].length; j++) {
						byte tempValue = tempData[i][j];
						if (j == tempIndexX || !(tempValue < 0)) {
							if (j >= tempData[i].length - 1) {
								/** 查看之下是否还有空位，处理特权 */
								isGoldLineFullNoDelete = false;
								// Any empty cell below in the same column means the row must be
								// cleared and the gold dropped further on arrival.
								for (int k = i + 1; k < tempData.length; k++) {
									if (tempData[k][tempIndexX] < 0) {
										isGoldLineFullNoDelete = true;
										break;
									}
								}
								return (i + 1) * fruitH;
							}
							continue;
						}
						break;
					}
				}
			}
			isGoldLineFullNoDelete = false;
			// With no such row, the gold goes to the lowest empty cell of its column, passing over
			// occupied cells above it; if the column is full from its row down, the ordinary rule
			// decides.
			for (int i = tempData.length - 1; i >= Math.max(tempIndexY, 0); i--) {
				byte tempValue = tempData[i][tempIndexX];
				if (tempValue < 0) {
					return (i + 1) * fruitH;
				}
			}
			return getGroundY_Ordinary();
		} else {
			System.out.println("金苹果矩阵数据违法");
			CTools.PrintArray(matrixShape);
			return -1;
		}
	}
	
	/**
	 * Pixel y of the bottom edge of the solid cells, the value compared with groundY.
	 */
	private int getY_BL() {
		return getY() + (matrixShape.length - infoMatrix.lengthEmpty_Bottom) * fruitH;
	}
	
	/** 有的是水果构造的 方块矩阵 获取 以方块   为 单位的 属性值 */
	public class Info_Matrix {
		/** 位置 */
		private byte indexPosition_X, indexPosition_Y;
		/** 空位长度 */
		public byte lengthEmpty_Left, lengthEmpty_Right,
			lengthEmpty_Top, lengthEmpty_Bottom;
		
		public Info_Matrix(){
			init();
		}

		public void setIndexPositionX(int v) {
			// Clamps so the solid columns stay in 0 to 9. Example: 3 columns with no empty right
			// column allow at most 10 - 3 = 7; one empty left column allows -1.
			indexPosition_X = (byte) Math.min(v , 10 - matrixShape[0].length + lengthEmpty_Right);
			indexPosition_X = (byte) Math.max(indexPosition_X , -lengthEmpty_Left);
			setX(indexPosition_X * fruitW);
		}

		public void setIndexPositionY(int v) {
			// Clamps the bottom solid row between -1, fully above the board, and 17, the last of
			// eighteen rows.
			indexPosition_Y = (byte) Math.min(v , 18 - matrixShape.length + lengthEmpty_Bottom);
			indexPosition_Y = (byte) Math.max(indexPosition_Y , -matrixShape.length + lengthEmpty_Bottom);
			setY(indexPosition_Y * fruitH);
		}
		
		public byte getIndexPositionX() {
			return indexPosition_X;
		}
		
		public byte getIndexPositionY() {
			return indexPosition_Y;
		}
		
		private byte getLengthEmpty_Left(){
			byte i;
			// Counts the leading columns that hold no solid cell; an all-empty matrix gives the
			// column count.
			for(i = 0 ; i < matrixShape[i].length ; i++){
				for(byte j = 0 ; j < matrixShape.length ; j++){
					if (matrixShape[j][i] >= 0) {
						return i;
					}
				}
			}
			return (byte) matrixShape[0].length;
		}
		
		private byte getLengthEmpty_Right(){
			byte i;
			// Same count from the right edge, reading columns from the last one.
			for(i = 0 ; i < matrixShape[i].length ; i++){
				for(byte j = 0 ; j < matrixShape.length ; j++){
					if (matrixShape[matrixShape.length - 1 - j]
							[matrixShape[i].length - 1 - i] >= 0) {
						return i;
					}
				}
			}
			return (byte) matrixShape[0].length;
		}
		
		private byte getLengthEmpty_Top(){
			// Leading empty rows; unlike the other counts, an all-empty matrix gives 0.
			for(byte i = 0 ; i < matrixShape.length ; i++){
				for(byte j = 0 ; j < matrixShape[i].length ; j++){
					if (matrixShape[i][j] >= 0) {
						return i;
					}
				}
			}
			return 0;
		}
		
		private byte getLengthEmpty_Bottom(){
			byte i;
			for(i = 0 ; i < matrixShape.length ; i++){
				for(byte j = 0 ; j < matrixShape[i].length ; j++){
					if (matrixShape[matrixShape.length - 1 - i][j] >= 0) {
						return i;
					}
				}
			}
			return (byte) matrixShape.length;
		}
		
		/**
		 * Number of columns holding at least one solid cell.
		 */
		public byte getLength_W(){
			byte tempLength = 0;
			for(byte i = 0 ; i < matrixShape[0].length ; i++){
				for(byte j = 0 ; j < matrixShape.length ; j++){
					if (matrixShape[j][i] >= 0) {
						tempLength++;
						break;
					}
				}
			}
			return tempLength;
		}

		public byte getLength_H(){
			byte tempLength = 0;
			for(byte i = 0 ; i < matrixShape.length ; i++){
				for(byte j = 0 ; j < matrixShape[i].length ; j++){
					if (matrixShape[i][j] >= 0) {
						tempLength++;
						break;
					}
				}
			}
			return tempLength;
		}
		
		/**
		 * Must run after each change to matrixShape and before setIndexPositionX or
		 * setIndexPositionY, which clamp with these counts.
		 */
		private void refresh() {
			lengthEmpty_Left = getLengthEmpty_Left();
			lengthEmpty_Right = getLengthEmpty_Right();
			lengthEmpty_Top = getLengthEmpty_Top();
			lengthEmpty_Bottom = getLengthEmpty_Bottom();
		}
		
		private void init(){
			refresh();
		}
		
		private void free(){
		}
	}
	
	/** 获取方块的矩阵值（i.e. 获取类型） */
	private byte[][] getMatrixShape(byte type){
		/** 取出该类型的方块矩阵 进行拷贝 */
		byte[][] tempMatrix = arrayMatrixShape[type];
		// A fresh array, so resetMatrixShape can overwrite values without altering the shared
		// templates; each row takes the width of row 0, which holds since the templates are
		// rectangular.
		byte[][] _tempMatrix = new byte[tempMatrix.length][tempMatrix[0].length];
		for (byte i = 0; i < _tempMatrix.length; i++) {
			for (byte j = 0; j < _tempMatrix[i].length; j++) {
				_tempMatrix[i][j] = tempMatrix[i][j];
			}
		}
		return resetMatrixShape(_tempMatrix);
	}
	
	/** 金苹果 和 炸弹 代替 */
	public void changeShape(byte type){
		this.type = type;
		// Sets the type at once, but the matrix is replaced only while the piece is falling; in
		// other states the old matrix stays with the new type.
		changeShape(type, getMatrixShape(type));
	}
	
	/** 金苹果 和 炸弹 代替 */
	public void changeShape(byte type , byte[][] ms){
		/** 处理某些情况下的 金苹果方块 或 炸弹方块 代替 */
		if (state == STATE_DROP) {
			// 中心对称的进行调整
			int tempIndex_centreX = infoMatrix.getIndexPositionX() 
					+ infoMatrix.lengthEmpty_Left
					+ (matrixShape[0].length
							- infoMatrix.lengthEmpty_Left
							- infoMatrix.lengthEmpty_Right) / 2;
			// 释放原来的数据 且 重设
			this.type = type;
			// Nulls the old matrix's rows before the new matrix is put in, so any other holder of
			// that array sees null rows.
			free_matrixShape();
			matrixShape = ms;
			infoMatrix.refresh();
			tempIndex_centreX = tempIndex_centreX 
					- (matrixShape[0].length
							- infoMatrix.lengthEmpty_Left
							- infoMatrix.lengthEmpty_Right) / 2
					- infoMatrix.lengthEmpty_Left;
			infoMatrix.setIndexPositionX(tempIndex_centreX);
			// The ground is that of the column the new matrix now stands in.
			groundY = getGroundY();
		}
	}
	
	/** 方块相关的初始化 */
	private void init(Bitmap[] arrayBmp , byte type){
		this.arrayBmp_Fruit = arrayBmp;
		
		this.type = type;
		matrixShape = getMatrixShape(type);
		// Cell size comes from the first bitmap, and every position is a whole multiple of it.
		fruitW = arrayBmp[0].getWidth();
		fruitH = arrayBmp[0].getHeight();
		
		// Only prints a warning when cells are not 47 by 47; setup carries on.
		if (fruitW != 47
				|| fruitH != 47) {
			System.out.println("水果图片尺寸 或 游戏窗口大小非法，游戏肯定报错");
		}
		
		// Created after matrixShape is set, since its constructor reads the matrix at once.
		infoMatrix = new Info_Matrix();
		
		setVelocity(4);
		// Starts in STATE_NONE, so paint neither draws nor moves the piece until its state is set
		// to STATE_DROP.
		state = STATE_NONE;
	}
	
	private void free_matrixShape(){
		if (matrixShape != null) {
			for (byte i = 0; i < matrixShape.length; i++) {
				matrixShape[i] = null;
			}
			matrixShape = null;
		}
	}
	
	/**
	 * Drops the bitmaps, matrix and Info_Matrix; the piece cannot be drawn or moved afterwards.
	 */
	public void free(){
		arrayBmp_Fruit = null;
		
		free_matrixShape();
		
		if (infoMatrix != null) {
			infoMatrix.free();
			infoMatrix = null;
		}
	}
}
