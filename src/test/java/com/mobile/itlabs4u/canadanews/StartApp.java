package com.mobile.itlabs4u.canadanews;

import static com.mobile.itlabs4u.canadanews.AppTesting.until;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import standin.StandInRunner;

/**
 * The start (README): opens MainActivity under Robolectric against the stand-in server, waits for the
 * first tab to load and prints the tab titles and the rows on screen. Not part of the test command.
 */
@RunWith(StandInRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		// visible() attaches the window so the list lays out child rows; the row loop below reads
		// those children.
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
		ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
		// The support FragmentPagerAdapter tags each page's fragment "android:switcher:<pager
		// id>:<position>", so this finds the first tab.
		final ListView list = (ListView) activity.getSupportFragmentManager()
				.findFragmentByTag("android:switcher:" + R.id.pager + ":0").getView().findViewById(R.id.list_view);
		// The count includes the list's refresh header and load footer, so more than two means
		// news rows arrived.
		until(() -> list.getAdapter().getCount() > 2);
		for (int i = 0; i < pager.getAdapter().getCount(); i++) {
			System.out.println("tab: " + pager.getAdapter().getPageTitle(i));
		}
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			TextView title = (TextView) row.findViewById(R.id.news_title);
			// The header and footer rows have no news_title and are skipped.
			if (title != null) {
				System.out.println("row: " + title.getText() + " | " + ((TextView) row.findViewById(R.id.news_time_publish)).getText());
			}
		}
	}
}
