/*
 * Checks two screen behaviours of MainActivity: a message dialog given null text shows Undefined
 * error with an icon, and each orientation change prints the new orientation to standard output.
 */
package com.norvavan.zombies.mi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

public class ScreenTest extends GameCase {
	@Test
	public void MessageWithoutTextSaysUndefinedError() throws Exception {
		LaunchLoggedIn().showDialog("出错", null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("出错", shadowOf(dialog).getTitle());
		assertEquals("Undefined error", shadowOf(dialog).getMessage());
		// A non-null drawable in the standard icon view shows that the dialog was built with an
		// icon.
		assertNotNull(((ImageView) dialog.findViewById(android.R.id.icon)).getDrawable());
	}

	@Test
	public void TurningThePhonePrintsTheOrientation() throws Exception {
		// Plain setup without LaunchLoggedIn, since only the configuration callbacks matter here.
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		PrintStream stdout = System.out;
		// Standard output is swapped for a buffer so the printed lines can be checked, and it is
		// restored in finally even if a change throws.
		System.setOut(new PrintStream(out, true));
		try {
			RuntimeEnvironment.setQualifiers("land");
			controller.configurationChange();
			RuntimeEnvironment.setQualifiers("port");
			controller.configurationChange();
		} finally {
			System.setOut(stdout);
		}
		// 2 and 1 are the values of Configuration.ORIENTATION_LANDSCAPE and ORIENTATION_PORTRAIT,
		// printed as name=value.
		assertTrue(out.toString(), out.toString().contains("ORIENTATION_LANDSCAPE=2"));
		assertTrue(out.toString(), out.toString().contains("ORIENTATION_PORTRAIT=1"));
	}
}
