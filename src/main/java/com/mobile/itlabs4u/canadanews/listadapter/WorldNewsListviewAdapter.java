/*
 * Binds news items to rows of list_world_news_item in an Android list. getView reuses a recycled
 * row when it gets one, or inflates a new row and caches its title, time, brief and image views in
 * a ViewHolder tag. It then fills them from the entry at the same position, with the image loaded
 * through the shared ImageLoader. setData and setArrayNews replace the backing list,
 * addNewsInforMore appends to it, and none of them refreshes the list view.
 */
package com.mobile.itlabs4u.canadanews.listadapter;

import android.app.Activity;
import android.content.Context;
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

public class WorldNewsListviewAdapter extends BaseAdapter {
	private Activity activity;
	private LayoutInflater inflater;
	private ArrayList<BaseInforItemObject> array_news = null;

	static class ViewHolder {
		TextView title;
		TextView brief;
		TextView time;
		ImageView image;
	}

	public WorldNewsListviewAdapter(Activity activity,
			ArrayList<BaseInforItemObject> arrayNews) {
		this.activity = activity;
		this.array_news = arrayNews;
	}

	public void setData(ArrayList<BaseInforItemObject> data) {
		this.array_news = data;
	}

	@Override
	public int getCount() {
		// The list must be set before the list view asks for the count.
		return array_news.size();
	}

	@Override
	public Object getItem(int index) {
		return array_news.get(index);
	}

	@Override
	public long getItemId(int index) {
		return index;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Created from the constructor's activity the first time a row is needed.
		if (inflater == null)
			inflater = (LayoutInflater) activity
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.list_world_news_item, null);
			holder = new ViewHolder();
			holder.title = (TextView) convertView.findViewById(R.id.news_title);
			holder.time = (TextView) convertView
					.findViewById(R.id.news_time_publish);
			holder.brief = (TextView) convertView.findViewById(R.id.news_brief_content);
			holder.image = (ImageView) convertView.findViewById(R.id.news_image);
			// The holder kept as the tag is what the else branch reads back when a row is
			// recycled.
			convertView.setTag(holder);
		} else
			holder = (ViewHolder) convertView.getTag();
		BaseInforItemObject worldNewsInforItem = array_news.get(position);
		// A null entry skips binding, leaving a reused row with its old content.
		if (worldNewsInforItem != null) {
			holder.time.setText(worldNewsInforItem.getPublishTime() + "");
			holder.title.setText(worldNewsInforItem.getTitle());
			// The brief is shown as raw text, with no HTML parsing and no hiding when it is empty.
			holder.brief.setText(worldNewsInforItem.getBriefContent());
			
			// INVISIBLE keeps the image's space, so rows with and without a picture keep the same
			// layout.
			if (worldNewsInforItem.getImageLink().isEmpty())
				holder.image.setVisibility(View.INVISIBLE);
			else {
				// A recycled row may have been made invisible, so a non-empty link must make the
				// image visible again.
				holder.image.setVisibility(View.VISIBLE);
				ImageLoader.getInstance().displayImage(
						worldNewsInforItem.getImageLink(), holder.image,
						AppController.baseDisplay,
						AppController.animateFirstListener);
			}
		}
		return convertView;
	}

	public ArrayList<BaseInforItemObject> getArrayNews() {
		return array_news;
	}

	public void setArrayNews(ArrayList<BaseInforItemObject> array_world_news) {
		this.array_news = array_world_news;
	}
	
	/**
	 * Returns the same entry as getItem, typed and with no header offset.
	 */
	public BaseInforItemObject getItemObject(int position){
		return array_news.get(position);
	}
	
	/**
	 * A null list adopts the incoming object's own list; otherwise each incoming item is appended
	 * in order.
	 */
	public void addNewsInforMore(BaseInforDataObject nDataMore){
		if (array_news != null)
			for (int i = 0; i < nDataMore.getNewsArray().size(); i++)
				array_news.add(nDataMore.getNewsArray().get(i));
		else
			this.array_news = nDataMore.getNewsArray();
	}
	
}
