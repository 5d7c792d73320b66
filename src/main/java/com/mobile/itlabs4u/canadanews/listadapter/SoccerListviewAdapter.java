/*
 * Shows football articles as numbered rows, and tapping a row's photo, title or "more" icon
 * fetches that article's detail from the server and opens ScreenDetailWeb. getView binds each row
 * and attaches click listeners that read the row position from the clicked view's tag, show the
 * shared progress dialog and call getNewsInforDetail. That method sends a GET request; its
 * callback closes the dialog and, on a "success" status, starts the detail screen with the parsed
 * detail object. The one progress dialog is the only state shared by all rows and requests.
 */
package com.mobile.itlabs4u.canadanews.listadapter;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.mobile.itlabs4u.canadanews.AppController;
import com.mobile.itlabs4u.canadanews.R;
import com.mobile.itlabs4u.canadanews.model.BaseInforDataObject;
import com.mobile.itlabs4u.canadanews.model.BaseInforDetailObject;
import com.mobile.itlabs4u.canadanews.model.BaseInforItemObject;
import com.mobile.itlabs4u.canadanews.screens.ScreenDetailWeb;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class SoccerListviewAdapter extends BaseAdapter {

	private Activity activity;
	private ArrayList<BaseInforItemObject> array_football = null;
	/**
	 * A single dialog serves the adapter's whole lifetime; it can't be cancelled by the user, so
	 * it stays up until one of the request callbacks dismisses it.
	 */
	private ProgressDialog ringProgresDialog;
	private LayoutInflater inflater = null;
	
	public SoccerListviewAdapter(Activity httpActivity, ArrayList<BaseInforItemObject> arrayNews) {
		activity = httpActivity;	
		this.array_football = arrayNews;
		// Built in the constructor, so the activity must already be able to host a dialog when the
		// adapter is created.
		ringProgresDialog = new ProgressDialog(this.activity, R.style.LoadingTheme);
		ringProgresDialog.setCancelable(false);
        
		ringProgresDialog.setProgressStyle(android.R.style.Widget_ProgressBar_Small);
	}
		
	@Override
	public int getCount() {
		// The list must be non-null before the list view asks for a count.
		return this.array_football.size();
	}

	@Override
	public Object getItem(int index) {
		return this.array_football.get(index);
	}

	@Override
	public long getItemId(int index) {
		// The id is the position, so it names a slot rather than an article.
		return index;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		if (inflater == null) {
			inflater = (LayoutInflater) this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}
		if (convertView == null) {
			// There is no view holder here: the five child views are looked up again on every
			// bind.
			convertView = inflater.inflate(R.layout.soccer_layout, null);			
		}
		
		final ImageView imageMore = (ImageView) convertView.findViewById(R.id.imageMore);
		final ImageView image = (ImageView) convertView.findViewById(R.id.photo);
		final TextView title = (TextView) convertView.findViewById(R.id.title);
		final TextView brief = (TextView) convertView.findViewById(R.id.description);
		final TextView time = (TextView) convertView.findViewById(R.id.publish);
		
		final BaseInforItemObject data_item = this.array_football.get(position);
		if (data_item != null) {
			
			// The position is stored on each clickable view so a listener reads the row it is
			// bound to now; rebinding a recycled row overwrites both the tag and the listener.
			imageMore.setTag(Integer.valueOf(position));
			title.setTag(Integer.valueOf(position));
			image.setTag(Integer.valueOf(position));
			
			// Numbering is one-based: position 0 shows "1. " before its title and position 4 shows
			// "5. ".
			int number = position + 1;
			Spanned marked_up_title = Html.fromHtml(data_item.getTitle());
			// Joining the Spanned with a String keeps only its text, so HTML tags in the title are
			// dropped while entities are decoded.
			title.setText(number + ". " + marked_up_title);
						
			Spanned marked_up = Html.fromHtml(data_item.getBriefContent());
			brief.setText(marked_up.toString(), TextView.BufferType.SPANNABLE);
			time.setText("" + data_item.getPublishTime());
			ImageLoader.getInstance().displayImage(data_item.getImageLink(), image, AppController.baseDisplay, AppController.animateFirstListener);
			
			imageMore.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(final View v) {
					// The dialog goes up before the shake, so loading shows through the animation
					// and the request.
					enableLoadingProgress();
					// The position is read at click time from the tag, not captured when the row
					// was bound.
					final int pos = ((Integer)v.getTag()).intValue();
					Animation listAnim = AnimationUtils.loadAnimation(activity, R.animator.shake);
					// Open the detail screen once the shake animation finishes
					listAnim.setAnimationListener(new Animation.AnimationListener() {

						@Override
						public void onAnimationStart(Animation animation) {
							
						}

						@Override
						public void onAnimationEnd(Animation animation) {
							// The item is looked up again when the animation ends, so if the list
							// was replaced in the meantime, pos indexes into the new list.
							getNewsInforDetail(array_football.get(pos).getSiteUrl(), ""+array_football.get(pos).getId());
					
						}

						@Override
						public void onAnimationRepeat(Animation animation) {
							
						}
						
					});
					// The shake runs on the tapped icon itself.
					v.startAnimation(listAnim);
		    		
				}
			});
			title.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Title and photo taps skip the animation and start the request at once.
					final int pos = ((Integer)v.getTag()).intValue();
					enableLoadingProgress();
					getNewsInforDetail(array_football.get(pos).getSiteUrl(), ""+array_football.get(pos).getId());
		    		
				}
			});
			image.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					final int pos = ((Integer)v.getTag()).intValue();
					enableLoadingProgress();
					getNewsInforDetail(array_football.get(pos).getSiteUrl(), ""+array_football.get(pos).getId());
					
				}
			});
		}
				
		return convertView;
	}
	
	public ArrayList<BaseInforItemObject> getArrayNews() {
		return this.array_football;
	}
	
	public void setArrayNews(ArrayList<BaseInforItemObject> arrayNews) {
		this.array_football = arrayNews;		
	}
	
	public BaseInforItemObject getItemObject(int pos) {
		return array_football.get(pos);
	}
	
	public void addNewsInforMore(BaseInforDataObject data_more) {
		if (this.array_football != null) {
			for (int idx=0; idx<data_more.getNewsArray().size(); idx++) {
				this.array_football.add(data_more.getNewsArray().get(idx));
			}		
			
		} else {
			this.array_football = data_more.getNewsArray();
			
		}
	}
	
	/**
	 * Every outcome path dismisses the dialog: success, JSON error and network failure.
	 */
	private void getNewsInforDetail(String url_site, String newsId) {
		AsyncHttpClient getNewsDetail = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		// The article id goes as the news_id parameter of a GET to the detail URL supplied by
		// AppController.
		params.put("news_id", newsId);
		
		getNewsDetail.get(AppController.getInstance().getUrlDetail(), params, new AsyncHttpResponseHandler() {
    		
		   	@Override
		   	public void onSuccess(int statusCode, Header[] headers, byte[] response) {
		   		
		   		// The response bytes are decoded with the platform's default charset.
		   		String data = new String(response);
		   		try {
		   			JSONObject json = new JSONObject(data);
		   			String status = json.getString("status");
		   			// The dialog is closed before the status check, so a reply whose status is
		   			// anything other than "success" only closes the dialog and leaves the list in
		   			// place.
		   			disableLoadingProgress();
		   			if (status.equals("success")) {
		   				// The "newsInfo" object is parsed into a detail object and passed to
		   				// ScreenDetailWeb under the "news_infor" extra, which requires it to be
		   				// Serializable or Parcelable.
		   				BaseInforDetailObject news_detail = new BaseInforDetailObject(json.getJSONObject("newsInfo"));
		   				Intent intent = new Intent(activity, ScreenDetailWeb.class);	   				
		   				intent.putExtra("news_infor", news_detail);
		   				activity.startActivity(intent);
		   				// Replaces the default activity transition with slide animations.
		   				activity.overridePendingTransition(R.animator.slide_in_down, R.animator.slide_out_down);
		   			} 
		   		}catch(JSONException ex) {
		   			// A body that is not valid JSON, or lacks "status" or "newsInfo", ends up here
		   			// and only closes the dialog.
		   			ex.printStackTrace();
		   			disableLoadingProgress();
		   		}
		   	}

		    @Override
		    public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
		    	// Any HTTP error or network failure just hides the dialog and shows nothing else.
		    	disableLoadingProgress();
		    }
		});				
		
		
	}
	
	/**
	 * Posting to the UI thread lets this be called from any thread; show and dismiss then run in
	 * the order they were posted.
	 */
	private void enableLoadingProgress() {
		this.activity.runOnUiThread(new Runnable() {
	        public void run() {
	        	ringProgresDialog.show();
	        }
		});
	}
	
	private void disableLoadingProgress() {		
		this.activity.runOnUiThread(new Runnable() {
	        public void run() {		        	
	        	ringProgresDialog.dismiss();
	        }
		});
		
	}
}
