/*
 * Keeps a life count capped at five that regains one life each time a 600-step countdown runs out.
 * initLifeCD catches up on time passed since the last save, updateLifeCD counts down from
 * per-frame time, and check and subOne test and spend lives. All state is static and mirrored in
 * UserInfo as the life count plus a stamp made of the current time, "SD" and the remaining
 * countdown.
 */
package com.special.select;

import com.other.Common;
import com.other.ViewBuyTip;
import com.special.c.CTime;
import com.special.tetris_health_chdsg.UserInfo;

public class XRecoverLife {
	public static int currentLife;//气力值
	private static boolean isUpdateLife = false;
	private static float timer = 0;//计时器
	public static int countdown_life = 0;//离下次恢复时间

	public static void updateLifeCD() {
		if (isUpdateLife) {
			// Each 1000 of accumulated frame time the countdown drops by one (the excess is kept)
			// and the stamp is re-saved with the new countdown.
			timer += XView_Select.view.timeConsuming;
			if (timer >= 1000) {
				timer -= 1000;
				countdown_life--;
				if (countdown_life <= 0) {
					// 从存档取: 签到或购买可能已加过生命
					currentLife = Math.min(5, UserInfo.getLife() + 1);
					UserInfo.setLife(currentLife);
					isUpdateLife = currentLife < 5;
					countdown_life = (isUpdateLife ? 600 : 0);
				}
				UserInfo.setLifeTime(Common.time.getFormat2445()+"SD"
						+countdown_life);
			}
		}
	}

	public static boolean subOne() {
		boolean isSub = false;
		if (check()) {
			currentLife--;
			UserInfo.setLife(currentLife);
			UserInfo.setLifeTime(Common.time.getFormat2445()+"SD"
					+countdown_life);
			isSub = true;
		}
		return isSub;
	}
	
	public static boolean check() {
		boolean isLegal = false;
		currentLife = UserInfo.getLife();
		
		if (currentLife > 0) {
			isLegal = true;
		} else {
			// check still returns false here; a successful purchase only refreshes currentLife for
			// later calls.
			Common.ShowBuy(ViewBuyTip.TYPE_LIFE, new ViewBuyTip.BuyListener() {
				
				@Override
				public void confirm() {}
				
				@Override
				public void cancel() {}
				
				@Override
				public void success(int price, int count) {
					currentLife = UserInfo.getLife();
				}
				
				@Override
				public void fail() {}
			});
		}
		return isLegal;
	}

	public static void initLifeCD() {
		int tempDefaultLife = 5;
		currentLife = UserInfo.getLife();
		if (currentLife >= tempDefaultLife) {
			countdown_life = 0;
		} else {
			String tempNowTime = Common.time.getFormat2445();
			// Without a saved stamp, the default is now with a countdown of 0.
			String tempSaveTime = UserInfo.getLifeTime(tempNowTime + "SD0");
			int tempSecond = CTime.subtraction(tempNowTime, tempSaveTime);
			System.out.println("耗时"+tempSecond+"秒");
			if (tempSecond >= 0) {
				// 存档的倒计时 (重启后内存中的值已丢失)
				countdown_life = Integer.parseInt(tempSaveTime.substring(tempSaveTime.indexOf("SD") + 2));
				
				int recoverTime = countdown_life;
				// Example: saved countdown 100, elapsed 1000, 2 lives: this branch gives a third
				// life (900 left), the loop gives a fourth (300 left), and the countdown becomes
				// 600 − 300 = 300.
				if (countdown_life > 0) {	//有之前的倒计时
						
						if(tempSecond >= recoverTime) {
						countdown_life = 0;
						tempSecond = tempSecond - recoverTime;
						
						UserInfo.setLife(++currentLife);
						System.out.println("恢复生命num_heart="+currentLife);
						}
				}
				
				recoverTime = 600;
				// 满5个时也进入, 以停止倒计时
				while(tempSecond >= recoverTime || currentLife >= tempDefaultLife){
					
					if (currentLife >= tempDefaultLife) {
						countdown_life = 0;
						return;
					}
					
					tempSecond = tempSecond - recoverTime;
					
					
					UserInfo.setLife(++currentLife);
					System.out.println("恢复生命num_heart="+currentLife);
				}
				
				if (countdown_life>0) {
					countdown_life = countdown_life- tempSecond;
				} else {
					countdown_life = recoverTime - tempSecond;
				}
				
				
				System.out.println("倒计时/"+countdown_life+"秒");
				isUpdateLife = true;
				
				} 
			 else {
				 
				// A negative difference gives a fixed 5940 and leaves isUpdateLife unchanged.
				countdown_life = 5940;
			}
		}	
	}
	
}
