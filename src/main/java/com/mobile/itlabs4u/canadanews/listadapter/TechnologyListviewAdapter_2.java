/*
 * Binds news items to rows of list_technology_item_2 in an Android list. getView inflates a row
 * only when none is recycled and keeps its title, time, brief and image views in a ViewHolder tag.
 * It fills them from the list entry at the same position and loads the image through the shared
 * ImageLoader. setData replaces the backing list and addNewsInforMore appends to it, and neither
 * of them refreshes the list view.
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

/**
 * Technology list adapter; it shows technology items in list_technology_item_2 rows.
 */
public class TechnologyListviewAdapter_2 extends BaseAdapter {
	private Activity activity;
	private LayoutInflater inflater;
	private ArrayList<BaseInforItemObject> array_technology = null;

	static class ViewHolder {
		TextView title;
		TextView brief;
		TextView time;
		ImageView image;
	}

	public TechnologyListviewAdapter_2(Activity activity,
			ArrayList<BaseInforItemObject> arrayTechnology) {
		this.activity = activity;
		this.array_technology = arrayTechnology;
	}

	public void setData(ArrayList<BaseInforItemObject> data) {
		this.array_technology = data;
	}

	@Override
	public int getCount() {
		// The list must be non-null before the list view asks for the count.
		return array_technology.size();
	}

	@Override
	public Object getItem(int index) {
		return array_technology.get(index);
	}

	@Override
	public long getItemId(int index) {
		return index;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Built on the first row from the constructor's activity and kept for every later row.
		if (inflater == null)
			inflater = (LayoutInflater) activity
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.list_technology_item_2, null);
			holder = new ViewHolder();
			holder.title = (TextView) convertView.findViewById(R.id.news_title);
			holder.time = (TextView) convertView
					.findViewById(R.id.news_time);
			holder.brief = (TextView) convertView.findViewById(R.id.news_brief);
			holder.image = (ImageView) convertView.findViewById(R.id.news_image);
			// Storing the holder as the tag lets a recycled row skip the view lookups in the else
			// branch.
			convertView.setTag(holder);
		} else
			holder = (ViewHolder) convertView.getTag();
		BaseInforItemObject technologyInforItem = array_technology.get(position);
		// A null entry skips binding, so a reused row keeps its previous content.
		if (technologyInforItem != null) {
			
			// An empty link hides the image with GONE so the row closes up; a non-empty link must
			// set VISIBLE again because a recycled row may have hidden the image.
			if (technologyInforItem.getImageLink().isEmpty())
				holder.image.setVisibility(View.GONE);
			else {
				holder.image.setVisibility(View.VISIBLE);
				ImageLoader.getInstance().displayImage(
						technologyInforItem.getImageLink(), holder.image,
						AppController.baseDisplay,
						AppController.animateFirstListener);
			}
			
			holder.title.setText(technologyInforItem.getTitle());
			holder.time.setText(technologyInforItem.getPublishTime() + "");
			// The brief is set as raw text without HTML parsing and stays visible even when it is
			// empty.
			holder.brief.setText(technologyInforItem.getBriefContent());
		}
		return convertView;
	}
	
	/**
	 * A null list adopts the incoming object's list itself, so the two share it afterwards;
	 * otherwise the items are appended one by one in order.
	 */
	public void addNewsInforMore(BaseInforDataObject nDataMore){
		if (array_technology == null)
			this.array_technology = nDataMore.getNewsArray();
		else
			for (int i = 0; i < nDataMore.getNewsArray().size(); i++)
				array_technology.add(nDataMore.getNewsArray().get(i));
	}
	
	public ArrayList<BaseInforItemObject> getArrayTechnology(){
		return this.array_technology;
	}
}
