package com.norvavan.zombies.mi;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.norvavan.datasdk.DataSDk;
import com.norvavan.zombies.host.GameServer;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

/*
 * Each test starts as a new process would: no DataSDk yet, the game-server stand-in on a
 * temporary root that answers the login with UserID u42.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class GameCase {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	protected GameServer server;
	protected Context app;

	@Before
	public void StartServer() throws Exception {
		server = new GameServer(tmp.newFolder());
		server.Start();
		Reply("interface/user/login", "{\"UserID\":\"u42\"}");
		app = RuntimeEnvironment.getApplication();
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("860000000000001");
		NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
		ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(wifi);
		UserField().set(null, null);
	}

	@After
	public void StopServer() {
		server.Stop();
	}

	protected void Reply(String path, String body) throws Exception {
		File file = new File(server.Root(), path);
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), body.getBytes(StandardCharsets.UTF_8));
	}

	protected static Field UserField() throws Exception {
		Field field = MainActivity.class.getDeclaredField("user");
		field.setAccessible(true);
		return field;
	}

	/* Launches MainActivity and waits for the data server's login reply */
	protected MainActivity LaunchLoggedIn() throws Exception {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		DataSDk user = (DataSDk) UserField().get(null);
		Settle(() -> user.UserID != null, 5000);
		return activity;
	}

	/* Runs the main looper until done holds or millis pass */
	protected static void Settle(BooleanSupplier done, long millis) throws InterruptedException {
		long end = System.currentTimeMillis() + millis;
		do {
			shadowOf(Looper.getMainLooper()).idle();
			if (done.getAsBoolean()) {
				return;
			}
			Thread.sleep(20);
		} while (System.currentTimeMillis() < end);
	}
}
