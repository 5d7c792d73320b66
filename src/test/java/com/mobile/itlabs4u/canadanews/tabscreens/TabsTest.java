package com.mobile.itlabs4u.canadanews.tabscreens;

import static com.mobile.itlabs4u.canadanews.AppTesting.until;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.WrapperListAdapter;

import com.mobile.itlabs4u.canadanews.AppTesting;
import com.mobile.itlabs4u.canadanews.MainActivity;
import com.mobile.itlabs4u.canadanews.R;
import com.mobile.itlabs4u.canadanews.listadapter.NewsListviewAdapter;
import com.mobile.itlabs4u.canadanews.listadapter.SportListviewAdapter;
import com.mobile.itlabs4u.canadanews.model.BaseInforDetailObject;
import com.mobile.itlabs4u.canadanews.model.BaseInforItemObject;
import com.mobile.itlabs4u.canadanews.screens.ScreenDetailWeb;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

import se.emilsjolander.flipview.FlipView;
import standin.StandInRunner;
import standin.StandInServer;

@RunWith(StandInRunner.class)
public class TabsTest {
	/**
	 * Index i is tab i, giving the news_code the server is asked for.
	 */
	private static final String[] CODES = {"world", "nation", "economy", "sport", "football", "technology", "entertainment", "lifestyle"};
	/**
	 * Preference keys where each tab caches its page, in the same tab order.
	 */
	private static final String[] STORES = {"ST_WORLD", "ST_NEWS", "ST_ECON", "ST_SPORT", "ST_FOOT", "ST_TECH", "ST_ENTE", "ST_LIFE"};
	private MainActivity activity;

	@Test
	public void everyTabShowsPageOneOfItsCategory() throws Exception {
		start();
		for (int i = 0; i < 8; i++) {
			View v = tab(i);
			List<String> page = server(CODES[i], 1);
			// Matching the first title, not just any content, waits for the server's page instead
			// of whatever was shown before it.
			until(() -> !shown(v).isEmpty() && shown(v).get(0).equals(page.get(0)));
			if (i != 4) { // Football's FlipView shows one page
				// Only the first ten are compared, since shown() may already hold more than one
				// page.
				assertEquals(page, shown(v).subList(0, 10));
			}
		}
	}

	@Test
	public void worldPagesUpToTheShortPageAndAPullReloadsPageOne() throws Exception {
		start();
		View v = tab(0);
		ListView list = (ListView) v.findViewById(R.id.list_view);
		List<String> page1 = server("world", 1);
		List<String> both = new ArrayList<>(page1);
		both.addAll(server("world", 2));
		until(() -> shown(v).size() >= 10);
		// Position count − 1 is the footer, so count − 2 is the last data row; bringing it into
		// view sets off the next page.
		scrollTo(list, list.getCount() - 2);
		until(() -> shown(v).equals(both));
		// page 2 was short: coming to the end again starts no request, the footer closes at once
		scrollTo(list, 1);
		scrollTo(list, list.getCount() - 2);
		// An empty footer, not "Loading...", means no request was started.
		assertEquals("", text(list, list.getCount() - 1));
		assertEquals(both, shown(v));

		pull(list);
		// The reload keeps page one only, dropping page two, and the header returning to "Pull to
		// refresh" shows the refresh completed.
		until(() -> shown(v).equals(page1) && "Pull to refresh".equals(text(list, 0)));
	}

	@Test
	public void anEmptyNextPageOrAFailedPullClosesItsSpinner() throws Exception {
		start();
		// News, Sport, Entertainment and Lifestyle hold one full page: the next comes back empty
		for (int i : new int[] {1, 3, 6, 7}) {
			View v = tab(i);
			ListView list = (ListView) v.findViewById(R.id.list_view);
			until(() -> shown(v).size() >= 10);
			scrollTo(list, list.getCount() - 2);
			// The footer text is set in the same scroll callback that asks for more, so it can be
			// read at once.
			assertEquals("Loading...", text(list, list.getCount() - 1));
			// The footer clears even though the page came back empty.
			until(() -> text(list, list.getCount() - 1).isEmpty());
		}
		int port = StandInRunner.server.port();
		StandInRunner.server.stop();
		try {
			// These are the tabs built on the pull-down list; 4 (flip view) and 5 (grid) are left
			// out.
			for (int i : new int[] {0, 1, 2, 3, 6, 7}) {
				ListView list = (ListView) tab(i).findViewById(R.id.list_view);
				pull(list);
				// With the server down, the header must still come back from "Refreshing...".
				until(() -> "Pull to refresh".equals(text(list, 0)));
			}
		} finally {
			StandInRunner.server = StandInServer.start(port, new File("stubs/standin/data"), StandInRunner.settings);
		}
	}

	@Test
	public void aTappedRowOpensThatRowsArticle() throws Exception {
		start();
		View world = tab(0);
		until(() -> shown(world).size() >= 10);
		// World splits off no header, so row 3 is title 3.
		tapOpens(world, 3, shown(world).get(3));
		// News and Sport split the first article off as the header
		View sport = tab(3);
		until(() -> shown(sport).size() >= 10);
		// shown() puts the split-off header first, so data row 0 is title 1.
		tapOpens(sport, 0, shown(sport).get(1));
		View news = tab(1);
		until(() -> shown(news).size() >= 10);
		tapOpens(news, 0, shown(news).get(1));
		SharedPreferences prefs = activity.getSharedPreferences("MainActivity", 0);
		// The cache must be written before the next start can read it.
		until(() -> prefs.contains("ST_NEWS"));
		// a start with a cached News page: the header row opens the split-off first article
		start();
		View cached = tab(1);
		// Header count − 1 is the last header view, which in the cached News tab carries shown()'s
		// first title.
		tapOpens(cached, -1, shown(cached).get(0));
		tapOpens(cached, 0, shown(cached).get(1));
	}

	@Test
	public void footballFlipsAndTechnologyScrollsToPageTwo() throws Exception {
		start();
		View foot = tab(4);
		FlipView flip = (FlipView) foot.findViewById(R.id.flip_view);
		List<String> page1 = server("football", 1);
		// Ten flip pages are exactly page one.
		until(() -> flip.getPageCount() == 10);
		for (int k = 1; k <= 8; k++) { // page 8 is within three of the end: page 2 loads
			fling(flip);
			// After k flings page k is shown; with no split header, page k is page1.get(k).
			assertEquals(page1.get(k), shown(foot).get(0));
		}
		// Growing past ten pages shows page two was appended.
		until(() -> flip.getPageCount() == 11);
		fling(flip);
		fling(flip);
		// From page 8, two more flings reach index 10, the first title of page two.
		assertEquals(server("football", 2).get(0), shown(foot).get(0));

		View tech = tab(5);
		AbsListView grid = (AbsListView) tech.findViewById(R.id.grid_view);
		List<String> both = server("technology", 1);
		both.addAll(server("technology", 2));
		until(() -> shown(tech).size() >= 10);
		for (int k = 0; k < 3; k++) {
			// Each drag moves 300 px up the grid; three bring its end into view and set off page
			// two.
			drag(grid, 350, 50);
		}
		until(() -> shown(tech).equals(both));
	}

	@Test
	public void aStartShowsEachTabsCachedPageWithTheServerDown() throws Exception {
		start();
		SharedPreferences prefs = activity.getSharedPreferences("MainActivity", 0);
		List<List<String>> pages = new ArrayList<>();
		for (int i = 0; i < 8; i++) {
			tab(i);
			String store = STORES[i];
			until(() -> prefs.contains(store));
			// shown() of a FlipView yields only the page on screen, so Football's cached page
			// compares as one title.
			pages.add(server(CODES[i], 1).subList(0, i == 4 ? 1 : 10));
		}
		int port = StandInRunner.server.port();
		StandInRunner.server.stop();
		try {
			start(); // no answer can come: what shows is the cache
			for (int i = 0; i < 8; i++) {
				assertEquals(pages.get(i), shown(tab(i)));
			}
			View news = tab(1);
			until(() -> !ShadowLog.getLogsForTag("NEWS").isEmpty()); // its failed request
			// The failed request leaves the cached page in place.
			assertEquals(pages.get(1), shown(news));
		} finally {
			StandInRunner.server = StandInServer.start(port, new File("stubs/standin/data"), StandInRunner.settings);
		}
	}

	private void start() {
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	/** Shows tab i and returns its fragment's view. */
	private View tab(int i) {
		((ViewPager) activity.findViewById(R.id.pager)).setCurrentItem(i);
		// Running the looper lets the pager create and attach the fragment, so its view exists.
		shadowOf(Looper.getMainLooper()).idle();
		// FragmentPagerAdapter tags its fragments "android:switcher:<pager id>:<position>".
		return activity.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + i).getView();
	}

	/** The titles a tab holds in order (a split-off header first); of a FlipView the page shown. */
	private static List<String> shown(View v) {
		List<String> titles = new ArrayList<>();
		FlipView flip = (FlipView) v.findViewById(R.id.flip_view);
		if (flip != null) {
			if (flip.getPageCount() > 0) {
				String t = ((TextView) flip.findViewById(R.id.title)).getText().toString();
				// The text after the first ". " is used as the title.
				titles.add(t.substring(t.indexOf(". ") + 2));
			}
			return titles;
		}
		AbsListView list = (AbsListView) v.findViewById(v.findViewById(R.id.list_view) != null ? R.id.list_view : R.id.grid_view);
		ListAdapter a = list.getAdapter();
		// A ListView with header or footer views wraps the app's adapter, so it is unwrapped to
		// count only data rows.
		if (a instanceof WrapperListAdapter) {
			a = ((WrapperListAdapter) a).getWrappedAdapter();
		}
		BaseInforItemObject header = a instanceof NewsListviewAdapter ? ((NewsListviewAdapter) a).getItemHeader()
				: a instanceof SportListviewAdapter ? ((SportListviewAdapter) a).getSportHeader() : null;
		if (header != null) {
			titles.add(header.getTitle());
		}
		for (int k = 0; k < a.getCount(); k++) {
			titles.add(((BaseInforItemObject) a.getItem(k)).getTitle());
		}
		return titles;
	}

	/** Taps data row `row` (-1: the list's own header) and checks the article opened is `title`. */
	private void tapOpens(View v, int row, String title) throws Exception {
		ListView list = (ListView) v.findViewById(R.id.list_view);
		// Example: with one header view, row 3 is position 4 and row −1 is position 0.
		int pos = list.getHeaderViewsCount() + row;
		scrollTo(list, pos);
		// getChildAt counts only children on screen, so the position is offset by the first
		// visible one.
		list.performItemClick(list.getChildAt(pos - list.getFirstVisiblePosition()), pos, list.getItemIdAtPosition(pos));
		Intent[] next = new Intent[1];
		// The one-element array lets the lambda hand the found intent back out.
		until(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
		assertEquals(ScreenDetailWeb.class.getName(), next[0].getComponent().getClassName());
		assertEquals(title, ((BaseInforDetailObject) next[0].getSerializableExtra("news_infor")).getDetailTitle());
	}

	private static void scrollTo(AbsListView list, int position) {
		list.setSelection(position);
		// The 100 ms of looper time lets the layout and scroll callbacks run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
	}

	/** Pulls the list down from its top until it refreshes. */
	private static void pull(ListView list) {
		for (int k = 0; k < 10; k++) { // to the refresh header, which setSelection skips
			// Each step scrolls up half the list's height, and ten steps reach the top from any
			// row the tests use.
			list.scrollListBy(-list.getHeight() / 2);
		}
		long t = SystemClock.uptimeMillis();
		// Down at y 20, moves to 200 and 400, then up at 400: a 380 px pull, past the pull-down
		// list's 60 dp threshold.
		int[][] pull = {{MotionEvent.ACTION_DOWN, 20}, {MotionEvent.ACTION_MOVE, 200}, {MotionEvent.ACTION_MOVE, 400}, {MotionEvent.ACTION_UP, 400}};
		for (int k = 0; k < 4; k++) {
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * k, pull[k][0], 100, pull[k][1], 0));
		}
		// The header text changes inside the UP dispatch, so it can be checked without waiting.
		assertEquals("Refreshing...", text(list, 0));
	}

	private static String text(ListView list, int position) {
		// Positions count header and footer views, so 0 is the refresh header and count − 1 the
		// footer; a null convertView builds a fresh view.
		return ((TextView) list.getAdapter().getView(position, null, list)).getText().toString();
	}

	private static void fling(View flip) {
		drag(flip, 400, 100);
	}

	/** A finger moving up from y `from` to `to` in three equal steps. */
	private static void drag(View v, int from, int to) {
		long t = SystemClock.uptimeMillis();
		for (int k = 0; k < 4; k++) {
			int action = k == 0 ? MotionEvent.ACTION_DOWN : k == 3 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			// y steps by integer arithmetic: for 400→100 it gives 400, 300, 200, 100; for 350→50
			// it gives 350, 250, 150, 50.
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * k, action, 100, from - (from - to) * k / 3, 0));
		}
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
	}

	/** The titles of the server's page of a category in the default feed, newest first. */
	private static List<String> server(String code, int page) throws Exception {
		// The same query the tabs make, with ten items per page, so titles match what a tab should
		// show.
		JSONArray news = AppTesting.fetch("/ApiCANews/getListNewsDefault?page_size=10&page_num=" + page + "&news_code=" + code)
				.getJSONArray("listNews");
		List<String> titles = new ArrayList<>();
		for (int k = 0; k < news.length(); k++) {
			titles.add(news.getJSONObject(k).getString("title"));
		}
		return titles;
	}
}
