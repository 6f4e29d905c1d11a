/*
 * Checks the update download. Once the upgrade dialog is confirmed, the archive is fetched from
 * the test server. An install view intent for it is started only when its signature matches the
 * installed app's. Otherwise a download failure toast shows and nothing is started.
 */
package com.norvavan.zombies.mi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Environment;

import java.io.File;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class UpdateTest extends GameCase {
	private MainActivity activity;

	/* Opens the shop on a server with version 2.0 and answers "确定"; the archive is signed with signer */
	private void Update(String signer) throws Exception {
		Reply("interface/user/check_version", "{\"Version\":\"2.0\",\"UpdateLeve\":1,"
				+ "\"DownloadURL\":\"http://update.example/zombies.apk\",\"Description\":\"新增武器\"}");
		// Served at /zombies.apk because GameServer is the HTTP proxy for update.example too, and
		// only the path picks the file.
		Reply("zombies.apk", "apk bytes");
		// The installed app gets signature 0a0b and the archive gets signer, so Update("0a0b")
		// matches and Update("0c0d") does not.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
				new Signature[] { new Signature("0a0b") };
		PackageInfo archive = new PackageInfo();
		archive.packageName = app.getPackageName();
		archive.signatures = new Signature[] { new Signature(signer) };
		// Registered for the path where DownLoadManager writes update.apk, so an archive lookup on
		// that file returns this info.
		shadowOf(app.getPackageManager()).setPackageArchiveInfo(
				new File(Environment.getExternalStorageDirectory(), "update.apk").getPath(), archive);
		activity = LaunchLoggedIn();
		activity.InitShop();
		Settle(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 5000);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
	}

	@Test
	public void MatchingSignaturesInstall() throws Exception {
		Update("0a0b");
		// Waits up to eight seconds for the download and the install step to start an activity.
		Settle(() -> shadowOf(activity).peekNextStartedActivity() != null, 8000);
		Intent install = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		// The intent's data points at the downloaded file, whose bytes must equal the served body.
		assertEquals("apk bytes", new String(java.nio.file.Files.readAllBytes(
				new File(install.getData().getPath()).toPath())));
	}

	@Test
	public void OtherSignaturesAreRefused() throws Exception {
		Update("0c0d");
		Settle(() -> ShadowToast.showedToast("下载新版本失败"), 8000);
		assertTrue(ShadowToast.showedToast("下载新版本失败"));
		// getNextStartedActivity gives null when nothing was started, so no install was attempted.
		assertNull(shadowOf(activity).getNextStartedActivity());
	}
}
