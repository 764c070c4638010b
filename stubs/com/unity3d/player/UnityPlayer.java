package com.unity3d.player;

import android.util.Log;

/**
 * Stand-in for the Unity engine's player: a message meant for the game's scripts is written to
 * the log.
 */
public class UnityPlayer {
	public static void UnitySendMessage(String object, String method, String message){
		Log.i("UnityPlayer", object + "." + method + "(" + message + ")");
	}
}
