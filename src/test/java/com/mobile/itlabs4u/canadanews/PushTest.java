/*
 * Checks the path from a push message to an opened article. push() broadcasts a message intent and
 * runs the main looper so the receiver posts a notification. It checks that notification's text
 * and returns the Intent it would launch, which must target MainActivity. MainActivity started
 * with that Intent must select the article's category tab and open ScreenDetailWeb with the
 * fetched article. A second push, delivered to the running activity through newIntent, covers an
 * unknown article.
 */
package com.mobile.itlabs4u.canadanews;

import static com.mobile.itlabs4u.canadanews.AppTesting.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;

import com.mobile.itlabs4u.canadanews.model.BaseInforDetailObject;
import com.mobile.itlabs4u.canadanews.screens.ScreenDetailWeb;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import standin.StandInRunner;

@RunWith(StandInRunner.class)
public class PushTest {

	/** Sends a push message and returns the Intent its notification opens. */
	private static Intent push(String newsId, String category, String message) {
		Application app = RuntimeEnvironment.getApplication();
		// The extras carry the article id, the category key and the notification text.
		app.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("news_id", newsId)
				.putExtra("category_id", category).putExtra("message", message));
		// Broadcast delivery is queued on the main looper, so idling it makes the receiver run
		// before the notification is read.
		shadowOf(Looper.getMainLooper()).idle();
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// Takes the first posted notification, whose text must match the message just sent.
		Notification n = shadowOf(nm).getAllNotifications().get(0);
		assertEquals(message, shadowOf(n).getContentText());
		Intent open = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
		return open;
	}

	@Test
	public void pushNotificationOpensTheArticleOnItsTab() throws Exception {
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class,
				push("651", "technology", "Satellite")).setup();
		MainActivity a = c.get();
		// The technology category maps to pager position 5; below, lifestyle maps to 7.
		assertEquals(5, ((ViewPager) a.findViewById(R.id.pager)).getCurrentItem());
		Intent[] next = new Intent[1];
		// The article arrives asynchronously, so the test polls and keeps each result in a
		// one-element array the lambda can write to.
		until(() -> (next[0] = shadowOf(a).getNextStartedActivity()) != null);
		assertEquals(ScreenDetailWeb.class.getName(), next[0].getComponent().getClassName());
		assertEquals("Canadian satellite watches the Arctic",
				((BaseInforDetailObject) next[0].getSerializableExtra("news_infor")).getDetailTitle());

		// An unknown article, tapped while the app is open: its tab shows, the server answers an error, nothing opens.
		c.newIntent(push("999999", "lifestyle", "Gone"));
		assertEquals(7, ((ViewPager) a.findViewById(R.id.pager)).getCurrentItem());
		// The app's push flag is expected to be false once the push intent has been handled.
		assertFalse(AppController.getInstance().isPush);
		// The loading dialog must close first; only then is it checked that no activity was
		// started.
		until(() -> !ShadowDialog.getLatestDialog().isShowing());
		assertNull(shadowOf(a).getNextStartedActivity());
	}
}
