/*
 * Stand-in for the Xiaomi game centre SDK (sign-in and billing): no Xiaomi service is reached.
 * Like the real service it answers later, on the main looper, never inside the call. Sign-in
 * answers 0 (signed in) and payment -18003 (unpaid); only a test's own call to setLoginResult or
 * setPayResult gives another code.
 */
package com.xiaomi.gamecenter.sdk;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.xiaomi.gamecenter.sdk.entry.MiAccountInfo;
import com.xiaomi.gamecenter.sdk.entry.MiAppInfo;
import com.xiaomi.gamecenter.sdk.entry.MiBuyInfoOffline;

public class MiCommplatform {
	private static final String TAG = "MiCommplatform";
	private static MiCommplatform instance;
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private int loginResult = 0;
	private int payResult = -18003;

	public static void Init(Context context, MiAppInfo appInfo) {
		Log.i(TAG, "Init " + appInfo);
		instance = new MiCommplatform();
	}

	public static MiCommplatform getInstance() {
		return instance;
	}

	public void setLoginResult(int code) {
		loginResult = code;
	}

	public void setPayResult(int code) {
		payResult = code;
	}

	public void miLogin(Activity activity, final OnLoginProcessListener listener) {
		final int code = loginResult;
		Log.i(TAG, "miLogin answers " + code);
		mainHandler.post(new Runnable() {
			public void run() {
				listener.finishLoginProcess(code, code == 0 ? new MiAccountInfo() : null);
			}
		});
	}

	public void miUniPayOffline(Activity activity, MiBuyInfoOffline buyInfo,
			final OnPayProcessListener listener) {
		final int code = payResult;
		Log.i(TAG, "miUniPayOffline " + buyInfo + " answers " + code);
		mainHandler.post(new Runnable() {
			public void run() {
				listener.finishPayProcess(code);
			}
		});
	}
}
