/*
 * Binds general news items to list rows through a ViewHolder kept on each recycled row's tag,
 * filling title, publish time, a plain-text brief and a remotely loaded image. Besides the list it
 * holds a separate header item, which is reached only through getItemObject and the header
 * accessors. The list is held by reference and can be replaced via setData or setArrayNews or
 * extended via addNewsInforMore; none of these notifies the list view. getCount and getItem
 * require a non-null list.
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

public class NewsListviewAdapter extends BaseAdapter {

	private Activity activity;
	private ArrayList<BaseInforItemObject> array_news = null;
	/**
	 * Stored apart from array_news; getCount, getItem and getView never read it.
	 */
	private BaseInforItemObject item_header;
	private LayoutInflater inflater = null;
	
	/**
	 * The list passed in is kept as the same object, not copied.
	 */
	public NewsListviewAdapter(Activity httpActivity, ArrayList<BaseInforItemObject> arrayNews) {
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
		// Ids are positions, so they move with the slot, not the article.
		return index;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		if (inflater == null) {
			inflater = (LayoutInflater) this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}
		if (convertView == null) {
			// Inflated once per new row; later binds reuse the row and its holder.
			convertView = inflater.inflate(R.layout.list_news_item, null);
			holder = new ViewHolder();
			holder.title = (TextView) convertView.findViewById(R.id.news_title);
			holder.time = (TextView) convertView.findViewById(R.id.news_time_publish);
			holder.brief = (TextView) convertView.findViewById(R.id.news_brief_content);
			holder.image = (ImageView) convertView.findViewById(R.id.news_image);
			convertView.setTag(holder);
		} else {
			// A recycled row carries the holder created on its first inflation.
			holder = (ViewHolder) convertView.getTag();
		}
		
		final BaseInforItemObject data_item = this.array_news.get(position);
		if (data_item != null) {
			holder.title.setText(data_item.getTitle());
			// Concatenation makes a String; a null time would print as "null".
			holder.time.setText("" + data_item.getPublishTime());
			// fromHtml plus toString leaves decoded text only, so markup in the brief never shows.
			Spanned marked_up = Html.fromHtml(data_item.getBriefContent());
			holder.brief.setText(marked_up.toString(), TextView.BufferType.SPANNABLE);
			// Unlike the entertainment and lifestyle rows, the image is requested even when the
			// link is empty and is never hidden.
			ImageLoader.getInstance().displayImage(data_item.getImageLink(), holder.image, AppController.baseDisplay, AppController.animateFirstListener);
		}
				
		return convertView;
	}
	
	public ArrayList<BaseInforItemObject> getArrayNews() {
		return this.array_news;
	}
	
	public void setArrayNews(ArrayList<BaseInforItemObject> arrayNews) {
		this.array_news = arrayNews;		
	}
	
	public BaseInforItemObject getItemHeader() {
		return this.item_header;
	}
	
	public void setItemHeader(BaseInforItemObject item) {
		this.item_header = item;
	}
	
	// Position 0 is the header item; list items follow it.
	public BaseInforItemObject getItemObject(int pos) {
		if (pos == 0) {
			return this.item_header;
		}
		return array_news.get(pos-1);
	}
	
	/**
	 * Adds the incoming items after the held ones, in order, or, when no list is held, adopts the
	 * data object's list, so both then share that list.
	 */
	public void addNewsInforMore(BaseInforDataObject data_more) {
		if (this.array_news != null) {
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
