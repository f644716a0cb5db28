/*
 * Shows a modal purchase prompt for one item type, paid for in seeds held in XUI.num_seed. The
 * constructor picks the content, item and confirm images plus the price and count for the type,
 * and Init loads the shared background, exit button and digit strip. Each paint call lays the
 * dialog out in a 640 by 960 space scaled to the screen, then polls the two buttons, whose touch
 * state onTouchEvent records. Confirming checks and deducts seeds, credits the item through
 * UserInfo and reports through BuyListener before closing; the exit button and the back key report
 * cancel and close.
 */
package com.other;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.Toast;

import com.special.c.CButton;
import com.special.c.CTipViewBase;
import com.special.c.CTools;
import com.special.select.XUI;
import com.special.tetris_health_chdsg.UserInfo;
import com.special.tetris_health_chdsg.YActivity;

public class ViewBuyTip extends CTipViewBase {
	private Bitmap bg;
	public byte type;
	private short buyPrice;//购买总价
	private short buyCount;//购买总数
	/**
	 * Type values 0 to 7 double as row indices into CommodityPrices and select the images in
	 * initType and the reward in logic_confirm.
	 */
	public static final byte TYPE_LIFE = 0;// 生命
	public static final byte TYPE_SEED = 1;// 种子
	public static final byte TYPE_CACHE = 2;// 缓存
	public static final byte TYPE_GOLD = 3;// 金果
	public static final byte TYPE_BOMB = 4;// 炸弹
	public static final byte TYPE_RESURGENCE_0 = 5;// 复活
	public static final byte TYPE_RESURGENCE_1 = 6;// 复活
	public static final byte TYPE_RESURGENCE_2 = 7;// 复活
	private Bitmap bmp_obj;// UI 显示图片
	private Bitmap bmp_content;// UI 显示图片
	private Bitmap bmp_num;
	private CButton btn_exit;//退出按钮
	private CButton btn_confirm;//确认按钮
	private BuyListener callback;
	// 按类型排列 { 价格, 数量 }
	public static final short[][] CommodityPrices = {
		{ 10, 5 },// 生命
		{ -1, -1 },// 种子
		{ 50, -1 },// 缓存
		{ 30, 3 },// 金果
		{ 30, 3 },// 炸弹
		{ 20, 5 },// 复活
		{ 20, 30 },// 复活
		{ 20, 7 } };// 复活
	
	/**
	 * Logical layout size, set in Init; paint scales from it to the real screen.
	 */
	private int sw;
	private int sh;

	public ViewBuyTip(Context context) {
		super(context);
	}

	public ViewBuyTip(Context context, byte type,
			BuyListener callback) {
		// Defaults price and count from the type's CommodityPrices row.
		this(context, type, callback, CommodityPrices[type][0],
				CommodityPrices[type][1]);
	}

	public ViewBuyTip(Context context, byte type,
			BuyListener callback,short buyPrice,short buyCount) {
		super(context);
		// initType runs before type is stored, so it works only from its parameters.
		initType(type,buyPrice,buyCount);
		this.type = type;
		this.callback = callback;
	}

	@Override
	protected void paint(Canvas canvas) {
		canvas.scale(YActivity.screenW_ratio, YActivity.screenH_ratio);// 图片缩放
		canvas.setDrawFilter(Common.pfdf);
		
		// The background is drawn at double size, so its footprint is doubled and centered; e.g. a
		// 250 by 200 image gives 500 by 400 at x 70, y 280.
		int tempBgW = bg.getWidth() * 2;
		int tempBgH = bg.getHeight() * 2;
		int tempBgX = (sw - tempBgW) >> 1;
		int tempBgY = (sh - tempBgH) >> 1;
		drawBg(canvas, tempBgX, tempBgY, tempBgW, tempBgH);
		drawContent(canvas, tempBgX, tempBgY, tempBgW, tempBgH);
		drawButton_confirm(canvas, tempBgX, tempBgY, tempBgW, tempBgH);

		// Buttons are polled here once per frame; onTouchEvent only records touches.
		logicButton();// 按钮相应逻辑
	}

	/**
	 * 绘制背景、取消按钮
	 * 
	 * @param canvas
	 * @param bgX
	 * @param bgY
	 * @param bgW
	 * @param bgH
	 */
	private void drawBg(Canvas canvas, int bgX, int bgY, int bgW, int bgH) {
		// 0xAA << 24 is an ARGB color with alpha 0xAA and black RGB, which dims everything behind
		// the dialog.
		canvas.drawColor(0xAA << 24);// 半透明黑色
		// 背景
		canvas.save();
		// Scaling by 2 around (bgX, bgY) keeps that corner fixed, so drawing the bitmap at bgX,
		// bgY fills bgW by bgH.
		canvas.scale(2f, 2f, bgX, bgY);
		canvas.drawBitmap(bg, bgX, bgY, null);
		canvas.restore();
		// 按钮
		int tempX = bgX + bgW - btn_exit.getW();
		int tempY = bgY - 10;
		btn_exit.paint(canvas, Common.matrix, tempX, tempY);
	}

	/**
	 * 绘制内容
	 * 
	 * @param canvas
	 * @param bgX
	 * @param bgY
	 * @param bgW
	 * @param bgH
	 */
	private void drawContent(Canvas canvas, int bgX, int bgY, int bgW, int bgH) {
		int tempW = bmp_content.getWidth();
		int tempH = bmp_content.getHeight();
		int tempX = 0;
		int tempY = 0;
		// 绘制背景
		switch (type) {
		case TYPE_LIFE:
		case TYPE_SEED:
		case TYPE_GOLD:
		case TYPE_BOMB: {
			// The row spans the content plus the item image and is centered horizontally, and
			// vertically within the first 180 units below the background's top.
			tempW += bmp_obj.getWidth();
			tempX = (bgW - tempW) / 2 + bgX - 10;
			tempY = (180 - tempH) / 2 + bgY - 10;
			if (type == TYPE_SEED) {
				tempY += 20;
			}
			// 图片
			int objX = tempX;
			int objY = tempY - ((bmp_obj.getHeight()- bmp_content.getHeight()) >> 1)
					- 5;
			canvas.drawBitmap(bmp_obj, objX, objY, null);
			// Seeds show only the icon; other types also draw the count 200 right and 90 down from
			// the icon, then a second icon 100 to the left of it, centered against the digit
			// height.
			if (type != TYPE_SEED) {
				// 数量
				objX += 200;
				objY += 90;
				CTools.drawNum(canvas, objX, objY, "", "" + buyCount, bmp_num,
						bmp_num.getWidth() / 11, bmp_num.getHeight());// 数量

				objX -= 100;
				objY -= ((bmp_obj.getHeight()- bmp_num.getHeight()) >> 1)+5;// 按钮对齐
				canvas.drawBitmap(bmp_obj, objX, objY, null);// 左图
			}
			// The content image is drawn just right of the first icon.
			tempX += bmp_obj.getWidth();
		}
			break;
		case TYPE_CACHE:
			tempX = (bgW - tempW) / 2 + bgX - 10;
			tempY = (180 - tempH) / 2 + bgY + 20;
			break;
		case TYPE_RESURGENCE_0:
		case TYPE_RESURGENCE_1:
		case TYPE_RESURGENCE_2: {
			tempX = (bgW - tempW) / 2 + bgX - 60;
			tempY = (180 - tempH) / 2 + bgY + 20;
			// 复活数量
			tempW = bmp_num.getWidth() / 11;// 宽度
			int numH=bmp_num.getHeight();
			// Shifts by half a digit width per digit, e.g. count 30 with 20-wide cells gives 2 *
			// 10 = 20.
			int tempOffsetX=("" + buyCount).length()*(tempW/2);
			int objX = tempX + bmp_content.getWidth() - 20+tempOffsetX;
			int objY = tempY;
			CTools.drawNum(canvas, objX, objY, "" + buyCount, bmp_num, tempW,
					numH);// 数量
			// 复活背景
			objX += tempOffsetX;
			objY += ((bmp_num.getHeight() - bmp_obj.getHeight()) >> 1);
			canvas.drawBitmap(bmp_obj, objX, objY, null);
		}// RESURGENCE
			break;
		}
		// 内容
		canvas.drawBitmap(bmp_content, tempX, tempY, null);
	}

	/**
	 * 绘制确认按钮
	 * 
	 * @param canvas
	 * @param bgX
	 * @param bgY
	 * @param bgW
	 * @param bgH
	 */
	private void drawButton_confirm(Canvas canvas, int bgX, int bgY, int bgW,
			int bgH) {
		// 绘制按钮
		int tempX = bgX + (bgW - btn_confirm.getW()) / 2 - 10;
		int tempY = bgY + 200;
		btn_confirm.paint(canvas, Common.matrix, tempX, tempY);

		// Price is drawn only when it is not negative, so the seed type's default price of -1
		// shows no number.
		if (buyPrice >= 0) {// 有消耗
			tempX += 60;
			tempY += 22;
			CTools.drawNum(canvas, tempX, tempY, "" + buyPrice, bmp_num,
					bmp_num.getWidth() / 11, bmp_num.getHeight());// 种子数量
		}
	}

	private void logicButton() {

		// else-if allows one action per frame, with exit checked first.
		if (btn_exit.isTouchDownUpOnce()) {
			logic_exit();
		} else if (btn_confirm.isTouchDownUpOnce()) {
			logic_confirm();
		}

	}

	private void logic_confirm() {
		// confirm is reported before the balance check, so it fires whether or not the purchase
		// goes through.
		if (callback != null) {
			callback.confirm();
		}
		// 放弃购买 种子不足
		if (XUI.num_seed < buyPrice) {
			// 购买失败回调
			if (callback != null) {
				// With the seed type's -1 price, any balance of at least -1 passes the check, so
				// that type does not reach this branch.
				callback.fail();
			}
			Closed();
			// 弹出没有足够的种子提示
			YActivity.Activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// The Toast is posted to the UI thread because paint may run on another
					// thread.
					Toast.makeText(YActivity.Activity, "种子不足",
							Toast.LENGTH_SHORT).show();
				}
			});

			// 类型判断
		} else {
			// 扣除种子
			if (buyPrice > 0) {
				// Only positive prices deduct seeds; the new balance is kept in XUI.num_seed and
				// also saved through UserInfo.
				XUI.num_seed -= buyPrice;
				UserInfo.setSeedNum(XUI.num_seed);
			}
			// 成功
			switch (type) {
			case TYPE_LIFE:
				// 增加生命
				UserInfo.setLife(UserInfo.getLife() + buyCount);
				break;
			case TYPE_BOMB:// 炸弹
				// 增加炸弹道具
				UserInfo.setBombNum(UserInfo.getBombNum()+buyCount);// 设置炸弹数
				break;
			case TYPE_GOLD:// 金果
				// 增加金果道具
				UserInfo.setGoldFruitNum(UserInfo.getGoldFruitNum()+buyCount);// 设置金果数
				break;
			case TYPE_RESURGENCE_0:// ew-1
			case TYPE_RESURGENCE_1:// ew-2
			case TYPE_RESURGENCE_2:// ew-3
				// Revival types change no stored counts here; the caller learns of the purchase
				// only through success.
				break;
			case TYPE_SEED:
				{
					// The seed type opens the shop instead and returns before the purchase sound
					// and the success callback.
					Closed();
					Common.ShowShop();
					return;			
				}
			case TYPE_CACHE:
				// 增加一个缓存时间道具
				UserInfo.setCacheCount(UserInfo.getCacheCount(1) + 1);
				break;
			}
			// 播放购买成功音效
			CTools.soundPoolPlay(Common.SOUNDID_BUY, 0, 1);
			// 购买成功回调
			if (callback != null) {
				callback.success(buyPrice, buyCount);
			}
			Closed();
		}
	}

	/**
	 * Shared by the exit button and the back key: reports cancel, then closes.
	 */
	private void logic_exit() {
		if (callback != null) {
			callback.cancel();
		}
		Closed();
	}

	// 返回键与退出按钮相同: 取消回调后关闭
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			logic_exit();
			// Returning true keeps the back key from being handled further.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		btn_exit.touchMonitoring(event);
		btn_confirm.touchMonitoring(event);
		// Returning true consumes every touch, so the touch goes no further.
		return true;
	}

	@Override
	public void Init() {
		super.Init();

		// 通用资源
		bg = CTools.initBitmap("common/buytip/bg.png");
		//退出按钮
		btn_exit = new CButton(CTools
				.initBitmap("common/buytip/button_exit.png"));
		// The digit strip has 11 cells; the drawing code divides its width by 11.
		bmp_num = CTools.initBitmap("common/buytip/num.png");// 11格数字
		sw = 640;
		sh = 960;
	}

	/**
	 * 根据类型初始化图片和内容
	 */
	private void initType(byte type,short buyPrice,short buyCount) {
		// 内容图片
		switch (type) {
		case TYPE_LIFE:
		case TYPE_SEED:
		case TYPE_GOLD:
		case TYPE_BOMB:
			bmp_content = CTools.initBitmap("common/buytip/content_0134.png");
			break;
		case TYPE_CACHE:
			bmp_content = CTools.initBitmap("common/buytip/content_2.png");
			break;
		case TYPE_RESURGENCE_0:
		case TYPE_RESURGENCE_1:// 复活
			bmp_content = CTools
					.initBitmap("common/buytip/content_resurgence_0.png");
			break;
		case TYPE_RESURGENCE_2:// 复活
			bmp_content = CTools
					.initBitmap("common/buytip/content_resurgence_1.png");
			break;
		}

		// object图片
		switch (type) {
		case TYPE_GOLD:
		case TYPE_BOMB: {
			bmp_obj = CTools.initBitmap("play/props.png");// 横向2格
			int tempW = bmp_obj.getWidth() / 2;
			int tempH = bmp_obj.getHeight();
			// props.png holds two cells side by side: gold takes the left one and bomb the right.
			int tempX=tempW * (type == TYPE_GOLD ? 0 : 1);
			int tempY=0;
			bmp_obj = Bitmap.createBitmap(bmp_obj,tempX, tempY, tempW, tempH);
		}
			break;

		case TYPE_SEED:
			bmp_obj = CTools.initBitmap("select/icon_seed.png");
			break;
		case TYPE_LIFE:
			bmp_obj = CTools.initBitmap("select/icon_heart.png");
			break;

		case TYPE_RESURGENCE_0:
		case TYPE_RESURGENCE_1:
		case TYPE_RESURGENCE_2:// 复活
		{
			// bmh.png holds three cells side by side, and revival types 0, 1 and 2 take cells 0, 1
			// and 2.
			bmp_obj = CTools.initBitmap("common/buytip/bmh.png");// 横向3格
			int tempW = bmp_obj.getWidth() / 3;
			int tempH = bmp_obj.getHeight();
			int index=0;
			if(type==TYPE_RESURGENCE_0)
				index=0;
			else if(type==TYPE_RESURGENCE_1)
				index=1;
			else
				index=2;
			int tempX=tempW * index;
			int tempY=0;
			// Replaces the full strip with the cropped cell for this type.
			bmp_obj = Bitmap.createBitmap(bmp_obj, tempX, tempY, tempW, tempH);
		}// 复活
			break;

		}

		// 确认按钮
		switch (type) {
		case TYPE_SEED:
			btn_confirm = new CButton(CTools
					.initBitmap("common/buytip/button_confirm_1.png"));
			break;
		case TYPE_LIFE:
		case TYPE_CACHE:
		case TYPE_GOLD:
		case TYPE_RESURGENCE_0:// ew-1
		case TYPE_RESURGENCE_1:// ew-2
		case TYPE_RESURGENCE_2:// ew-3
		case TYPE_BOMB: {
			btn_confirm = new CButton(CTools
					.initBitmap("common/buytip/button_confirm_0.png"));
		}
			break;
		}
		// The price and count are stored as given, without checking them against CommodityPrices.
		this.buyPrice=buyPrice;
		this.buyCount=buyCount;
	}

	@Override
	public void Free() {
		super.Free();

		bg = null;
		// Because each button is nulled after free, these checks let Free run more than once.
		if (btn_exit != null) {
			btn_exit.free();
			btn_exit = null;
		}
		if (btn_confirm != null) {
			btn_confirm.free();
			btn_confirm = null;
		}
		bmp_num = null;
		bmp_content = null;
		bmp_obj = null;
		callback = null;
	}

	/**
	 * 购买回调接口
	 * 
	 */
	public static interface BuyListener extends CTipViewBase.CallBack {
		/**
		 * Receives the price and count that were applied.
		 */
		public abstract void success(int price,int count);// 购买成功
		public abstract void fail();// 购买失败

	}
}
