/*
 * Checks what a launch posts. With a network, the login carries the app and channel settings and
 * the device data. Each of three save files is uploaded as its first line, after the IMEI and a
 * separator, in DES-encoded form. In airplane mode no DataSDk is made, yet the shop, an order and
 * leaving still work.
 */
package com.norvavan.zombies.mi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.provider.Settings;

import com.norvavan.datasdk.DataSDk;
import com.norvavan.datasdk.utils.EncodeDES;
import com.norvavan.zombies.mi.sdk.MisdkMain;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

public class StartAppTest extends GameCase {
	@Test
	public void LaunchLogsInAndUploadsTheSaves() throws Exception {
		File saves = app.getExternalFilesDir(null);
		// Only gun1, the first of the two lines in Pg000.dat, is expected in the upload.
		Files.write(new File(saves, "Pg000.dat").toPath(), "gun1\ngun2".getBytes());
		Files.write(new File(saves, "Pd00000.dat").toPath(), "data1".getBytes());
		Files.write(new File(saves, "Sk.dat").toPath(), "skill1".getBytes());
		LaunchLoggedIn();
		String login = server.Await("/interface/user/login", 5000);
		assertTrue(login, login.startsWith("AppID=100001&AppKey=zombieappkey&ChannelID=mi&"));
		// ChargeType and MMchannelID are set before the login is posted, so neither goes out as
		// the text null.
		assertTrue(login, login.contains("ChargeType=CMCC_MM&MMchannelID=0000000000&IMEI=860000000000001&"));
		EncodeDES des = new EncodeDES();
		// The expected value is built with the same EncodeDES, so this checks the plaintext layout
		// rather than the cipher.
		assertEquals(des.Encode("860000000000001========gun1".getBytes()), server.Await("/interface/user/zombiegun", 5000));
		assertEquals(des.Encode("860000000000001========data1".getBytes()), server.Await("/interface/user/zombiedata", 5000));
		assertEquals(des.Encode("860000000000001========skill1".getBytes()), server.Await("/interface/user/zombieskill", 5000));
		assertEquals("u42", ((DataSDk) UserField().get(null)).UserID);
	}

	/* Without a DataSDk the shop, an order and leaving still work and post nothing */
	@Test
	public void AirplaneModePlaysWithoutTheDataServer() throws Exception {
		// Airplane mode is on before launch; the assertion just below expects MainActivity to
		// leave user null.
		Settings.System.putInt(app.getContentResolver(), Settings.System.AIRPLANE_MODE_ON, 1);
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertNull(UserField().get(null));
		activity.InitShop();
		Settle(() -> MisdkMain.isLogin, 2000);
		activity.OnOrder("6", "2", "Shop", "OnBuy");
		// The two messages are the close call and the result, which is 0 because no pay result was
		// set to succeed.
		Settle(() -> Unity().size() == 2, 2000);
		assertEquals("Shop.OnBuy(2&0)", Unity().get(1));
		activity.OnExit();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Settle(activity::isFinishing, 2000);
		assertTrue(activity.isFinishing());
		// The first Await gives background threads 300 ms; the second, with 0, only checks
		// requests already seen.
		assertNull(server.Await("/interface/user/login", 300));
		assertNull(server.Await("/interface/user/logout", 0));
	}
}
