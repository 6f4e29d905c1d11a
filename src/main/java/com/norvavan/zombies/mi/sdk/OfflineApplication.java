/*
 * Initializes MiCommplatform once, when the application process starts, with the app id, key,
 * offline game type and landscape orientation, and keeps the MiAppInfo in a static field.
 */
package com.norvavan.zombies.mi.sdk;

import android.app.Application;

import com.xiaomi.gamecenter.sdk.MiCommplatform;
import com.xiaomi.gamecenter.sdk.entry.MiAppInfo;
import com.xiaomi.gamecenter.sdk.entry.MiGameType;
import com.xiaomi.gamecenter.sdk.entry.ScreenOrientation;

public class OfflineApplication extends Application {
	//在Application中完成sdk的初始化
	public static MiAppInfo appInfo;
	@Override
	public void onCreate() {
		super.onCreate();
		appInfo = new MiAppInfo();
		appInfo.setAppId("YOUR_APP_ID"); 
		appInfo.setAppKey("YOUR_APP_KEY"); 
		appInfo.setAppType(MiGameType.offline);
		appInfo.setOrientation(ScreenOrientation.horizontal);
		MiCommplatform.Init(this, appInfo);
	}
}
