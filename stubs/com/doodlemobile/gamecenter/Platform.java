package com.doodlemobile.gamecenter;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

/**
 * Stand-in for the ad and cross-promotion platform: it shows no ads, and its handler writes each
 * message it gets to the log.
 */
public class Platform {
	private static final String TAG = "Platform";
	private static Handler handler;

	public static void onCreate(Activity activity){
		handler = new Handler(activity.getMainLooper()){
			@Override
			public void handleMessage(Message msg) {
				Log.i(TAG, "what=" + msg.what + " arg1=" + msg.arg1 + " arg2=" + msg.arg2 + " obj=" + msg.obj);
			}
		};
		Log.i(TAG, "onCreate");
	}
	public static Handler getHandler(Context context){
		return handler;
	}
	public static boolean isFullScreenShowing(){
		return false;
	}
	public static void onStop(){
		Log.i(TAG, "onStop");
	}
	public static void onDestroy(){
		Log.i(TAG, "onDestroy");
	}
}
