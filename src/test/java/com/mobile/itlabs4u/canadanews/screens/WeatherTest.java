package com.mobile.itlabs4u.canadanews.screens;

import static com.mobile.itlabs4u.canadanews.AppTesting.tap;
import static com.mobile.itlabs4u.canadanews.AppTesting.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.mobile.itlabs4u.canadanews.MainActivity;
import com.mobile.itlabs4u.canadanews.R;
import com.mobile.itlabs4u.canadanews.model.Weather;
import com.mobile.itlabs4u.canadanews.model.WeatherForecast;
import com.mobile.itlabs4u.utils.JSONWeatherParser;
import com.mobile.itlabs4u.utils.WeatherHttpClient;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import standin.StandInRunner;
import standin.StandInServer;

@RunWith(StandInRunner.class)
public class WeatherTest {

	/**
	 * Temperature and description views of the five forecast days, in the order shown() appends
	 * them after the current conditions.
	 */
	private static final int[] DAYS = { R.id.txtTem1, R.id.txtDes1, R.id.txtTem2, R.id.txtDes2, R.id.txtTem3,
			R.id.txtDes3, R.id.txtTem4, R.id.txtDes4, R.id.txtTem5, R.id.txtDes5 };
	// Montreal in stations.json
	private static final String MONTREAL = "MONTREAL -6\u2103 21\u00B0F LIGHT SNOW\nHumidity: 59%\nPressure: 1022 hPa"
			+ " -8/-1\u2103 LIGHT SNOW -8/-3\u2103 MIST -11/-2\u2103 MIST -12/-6\u2103 LIGHT SNOW -11/-2\u2103 MIST";

	private final Context app = RuntimeEnvironment.getApplication();
	/**
	 * The preferences file name the test shares with the app: values the app saves (LAT, LONG,
	 * WEATHER_DATA, WEATHER) are read here, and values put here before a start are seen by the
	 * app.
	 */
	private final SharedPreferences prefs = app.getSharedPreferences("MainActivity", 0);

	@Test
	public void locationFixShowsSavesAndNotifiesTheNearestStationsWeather() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		((ViewPager) main.findViewById(R.id.pager)).setCurrentItem(3);
		// Tab 3 counts as up once a handled exception whose top stack frame is in a class ending
		// in ScreenSport has been logged; see reported().
		until(() -> reported("ScreenSport"));
		shadowOf(main).clickMenuItem(R.id.action_weather);
		// Robolectric records the started activity without launching it, so the screen is built by
		// hand from the captured intent.
		Intent started = shadowOf(main).getNextStartedActivity();
		CheckInActivity screen = Robolectric.buildActivity(CheckInActivity.class, started).setup().get();
		assertTrue(reported("CheckInActivity"));
		// Runs what the screen's setup posted to the main looper before the fix is simulated.
		shadowOf(Looper.getMainLooper()).idle();
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(45.4);
		fix.setLongitude(-73.7);
		fix.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
		// The notification, the fifth forecast day and the city name can each arrive separately,
		// so all three are awaited before any assertion.
		until(() -> notified() != null && !text(screen.findViewById(R.id.txtDes5), 0).isEmpty()
				&& !text(screen.findViewById(R.id.city_field), 0).isEmpty());
		assertEquals(MONTREAL, shown(screen.findViewById(R.id.bg_weather)));
		// txtDay5 is four days after today, and 4 × 86,400,000 ms is four days. "E" gives the
		// short weekday in the default locale, which is upper-cased to match the screen.
		String day5 = new SimpleDateFormat("E").format(new Date(System.currentTimeMillis() + 4 * 86400000L));
		assertEquals(day5.toUpperCase(Locale.US), text(screen.findViewById(R.id.bg_weather), R.id.txtDay5));
		assertEquals("45.4", prefs.getString("LAT", ""));
		assertEquals("-73.7", prefs.getString("LONG", ""));
		Gson gson = new Gson();
		assertEquals("Montreal", gson.fromJson(prefs.getString("WEATHER_DATA", ""), Weather.class).location.getCity());
		WeatherForecast forecast = gson.fromJson(prefs.getString("WEATHER_FORECAST", ""), WeatherForecast.class);
		// The forecast keeps kelvin: 271.15 − 273.15 = −2, the day-5 maximum shown as -11/-2℃ in
		// MONTREAL.
		assertEquals(271.15, forecast.getForecast(4).forecastTemp.max, 0.01);
		Notification n = notified();
		// An ongoing notification cannot be swiped away by the user.
		assertTrue((n.flags & Notification.FLAG_ONGOING_EVENT) != 0);
		// Inflating the RemoteViews gives real TextViews whose text can be read.
		View content = n.contentView.apply(app, null);
		assertEquals("-6\u2103 MONTREAL", text(content, R.id.title) + " " + text(content, R.id.txtLocation));

		// the next start shows the saved weather at once, before its fetch answers
		CheckInActivity next = Robolectric.buildActivity(CheckInActivity.class).create().get();
		// Only create() ran here, so the fields were filled during onCreate from the preferences
		// saved above.
		assertEquals(MONTREAL, shown(next.findViewById(R.id.bg_weather)));
	}

	@Test
	public void locationProviderOffShowsTheSettingsDialog() {
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
				.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		CheckInActivity screen = Robolectric.buildActivity(CheckInActivity.class).setup().get();
		// The dialog is the one shown during setup; no fix is awaited because the provider is off.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals("Enable Location Provider! Go to settings menu?", shadowOf(dialog).getMessage());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// AlertDialog button clicks are delivered through a handler, so the looper must run before
		// the settings intent is recorded.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(screen).getNextStartedActivity().getAction());
	}

	@Test
	public void weatherNotificationMenuItemPostsAndCancelsAndItsTapOpensTheWeatherScreen() throws Exception {
		// Real client and parser output, so the stored JSON has exactly the shape the app reads
		// back.
		String vancouver = new WeatherHttpClient().getWeatherData("49.3", "-123.1");
		Weather stored = JSONWeatherParser.getWeather(vancouver);
		stored.currentCondition.setWeatherId(900); // an extreme condition, in none of the icon groups
		// commit() is synchronous, so the data is stored before MainActivity reads it during
		// setup.
		prefs.edit().putString("WEATHER_DATA", new Gson().toJson(stored)).commit();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The notification is posted at start from the stored weather alone, with no location fix.
		assertEquals("VANCOUVER", text(notified().contentView.apply(app, null), R.id.txtLocation));
		// Even with no icon group matched, the notification still gets a small icon.
		assertNotNull(notified().getSmallIcon());
		tap(main, R.id.action_weather_notification);
		// The default is true, so this passes only if the tap wrote false.
		assertFalse(prefs.getBoolean("WEATHER", true));
		assertNull(notified());
		tap(main, R.id.action_weather_notification);
		// The default is false here, so the second tap must have written true.
		assertTrue(prefs.getBoolean("WEATHER", false));
		// The intent wrapped in the notification's PendingIntent, which a user tap would send.
		Intent tap = shadowOf(notified().contentIntent).getSavedIntent();
		assertTrue(tap.hasExtra("weather"));
		MainActivity opened = Robolectric.buildActivity(MainActivity.class, tap).setup().get();
		// A MainActivity started with the "weather" extra forwards to CheckInActivity.
		assertEquals(CheckInActivity.class.getName(),
				shadowOf(opened).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void aFailedFetchIsTriedAgainAFewTimesOnly() throws Exception {
		prefs.edit().putString("LAT", "north").putString("LONG", "-73.7").commit(); // the API refuses it
		Robolectric.buildActivity(CheckInActivity.class).create();
		// endless retries would always leave a task's answer waiting on the main looper
		until(() -> {
			// Each check first gives a retry 300 ms to post its answer; the looper counts as idle
			// only when nothing is queued.
			Thread.sleep(300);
			return shadowOf(Looper.getMainLooper()).isIdle();
		});
	}

	@Test
	public void weatherParserAndClientFailOnWhatIsNotTheApisAnswer() throws Exception {
		try {
			// HTML is not JSON, so parsing throws rather than returning partial data.
			JSONWeatherParser.getWeather("<html>not found</html>");
			fail();
		} catch (JSONException expected) {
		}
		try {
			// A current-weather answer lacks the forecast's shape, so the forecast parser must
			// throw.
			JSONWeatherParser.getForecastWeather(new WeatherHttpClient().getWeatherData("45.4", "-73.7"));
			fail();
		} catch (JSONException expected) {
		}
		// Coordinates the API refuses give null, not an exception.
		assertNull(new WeatherHttpClient().getWeatherData("north", "-73.7"));
		int port = StandInRunner.server.port();
		// With the server stopped the connection itself fails. The finally block restarts the
		// server on the same port because the app's backend properties point at it.
		StandInRunner.server.stop();
		try {
			assertNull(new WeatherHttpClient().getForecastWeatherDataPos("45.4", "-73.7", "5"));
		} finally {
			StandInRunner.server = StandInServer.start(port, new File("stubs/standin/data"), StandInRunner.settings);
		}
	}

	private Notification notified() {
		List<Notification> all = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
				.getAllNotifications();
		// Only the first posted notification is returned; null means none is posted or it was
		// cancelled.
		return all.isEmpty() ? null : all.get(0);
	}

	private static boolean reported(String screen) {
		// Crittercism is the tag the Crittercism stub logs under; ShadowLog keeps every Log call.
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Crittercism")) {
			if (item.throwable != null && item.throwable.getStackTrace()[0].getClassName().endsWith(screen)) {
				return true;
			}
		}
		return false;
	}

	/** City, temperatures, conditions and the five forecast days of the weather screen, in one line. */
	private static String shown(View screen) {
		StringBuilder s = new StringBuilder(text(screen, R.id.city_field) + " " + text(screen, R.id.current_temperature_field)
				+ " " + text(screen, R.id.current_temperature_field_F) + " " + text(screen, R.id.details_field));
		for (int id : DAYS) {
			s.append(" ").append(text(screen, id));
		}
		return s.toString();
	}

	private static String text(View view, int id) {
		// An id of 0 means the view passed is itself the TextView, as with city_field and txtDes5
		// above.
		return ((TextView) (id == 0 ? view : view.findViewById(id))).getText().toString();
	}
}
