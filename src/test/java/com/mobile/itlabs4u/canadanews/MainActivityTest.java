/*
 * Drives MainActivity through its options menu and checks both the app's SharedPreferences and the
 * device record the test server keeps, as well as the background-sound service. start() gives each
 * test its own ANDROID_ID so device records do not collide, then waits for a registration id. It
 * also sets prefs and regId, which the later polls read. Tabs are found through the tags
 * FragmentPagerAdapter gives its pages. Server-side effects are polled with until because requests
 * finish asynchronously.
 */
package com.mobile.itlabs4u.canadanews;

import static com.mobile.itlabs4u.canadanews.AppTesting.device;
import static com.mobile.itlabs4u.canadanews.AppTesting.tap;
import static com.mobile.itlabs4u.canadanews.AppTesting.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.widget.ListView;

import com.mobile.itlabs4u.canadanews.model.BaseInforItemObject;
import com.mobile.itlabs4u.canadanews.service.BackgroundSoundService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import standin.StandInRunner;

@RunWith(StandInRunner.class)
public class MainActivityTest {

	/**
	 * Set only by start(); the music test does not call it and reads AppController's prefs
	 * directly.
	 */
	private SharedPreferences prefs;
	private String regId;

	/** Starts the app as a device of its own (the stand-in GCM derives the id from ANDROID_ID) and waits for its id. */
	private MainActivity start(String androidId) throws Exception {
		// Set before the activity is built, so the id derived during setup comes from this value.
		Settings.Secure.putString(org.robolectric.RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, androidId);
		MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
		prefs = AppController.getInstance().prefs;
		// An empty string means not yet registered, so the wait ends only once a non-empty id is
		// stored.
		until(() -> !prefs.getString(NewsSingleton.REG_ID, "").isEmpty());
		regId = prefs.getString(NewsSingleton.REG_ID, "");
		return a;
	}

	private static List<Integer> rows(MainActivity a, int tab) {
		// The tag format is "android:switcher:" + pager id + ":" + position; the page must already
		// exist, or the lookup returns null and getView throws.
		ListView list = (ListView) a.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + tab)
				.getView().findViewById(R.id.list_view);
		List<Integer> ids = new ArrayList<Integer>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Rows that are not BaseInforItemObject are skipped, so the result holds only article
			// ids, in display order.
			if (list.getAdapter().getItem(i) instanceof BaseInforItemObject) {
				ids.add(((BaseInforItemObject) list.getAdapter().getItem(i)).getId());
			}
		}
		return ids;
	}

	@Test
	public void englishTellsTheServerAndReloadsTheTab() throws Exception {
		MainActivity a = start("english-device");
		until(() -> rows(a, 0).contains(101));
		// The first tap sets LANGUAGE to true and the server code to en; tab 0 must then list
		// exactly articles 151, 152 and 153, in that order.
		tap(a, R.id.action_english);
		assertTrue(prefs.getBoolean("LANGUAGE", false));
		until(() -> "en".equals(device(regId).optString("language_code")) && rows(a, 0).equals(Arrays.asList(151, 152, 153)));
		// A second tap toggles back: LANGUAGE becomes false, the code becomes fr, and the list
		// holding article 101 returns.
		tap(a, R.id.action_english);
		assertFalse(prefs.getBoolean("LANGUAGE", true));
		until(() -> "fr".equals(device(regId).optString("language_code")) && rows(a, 0).contains(101));
	}

	@Test
	public void notificationsTurnPushOffAndOn() throws Exception {
		MainActivity a = start("push-device");
		until(() -> "1".equals(device(regId).optString("is_push")));
		tap(a, R.id.action_notifications);
		// Turning push off clears the stored registration id at once, before the server shows
		// is_push as 0.
		assertEquals("", prefs.getString(NewsSingleton.REG_ID, ""));
		until(() -> "0".equals(device(regId).optString("is_push")));
		tap(a, R.id.action_notifications);
		// Turning push on again must restore the same id, not a new one, and set is_push back to
		// 1.
		until(() -> regId.equals(prefs.getString(NewsSingleton.REG_ID, "")) && "1".equals(device(regId).optString("is_push")));
	}

	@Test
	public void favouriteMarksTheCurrentTabsCategory() throws Exception {
		MainActivity a = start("favourite-device");
		tap(a, R.id.action_favourite);
		// With the pager still on its first tab, the category that gets marked is world.
		until(() -> "1".equals(device(regId).getJSONObject("favourite").optString("world")));
		((ViewPager) a.findViewById(R.id.pager)).setCurrentItem(7);
		// After moving to position 7, the same menu item marks lifestyle instead.
		tap(a, R.id.action_favourite);
		until(() -> "1".equals(device(regId).getJSONObject("favourite").optString("lifestyle")));
		// A second tap on the same tab toggles that mark to 0.
		tap(a, R.id.action_favourite);
		until(() -> "0".equals(device(regId).getJSONObject("favourite").optString("lifestyle")));
	}

	@Test
	public void musicPlaysWhileInFrontAndTheMenuTurnsItOff() throws Exception {
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
		ShadowApplication app = shadowOf(c.get().getApplication());
		Intent service = new Intent(c.get(), BackgroundSoundService.class);
		// The shadow application queues started and stopped services, and each getNext call
		// consumes one entry, so this sequence checks order as well as presence.
		assertEquals(service.getComponent(), app.getNextStartedService().getComponent());
		c.pause();
		assertEquals(service.getComponent(), app.getNextStoppedService().getComponent());
		c.resume();
		assertEquals(service.getComponent(), app.getNextStartedService().getComponent());
		tap(c.get(), R.id.action_music);
		assertEquals(service.getComponent(), app.getNextStoppedService().getComponent());
		assertFalse(AppController.getInstance().prefs.getBoolean("MUSIC", true));
		c.pause().resume();
		// With MUSIC false, a pause and resume must start no service.
		assertNull(app.getNextStartedService());
		tap(c.get(), R.id.action_music);
		assertEquals(service.getComponent(), app.getNextStartedService().getComponent());
	}

	@Test
	public void soundServiceLoopsTheShippedSoundUntilDestroyed() throws Exception {
		// Gives the bundled raw sound a 60000 ms length with no preparation delay, so the shadow
		// player can load it.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://com.mobile.itlabs4u.canadanews/" + R.raw.background_music),
				new ShadowMediaPlayer.MediaInfo(60000, 0));
		MediaPlayer[] made = new MediaPlayer[1];
		// Captures whichever player gets created, held in a one-element array so the lambda can
		// write to it.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> made[0] = player);
		// Creates the service, then delivers a start command with flags 0 and start id 1.
		ServiceController<BackgroundSoundService> s = Robolectric.buildService(BackgroundSoundService.class).create().startCommand(0, 1);
		assertEquals(R.raw.background_music, shadowOf(made[0]).getSourceResId());
		assertTrue(made[0].isLooping() && made[0].isPlaying());
		s.destroy();
		// END is the state after release(), so destroying the service must release its player.
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(made[0]).getState());
	}
}
