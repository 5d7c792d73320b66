/*
 * Binds economy news items to list rows: getView inflates list_economy_item once per new row,
 * caches its four child views in a ViewHolder stored as the row's tag, and fills title, publish
 * time, plain-text brief and a remotely loaded image from the item at that position. The backing
 * list is held by reference and can be swapped by setData or setArrayNews or extended by
 * addNewsInforMore; none of these calls notifyDataSetChanged, so the caller has to. getCount and
 * getItem read the list directly, so it must be non-null before the list view asks for rows.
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

public class EconomyListviewAdapter extends BaseAdapter {

	private Activity activity;
	private ArrayList<BaseInforItemObject> array_economy = null;
	
	private LayoutInflater inflater = null;
	
	/**
	 * Keeps the caller's list itself, not a copy, so later changes the caller makes to it show up
	 * here too.
	 */
	public EconomyListviewAdapter(Activity httpActivity, ArrayList<BaseInforItemObject> arrayNews) {
		activity = httpActivity;	
		this.array_economy = arrayNews;		
	}
	
	public void setData(ArrayList<BaseInforItemObject> arrayNews) {
		this.array_economy = arrayNews;		
	}
	
	@Override
	public int getCount() {
		return this.array_economy.size();
	}

	@Override
	public Object getItem(int index) {
		return this.array_economy.get(index);
	}

	@Override
	public long getItemId(int index) {
		// The id is just the position, so it names a slot, not an article; after setData swaps the
		// list the same id can point at a different item.
		return index;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		// The inflater is fetched on the first bind and reused for every later row.
		if (inflater == null) {
			inflater = (LayoutInflater) this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.list_economy_item, null);
			holder = new ViewHolder();
			holder.title = (TextView) convertView.findViewById(R.id.news_title);
			holder.time = (TextView) convertView.findViewById(R.id.news_time_publish);
			holder.brief = (TextView) convertView.findViewById(R.id.news_brief_content);
			holder.image = (ImageView) convertView.findViewById(R.id.news_image);
			convertView.setTag(holder);
		} else {
			// A recycled row already carries the holder made when it was first inflated, so no
			// findViewById lookups are repeated.
			holder = (ViewHolder) convertView.getTag();
		}
		
		final BaseInforItemObject data_item = this.array_economy.get(position);
		if (data_item != null) {
			holder.title.setText(data_item.getTitle());
			// Concatenating with "" turns the value into a String; a null publish time would show
			// as the text "null".
			holder.time.setText("" + data_item.getPublishTime());
			// fromHtml followed by toString keeps only the decoded text and drops all markup, e.g.
			// "<b>Rates</b> &amp; jobs" becomes "Rates & jobs".
			Spanned marked_up = Html.fromHtml(data_item.getBriefContent());
			holder.brief.setText(marked_up.toString(), TextView.BufferType.SPANNABLE);
			
			// The image is requested on every bind, including for recycled rows, so a reused view
			// gets a fresh request for this row's link.
			ImageLoader.getInstance().displayImage(data_item.getImageLink(), holder.image, AppController.baseDisplay, AppController.animateFirstListener);
		}
				
		return convertView;
	}
	
	public ArrayList<BaseInforItemObject> getArrayNews() {
		return this.array_economy;
	}
	
	public void setArrayNews(ArrayList<BaseInforItemObject> arrayNews) {
		this.array_economy = arrayNews;		
	}
	
	public BaseInforItemObject getItemObject(int pos) {
		return array_economy.get(pos);
	}
	
	/**
	 * Appends the new items to the current list, or takes the incoming list itself when none is
	 * held yet; getNewsArray must be non-null.
	 */
	public void addNewsInforMore(BaseInforDataObject data_more) {
		// New items go one by one, in order, after the held ones; the held list may be the
		// caller's own list from the constructor or a setter.
		if (this.array_economy != null) {
			for (int idx=0; idx<data_more.getNewsArray().size(); idx++) {
				this.array_economy.add(data_more.getNewsArray().get(idx));
			}		
			
		} else {
			this.array_economy = data_more.getNewsArray();
			
		}
	}
	
	static class ViewHolder {		
		TextView title;
		TextView time;
		TextView brief;
		ImageView image;
			
	}
}
