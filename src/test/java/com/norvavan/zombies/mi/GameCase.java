/*
 * Base for the activity tests. Before each test it gives the test server a fresh temporary folder,
 * writes the login reply, sets up a phone with WIFI and clears MainActivity's static user. After
 * each test it stops the server. Subclasses drive the app with LaunchLoggedIn, set replies with
 * Reply, read the script's calls with Unity and wait on background work with Settle.
 */
package com.norvavan.zombies.mi;

import android.content.Context;

import com.norvavan.datasdk.DataSDk;
import com.norvavan.zombies.host.GameServer;
import com.norvavan.zombies.host.PlayGame;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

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
		// Reply writes under the server's root, and the server answers a request with the file at
		// the same path, here /interface/user/login.
		Reply("interface/user/login", "{\"UserID\":\"u42\"}");
		app = RuntimeEnvironment.getApplication();
		PlayGame.Phone(app);
		// user is static on MainActivity, so it is cleared through reflection; passing null as the
		// target is how Field.set addresses a static field.
		UserField().set(null, null);
	}

	@After
	public void StopServer() {
		server.Stop();
	}

	protected void Reply(String path, String body) throws Exception {
		// path is relative to the root and has no leading slash; parent folders are created so
		// that nested paths such as interface/user/check_version work.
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
		// Read after setup, once the activity has made its DataSDk; if it is still null, the
		// lambda below throws NullPointerException.
		DataSDk user = (DataSDk) UserField().get(null);
		// Waits up to five seconds for Login's worker thread to store the UserID; Settle returns
		// quietly on timeout, so a missing login shows up later as a failed assertion.
		Settle(() -> user.UserID != null, 5000);
		return activity;
	}

	/* What the game's script has received so far */
	protected static List<String> Unity() {
		// Taken from Robolectric's captured log under the tag Unity, oldest first, as plain
		// message strings.
		return ShadowLog.getLogsForTag("Unity").stream().map(log -> log.msg).collect(Collectors.toList());
	}

	protected static void Settle(BooleanSupplier done, long millis) throws InterruptedException {
		PlayGame.Settle(done, millis);
	}
}
