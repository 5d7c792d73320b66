/*
 * Shows one article passed in as a Serializable extra. The title, publish time and image caption
 * are set as text, the image loads through the shared ImageLoader, and the HTML body is rendered
 * in a WebView.
 */
package com.mobile.itlabs4u.canadanews.screens;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.mobile.itlabs4u.canadanews.AppController;
import com.mobile.itlabs4u.canadanews.R;
import com.mobile.itlabs4u.canadanews.model.BaseInforDetailObject;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * Shows the article handed over in the "news_infor" extra.
 */
public class ScreenDetailWeb extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.screen_detail_web);
		// The cast requires the extra to be a BaseInforDetailObject, which is what the tab screens
		// put under "news_infor".
		BaseInforDetailObject news = (BaseInforDetailObject) getIntent().getSerializableExtra("news_infor");
		((TextView) findViewById(R.id.detail_title)).setText(news.getDetailTitle());
		((TextView) findViewById(R.id.detail_time)).setText(news.getDetailPublishTime());
		((TextView) findViewById(R.id.detail_caption)).setText(news.getDetailImageCaption());
		// The image loads asynchronously with AppController's shared display options and
		// first-load listener. The body below is loaded from a string with no base URL.
		ImageLoader.getInstance().displayImage(news.getDetailImageLink(), (ImageView) findViewById(R.id.detail_image),
				AppController.baseDisplay, AppController.animateFirstListener);
		((WebView) findViewById(R.id.detail_content)).loadDataWithBaseURL(null, news.getDetailContent(), "text/html", "UTF-8", null);
	}
}
