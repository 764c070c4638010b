/*
 * Hosts a Unity game and bridges it to the Doodle Mobile Platform, Flurry analytics and in-app
 * billing. The constructor builds the Store with six Goods whose success callbacks notify the
 * Unity object "ScenceManager" and, for all but the first, persist an ad-free flag. onCreate then
 * inflates an overlay layout, starts the Platform and reads the saved flag through
 * SharedPreferencesHelper. Each internalX method posts a code to MyHandler, which runs the
 * matching _internalX method on the handler's thread; most of those forward numeric codes to the
 * Platform handler.
 */
package com.dalsalix.liuballs;

import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.doodlemobile.gamecenter.Platform;
import com.doodlemobile.gamecenter.billing.Goods;
import com.doodlemobile.gamecenter.billing.Store;
import com.flurry.android.FlurryAgent;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

public class MainActivity extends UnityPlayerActivity {
	private static final String FLURRY_ID = "YOUR_FLURRY_API_KEY";
	/**
	 * Rects are (left, top, right, bottom); MIDDLE1 spans the full 800x480 area, while MIDDLE2 is
	 * a strip 630-150 = 480 wide and 480-405 = 75 tall along the bottom.
	 */
	private static final Rect FEATURE_VIEW_RECT_MIDDLE1 = new Rect(0, 0, 800,
			480);
	private static final Rect FEATURE_VIEW_RECT_MIDDLE2 = new Rect(150, 405,
			630, 480);
	private static final Rect FEATURE_VIEW_RECT_MIDDLE3 = new Rect(110, 405,
			600, 480);
	/**
	 * Order matters: position i here matches the i-th Goods passed to the Store in the
	 * constructor.
	 */
	private static final String [] SKU_ID = new String []{"100candyballs_199","100candyballs_499","100candyballs_999",
														   "100candyballs_1999", "100candyballs_4999", "100candyballs_9999"};
	/**
	 * Positions 0 to 5, one per entry of SKU_ID, in the form purchase() sends them.
	 */
	private static final int [] SKU_INDEX = new int[] {0,1,2,3,4,5};
	
	private Rect featureViewRect;
	private View mainLayout;
	private RelativeLayout fakeLoading;
	protected final String AD_FREE = "adFree";
	protected SharedPreferencesHelper sp;
	protected int isAdFree;
	private long startTime;
	private String totalStr;
	
	/**
	 * Taken from the store in the constructor, so it exists before onCreate runs.
	 */
	public final Handler billHandler;
	private final int HANDLER_FAKE_LOADING_HIDE = 0x0;
	private final int HANDLER_FULL_SCREEN_CLOSE = 0x01;
	private final int HANDLER_FEATURE_VIEW_SHOW = 0x02;
	private final int HANDLER_FEATURE_VIEW_HIDE = 0x03;
	private final int HANDLER_MOREGAMES = 0x04;
	private final int HANDLER_RATING = 0x05;
	private final int HANDLER_TOAST = 0x06;
	private final int HANDLER_BILLING_CREATE = 0x07;
	private final int HANDLER_BILLING_DESTROY = 0x08;
	private final int HANDLER_FLURRY_SEND = 0x09;
	private final int Invivate_Player = 0x0a;
	/**
	 * Built during field initialisation, so it binds to the looper of the thread that constructs
	 * the activity.
	 */
	private MyHandler myHandler = new MyHandler();
	private Store store;

	 String base64EncodedPublicKey = "YOUR_BASE64_ENCODED_PUBLIC_KEY";
	protected void startBilling(){
		store.onCreate(this);
	}
	protected void endBilling(){
		store.onDestroy();
	}
	protected void purchase(int index){
		// The index goes out as the message's what code, with no range check here.
		billHandler.sendEmptyMessage(index);
	}
	@Override
	protected void onStart() {
		super.onStart();
		FlurryAgent.onStartSession(this, FLURRY_ID);
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);
		Platform.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Platform.onDestroy();
		endBilling();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initLoading();
		Platform.onCreate(this);
		collectData();
	}

	/**
	 * Wires one Goods per SKU in SKU_ID order; index 0 only notifies Unity, while indexes 1 to 5
	 * also set isAdFree to 1 and store it under AD_FREE. The callbacks use sp, which is only
	 * assigned in collectData during onCreate, so they rely on onCreate having run first.
	 */
	public MainActivity(){
		store = new Store(base64EncodedPublicKey,
				new Goods(SKU_ID[0]){
					@Override
					public void onPurchaseSuccess(){
						UnityPlayer.UnitySendMessage("ScenceManager",
								"onPurcaseSuccess", SKU_ID[0]);
					}
				},
				new Goods(SKU_ID[1]){
					@Override
					public void onPurchaseSuccess() {
						isAdFree = 1;
						sp.putInt(AD_FREE, isAdFree);
						UnityPlayer.UnitySendMessage("ScenceManager",
								"onPurcaseSuccess", SKU_ID[1]);
					}
				},
				new Goods(SKU_ID[2]){
					@Override
					public void onPurchaseSuccess() {
						isAdFree = 1;
						sp.putInt(AD_FREE, isAdFree);
						UnityPlayer.UnitySendMessage("ScenceManager",
								"onPurcaseSuccess", SKU_ID[2]);
					}
				},
				new Goods(SKU_ID[3]){
					@Override
					public void onPurchaseSuccess() {
						isAdFree = 1;
						sp.putInt(AD_FREE, isAdFree);
						UnityPlayer.UnitySendMessage("ScenceManager",
								"onPurcaseSuccess", SKU_ID[3]);
					}
				},
				new Goods(SKU_ID[4]){
					@Override
					public void onPurchaseSuccess() {
						isAdFree = 1;
						sp.putInt(AD_FREE, isAdFree);
						UnityPlayer.UnitySendMessage("ScenceManager",
								"onPurcaseSuccess", SKU_ID[4]);
					}
				},
				new Goods(SKU_ID[5]){
					@Override
					public void onPurchaseSuccess() {
						isAdFree = 1;
						sp.putInt(AD_FREE, isAdFree);
						UnityPlayer.UnitySendMessage("ScenceManager",
								"onPurcaseSuccess", SKU_ID[5]);
					}
				});
		billHandler = store.getBillingHandler();
	}
	
	
	public void initLoading(){
		RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		mainLayout = getLayoutInflater().inflate(R.layout.main, null);
		addContentView(mainLayout, param);
		fakeLoading = findViewById(R.id.fake_loading);
	}
	
	
	public void collectData(){
		// Base for internalGetLeftTime, which returns the milliseconds elapsed since this point.
		startTime = System.currentTimeMillis();
		sp = new SharedPreferencesHelper(this, "100_candy_balls");
		isAdFree = sp.getInt(AD_FREE, 0);
		// The saved flag defaults to 0, so a fresh install takes this branch; after any purchase
		// of index 1 to 5, later launches skip both messages.
		if(isAdFree == 0){
			Platform.getHandler(this).sendEmptyMessageDelayed(HANDLER_FAKE_LOADING_HIDE, 1000);
			Platform.getHandler(this).sendEmptyMessage(HANDLER_MOREGAMES);
		}
	}

	private void internalStartBilling(){
		myHandler.sendEmptyMessage(HANDLER_BILLING_CREATE);
	}
	private void internalEndBilling(){
		myHandler.sendEmptyMessage(HANDLER_BILLING_DESTROY);
	}
	/**
	 * invoke to hide fakeloading
	 */
	private void _internalHideFakeLoading(){
		fakeLoading.setVisibility(View.GONE);
	}
	
	private void internalHideFakeLoading(){
		myHandler.sendEmptyMessage(HANDLER_FAKE_LOADING_HIDE);
	}
	
	/**
	 * invoke for destroy full screen advertisement
	 */
	private void _internalHideFullScreen(){
		// Sends code 1 to the Platform only while a full-screen view is showing.
		if (Platform.isFullScreenShowing())
			Platform.getHandler(this).sendEmptyMessage(1);	
	}
	
	private void internalHideFullScreen(){
		myHandler.sendEmptyMessage(HANDLER_FULL_SCREEN_CLOSE);
	}
	
	private void _internalShowFeatureView() {
		// If no rect is set, nothing is sent; this happens after internalHideFeatureView or when
		// no valid position was ever given.
		if (featureViewRect != null){
			
			Message.obtain(Platform.getHandler(this), 5,
				14, 12, featureViewRect).sendToTarget();
		Log.i("UNity", "_internalShowFeatureView");
		}
	}

	private void internalShowFeatureView(int pos) {
		// For example, pos 2 selects MIDDLE2; any value other than 1, 2 or 3 keeps the previous
		// rect.
		if(pos == 1)
			this.featureViewRect = FEATURE_VIEW_RECT_MIDDLE1;
		else if(pos == 2)
			this.featureViewRect = FEATURE_VIEW_RECT_MIDDLE2;
		else if(pos ==3)
			this.featureViewRect = FEATURE_VIEW_RECT_MIDDLE3;
		myHandler.sendEmptyMessage(HANDLER_FEATURE_VIEW_SHOW);
		
	}


	private void _internalHideFeatureView(){
		Platform.getHandler(this).sendEmptyMessage(6);
	}
	
	private void internalHideFeatureView(){
		// Cleared before posting, so a later HANDLER_FEATURE_VIEW_SHOW message sends nothing until
		// a position is set again.
		featureViewRect = null;
		myHandler.sendEmptyMessage(HANDLER_FEATURE_VIEW_HIDE);
	}

	private void _internalMoreGames(){
		Platform.getHandler(this).sendEmptyMessage(2);
	}


	private void internalMoreGames(){
		myHandler.sendEmptyMessage(HANDLER_MOREGAMES);
	}
	private void _internalShowTotal(){
		Toast.makeText(this, totalStr, Toast.LENGTH_SHORT).show();
	}

	private void internalShowTotal(String str){
		// The text is stored in a field, not in the message, so two calls before the handler runs
		// both toast the later string.
		totalStr=str;
		myHandler.sendEmptyMessage(HANDLER_TOAST);
	}
	private void _internalDirectToMarket(){
		Intent i = new Intent(Intent.ACTION_VIEW);
		String url = "market://details?id="+getPackageName();
		i.setData(Uri.parse(url));
		// Startup failures, such as no app handling the market scheme, are caught and shown as a
		// long toast.
		try {
			startActivity(i);
		}catch (Exception e) {
			Toast.makeText(this, "Market Not Work", Toast.LENGTH_LONG).show();
		}
	}
	private void internalDirectToMarket(){
		myHandler.sendEmptyMessage(HANDLER_RATING);
	}
	private float internalGetLeftTime(){
		// The difference in milliseconds is widened to float.
		return System.currentTimeMillis()-startTime;
	}
	private void flurrySend(String str){
		FlurryAgent.logEvent(str);
	}

	private class MyHandler extends Handler{

		@Override
		public void handleMessage(Message msg) {
			// Codes that match no case are ignored.
			switch(msg.what){
			case HANDLER_FAKE_LOADING_HIDE:
				_internalHideFakeLoading();
				break;
			case HANDLER_FULL_SCREEN_CLOSE:
				_internalHideFullScreen();
				break;
			case HANDLER_FEATURE_VIEW_SHOW:
				_internalShowFeatureView();
				break;
			case HANDLER_FEATURE_VIEW_HIDE:
				_internalHideFeatureView();
				break;
			case HANDLER_MOREGAMES:
				_internalMoreGames();
				break;
			case HANDLER_RATING:
				_internalDirectToMarket();
				break;
			case HANDLER_TOAST:
				_internalShowTotal();
				break;
			case HANDLER_BILLING_CREATE:
				startBilling();
				break;
			case HANDLER_BILLING_DESTROY:
				endBilling();
				break;
			}
			
		}
		
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The store gets the result first; only when it returns false does the activity's default
		// handling run.
		if (!store.onActivityResult(requestCode, resultCode, data)) {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}
}
