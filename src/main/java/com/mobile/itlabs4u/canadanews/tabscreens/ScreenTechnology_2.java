/*
 * Shows technology news in a staggered grid, first from a copy cached in SharedPreferences and
 * then from page 1 of the news list service, which replaces the grid and the cache. Scrolling to
 * the end of a full page asks for the next page of 10, and appGetListTechnologyMore appends it.
 * The fields pageLoading and isHasMore carry the paging state between onScroll and the response
 * handlers. Tapping an item, or a pending technology push seen in onResume, fetches that item's
 * details behind a progress dialog and opens ScreenDetailWeb with them.
 */
package com.mobile.itlabs4u.canadanews.tabscreens;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;

import com.etsy.android.grid.StaggeredGridView;
import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.mobile.itlabs4u.canadanews.AppController;
import com.mobile.itlabs4u.canadanews.MainActivity;
import com.mobile.itlabs4u.canadanews.R;
import com.mobile.itlabs4u.canadanews.listadapter.TechnologyListviewAdapter_2;
import com.mobile.itlabs4u.canadanews.model.BaseInforDataObject;
import com.mobile.itlabs4u.canadanews.model.BaseInforDetailObject;
import com.mobile.itlabs4u.canadanews.model.BaseInforItemObject;
import com.mobile.itlabs4u.canadanews.screens.ScreenDetailWeb;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers itself as the grid's scroll, click and long-click listener, so these callbacks run on
 * the UI thread, while the HTTP handlers hand UI work back through runOnUiThread.
 */
public class ScreenTechnology_2 extends Fragment implements AbsListView.OnScrollListener,AdapterView.OnItemClickListener,AdapterView.OnItemLongClickListener {
	
	/**
	 * Reassigned to the cached list or to the page 1 list, so the adapter is handed each new list
	 * through setData rather than relying on the list it was built with.
	 */
	ArrayList<BaseInforItemObject> dataList;
	private StaggeredGridView mGridView;
	
	private TechnologyListviewAdapter_2 listAdapter;
	
	private ProgressDialog ringProgresDialog;
	
    /**
     * Reset to 1 by appGetListTechnology and raised by one after each successful reply.
     */
    private int pageLoading;
    
    /**
     * Paging is only allowed while this is true; it starts false and turns true only after a page
     * of exactly 10 items or a failed request for more.
     */
    private boolean isHasMore = false;
    
    private BaseInforDataObject newsData;

	SharedPreferences prefs;
	
	/**
	 * The key under which page 1 is cached; it depends on the language, so the English and
	 * non-English lists are stored apart.
	 */
	private String store;
    
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.screen_technology_layout, null);
    	
    	// The preferences file is named after MainActivity's simple class name, in private mode.
    	prefs = getActivity().getSharedPreferences(MainActivity.class.getSimpleName(), Context.MODE_PRIVATE);
    	
        ringProgresDialog = new ProgressDialog(this.getActivity(),R.style.LoadingTheme);
        ringProgresDialog.setCancelable(true);
        
        ringProgresDialog.setProgressStyle(android.R.style.Widget_ProgressBar_Small);
        
		mGridView = (StaggeredGridView) view.findViewById(R.id.grid_view); 
 		mGridView.setOnScrollListener(this);	
		mGridView.setOnItemClickListener(this);
		mGridView.setOnItemLongClickListener(this);
		
		if(AppController.getInstance().isEnglish()){
			store = AppController.STORE_TECHNOLOGY_EN;
		}else{
			store = AppController.STORE_TECHNOLOGY;
		}
        
        dataList = new ArrayList<BaseInforItemObject>();
        	
		// The adapter starts on an empty list, so the grid is valid before any cached or network
		// data arrives.
		listAdapter = new TechnologyListviewAdapter_2(this.getActivity(),dataList);
		mGridView.setAdapter(listAdapter);
			
		// When nothing is stored the empty default gives null, and the grid stays empty until page
		// 1 arrives.
		BaseInforDataObject temp = deserializeFromJson();
    	if(temp != null){
    		dataList = temp.getNewsArray();
    		listAdapter.setData(dataList);
    		listAdapter.notifyDataSetChanged();
    	}

		//get list news		 
		appGetListTechnology();
		
       return view;
    }
	
	@Override
    public void onResume() {
		super.onResume();
		
		// The flag is cleared before the request is made, so a later resume does not open the same
		// pushed item again; onResume runs on the UI thread, so the dialog is shown directly.
		if ( AppController.getInstance().isPush && AppController.getInstance().category_id.equals("technology")) {
			AppController.getInstance().isPush = false;
			ringProgresDialog.show();
			getNewsInforDetail(AppController.getInstance().idNews);
		}
    }
	
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		// Returning false leaves the long click unconsumed.
		return false;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		enableLoadingProgress();
		
		// The position indexes the adapter's own list, which also holds pages appended by paging.
		BaseInforItemObject item = listAdapter.getArrayTechnology().get(position);
		getNewsInforDetail(item.getId() + "");

	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// For example, with firstVisibleItem 4, visibleItemCount 6 and totalItemCount 10,
		// lastInScreen is 10, which reaches the total and loads the next page; fewer than 10 items
		// never pages.
		if(totalItemCount >= 10 && isHasMore)
		{
			int lastInScreen = firstVisibleItem + visibleItemCount;
	        if(lastInScreen >= totalItemCount)
	         {
	        	// Stays false unless the next page comes back with exactly 10 items or fails; a
	        	// short or empty page ends paging for good until the screen is rebuilt.
	        	isHasMore = false;
	        	appGetListTechnologyMore();
	         }
		}
	}

	private void appGetListTechnology() 
	{
		// Page 1 is always asked for, even when a cached list is already shown.
		AsyncHttpClient getListNews = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		pageLoading = 1;
		params.put("page_size", "10");
		params.put("page_num", pageLoading + "");
		params.put("news_code", "technology");
		
		getListNews.get(AppController.getInstance().getUrlList(), params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] response) {

				// The body is decoded with the platform's default charset; a missing "status" or
				// "listNews" throws JSONException, which is only logged.
				String data = new String(response);
				
				JSONObject json;
				try {
					json = new JSONObject(data);
					String responseStatus = json.getString("status");
					
					if(responseStatus.equals("success"))
					{		
						// pageLoading then names the next page to fetch: after page 1 succeeds it
						// is 2, which appGetListTechnologyMore sends as page_num.
						pageLoading = pageLoading+1;
						final  BaseInforDataObject newsInfoList = new BaseInforDataObject(json.getJSONArray("listNews"));
						
						int dataCount = newsInfoList.getNewsArray().size();
						// An empty page changes nothing: the grid, the cache and isHasMore keep
						// their values.
						if(dataCount != 0){
							// A page of 1 to 9 items is shown, but isHasMore is not set, so
							// scrolling loads no more.
							if(dataCount == 10){
								isHasMore = true;
							}            
							
		 					dataList = newsInfoList.getNewsArray();
		 					
							// The reply can arrive after the fragment has left its activity; the
							// grid update is then skipped, but the list is still cached.
							FragmentActivity activity = getActivity();
					        if (activity != null) 
					        {
		 						activity.runOnUiThread(new Runnable() {
									@Override
									public void run() {
										 listAdapter.setData(dataList);
										 listAdapter.notifyDataSetChanged();									
									}
					        	});
		 					}         	
					        
					        // Only a non-empty page 1 is cached, so the next screen build starts
					        // from the first page again.
					        SerializeToJsonandStore(newsInfoList);
			    		}
					}
				
				
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		
			// On failure the cached or earlier list stays on screen and paging stays off.
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {

			}
		});
	}

	private void appGetListTechnologyMore() 
	{
		AsyncHttpClient getListNews = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		params.put("page_size", "10");
		// Sends the page number left by the last successful reply, for example 2 after page 1.
		params.put("page_num", pageLoading + "");
		params.put("news_code", "technology");

		getListNews.get(AppController.getInstance().getUrlList(), params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] response) {

				String data = new String(response);

				JSONObject json;
				try {
					json = new JSONObject(data);
					String responseStatus = json.getString("status");
					
					if(responseStatus.equals("success"))
					{		
						pageLoading = pageLoading+1;
						// Kept in a field because notifyDataChange reads it later on the UI
						// thread.
						newsData = new BaseInforDataObject(json.getJSONArray("listNews"));
						
						//Add to Array and notify the changes
						int dataCount = newsData.getNewsArray().size();
						if(dataCount != 0){
							if(dataCount == 10){
								isHasMore = true;
							}
							
							notifyDataChange();
			    		}
					}
					else
					{
						// A non-success status leaves isHasMore false, so no further page is asked
						// for.
						notifyDataNotChange();
					}		
				
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
				// The page is asked for again when the end is next reached.
				isHasMore = true;
				notifyDataNotChange();
			}
		});
	}
	
	/**
	 * Shared by item taps and pushed news; the caller shows the dialog first, and every path below
	 * dismisses it.
	 */
	private void getNewsInforDetail(String newsId) 
	{	
		AsyncHttpClient getNewsDetail = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		params.put("news_id", newsId);
		
		getNewsDetail.get(AppController.getInstance().getUrlDetail(), params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] response) {
				String data = new String(response);
				
				JSONObject json;
				try {
					json = new JSONObject(data);
					String responseStatus = json.getString("status");
					
					// The dialog is dismissed on any parsed reply, success or not, on failure and
					// on a reply that fails to parse.
					disableLoadingProgress();
	
					if(responseStatus.equals("success"))
					{	
						FragmentActivity activity = getActivity();
				        if (activity != null) 
						{
								BaseInforDetailObject newsDetail;
							
								// The newsInfo object travels to ScreenDetailWeb as the
								// "news_infor" extra.
								newsDetail = new BaseInforDetailObject(json.getJSONObject("newsInfo"));
								
					         	Intent intent = new Intent(activity, ScreenDetailWeb.class);
					         	intent.putExtra("news_infor", newsDetail);
								
					         	activity.startActivity(intent);
								// Called right after startActivity so the slide-down animation
								// applies to this switch.
								activity.overridePendingTransition(R.animator.slide_in_down,R.animator.slide_out_down);
								
						}
					}
				
				} catch (JSONException e) {
					e.printStackTrace();
					disableLoadingProgress();
				}
			}
		
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
				disableLoadingProgress();
			}
			
		});
			
	}
	
	private void enableLoadingProgress()
	{
		FragmentActivity activity = getActivity();
        if (activity != null) 
        {
 			// Posted to the UI thread so it can also be called from outside it.
 			activity.runOnUiThread(new Runnable() {
     			@Override
				public void run() {
     				ringProgresDialog.show();
				}
			});
			
 		}
	}

	private void disableLoadingProgress()
	{
		FragmentActivity activity = getActivity();
        if (activity != null) 
        {
 			activity.runOnUiThread(new Runnable() {
     			@Override
				public void run() {
     				ringProgresDialog.dismiss();
				}
			});
			
 		}
	}
	
	private void notifyDataChange()
	{
		FragmentActivity activity = getActivity();
        if (activity != null) 
        {
 			// newsData is read when the Runnable runs, not when it is posted.
 			activity.runOnUiThread(new Runnable() {
     			@Override
				public void run() {
     				listAdapter.addNewsInforMore(newsData);
     				listAdapter.notifyDataSetChanged();
				}
			});  			
 		}
	}
	
	private void notifyDataNotChange()
	{
		FragmentActivity activity = getActivity();
        if (activity != null) 
        {
 			activity.runOnUiThread(new Runnable() {
     			@Override
				public void run() {

				}
			});
			
 		}
	}
	
	/**
	 * Overwrites any earlier cache under the current store key; commit writes synchronously on the
	 * calling thread, here the HTTP callback's.
	 */
	private void SerializeToJsonandStore(BaseInforDataObject newsObject){
		Gson gson = new Gson();
		String obString = gson.toJson(newsObject);
		
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(store, obString);
		editor.commit();
	}
	
	/**
	 * Returns null when nothing has been stored, which onCreateView treats as no cached list.
	 */
	private BaseInforDataObject deserializeFromJson(){
		Gson gson = new Gson();
		BaseInforDataObject newsObject = null;
		String jsonString = prefs.getString(store, "");
		if(!jsonString.isEmpty()){
			newsObject = gson.fromJson(jsonString, BaseInforDataObject.class);
		}
        return newsObject;
    }
}
