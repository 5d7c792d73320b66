/*
 * Binds a list of news items to sport rows in an Android list. getView inflates list_sport_item
 * only when no row is recycled and caches its four child views in a ViewHolder tag. It then fills
 * the title, the time, a brief with its HTML removed and an image loaded through the shared
 * ImageLoader, hiding the brief or the image when its text is empty. The list can be replaced with
 * setData or setArraySport, or grown with addNewsInforMore; none of these calls
 * notifyDataSetChanged itself.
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

public class SportListviewAdapter extends BaseAdapter {
	private Activity activity;
	private ArrayList<BaseInforItemObject> array_sport = null;
	/**
	 * Set only through setSportHeader and null until then; getCount and getView never read it,
	 * only getItemObject does.
	 */
	private BaseInforItemObject sport_header;
	private LayoutInflater inflater;

	/**
	 * Keeps a row's child views so that a recycled row skips the findViewById lookups.
	 */
	static class ViewHolder {
		TextView title;
		TextView brief;
		TextView time;
		ImageView image;
	}

	public SportListviewAdapter(Activity activity,
			ArrayList<BaseInforItemObject> arraySport) {
		this.activity = activity;
		this.array_sport = arraySport;
	}

	public void setData(ArrayList<BaseInforItemObject> data) {
		this.array_sport = data;
	}

	@Override
	public int getCount() {
		// Counts only the list, so the list must be set before the list view asks for it.
		return array_sport.size();
	}

	@Override
	public Object getItem(int index) {
		return array_sport.get(index);
	}

	@Override
	public long getItemId(int index) {
		return index;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Created on the first row from the activity given to the constructor, then reused for
		// every later row.
		if (inflater == null)
			inflater = (LayoutInflater) activity
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.list_sport_item, null);
			holder = new ViewHolder();
			holder.title = (TextView) convertView.findViewById(R.id.sport_title);
			holder.time = (TextView) convertView.findViewById(R.id.sport_time);
			holder.brief = (TextView) convertView.findViewById(R.id.brief_content);
			holder.image = (ImageView) convertView.findViewById(R.id.sport_image);
			// The tag ties the holder to this row view, so the else branch can recover it when the
			// list view hands the row back for reuse.
			convertView.setTag(holder);
		} else
			holder = (ViewHolder) convertView.getTag();
		BaseInforItemObject sportInforItem = array_sport.get(position);
		// A null entry skips binding, so a recycled row keeps whatever it last showed.
		if (sportInforItem != null) {
			
			if (sportInforItem.getBriefContent().isEmpty())
				holder.brief.setVisibility(View.GONE);
			else {
				holder.brief.setVisibility(View.VISIBLE);
				// fromHtml parses tags and entities, and toString drops the styling, so the brief
				// shows as plain text: "<b>Win</b> &amp; more" becomes "Win & more".
				Spanned htmlSpannedText = Html.fromHtml(sportInforItem.getBriefContent());
				holder.brief.setText(htmlSpannedText.toString(),
						TextView.BufferType.SPANNABLE);
			}
			
			holder.title.setText(sportInforItem.getTitle());
			holder.time.setText(sportInforItem.getPublishTime() + "");
			if (sportInforItem.getImageLink().isEmpty())
				holder.image.setVisibility(View.GONE);
			else {
				holder.image.setVisibility(View.VISIBLE);
				// The display options and the listener are static fields on AppController, so
				// every row shares them.
				ImageLoader.getInstance().displayImage(sportInforItem.getImageLink(),
						holder.image, AppController.baseDisplay,
						AppController.animateFirstListener);
			}
			
		}
		return convertView;
	}

	public ArrayList<BaseInforItemObject> getArraySport() {
		return array_sport;
	}

	public void setArraySport(ArrayList<BaseInforItemObject> arraySport) {
		this.array_sport = arraySport;
	}
	
	/**
	 * Index 0 means the header, and every later index moves down by one, so position 3 returns
	 * list item 2; getItem uses the index as it is.
	 */
	public BaseInforItemObject getItemObject(int position){
		if (position == 0)
			return this.sport_header;
		return array_sport.get(position-1);
	}
	
	/**
	 * When the list is null, the adapter takes the incoming object's own list, so later appends
	 * also change that object; otherwise each incoming item is appended in order.
	 */
	public void addNewsInforMore(BaseInforDataObject nDataMore){
		if (array_sport != null)
			for (int i = 0; i < nDataMore.getNewsArray().size(); i++)
				array_sport.add(nDataMore.getNewsArray().get(i));
		else
			this.array_sport = nDataMore.getNewsArray();
	}

	public BaseInforItemObject getSportHeader() {
		return sport_header;
	}

	public void setSportHeader(BaseInforItemObject nSportHeader) {
		this.sport_header = nSportHeader;
	}
	
}
