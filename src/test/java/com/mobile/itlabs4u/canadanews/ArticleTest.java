/*
 * Checks the article detail screen and its model against the test server's data. The first test
 * fetches an article's JSON over HTTP and wraps its newsInfo object in a BaseInforDetailObject. It
 * passes that object to ScreenDetailWeb in an Intent extra, then compares the title, time,
 * caption, web content and image. The second test feeds setDetailContent a string and checks which
 * words are removed.
 */
package com.mobile.itlabs4u.canadanews;

import static com.mobile.itlabs4u.canadanews.AppTesting.fetch;
import static com.mobile.itlabs4u.canadanews.AppTesting.until;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.mobile.itlabs4u.canadanews.model.BaseInforDetailObject;
import com.mobile.itlabs4u.canadanews.screens.ScreenDetailWeb;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import standin.StandInRunner;

@RunWith(StandInRunner.class)
public class ArticleTest {

	/**
	 * The id must name a TextView; any other view type throws ClassCastException.
	 */
	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void articleShowsTheServersDetail() throws Exception {
		JSONObject json = fetch("/ApiCANews/getInfobyNewsId?news_id=651");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ScreenDetailWeb.class)
				.putExtra("news_infor", new BaseInforDetailObject(json.getJSONObject("newsInfo")));
		// setup() runs create, start and resume, so the views are already filled when the
		// assertions run.
		ScreenDetailWeb a = Robolectric.buildActivity(ScreenDetailWeb.class, intent).setup().get();
		assertEquals("Canadian satellite watches the Arctic", text(a, R.id.detail_title));
		assertEquals("2026-12-19 12:30", text(a, R.id.detail_time));
		assertEquals("The satellite in orbit", text(a, R.id.detail_caption));
		// The body comes from the last loadDataWithBaseURL call recorded on the WebView, not from
		// a rendered page.
		assertEquals("<p>Its data will be public.</p>",
				shadowOf((WebView) a.findViewById(R.id.detail_content)).getLastLoadDataWithBaseURL().data);
		ImageView image = (ImageView) a.findViewById(R.id.detail_image);
		// The image loads asynchronously, so the test polls until the drawable is the rounded type
		// that RoundedBitmapDisplayer produces.
		until(() -> image.getDrawable() instanceof RoundedBitmapDisplayer.RoundedDrawable);
		// a detail without a caption keeps the keys after it
		json.getJSONObject("newsInfo").remove("image_caption");
		// A model rebuilt from the edited JSON must still give the same content.
		assertEquals("<p>Its data will be public.</p>", new BaseInforDetailObject(json.getJSONObject("newsInfo")).getDetailContent());
	}

	@Test
	public void contentDropsTheAgencyMarks() {
		BaseInforDetailObject detail = new BaseInforDetailObject();
		detail.setDetailContent("<p>Texte</p><p>COPYRIGHT ANTARA 2015, Editor: Luc</p>");
		assertEquals("<p>Texte</p><p>  2015,  Luc</p>", detail.getDetailContent());
	}
}
