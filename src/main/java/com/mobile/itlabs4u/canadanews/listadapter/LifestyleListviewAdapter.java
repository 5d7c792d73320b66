/*
 * Binds lifestyle items to compact rows that show only a title, a publish time and an optional
 * image, using the list_lifestyle_item layout and its football_* view ids. Each new row gets a
 * ViewHolder on its tag, and recycled rows reuse it. The backing list is held by reference,
 * replaced via setData or setArrayLifestyle and extended via addNewsInforMore; the caller is left
 * to notify the list view, and the list must be non-null before getCount or getItem runs.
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

public class LifestyleListviewAdapter extends BaseAdapter {

	private Activity activity;
	private ArrayList<BaseInforItemObject> array_lifestyle = null;
	
	private LayoutInflater inflater = null;
	
	/**
	 * The caller's list is kept as is, so changes made through either reference are shared.
	 */
	public LifestyleListviewAdapter(Activity httpActivity, ArrayList<BaseInforItemObject> arrayNews) {
		activity = httpActivity;	
		this.array_lifestyle = arrayNews;		
	}
	
	public void setData(ArrayList<BaseInforItemObject> arrayNews) {
		this.array_lifestyle = arrayNews;		
	}
	
	@Override
	public int getCount() {
		return this.array_lifestyle.size();
	}

	@Override
	public Object getItem(int index) {
		return this.array_lifestyle.get(index);
	}

	@Override
	public long getItemId(int index) {
		// The position doubles as the id, so ids track slots rather than items.
		return index;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		// The inflater is created on the first bind and reused after that.
		if (inflater == null) {
			inflater = (LayoutInflater) this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.list_lifestyle_item, null);
			holder = new ViewHolder();
			holder.title = (TextView) convertView.findViewById(R.id.football_title);
			holder.time = (TextView) convertView.findViewById(R.id.football_time);
			// Only three views are cached because this layout has no brief text.
			holder.image = (ImageView) convertView.findViewById(R.id.football_image);
			
			convertView.setTag(holder);
		} else {
			// Recycled rows bring their holder along, which avoids repeated view lookups.
			holder = (ViewHolder) convertView.getTag();
		}		
		final BaseInforItemObject data_item = this.array_lifestyle.get(position);
		if (data_item != null) {
			holder.title.setText(data_item.getTitle());
			// The publish time is shown exactly as stored, with no trimming or line-break removal.
			holder.time.setText(data_item.getPublishTime());
						
			// getImageLink must be non-null; an empty link hides the image entirely.
			if (data_item.getImageLink().isEmpty()) {
				holder.image.setVisibility(View.GONE);
			} else {
				// Visibility is reset because a reused row may have been hidden for a previous
				// item without an image.
				holder.image.setVisibility(View.VISIBLE);
				ImageLoader.getInstance().displayImage(data_item.getImageLink(), holder.image, AppController.baseDisplay, AppController.animateFirstListener);
			}
		}
				
		return convertView;
	}
	
	public ArrayList<BaseInforItemObject> getArrayLifestyle() {
		return this.array_lifestyle;
	}
	
	public void setArrayLifestyle(ArrayList<BaseInforItemObject> arrayNews) {
		this.array_lifestyle = arrayNews;		
	}
	
	public BaseInforItemObject getItemObject(int pos) {
		return array_lifestyle.get(pos);
	}
	
	/**
	 * Appends the incoming items after the held ones, in order; if no list is held yet, it takes
	 * the data object's own list, so the two then share one list and later appends go into it.
	 */
	public void addNewsInforMore(BaseInforDataObject data_more) {
		if (this.array_lifestyle != null) {
			for (int idx=0; idx<data_more.getNewsArray().size(); idx++) {
				this.array_lifestyle.add(data_more.getNewsArray().get(idx));
			}		
			
		} else {
			this.array_lifestyle = data_more.getNewsArray();
			
		}
	}
	
	static class ViewHolder {		
		TextView title;
		TextView time;
		ImageView image;			
	}
}
