/*
 * Stand-in for the Unity engine's UnityPlayer: no engine runs here. It holds the activity that the
 * game's scripts call, and UnitySendMessage logs (tag "Unity") what the script would receive.
 */
package com.unity3d.player;

import android.app.Activity;
import android.util.Log;

public class UnityPlayer {
	public static Activity currentActivity;

	public static void UnitySendMessage(String object, String method, String message) {
		Log.i("Unity", object + "." + method + "(" + message + ")");
	}
}
