/*
 * Stand-in for the payment service. The real service is outside code and not part of this game;
 * this stand-in takes no money and always answers "unpaid", unless a test calls
 * setAnswerPaid(true). The answer goes to the callback at once, on the calling thread.
 */
package com.payment;

import android.content.Context;

public class PaymentService {
	private static volatile boolean answerPaid;

	public interface PayCallback {
		void onResult(boolean paid);
	}

	/**
	 * @param product  商品名
	 * @param priceFen 价格(分)
	 */
	public static void pay(Context ctx, String product, int priceFen, PayCallback cb) {
		System.out.println("支付(替身) " + product + " " + priceFen + "分 -> " + (answerPaid ? "paid" : "unpaid"));
		cb.onResult(answerPaid);
	}

	/** For tests only: false (the default) answers unpaid. */
	public static void setAnswerPaid(boolean paid) {
		answerPaid = paid;
	}
}
