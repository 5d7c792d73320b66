package com.mobile.itlabs4u.canadanews;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.Window;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import org.json.JSONObject;

import standin.StandInRunner;

/** Waits, taps and look-ups the tests share. */
public class AppTesting {

	/** Runs the main looper until the condition holds, for at most ten seconds. */
	public static void until(Callable<Boolean> condition) throws Exception {
		// The deadline is wall-clock time, so the 20 ms looper steps do not count towards it.
		long end = System.currentTimeMillis() + 10000;
		while (!condition.call()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			// The sleep lets background threads make progress. idleFor then advances the main
			// looper by the same 20 ms, so delayed posts run.
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
		}
	}

	/** Opens the options menu (which prepares it) and taps the item, through the window as a user does. */
	public static void tap(MainActivity activity, int id) {
		activity.openOptionsMenu();
		// Fails the test when no handler takes the item.
		assertTrue(activity.getWindow().performPanelIdentifierAction(Window.FEATURE_OPTIONS_PANEL, id, 0));
	}

	/** The stand-in server's JSON answer to a GET of the path and query. */
	public static JSONObject fetch(String path) throws Exception {
		try (InputStream in = new URL("http://127.0.0.1:" + StandInRunner.server.port() + path).openStream()) {
			return new JSONObject(new String(in.readAllBytes(), "UTF-8"));
		}
	}

	/** The stand-in server's record of a device, or an empty object. */
	public static JSONObject device(String regId) throws Exception {
		File file = new File(StandInRunner.settings, "devices.json");
		// A missing file reads as "{}", so nothing is found before the server writes a record.
		JSONObject all = new JSONObject(file.exists() ? new String(Files.readAllBytes(file.toPath()), "UTF-8") : "{}");
		// A value that is not an object also gives an empty object.
		return all.optJSONObject(regId) == null ? new JSONObject() : all.getJSONObject(regId);
	}
}
