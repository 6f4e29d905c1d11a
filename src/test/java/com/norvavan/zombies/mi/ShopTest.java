/*
 * Checks what InitShop does after launch. It posts check_version with the user's UserID, IMSI,
 * network type and IMEI, and shows the upgrade dialog for Version 2.0 but nothing for 1.0. It
 * shows a failure toast when the server has no reply. It also logs in to Xiaomi and shows a toast
 * for success, failure or a repeated attempt.
 */
package com.norvavan.zombies.mi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;

import com.xiaomi.gamecenter.sdk.MiCommplatform;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class ShopTest extends GameCase {
	@Test
	public void AnotherVersionShowsTheUpdateDialogAndMiLogsIn() throws Exception {
		// Written before launch, so the first check_version request already finds it.
		Reply("interface/user/check_version", "{\"Version\":\"2.0\",\"UpdateLeve\":1,"
				+ "\"DownloadURL\":\"http://update.example/zombies.apk\",\"Description\":\"新增武器\"}");
		LaunchLoggedIn().InitShop();
		Settle(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 5000);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("版本升级", shadowOf(dialog).getTitle());
		assertEquals("新增武器", shadowOf(dialog).getMessage());
		// Await with 0 ms only looks at requests already received, which the dialog's appearance
		// implies; IMSI is null because GameCase's phone sets only a device id.
		assertEquals("UserID=u42&IMSI=null&NetType=WIFI&IMEI=860000000000001",
				server.Await("/interface/user/check_version", 0));
		assertTrue(ShadowToast.showedToast("登录成功"));
	}

	@Test
	public void SameVersionShowsNothing() throws Exception {
		Reply("interface/user/check_version", "{\"Version\":\"1.0\",\"UpdateLeve\":1,"
				+ "\"DownloadURL\":\"http://update.example/zombies.apk\",\"Description\":\"新增武器\"}");
		LaunchLoggedIn().InitShop();
		assertTrue(server.Await("/interface/user/check_version", 5000) != null);
		// A 300 ms wait after the request gives a dialog or toast time to appear before the checks
		// that none did.
		Settle(() -> false, 300);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertFalse(ShadowToast.showedToast("获取服务器更新信息失败"));
	}

	@Test
	public void NoReplyToastsTheFailure() throws Exception {
		// No check_version file is written, so the server answers 404 and the app's request fails.
		LaunchLoggedIn().InitShop();
		Settle(() -> ShadowToast.showedToast("获取服务器更新信息失败"), 5000);
		assertTrue(ShadowToast.showedToast("获取服务器更新信息失败"));
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void MiLoginFailureAndRepeatAreToasted() throws Exception {
		MainActivity activity = LaunchLoggedIn();
		// Set before InitShop so that the coming Xiaomi login returns this code, which the test
		// pairs with the failure toast.
		MiCommplatform.getInstance().setLoginResult(-102);
		activity.InitShop();
		Settle(() -> ShadowToast.showedToast("登录失败"), 2000);
		assertTrue(ShadowToast.showedToast("登录失败"));
		MiCommplatform.getInstance().setLoginResult(-18006);
		// A second activity is launched and its shop opened under the next code, which must give
		// the repeat toast.
		LaunchLoggedIn().InitShop();
		Settle(() -> ShadowToast.showedToast("正在执行，不要重复操作"), 2000);
		assertTrue(ShadowToast.showedToast("正在执行，不要重复操作"));
	}
}
