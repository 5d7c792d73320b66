/*
 * Hosts the app's category tabs in a ViewPager and its options menu, and routes taps on
 * notifications. A push intent stores the article id, the category and a push flag in
 * AppController, then moves the pager to the matching tab; that tab's fragment opens the article.
 * A weather intent opens CheckInActivity instead. The menu's check marks are read from
 * AppController's preferences whenever the menu opens, and written back when an item is toggled;
 * each item then drives its own NewsSingleton or AppController call. Background music starts in
 * onResume and stops in onPause.
 */
package com.mobile.itlabs4u.canadanews;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.MenuItem;

import com.mobile.itlabs4u.canadanews.screens.CheckInActivity;
import com.mobile.itlabs4u.canadanews.tabscreens.ScreenEconomy;
import com.mobile.itlabs4u.canadanews.tabscreens.ScreenEntertainment;
import com.mobile.itlabs4u.canadanews.tabscreens.ScreenLifestyle;
import com.mobile.itlabs4u.canadanews.tabscreens.ScreenNews;
import com.mobile.itlabs4u.canadanews.tabscreens.ScreenSoccer;
import com.mobile.itlabs4u.canadanews.tabscreens.ScreenSport;
import com.mobile.itlabs4u.canadanews.tabscreens.ScreenTechnology_2;
import com.mobile.itlabs4u.canadanews.tabscreens.ScreenWorld;

/**
 * The eight category tabs, in the order NewsSingleton.getFavoriteCode maps, and the options menu.
 */
public class MainActivity extends FragmentActivity {

	/**
	 * Assigned in onCreate before openFromIntent runs, because that method reads the pager's
	 * adapter.
	 */
	private ViewPager mPager;

	/**
	 * Returns the manifest versionCode; if the app's own package is not found, the checked
	 * exception becomes an unchecked RuntimeException.
	 */
	public static int getAppVersion(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (NameNotFoundException e) {
			throw new RuntimeException("Could not get package name: " + e);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		// getIdentifier returns 0 when no raw resource named background_music exists, so
		// isFileSound is true only when the music file is packaged.
		AppController.getInstance().isFileSound = getResources().getIdentifier("background_music", "raw", getPackageName()) != 0;
		mPager = (ViewPager) findViewById(R.id.pager);
		mPager.setAdapter(new TabsAdapter(getSupportFragmentManager()));
		NewsSingleton.getInstance().registerGCM(this);
		// Posts only while WEATHER is on and weather is stored.
		NewsSingleton.getInstance().CustomNotification(this, 0, "");
		// Handles the intent that launched the activity; later intents arrive through onNewIntent.
		openFromIntent(getIntent());
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent makes later getIntent calls return this newer intent rather than the launching
		// one.
		setIntent(intent);
		openFromIntent(intent);
	}

	/**
	 * The weather notification carries "weather"; a push notification carries the news id and its
	 * category, whose tab opens the article in onResume.
	 */
	private void openFromIntent(Intent intent) {
		if (intent.hasExtra("weather")) {
			startActivity(new Intent(this, CheckInActivity.class));
		} else if (intent.hasExtra("news_id")) {
			AppController app = AppController.getInstance();
			app.idNews = intent.getStringExtra("news_id");
			app.category_id = intent.getStringExtra("category_id");
			app.isPush = true;
			// With no matching code the current tab stays. The loop has no break, so if two codes
			// matched, the later tab would be shown.
			for (int i = 0; i < mPager.getAdapter().getCount(); i++) {
				if (NewsSingleton.getInstance().getFavoriteCode(i).equals(app.category_id)) {
					mPager.setCurrentItem(i);
				}
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		AppController.getInstance().onSoundBackground();
	}

	@Override
	protected void onPause() {
		super.onPause();
		AppController.getInstance().offSoundBackground();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Runs each time the menu opens, so the checks follow the stored values. Defaults are
		// LANGUAGE off, WEATHER on, MUSIC on and favourite off. Notifications count as on while a
		// non-empty REG_ID is stored.
		SharedPreferences prefs = AppController.getInstance().prefs;
		menu.findItem(R.id.action_english).setChecked(prefs.getBoolean("LANGUAGE", false));
		menu.findItem(R.id.action_weather_notification).setChecked(prefs.getBoolean("WEATHER", true));
		menu.findItem(R.id.action_notifications).setChecked(!prefs.getString(NewsSingleton.REG_ID, "").isEmpty());
		menu.findItem(R.id.action_music).setChecked(prefs.getBoolean("MUSIC", true));
		menu.findItem(R.id.action_favourite).setChecked(prefs.getBoolean(favouriteKey(), false));
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		AppController app = AppController.getInstance();
		NewsSingleton news = NewsSingleton.getInstance();
		// checked is the state after the toggle and is applied before the switch, so every case
		// reads the new value.
		boolean checked = !item.isChecked();
		item.setChecked(checked);
		switch (item.getItemId()) {
		case R.id.action_weather:
			startActivity(new Intent(this, CheckInActivity.class));
			return true;
		case R.id.action_english:
			app.prefs.edit().putBoolean("LANGUAGE", checked).commit();
			// For example, ticking English stores LANGUAGE as true and passes "en"; unticking it
			// passes "fr".
			news.saveLaguage(checked ? "en" : "fr");
			// A new adapter detaches and attaches every tab, so each builds its view again from the
			// chosen feed and cache.
			int current = mPager.getCurrentItem();
			mPager.setAdapter(new TabsAdapter(getSupportFragmentManager()));
			mPager.setCurrentItem(current);
			return true;
		case R.id.action_weather_notification:
			app.prefs.edit().putBoolean("WEATHER", checked).commit();
			if (checked) {
				news.CustomNotification(this, 0, "");
			} else {
				news.cancelIconBar(this);
			}
			return true;
		case R.id.action_notifications:
			if (checked) {
				news.registerGCM(this);
			} else {
				news.unregGcm(this, "0");
			}
			return true;
		case R.id.action_favourite:
			// The key is built from the current tab, so the mark is stored for that category only.
			app.prefs.edit().putBoolean(favouriteKey(), checked).commit();
			news.setFavorite(checked ? "1" : "0", mPager.getCurrentItem());
			return true;
		case R.id.action_music:
			if (checked) {
				app.prefs.edit().putBoolean("MUSIC", true).commit();
				app.onSoundBackground();
			} else {
				app.offSoundBackground();
				app.prefs.edit().putBoolean("MUSIC", false).commit();
			}
			return true;
		}
		// Item ids not handled above go to the framework.
		return super.onOptionsItemSelected(item);
	}

	/** Each category keeps its own favourite mark. */
	private String favouriteKey() {
		// For example, on the tab at index 2 the key is "FAVOURITE_" followed by
		// getFavoriteCode(2).
		return "FAVOURITE_" + NewsSingleton.getInstance().getFavoriteCode(mPager.getCurrentItem());
	}

	private class TabsAdapter extends FragmentPagerAdapter {
		/**
		 * Page titles; their count sets the number of tabs.
		 */
		private final String[] titles = getResources().getStringArray(R.array.tab_titles);

		TabsAdapter(FragmentManager fm) {
			super(fm);
		}

		/**
		 * Positions 0 to 6 map one to one; position 7 and any higher fall to ScreenLifestyle.
		 * getPageTitle reads the same index, so the order of the title array must follow this
		 * switch.
		 */
		@Override
		public Fragment getItem(int position) {
			switch (position) {
			case 0:
				return new ScreenWorld();
			case 1:
				return new ScreenNews();
			case 2:
				return new ScreenEconomy();
			case 3:
				return new ScreenSport();
			case 4:
				return new ScreenSoccer();
			case 5:
				return new ScreenTechnology_2();
			case 6:
				return new ScreenEntertainment();
			default:
				return new ScreenLifestyle();
			}
		}

		@Override
		public int getCount() {
			return titles.length;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return titles[position];
		}
	}
}
