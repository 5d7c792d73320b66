package com.mobile.itlabs4u.canadanews;

import static com.mobile.itlabs4u.canadanews.AppTesting.until;
import static org.junit.Assert.assertEquals;

import android.support.v4.view.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import standin.StandInRunner;

@RunWith(StandInRunner.class)
public class StartTest {

	@Test
	public void startShowsTheEightTabsAndRegistersForPush() throws Exception {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
		assertEquals(8, pager.getAdapter().getCount());
		assertEquals("World", pager.getAdapter().getPageTitle(0));
		assertEquals("Lifestyle", pager.getAdapter().getPageTitle(7));
		final android.content.SharedPreferences prefs = AppController.getInstance().prefs;
		// The empty default stands for "no id yet", so this polls until registration has written
		// one.
		until(() -> !prefs.getString(NewsSingleton.REG_ID, "").isEmpty());
		final String regId = prefs.getString(NewsSingleton.REG_ID, "");
		// The server's device record is looked up by the stored id, so the id must be read first.
		until(() -> "1".equals(AppTesting.device(regId).optString("is_push")));
	}
}
