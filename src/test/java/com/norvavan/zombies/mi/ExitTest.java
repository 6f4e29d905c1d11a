/*
 * Checks the three ways out of a logged-in game. Confirming the exit dialog and pressing the home
 * key both finish the activity and post logout with UserID=u42. Answering the back key's dialog
 * with the negative button keeps playing and posts nothing.
 */
package com.norvavan.zombies.mi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.KeyEvent;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class ExitTest extends GameCase {
	@Test
	public void LeavingLogsOutAndFinishes() throws Exception {
		MainActivity activity = LaunchLoggedIn();
		activity.OnExit();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("亲，真的要退出游戏吗？", shadowOf(dialog).getTitle());
		assertEquals("残忍退出", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Logout goes out on its own thread, so the Await below waits up to five seconds for the
		// body rather than reading it at once.
		Settle(activity::isFinishing, 2000);
		assertEquals("UserID=u42", server.Await("/interface/user/logout", 5000));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void BackKeyThenStayKeepsPlaying() throws Exception {
		MainActivity activity = LaunchLoggedIn();
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("再杀几回", dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText());
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		// A condition that never holds makes Settle run the main looper for the whole 200 ms,
		// giving the dialog time to close.
		Settle(() -> false, 200);
		assertFalse(dialog.isShowing());
		assertFalse(activity.isFinishing());
		// 300 ms passing without a logout request is taken as proof that none was sent.
		assertNull(server.Await("/interface/user/logout", 300));
	}

	@Test
	public void HomeKeyLogsOutAndFinishes() throws Exception {
		MainActivity activity = LaunchLoggedIn();
		// Mimics the system broadcast sent when the home key is pressed, with its homekey reason
		// extra.
		activity.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
		Settle(activity::isFinishing, 2000);
		assertTrue(activity.isFinishing());
		assertEquals("UserID=u42", server.Await("/interface/user/logout", 5000));
	}
}
