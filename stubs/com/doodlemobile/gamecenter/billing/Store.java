package com.doodlemobile.gamecenter.billing;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Stand-in for the billing library's store. Message i to its billing handler starts the purchase
 * of goods[i] through startActivityForResult; the result comes back through onActivityResult. It
 * answers unpaid: nothing is granted unless a test's own call to setPaid says so.
 */
public class Store {
	private static final int REQUEST_CODE = 0x5701;
	private static final String ACTION_PURCHASE = "com.doodlemobile.gamecenter.billing.PURCHASE";
	private static boolean paid;
	private final Goods[] goods;
	private Activity activity;
	private Goods pending;

	public Store(String key, Goods... goods){
		this.goods = goods;
	}
	/** For tests only: whether the store answers paid. */
	public static void setPaid(boolean isPaid){
		paid = isPaid;
	}
	public void onCreate(Activity activity){
		this.activity = activity;
	}
	public void onDestroy(){
		activity = null;
		pending = null;
	}
	public Handler getBillingHandler(){
		return new Handler(Looper.getMainLooper()){
			@Override
			public void handleMessage(Message msg) {
				if (activity == null)
					return;
				pending = goods[msg.what];
				activity.startActivityForResult(new Intent(ACTION_PURCHASE).putExtra("sku", pending.sku), REQUEST_CODE);
			}
		};
	}
	public boolean onActivityResult(int requestCode, int resultCode, Intent data){
		if (requestCode != REQUEST_CODE)
			return false;
		Goods bought = pending;
		pending = null;
		if (resultCode == Activity.RESULT_OK && paid && bought != null)
			bought.onPurchaseSuccess();
		return true;
	}
}
