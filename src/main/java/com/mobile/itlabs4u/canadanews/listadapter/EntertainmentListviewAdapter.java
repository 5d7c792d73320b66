/*
 * Binds entertainment news items to list rows through a ViewHolder cached on each recycled row's
 * tag, showing title, a publish time cleaned of surrounding whitespace and line breaks, a
 * plain-text brief, and an image that is hidden when the item has no link. The list is held by
 * reference: setData and setArrayNews replace it, addNewsInforMore appends to it, and the caller
 * must notify the list view after any of these. getCount and getItem need the list to be non-null.
 */
package com.mobile.itlabs4u.canadanews.listadapter;

import android.app.Activity;
import android.content.Context;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mobile.itlabs4u.canadanews.AppController;
import com.mobile.itlabs4u.canadanews.R;
import com.mobile.itlabs4u.canadanews.model.BaseInforDataObject;
import com.mobile.itlabs4u.canadanews.model.BaseInforItemObject;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class EntertainmentListviewAdapter extends BaseAdapter {

	private Activity activity;
	private ArrayList<BaseInforItemObject> array_news = null;
	
	private LayoutInflater inflater = null;
	
	/**
	 * Stores the caller's list object directly, so both sides see the same contents.
	 */
	public EntertainmentListviewAdapter(Activity httpActivity, ArrayList<BaseInforItemObject> arrayNews) {
		activity = httpActivity;	
		this.array_news = arrayNews;		
	}
	
	public void setData(ArrayList<BaseInforItemObject> arrayNews) {
		this.array_news = arrayNews;		
	}
	
	@Override
	public int getCount() {
		return this.array_news.size();
	}

	@Override
	public Object getItem(int index) {
		return this.array_news.get(index);
	}

	@Override
	public long getItemId(int index) {
		// Ids equal positions, so they follow the slot and not the article.
		return index;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		// Inflater obtained once on the first bind and kept for later rows.
		if (inflater == null) {
			inflater = (LayoutInflater) this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.list_entertainment_item, null);
			holder = new ViewHolder();
			holder.title = (TextView) convertView.findViewById(R.id.news_title);
			holder.time = (TextView) convertView.findViewById(R.id.news_time_publish);
			holder.brief = (TextView) convertView.findViewById(R.id.news_brief_content);
			holder.image = (ImageView) convertView.findViewById(R.id.news_image);
			convertView.setTag(holder);
		} else {
			// Recycled rows already hold their ViewHolder, so the child views are not looked up
			// again.
			holder = (ViewHolder) convertView.getTag();
		}
		
		final BaseInforItemObject data_item = this.array_news.get(position);
		if (data_item != null) {
			holder.title.setText(data_item.getTitle());
			// Example: "  Mon\n 10:00 " trims to "Mon\n 10:00" and then becomes "Mon 10:00";
			// getPublishTime must not return null here.
			String txt_time = data_item.getPublishTime().trim().replace("\n", "");
			holder.time.setText("" + txt_time);
			// Converting the Spanned back to a String strips the tags, so only the decoded text
			// reaches the view.
			Spanned marked_up = Html.fromHtml(data_item.getBriefContent());
			holder.brief.setText(marked_up.toString(), TextView.BufferType.SPANNABLE);
			// getImageLink must be non-null; an empty link removes the image with GONE so the text
			// can use its space.
			if (data_item.getImageLink().isEmpty()) {
				holder.image.setVisibility(View.GONE);
			} else {
				// Visibility is set again because a recycled row may have been hidden for an
				// earlier item that had no image.
				holder.image.setVisibility(View.VISIBLE);
				ImageLoader.getInstance().displayImage(data_item.getImageLink(), holder.image, AppController.baseDisplay, AppController.animateFirstListener);
			}
			
		}
				
		return convertView;
	}
	
	public ArrayList<BaseInforItemObject> getArrayNews() {
		return this.array_news;
	}
	
	public void setArrayNews(ArrayList<BaseInforItemObject> arrayNews) {
		this.array_news = arrayNews;		
	}
	
	public BaseInforItemObject getItemObject(int pos) {
		return array_news.get(pos);
	}
	
	/**
	 * Appends items from getNewsArray, the same source the other adapters use, or adopts that
	 * list outright if none is held.
	 */
	public void addNewsInforMore(BaseInforDataObject data_more) {
		if (this.array_news != null) {
			// getNewsArray is read on every pass; with 10 items held and 5 incoming, the new ones
			// land at indices 10 to 14 in their incoming order.
			for (int idx=0; idx<data_more.getNewsArray().size(); idx++) {
				this.array_news.add(data_more.getNewsArray().get(idx));
			}		
			
		} else {
			this.array_news = data_more.getNewsArray();
			
		}
	}
	
	static class ViewHolder {		
		TextView title;
		TextView time;
		TextView brief;
		ImageView image;
			
	}
}
