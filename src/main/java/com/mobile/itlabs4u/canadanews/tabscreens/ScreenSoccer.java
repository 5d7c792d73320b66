/*
 * Shows football news in a FlipView. It first fills the view from a JSON copy cached in
 * SharedPreferences, then fetches page one over HTTP and appends further pages as the user flips
 * near the end. onCreateView picks the cache key by language, loads the cache into the adapter and
 * starts the first request, while onFlippedToPage starts appGetListSoccerMore. Both request
 * methods share pageLoad, isHasMore, isLoadingProgess and soccerData. Only the first-page request
 * writes back to the cache.
 */
package com.mobile.itlabs4u.canadanews.tabscreens;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.mobile.itlabs4u.canadanews.AppController;
import com.mobile.itlabs4u.canadanews.MainActivity;
import com.mobile.itlabs4u.canadanews.R;
import com.mobile.itlabs4u.canadanews.listadapter.SoccerListviewAdapter;
import com.mobile.itlabs4u.canadanews.model.BaseInforDataObject;
import com.mobile.itlabs4u.canadanews.model.BaseInforItemObject;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

import se.emilsjolander.flipview.FlipView;
import se.emilsjolander.flipview.OverFlipMode;

public class ScreenSoccer extends Fragment implements FlipView.OnFlipListener,
		FlipView.OnOverFlipListener {
	private FlipView mFlipView;
	/**
	 * Set while a further-page request is in flight, so flips during that time start no second
	 * request.
	 */
	private boolean isLoadingProgess;
	/**
	 * Next page number to request; it starts at 1 and rises by one after each response whose
	 * status is "success".
	 */
	private int pageLoad = 1;
	private BaseInforDataObject soccerData;
	/**
	 * Becomes true only after a page returns exactly 10 items, matching page_size, and is cleared
	 * when a further-page load starts.
	 */
	private boolean isHasMore = false;
	private ArrayList<BaseInforItemObject> arrayFootball;
	/**
	 * SharedPreferences key for the cached list, chosen by language in onCreateView.
	 */
	private String store;
	SharedPreferences prefs;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view =  inflater.inflate(R.layout.screen_football, null);
		// prefs must be set before deserializeFromJson reads it below.
		prefs = getActivity().getSharedPreferences(MainActivity.class.getSimpleName(), Context.MODE_PRIVATE);
		mFlipView = (FlipView) view.findViewById(R.id.flip_view);
		mFlipView.setOnFlipListener(this);
		mFlipView.peakNext(false);
		mFlipView.setOverFlipMode(OverFlipMode.RUBBER_BAND);
		mFlipView.setEmptyView(view.findViewById(R.id.empty_view));
		mFlipView.setOnOverFlipListener(this);
		isLoadingProgess = false;
		pageLoad = 1;
		// store must be chosen before the cache is read, because the key decides which language's
		// list is shown.
		if(AppController.getInstance().isEnglish()){
			store = AppController.STORE_FOOTBALL_EN;
		}else{
			store = AppController.STORE_FOOTBALL;
		}
		BaseInforDataObject temp = deserializeFromJson();
		if(temp == null){
			arrayFootball = new ArrayList<BaseInforItemObject>();
			adapter = new SoccerListviewAdapter(getActivity(), arrayFootball);
			mFlipView.setAdapter(adapter);
		}else{
			adapter = new SoccerListviewAdapter(getActivity(), temp.getNewsArray());
			mFlipView.setAdapter(adapter);
		}
		
		// The fresh first page replaces whatever the cache showed, through setArrayNews.
		appGetListSoccer();
		return view;
	}
	private SoccerListviewAdapter adapter;
	
	@Override
	public void onResume() {
		super.onResume();
	}

	private void appGetListSoccer(){
		AsyncHttpClient getListNews = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		params.put("page_size", "10");
		params.put("page_num", pageLoad + "");
		params.put("news_code", "football");
		getListNews.get(AppController.getInstance().getUrlList(), params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
            	String data = new String(response);
            	JSONObject json;
				try {
					json = new JSONObject(data);
					// Any other status changes nothing, and a missing "status" throws a
					// JSONException that is caught below.
					if(json.getString("status").equals("success")){
						pageLoad+=1;
						soccerData = new BaseInforDataObject(json.getJSONArray("listNews"));
						int size = soccerData.getNewsArray().size();
						// An empty first page leaves the adapter, the cache and isHasMore
						// untouched, so the cached list stays on screen and no more pages load.
						if(size == 0){
						}else{
							// For example, 10 items set isHasMore and allow a further page, while
							// 7 items leave it false, so flipping loads nothing more.
							if(size == 10){
								isHasMore = true;
							}
							FragmentActivity ac = getActivity();
							if(ac!=null){
								// Adapter changes are posted to the UI thread and skipped when the
								// fragment is no longer attached to an activity.
								ac.runOnUiThread(new Runnable() {
									
									@Override
									public void run() {
										adapter.setArrayNews(soccerData.getNewsArray());
										adapter.notifyDataSetChanged();
									}
								});
							}
							
							// Only this first-page request stores data, so the cache holds the
							// latest page one and never the appended pages.
							SerializeToJsonandStore(soccerData);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
            }
        });
	}
	
	private void appGetListSoccerMore(){
		AsyncHttpClient getListNews = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		params.put("page_size", "10");
		params.put("page_num", pageLoad + "");
		params.put("news_code", "football");
		getListNews.get(AppController.getInstance().getUrlList(), params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
            	String data = new String(response);
            	JSONObject json;
				try {
					json = new JSONObject(data);
					if(json.getString("status").equals("success")){
						pageLoad+=1;
						soccerData = new BaseInforDataObject(json.getJSONArray("listNews"));
						int size = soccerData.getNewsArray().size();
						if(size == 0){
							return;
						}else{
							if(size == 10){
								isHasMore = true;
							}
							FragmentActivity ac = getActivity();
							if(ac!=null){
								ac.runOnUiThread(new Runnable() {
									
									@Override
									public void run() {
										// Appends the new page to the adapter's list instead of
										// replacing it as the first request does.
										adapter.addNewsInforMore(soccerData);
										adapter.notifyDataSetChanged();
									}
								});
							}
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// The early return on an empty page skips this line; isHasMore is false then, so no
				// further page is asked for either way.
				isLoadingProgess = false;
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
            	// isHasMore is restored, so the page is asked for again on the next flip.
            	isHasMore = true;
            	isLoadingProgess = false;
            }
        });
	}
	
	@Override
	public void onOverFlip(FlipView v, OverFlipMode mode,
			boolean overFlippingPrevious, float overFlipDistance,
			float flipDistancePerPage) {
	}

	@Override
	public void onFlippedToPage(FlipView v, int position, long id) {
		// Load the next page when nearing the end of the loaded pages
		if (position > mFlipView.getPageCount() - 3
				&& !isLoadingProgess && isHasMore) {
			// Both flags are set before the request starts, so later flips can't queue a duplicate
			// request for the same page.
			isLoadingProgess = true;
			isHasMore = false;
			appGetListSoccerMore();
		}
	}

	/**
	 * Save to store
	 */
	private void SerializeToJsonandStore(BaseInforDataObject newsObject) {
		Gson gson = new Gson();
		String obString = gson.toJson(newsObject);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(store, obString);
		// commit writes synchronously and replaces any list stored earlier under the same key.
		editor.commit();
	}

	/**
	 * Retrieve stored data, or null if nothing is stored
	 */
	private BaseInforDataObject deserializeFromJson() {
		Gson gson = new Gson();
		BaseInforDataObject newsObject = null;
		// The empty default means nothing was stored, so null is returned and onCreateView starts
		// with an empty list.
		String jsonString = prefs.getString(store, "");
		if (!jsonString.isEmpty()) {
			newsObject = gson.fromJson(jsonString,BaseInforDataObject.class);
		}
		return newsObject;
	}
}
