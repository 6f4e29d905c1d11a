/*
 * Stand-in for the phone and the Unity game's script calls: starts the game-server stand-in on
 * stubs/server, lays stubs/sdcard's saves in the app's external files dir, launches the app as
 * Android does, then plays -Dcalls ("InitShop;OnOrder 6 2 Shop OnBuy;yes;back;..."), printing after
 * each call the toast and the dialog that are showing.
 * Run: mvn -q test -Dtest=PlayGame -Dcalls="..."
 */
package com.norvavan.zombies.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Toast;

import com.norvavan.zombies.mi.MainActivity;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class PlayGame {
	private Toast lastToast;

	@Test
	public void Play() throws Exception {
		ShadowLog.stream = System.out;
		GameServer server = new GameServer(new File("stubs/server"));
		server.Start();
		Context app = RuntimeEnvironment.getApplication();
		Phone(app);
		for (File save : new File("stubs/sdcard").listFiles()) {
			Files.copy(save.toPath(), new File(app.getExternalFilesDir(null), save.getName()).toPath(),
					StandardCopyOption.REPLACE_EXISTING);
		}
		System.out.println("> launch");
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity activity = controller.get();
		Settle(() -> false, 1000);
		try {
			for (String call : System.getProperty("calls", "").split(";")) {
				String[] words = call.trim().split("\\s+");
				if (words[0].isEmpty()) {
					continue;
				}
				System.out.println("> " + call.trim());
				Play(controller, activity, words);
				Show();
			}
		} finally {
			server.Stop();
		}
	}

	private void Play(ActivityController<MainActivity> controller, MainActivity activity, String[] words)
			throws Exception {
		Dialog dialog = ShadowDialog.getLatestDialog();
		switch (words[0]) {
		case "back":
			activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			break;
		case "home":
			activity.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
			break;
		case "rotate":
			boolean land = activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
			RuntimeEnvironment.setQualifiers(land ? "port" : "land");
			controller.configurationChange();
			break;
		case "yes":
		case "no":
			if (!(dialog instanceof AlertDialog) || !dialog.isShowing()) {
				System.out.println("no dialog to answer");
				return;
			}
			((AlertDialog) dialog).getButton(words[0].equals("yes") ? AlertDialog.BUTTON_POSITIVE
					: AlertDialog.BUTTON_NEGATIVE).performClick();
			break;
		default:
			Object[] args = Arrays.copyOfRange(words, 1, words.length);
			Method method = null;
			for (Method m : MainActivity.class.getMethods()) {
				if (m.getName().equals(words[0]) && m.getParameterCount() == args.length
						&& Arrays.stream(m.getParameterTypes()).allMatch(type -> type == String.class)) {
					method = m;
				}
			}
			if (method == null) {
				System.out.println("unknown call: " + words[0] + " with " + args.length + " arguments");
				return;
			}
			try {
				method.invoke(activity, args);
			} catch (InvocationTargetException e) {
				System.out.println(words[0] + " threw " + e.getCause());
			}
		}
		Settle(() -> false, 500);
		if (ShadowDialog.getLatestDialog() instanceof ProgressDialog && ShadowDialog.getLatestDialog().isShowing()) {
			Settle(() -> false, 3500); // the update download waits three seconds before it installs
		}
	}

	/* The phone: a SIM and a WIFI network */
	public static void Phone(Context app) {
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("860000000000001");
		NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
		ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(wifi);
	}

	/* Lets background work and the main looper run until done holds or millis pass */
	public static void Settle(BooleanSupplier done, long millis) throws InterruptedException {
		long end = System.currentTimeMillis() + millis;
		do {
			shadowOf(Looper.getMainLooper()).idle();
			if (done.getAsBoolean()) {
				return;
			}
			Thread.sleep(20);
		} while (System.currentTimeMillis() < end);
	}

	private void Show() {
		Toast toast = ShadowToast.getLatestToast();
		if (toast != null && toast != lastToast) {
			System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
			lastToast = toast;
		}
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog instanceof AlertDialog && dialog.isShowing()) {
			StringBuilder buttons = new StringBuilder();
			for (int which : new int[] { AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE }) {
				View button = ((AlertDialog) dialog).getButton(which);
				if (button != null && button.getVisibility() == View.VISIBLE) {
					buttons.append(" [").append(((android.widget.Button) button).getText()).append("]");
				}
			}
			String message = String.valueOf(shadowOf((AlertDialog) dialog).getMessage());
			if (dialog instanceof ProgressDialog) {
				message += " " + ((ProgressDialog) dialog).getProgress() + "/" + ((ProgressDialog) dialog).getMax();
			}
			System.out.println("dialog: " + shadowOf(dialog).getTitle() + " | " + message + buttons);
		}
	}
}
