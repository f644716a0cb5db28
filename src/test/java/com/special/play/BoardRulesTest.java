/*
 * Checks the board rules of XGameWindow and XShape on a level-1 XView_Play that never goes on the
 * screen, so frames run only when the test calls Draw and nothing changes between them. setUp
 * empties the board, every mapData cell -1 and no fruit objects, so each test lays down just the
 * fruits it needs with put, which keeps the grid and the fruit list in step. shape builds a
 * dropping piece at a chosen cell and adds it to the window's shapes. Tests then call the logic
 * methods directly and compare cells, score, target counts, steps and state.
 */
package com.special.play;

import static org.junit.Assert.*;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.special.phone.Phone;
import com.special.tetris_health_chdsg.UserInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/**
 * The board rules under the play screen, on a level-1 play view that is not on the screen: the test
 * draws its frames itself, so nothing runs between them. Level 1: target 6 of fruit 0, 200 points, 5 steps.
 */
@RunWith(RobolectricTestRunner.class)
public class BoardRulesTest {
	private XView_Play v;
	private XGameWindow gw;
	/**
	 * A 640x960 bitmap, the size of the screen, for frames drawn off the screen.
	 */
	private final Canvas canvas = new Canvas(Bitmap.createBitmap(640, 960, Bitmap.Config.ARGB_8888));

	@Before
	public void setUp() {
		Phone.start();
		v = play(1);
		gw = v.gameWindow;
		for (byte[] row : gw.mapData) {
			// -1 marks an empty cell; filled() counts only cells of 0 or more.
			Arrays.fill(row, (byte) -1);
		}
		gw.listFruit.clear();
	}

	@After
	public void tearDown() {
		Phone.stop();
	}

	/** A play view past its ready-go. */
	private static XView_Play play(int level) {
		XView_Play p = new XView_Play(Phone.activity, new XLevelData(level), level);
		// effects is a static list, so leftovers from building the view are cleared here.
		XView_Play.effects.clear();
		// Skips ready-go: the view plays at once and its window is unpaused.
		p.state = XView_Play.STATE_PLAY;
		p.gameWindow.isPause = false;
		return p;
	}

	private void frames(int n) {
		for (int i = 0; i < n; i++) {
			v.Draw(canvas, 1, 1);
		}
	}

	private void put(int row, int from, int to, int type) {
		for (int c = from; c <= to; c++) {
			gw.mapData[row][c] = (byte) type;
			// Each cell goes both into the grid and into the list of drawn fruit, the two places
			// the rules read.
			gw.addFruit((byte) type, c, row);
		}
	}

	private int filled() {
		int n = 0;
		for (byte[] row : gw.mapData) {
			for (byte b : row) {
				n += b >= 0 ? 1 : 0;
			}
		}
		return n;
	}

	/** A dropping shape with its top-left matrix cell at (col, row); m replaces its random matrix. */
	private XShape shape(byte type, int col, int row, byte[][] m) {
		XShape s = new XShape(gw.anmt_Fruit.getImg(), type);
		s.state = XShape.STATE_DROP;
		if (m != null) {
			// Without m the shape keeps the random matrix it was built with.
			s.changeShape(type, m);
		}
		s.infoMatrix.setIndexPositionX(col);
		s.infoMatrix.setIndexPositionY(row);
		// groundY depends on the position, so it is recomputed after the position is set.
		s.groundY = s.getGroundY();
		gw.listShape.add(s);
		return s;
	}

	@Test
	public void fullRowsClearScoreAndCountTargetsAndTheFruitsAboveFall() {
		put(17, 0, 9, 0);
		put(16, 0, 9, 1);
		put(15, 0, 0, 2);
		// Rows 16 and 17 are full, row 15 holds one fruit: two rows clear and score 300, against
		// 100 for a single row in the gold test.
		assertEquals(2, gw.logic_LineFull());
		assertEquals(300, gw.score);
		// Reads 6, level 1's target, although row 17 held ten fruit of type 0.
		assertEquals(6, gw.countTargetFruit[0]);
		// In the grid the lone fruit from row 15 is at row 17 at once; its drawn fruit reaches
		// that cell only over the 30 frames.
		assertEquals(2, gw.mapData[17][0]);
		assertEquals(1, filled());
		frames(30);
		assertEquals(1, gw.listFruit.size());
		assertEquals(2, gw.getFruit(0, 17).type_current);
	}

	@Test
	public void goldAppleFallsPastAFruitIntoTheRowGapAndClearsTheRow() {
		put(17, 0, 2, 1);
		put(17, 4, 9, 1);
		put(16, 3, 3, 2);
		XShape g = shape(XShape.TYPE_GOLD, 3, 0, null);
		// groundY is in pixels at 47 per row: 18 * 47 = 846.
		assertEquals(18 * 47, g.groundY);
		g.move_down();
		frames(30);
		assertTrue(g.isDelete);
		assertEquals(100, gw.score);
		// One row cleared (100 points), and the fruit from row 16, column 3 has dropped into row
		// 17.
		assertEquals(2, gw.mapData[17][3]);
		assertEquals(1, filled());
	}

	@Test
	public void bombClearsItsSquareWidenedByOneCell() {
		for (int r = 8; r < 14; r++) {
			// Rows 8 to 13, columns 0 to 8 are fruit 3; column 9 stays empty so no row is full.
			put(r, 0, 8, 3);
		}
		XShape b = shape(XShape.TYPE_BOMB, 3, 10, null);
		// rotate on a bomb sets it off at once.
		assertTrue(b.rotate());
		assertTrue(b.isDelete);
		for (int r = 8; r < 14; r++) {
			for (int c = 0; c < 9; c++) {
				// With the bomb at column 3, row 10, the cleared square is rows 9 to 12 and
				// columns 2 to 5; every other cell keeps its fruit.
				assertEquals(r + "," + c, r > 8 && r < 13 && c > 1 && c < 6, gw.mapData[r][c] < 0);
			}
		}
		assertEquals(100 + 6 * 20, gw.score);
		// Setting off the bomb uses a step: 5 becomes 4.
		assertEquals(4, gw.getStepLeft());
	}

	/** An upright bar: rotate() frees the rows of the matrix it drops, so each shape gets its own. */
	private static byte[][] bar() {
		// Four rows of three cells with column 1 filled.
		return new byte[][] { { -1, 1, -1 }, { -1, 1, -1 }, { -1, 1, -1 }, { -1, 1, -1 } };
	}

	@Test
	public void turningAtAWallMovesTheShapeInAndIntoFruitIsRefused() {
		XShape s = shape((byte) 2, 8, 5, bar());
		assertTrue(s.rotate());
		assertEquals(4, s.matrixShape[0].length);
		// Turned flat, the bar is 4 wide; from column 8 it would reach column 11 on the 10-column
		// board, so it is moved in to column 6 (6 to 9).
		assertEquals(6, s.infoMatrix.getIndexPositionX());
		assertTrue(s.rotate());
		s.infoMatrix.setIndexPositionX(-1);
		assertTrue(s.rotate());
		// From column -1 the turn moves the shape in to column 0.
		assertEquals(0, s.infoMatrix.getIndexPositionX());
		gw.listShape.clear();
		put(6, 6, 6, 0);
		for (int col : new int[] { 3, 8 }) {
			s = shape((byte) 2, col, 5, bar());
			// Turned at row 5, the bar would cover the fruit at row 6, column 6 from column 3 (3
			// to 6) and, moved in, from column 8 (6 to 9); each turn is refused and the matrix and
			// column stay as they were.
			assertFalse("at " + col, s.rotate());
			assertEquals(3, s.matrixShape[0].length);
			assertEquals(col, s.infoMatrix.getIndexPositionX());
		}
	}

	@Test
	public void aShapeBetweenTwoRowsMovesSidewaysOnlyWhereBothAreFree() {
		put(6, 2, 2, 0);
		XShape s = shape((byte) 2, 2, 2, bar());
		// 20 px below row 2 the bar spans rows 2 to 6, so its lower end overlaps row 6.
		s.setY(2 * 47 + 20);
		// The filled matrix column would move from board column 3 to 2, onto the fruit at row 6,
		// column 2; to the right both rows are free.
		assertFalse(s.move_left());
		assertEquals(2, s.infoMatrix.getIndexPositionX());
		assertTrue(s.move_right());
	}

	@Test
	public void aPropSwapLandsInItsNewColumnAndAGoldAboveAFullColumnStaysOnTop() {
		for (int r = 10; r < 18; r++) {
			put(r, 5, 5, 1);
		}
		XShape s = shape((byte) 2, 3, 0, new byte[][] { { -1, -1, -1, -1 }, { 1, 1, 1, 1 }, { -1, -1, -1, -1 } });
		// The flat bar covers columns 3 to 6; as a gold apple it becomes one cell in column 5,
		// above the fruit column from row 10, so groundY is 10 * 47.
		s.changeShape(XShape.TYPE_GOLD);
		assertEquals(5, s.infoMatrix.getIndexPositionX());
		assertEquals(10 * 47, s.groundY);
		for (int r = 0; r < 10; r++) {
			put(r, 5, 5, 1);
		}
		// With column 5 full from row 0 down, a gold at row -1 has groundY 0 and stays on top.
		assertEquals(0, shape(XShape.TYPE_GOLD, 5, -1, null).groundY);
	}

	@Test
	public void stepsAndSecondsRunOutIntoTheResurgenceOffer() {
		// Level 1 has no time limit and reports -1.
		assertEquals(-1, gw.getTimeLeft());
		for (int i = 4; i > 0; i--) {
			assertEquals(i + 1, gw.getStepLeft());
			gw.addStepLogic();
		}
		assertEquals(XView_Play.STATE_PLAY, v.state);
		// The fifth step leaves 0, which pauses the window and offers resurgence.
		gw.addStepLogic();
		assertEquals(0, gw.getStepLeft());
		assertEquals(XView_Play.STATE_RESURGENCE, v.state);
		assertTrue(gw.isPause);

		int n = 2;
		// First level after 1 that has a time limit.
		while (new XLevelData(n).getLimitTime() == 0) {
			n++;
		}
		v = play(n);
		gw = v.gameWindow;
		int limit = gw.levelData.getLimitTime();
		assertEquals(limit, gw.getTimeLeft());
		// The frame adds this many milliseconds: 1.5 s remain and read as 2, so a part of a second
		// counts as a whole one.
		v.timeConsuming = limit * 1000L - 1500;
		frames(1);
		assertEquals(2, gw.getTimeLeft());
		assertEquals(XView_Play.STATE_PLAY, v.state);
		// Another 1500 ms uses up the time, leading to resurgence.
		v.timeConsuming = 1500;
		frames(1);
		assertEquals(0, gw.getTimeLeft());
		assertEquals(XView_Play.STATE_RESURGENCE, v.state);
	}

	@Test
	public void winNeedsTargetsAndScoreThenSavesStarsAndOpensTheNextLevel() {
		gw.countTargetFruit[0] = 6;
		gw.score = 199;
		// The target of 6 is met but 199 is under the 200 points.
		assertFalse(gw.checkIsWin());
		gw.score = 250;
		gw.countTargetFruit[0] = 5;
		assertFalse(gw.checkIsWin());
		// One more fruit 0 adds 10 points (250 to 260) and brings the target count to 6.
		gw.addEachDestroyFruit((byte) 0);
		assertEquals(260, gw.score);
		assertTrue(gw.checkIsWin());
		// A drop that lands runs the win check and moves the view to STATE_WIN.
		gw.callBack_DropSuccess((byte) 6);
		assertEquals(XView_Play.STATE_WIN, v.state);
		// The first record of level 1 is the score 260 and 2 stars.
		assertArrayEquals(new int[] { 260, 2 }, UserInfo.getLevelStar(1)[0]);
		assertEquals(2, UserInfo.getOpenLevel());
	}
}
