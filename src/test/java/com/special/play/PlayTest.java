/*
 * Plays levels through the real screen. open builds an XView_Play as the level popup would, lets a
 * Consumer change the board before it shows, makes it the current view and waits until ready-go is
 * over and a shape is dropping. The game draws on its own render thread, so reads and changes that
 * must not fall inside a frame go through is, on and drop, which hold the view's SurfaceHolder as
 * their lock. Touches use screen coordinates; popup scans the content views for a buy popup.
 * tearDown resets the static seed count and fails any test after which the harness recorded a
 * crash.
 */
package com.special.play;

import static org.junit.Assert.*;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.other.Common;
import com.other.Data;
import com.other.ViewBuyTip;
import com.special.phone.Phone;
import com.special.select.XGround;
import com.special.select.XUI;
import com.special.select.XView_Select;
import com.special.tetris_health_chdsg.UserInfo;
import com.special.tetris_health_chdsg.YActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;
import java.util.function.Predicate;

/** The play screen's jobs, played through the screen. Board cell (c, r) is at 26 + 47c, 98 + 47r. */
@RunWith(RobolectricTestRunner.class)
public class PlayTest {
	private XView_Play v;
	private XGameWindow gw;

	@Before
	public void setUp() {
		Phone.start();
	}

	@After
	public void tearDown() {
		// num_seed is static, and seeds() changes it, so it is reset for the next test.
		XUI.num_seed = 0;
		Phone.stop();
		assertNull(Phone.crash);
	}

	/** Opens a level as XLevelInfo does (prep sets up the board first) and waits for ready-go to end. */
	private void open(XLevelData d, Consumer<XGameWindow> prep) {
		v = new XView_Play(Phone.activity, d, d.getLevel());
		gw = v.gameWindow;
		if (prep != null) {
			prep.accept(gw);
		}
		YActivity.Activity.changeView(v);
		// Both: the state alone can be PLAY before the first shape exists.
		assertTrue(Phone.waitFor(() -> v.state == XView_Play.STATE_PLAY && drop() != null, 200));
	}

	private static XLevelData level(Predicate<XLevelData> p) {
		// Searches levels 2 up to the count of PosSel entries; the first one passing p wins, and
		// none fails the test.
		for (int n = 2; n <= Data.PosSel.length; n++) {
			XLevelData d = new XLevelData(n);
			if (p.test(d)) {
				return d;
			}
		}
		throw new AssertionError("no such level");
	}

	private static void empty(XGameWindow w) {
		for (byte[] row : w.mapData) {
			Arrays.fill(row, (byte) -1);
		}
		w.listFruit.clear();
	}

	/** Reads or changes the game between two frames of its render thread. */
	private boolean is(BooleanSupplier c) {
		// The same lock is taken around the game's frames, so the condition sees the game between
		// two frames, not halfway through one.
		synchronized (v.getHolder()) {
			return c.getAsBoolean();
		}
	}

	private void on(Runnable r) {
		synchronized (v.getHolder()) {
			r.run();
		}
	}

	private XShape drop() {
		synchronized (v.getHolder()) {
			return gw.getDropShape();
		}
	}

	private boolean has(byte effect) {
		return is(() -> XView_Play.effects.stream().anyMatch(e -> e.type == effect));
	}

	/** The type of the buy popup on the screen, -1 without one. */
	private static int popup() {
		// Buy popups are added to the activity's content view, so its children are scanned.
		ViewGroup content = (ViewGroup) Phone.activity.findViewById(android.R.id.content);
		for (int i = 0; i < content.getChildCount(); i++) {
			if (content.getChildAt(i) instanceof ViewBuyTip) {
				return ((ViewBuyTip) content.getChildAt(i)).type;
			}
		}
		return -1;
	}

	private static void seeds(int n) {
		UserInfo.setSeedNum(n);
		// Sets both the saved count and the count shown in the UI.
		XUI.num_seed = n;
	}

	private static void swipeDown() {
		// A 200 px swipe straight down over the board, which drops the shape.
		Phone.swipe(260, 300, 260, 500);
	}

	/** Screen pixel near the top-right corner of a cell, where a fruit leaves the board showing. */
	private static int px(int col, int row) {
		// Cell (c, r) starts at 26 + 47c, 98 + 47r; adding 40 and 6 gives a point near its
		// top-right corner.
		return Phone.screen().getPixel(66 + col * 47, 104 + row * 47);
	}

	@Test
	public void startMenuMapLevelOneReadyGoThenPlay() {
		// Marks today's sign-in as done, so no sign-in popup covers the map.
		UserInfo.setSignInDate(Common.time.getFormat2445().substring(0, 8));
		assertTrue(Phone.waitFor(() -> Phone.views().equals("XView_MenuMain"), 200));
		Phone.frames(3);
		Phone.tap(320, 530);
		assertEquals("XView_Select", Phone.views());
		Phone.frames(3);
		XGround g = XView_Select.view.ground;
		// Centre of level 1's 102x60 button, moved with the map's scroll in both axes.
		Phone.tap(Data.PosSel[0][0] + 51 + (int) g.slid.getX(), Data.PosSel[0][1] + 30 + (int) g.slid.getY());
		assertTrue(Phone.waitFor(() -> XView_Select.view.state == 2, 40));
		Phone.frames(3);
		Phone.tap(320, 740);
		assertEquals("XView_Play", Phone.views());
		v = XView_Play.view;
		gw = v.gameWindow;
		assertEquals(XView_Play.STATE_READY, v.state);
		// During ready-go the window is paused; it is unpaused once play starts.
		assertTrue(gw.isPause);
		assertTrue(Phone.waitFor(() -> v.state == XView_Play.STATE_PLAY, 200));
		assertFalse(gw.isPause);
		assertTrue(Phone.waitFor(() -> drop() != null, 6));
		XShape s = drop();
		int y = s.getY();
		assertTrue(Phone.waitFor(() -> s.getY() > y, 10));
		assertNotNull(gw.nextShape);
		// The next shape is ready from the start and is a different object.
		assertNotSame(s, gw.nextShape);
	}

	@Test
	public void swipesMoveTheShapeSwipeDownDropsItATapTurnsIt() {
		open(new XLevelData(1), null);
		XShape s = drop();
		// A flat bar: three rows of four, with the middle row filled.
		on(() -> s.changeShape((byte) 2, new byte[][] { { -1, -1, -1, -1 }, { 1, 1, 1, 1 }, { -1, -1, -1, -1 } }));
		Phone.tap(250, 600);
		// A tap on the board turns the shape, so the bar stands upright in a 4-row matrix.
		assertTrue(Phone.waitFor(() -> s.matrixShape.length == 4, 10));
		int x = s.infoMatrix.getIndexPositionX();
		// A 120 px swipe moves the shape one column; two swipes to the right then take it from x -
		// 1 to x + 1.
		Phone.swipe(300, 500, 180, 500);
		assertEquals(x - 1, s.infoMatrix.getIndexPositionX());
		Phone.swipe(180, 500, 300, 500);
		Phone.swipe(180, 500, 300, 500);
		assertEquals(x + 1, s.infoMatrix.getIndexPositionX());
		swipeDown();
		assertTrue(Phone.waitFor(() -> s.isDelete, 60));
		for (int r = 14; r < 18; r++) {
			// The upright bar's cells are in matrix column 2, so it fills board column x + 2, rows
			// 14 to 17.
			assertEquals(1, gw.mapData[r][x + 2]);
		}
		// a slow slide moves the next shape until the finger lifts, off the board too
		assertTrue(Phone.waitFor(() -> drop() != null && drop() != s, 10));
		XShape t = drop();
		// Moves the new shape to the left wall first.
		on(() -> { while (t.move_left()) { } });
		Phone.touch(MotionEvent.ACTION_DOWN, 150, 500);
		for (int k = 1; k <= 3; k++) {
			Phone.touch(MotionEvent.ACTION_MOVE, 150 + 3 * k, 500);
			Phone.frames(1);
		}
		// The finger lifts far to the right, off the board; the column read after one frame must
		// not change in later frames.
		Phone.touch(MotionEvent.ACTION_UP, 600, 500);
		Phone.frames(1);
		int col = t.infoMatrix.getIndexPositionX();
		Phone.frames(3);
		assertEquals(col, t.infoMatrix.getIndexPositionX());
	}

	@Test
	public void aFullRowClearsScoresCountsTargetsAndTheFruitsAboveFall() {
		open(new XLevelData(1), w -> {
			// Row 16 is emptied both in the grid and in the drawn fruit.
			Arrays.fill(w.mapData[16], (byte) -1);
			w.listFruit.removeIf(f -> f.getIndexPosition_Y() == 16);
		});
		XShape s = drop();
		// Copies of the first two matrix rows, kept before the drop deletes the shape.
		byte[][] m = { s.matrixShape[0].clone(), s.matrixShape[1].clone() };
		// zeros counts the second row's first two cells that are fruit 0, the target type; the
		// target count is expected to be 4 plus that.
		int zeros = (m[1][0] == 0 ? 1 : 0) + (m[1][1] == 0 ? 1 : 0);
		swipeDown();
		assertTrue(Phone.waitFor(() -> s.isDelete, 60));
		assertEquals(100, gw.score);
		assertEquals(4 + zeros, gw.countTargetFruit[0]);
		assertEquals(4, gw.getStepLeft());
		// After the clear, the two cells of the shape's first row sit at row 17, columns 4 and 5.
		assertEquals(m[0][0], gw.mapData[17][4]);
		assertEquals(m[0][1], gw.mapData[17][5]);
		// The drawn fruits fall more slowly than the grid changes, so this waits until only these
		// two remain, at row 17.
		assertTrue(Phone.waitFor(() -> is(() -> gw.listFruit.size() == 2
				&& gw.getFruit(4, 17) != null && gw.getFruit(5, 17) != null), 80));
		assertEquals(m[0][0], gw.getFruit(4, 17).type_current);
	}

	@Test
	public void levelOneWonSavesStarsOpensLevelTwoAndATapReturnsToTheMap() {
		open(new XLevelData(1), null);
		swipeDown();
		// One drop from the start wins level 1, for 300 points and 3 stars.
		assertTrue(Phone.waitFor(() -> v.state == XView_Play.STATE_WIN, 60));
		assertTrue(gw.isPause);
		assertEquals(300, gw.score);
		assertArrayEquals(new int[] { 300, 3 }, UserInfo.getLevelStar(1)[0]);
		assertEquals(2, UserInfo.getOpenLevel());
		Phone.tap(320, 480);
		assertTrue(Phone.views().startsWith("XView_Select"));
		// A tap on the win screen returns to the map, with level 2 as the map's level.
		assertEquals(2, XUI.num_level);
	}

	@Test
	public void outOfStepsCancelledLosesALifeWithABrokenHeart() {
		open(new XLevelData(1), null);
		on(() -> {
			// Four of level 1's five steps are used, so the next drop takes the last.
			for (int i = 0; i < 4; i++) {
				gw.addStepLogic();
			}
		});
		Phone.swipe(300, 500, 180, 500);
		swipeDown();
		assertTrue(Phone.waitFor(() -> popup() == ViewBuyTip.TYPE_RESURGENCE_0, 80));
		assertEquals(XView_Play.STATE_RESURGENCE, v.state);
		// (560,330) cancels the offer: the level is lost and one life is taken.
		Phone.tap(560, 330);
		assertEquals(-1, popup());
		assertEquals(XView_Play.STATE_LOST, v.state);
		assertEquals(4, UserInfo.getLife());
		// TYPE_14 is shown after the loss and then ends by itself.
		assertTrue(has(XEffect.TYPE_14));
		assertTrue(Phone.waitFor(() -> !has(XEffect.TYPE_14), 60));
		Phone.tap(320, 480);
		assertTrue(Phone.views().startsWith("XView_Select"));
	}

	@Test
	public void outOfTimeOffersMoreSeconds() {
		open(level(d -> d.getLimitTime() > 0), null);
		// The render thread counts real milliseconds: cut the level's limit to 1 s left instead of waiting.
		on(() -> gw.resurgence(ViewBuyTip.TYPE_RESURGENCE_1, 1 - gw.levelData.getLimitTime()));
		// limit + (1 - limit) = 1 second left.
		assertEquals(1, gw.getTimeLeft());
		assertTrue(Phone.waitFor(() -> popup() == ViewBuyTip.TYPE_RESURGENCE_1, 60));
		// The render thread used up that second and opened the offer of more time.
		assertEquals(0, gw.getTimeLeft());
		assertEquals(XView_Play.STATE_RESURGENCE, v.state);
	}

	@Test
	public void toppedOutOffersClearingTheTopRows() {
		open(new XLevelData(1), w -> {
			// Columns 4 and 5 are full from row 0 to 15, so a new shape has no room.
			for (int r = 0; r < 16; r++) {
				for (int c = 4; c < 6; c++) {
					w.mapData[r][c] = 1;
					w.addFruit((byte) 1, c, r);
				}
			}
		});
		assertTrue(Phone.waitFor(() -> popup() == ViewBuyTip.TYPE_RESURGENCE_2, 40));
		assertEquals(XView_Play.STATE_RESURGENCE, v.state);
	}

	@Test
	public void resurgenceBoughtAddsStepsSecondsOrClearsTopRowsAndPlayGoesOn() {
		open(new XLevelData(1), w -> {
			empty(w);
			// Column 0 is filled from row 0 to 8, so clearing top rows leaves something to check.
			for (int r = 0; r < 9; r++) {
				w.mapData[r][0] = 2;
				w.addFruit((byte) 2, 0, r);
			}
		});
		// The three purchases below together spend exactly these 60 seeds.
		seeds(60);
		for (byte t = ViewBuyTip.TYPE_RESURGENCE_0; t <= ViewBuyTip.TYPE_RESURGENCE_2; t++) {
			final byte type = t;
			// gameLost with each resurgence type opens that type's offer.
			on(() -> v.gameLost(type, 0));
			assertTrue(Phone.waitFor(() -> popup() == type, 20));
			// (310,550) buys what the popup offers.
			Phone.tap(310, 550);
			assertEquals(-1, popup());
			assertEquals(XView_Play.STATE_PLAY, v.state);
			assertFalse(gw.isPause);
		}
		assertEquals(0, UserInfo.getSeedNum());
		// Level 1's 5 steps plus 5 bought.
		assertEquals(10, gw.getStepLeft());
		// A range, because the render thread keeps counting the bought seconds down.
		assertTrue(gw.getTimeLeft() >= 28 && gw.getTimeLeft() <= 30);
		for (int r = 0; r < 9; r++) {
			// Rows 0 to 6 were cleared in the grid and in the drawn fruit; rows 7 and 8 remain.
			assertEquals(r < 7 ? -1 : 2, gw.mapData[r][0]);
			final int row = r;
			assertEquals(r >= 7, is(() -> gw.getFruit(0, row) != null));
		}
	}

	@Test
	public void cachesTakeTheShapeGiveItBackAndALockedOneIsBought() {
		open(new XLevelData(1), null);
		XShape s = drop();
		byte[][] m = new byte[2][];
		m[0] = s.matrixShape[0].clone();
		m[1] = s.matrixShape[1].clone();
		// (568,410) is the first cache: it takes the dropping shape and the next one comes,
		// without using a step.
		Phone.tap(568, 410);
		assertTrue(Phone.waitFor(() -> is(() -> !gw.listShape.contains(s) && gw.getDropShape() != null), 40));
		assertEquals(5, gw.getStepLeft());
		Phone.tap(568, 410);
		// Tapping the cache again brings back the stored shape, with the same matrix, and uses a
		// step.
		assertTrue(Phone.waitFor(() -> gw.getStepLeft() == 4, 20));
		assertArrayEquals(m, drop().matrixShape);
		seeds(50);
		assertFalse(v.map.caches[1].isOpen());
		// The second cache is locked, so a tap offers to buy it; buying opens it, saves 2 caches
		// and spends all 50 seeds.
		Phone.tap(568, 520);
		assertTrue(Phone.waitFor(() -> popup() == ViewBuyTip.TYPE_CACHE, 20));
		Phone.tap(310, 550);
		assertTrue(v.map.caches[1].isOpen());
		assertEquals(2, UserInfo.getCacheCount(1));
		// A new XMap reads the saved count, so the cache stays open after leaving.
		assertTrue(new XMap().caches[1].isOpen());
		assertEquals(0, UserInfo.getSeedNum());
	}

	@Test
	public void propsTurnTheShapeIntoGoldOrABombAndWithoutStockOfferToBuy() {
		open(new XLevelData(1), null);
		UserInfo.setGoldFruitNum(1);
		UserInfo.setBombNum(1);
		XShape s = drop();
		// (568,740) turns the dropping shape into a one-cell gold apple and uses the only gold.
		Phone.tap(568, 740);
		assertEquals(XShape.TYPE_GOLD, s.type);
		assertEquals(1, s.matrixShape.length * s.matrixShape[0].length);
		assertEquals(0, UserInfo.getGoldFruitNum());
		// (568,860) then turns the same shape into a bomb.
		Phone.tap(568, 860);
		assertEquals(XShape.TYPE_BOMB, s.type);
		assertEquals(0, UserInfo.getBombNum());
		// A tap turns the shape, which sets the bomb off with effect TYPE_10.
		Phone.tap(250, 600);
		assertTrue(Phone.waitFor(() -> s.isDelete, 10));
		assertTrue(has(XEffect.TYPE_10));
		// With no bombs left the same button offers to buy one.
		Phone.tap(568, 860);
		assertTrue(Phone.waitFor(() -> popup() == ViewBuyTip.TYPE_BOMB, 20));
	}

	@Test
	public void jamFallsEveryJamStepStepsAndTurnsAFruit() {
		// The board keeps one fruit 0 at (0,17), and 1 is the only type the jam can turn it into.
		open(level(d -> d.getJamStep() > 0), w -> {
			empty(w);
			w.mapData[17][0] = 0;
			w.addFruit((byte) 0, 0, 17);
			w.listTypeRefreshFruit.clear();
			w.listTypeRefreshFruit.add((byte) 1);
		});
		on(() -> {
			// jamStep - 1 steps do not bring the jam; the next step does.
			for (int i = 1; i < gw.levelData.getJamStep(); i++) {
				gw.addStepLogic();
			}
		});
		Phone.frames(2);
		assertFalse(has(XEffect.TYPE_12));
		on(() -> gw.addStepLogic());
		assertTrue(Phone.waitFor(() -> has(XEffect.TYPE_12), 10));
		assertEquals(1, gw.mapData[17][0]);
		// The grid changes at once, while the drawn fruit takes its new type later.
		assertTrue(Phone.waitFor(() -> is(() -> gw.getFruit(0, 17).type_current == 1), 60));
	}

	@Test
	public void iceIsDrawnAndGoesWhenABombHitsItOrItsRowClears() {
		XLevelData d = level(l -> l.getIceData() != null);
		// Ice only at row 17, columns 0 and 4, each under a fruit 0.
		for (byte[] row : d.getIceData()) {
			Arrays.fill(row, (byte) 0);
		}
		d.getIceData()[17][0] = 1;
		d.getIceData()[17][4] = 1;
		open(d, w -> {
			empty(w);
			for (int c = 0; c < 5; c += 4) {
				w.mapData[17][c] = 0;
				w.addFruit((byte) 0, c, 17);
			}
		});
		// Iced cells are drawn differently from the plain cell (2,17).
		assertNotEquals(px(2, 17), px(0, 17));
		assertNotEquals(px(2, 17), px(4, 17));
		UserInfo.setBombNum(1);
		Phone.tap(568, 860);
		XShape s = drop();
		assertEquals(XShape.TYPE_BOMB, s.type);
		swipeDown();
		assertTrue(Phone.waitFor(() -> s.isDelete && is(() -> XView_Play.effects.isEmpty()), 80));
		Phone.frames(1);
		// The bomb cleared the fruit at (4,17) and its ice; the cell now looks like a plain one
		// while (0,17) keeps its ice.
		assertEquals(-1, gw.mapData[17][4]);
		assertEquals(px(2, 17), px(4, 17));
		assertNotEquals(px(2, 17), px(0, 17));
		on(() -> {
			for (int c = 1; c < 10; c++) {
				gw.mapData[17][c] = 1;
				gw.addFruit((byte) 1, c, 17);
			}
			// With column 0 still holding its fruit, row 17 is full and clears as a single row.
			assertEquals(1, gw.logic_LineFull());
		});
		assertTrue(Phone.waitFor(() -> is(() -> gw.listFruit.isEmpty() && XView_Play.effects.isEmpty()), 80));
		Phone.frames(1);
		// The cleared row took the ice at (0,17) with it.
		assertEquals(px(2, 17), px(0, 17));
	}

	@Test
	public void pauseButtonPausesAndResumesAndBackReturnsToTheMap() {
		open(new XLevelData(1), null);
		XShape s = drop();
		// (50,49) is the pause button; a second tap resumes.
		Phone.tap(50, 49);
		assertTrue(gw.isPause);
		int y = s.getY();
		Phone.frames(3);
		// The shape does not move while paused.
		assertEquals(y, s.getY());
		Phone.tap(50, 49);
		assertFalse(gw.isPause);
		assertTrue(Phone.waitFor(() -> s.getY() > y, 10));
		// BACK during play returns to the map.
		Phone.back();
		assertTrue(Phone.views().startsWith("XView_Select"));
	}
}
