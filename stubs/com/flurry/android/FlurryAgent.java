package com.flurry.android;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the Flurry analytics SDK: sessions and events are written to the log, not sent.
 */
public class FlurryAgent {
	private static final String TAG = "FlurryAgent";

	public static void onStartSession(Context context, String apiKey){
		Log.i(TAG, "onStartSession " + apiKey);
	}
	public static void onEndSession(Context context){
		Log.i(TAG, "onEndSession");
	}
	public static void logEvent(String event){
		Log.i(TAG, "logEvent " + event);
	}
}
