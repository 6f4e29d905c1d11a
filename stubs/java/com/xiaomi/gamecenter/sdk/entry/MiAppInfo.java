/*
 * Stand-in for the Xiaomi game centre SDK's app info, handed to MiCommplatform.Init.
 */
package com.xiaomi.gamecenter.sdk.entry;

public class MiAppInfo {
	private String appId;
	private String appKey;
	private MiGameType appType;
	private ScreenOrientation orientation;

	public void setAppId(String appId) {
		this.appId = appId;
	}

	public void setAppKey(String appKey) {
		this.appKey = appKey;
	}

	public void setAppType(MiGameType appType) {
		this.appType = appType;
	}

	public void setOrientation(ScreenOrientation orientation) {
		this.orientation = orientation;
	}

	@Override
	public String toString() {
		return appId + "/" + appKey + " " + appType + " " + orientation;
	}
}
