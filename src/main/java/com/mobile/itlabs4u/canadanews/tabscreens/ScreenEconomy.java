/*
 * Shows the economy category as a pull-to-refresh list that loads further pages, ten items each,
 * at its end, and opens an article's detail screen on tap. onCreateView first fills the list from
 * JSON cached in preferences under a key chosen by language, then asks for page 1. Each page-1
 * answer replaces the list and the cache. The fields indexPageNewsLoading and isHasMore are shared
 * by the first load, refresh and load-more; they tell which page comes next and whether to ask for
 * it. A pushed article for this category is opened from onResume.
 */
package com.mobile.itlabs4u.canadanews.tabscreens;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;

import com.costum.android.widget.PullAndLoadListView;
import com.costum.android.widget.PullToRefreshListView;
import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.SyncHttpClient;
import com.mobile.itlabs4u.canadanews.AppController;
import com.mobile.itlabs4u.canadanews.MainActivity;
import com.mobile.itlabs4u.canadanews.R;
import com.mobile.itlabs4u.canadanews.listadapter.EconomyListviewAdapter;
import com.mobile.itlabs4u.canadanews.model.BaseInforDataObject;
import com.mobile.itlabs4u.canadanews.model.BaseInforDetailObject;
import com.mobile.itlabs4u.canadanews.model.BaseInforItemObject;
import com.mobile.itlabs4u.canadanews.screens.ScreenDetailWeb;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class ScreenEconomy extends Fragment{

	private PullAndLoadListView listNews;
	private EconomyListviewAdapter listNewsAdapter;
	private ProgressDialog ringProgresDialog;
	/**
	 * The next page to ask for. appGetListNews resets it to 1 and each successful answer adds 1,
	 * so after the first page, load-more asks for page_num 2.
	 */
	private int indexPageNewsLoading;
	/**
	 * The page last read by getMoreListNews, kept so addData can append it later on the UI thread.
	 */
	private BaseInforDataObject newsData;
	/**
	 * Set true when a page holds a full 10 items, the sign that another page may exist.
	 */
	private boolean isHasMore = false;
	/**
	 * Read by getMoreListNews as the start of its 3000 ms wait.
	 */
	private long timeStart;
	/**
	 * Preference key of this tab's cache; the English feed and the other language's feed are
	 * cached under different keys.
	 */
	private String store;
	/**
	 * Items the adapter shows. The cache or a first page replaces it; load-more appends to it.
	 */
	ArrayList<BaseInforItemObject> dataList;
	/**
	 * The preferences file named after MainActivity's simple name, where this tab's cache lives.
	 */
	SharedPreferences prefs;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.screen_layout_list, null);

		prefs = getActivity().getSharedPreferences(MainActivity.class.getSimpleName(),Context.MODE_PRIVATE);
		ringProgresDialog = new ProgressDialog(getActivity(),R.style.LoadingTheme);
		// Cancelable, so Back can hide the spinner while the detail request runs; the request
		// still opens the article when it answers.
		ringProgresDialog.setCancelable(true);
		ringProgresDialog.setProgressStyle(android.R.style.Widget_ProgressBar_Small);

		listNews = (PullAndLoadListView)v.findViewById(R.id.list_view);
		listNews.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					final int position, long id) {

				// The spinner shows at once; the detail request starts only when the shake
				// animation ends.
				ringProgresDialog.show();
				Animation listAnim = AnimationUtils.loadAnimation(getActivity(),R.animator.shake);
				listAnim.setAnimationListener(new Animation.AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) {

					}

					@Override
					public void onAnimationRepeat(Animation animation) {

					}

					// Runs after the shake. It reads the item at position - 1 because the list's
					// positions run one ahead of the adapter's indexes: a tap on position 3 reads
					// item 2.
					@Override
					public void onAnimationEnd(Animation animation) {
						//Load detail news
						BaseInforItemObject item = listNewsAdapter.getItemObject(position -1);
						getNewsInforDetail(item.getId()+ "");
					}
				});

				view.startAnimation(listAnim);
			}
		});

		// A pull starts PullToRefreshDataTask, which waits 1 s and then reloads page 1 on its
		// worker thread.
		listNews.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				new PullToRefreshDataTask().execute();
			}
		});

		listNews.setOnLoadMoreListener(new PullAndLoadListView.OnLoadMoreListener() {
			@Override
			public void onLoadMore() {
				// Do the work to load more items at the end of list
				if (isHasMore) {
					// Cleared before starting the task so a second load-more gesture during the
					// request does nothing; it is set true again when a full page of 10 arrives
					// or the request fails.
					isHasMore = false;
					new LoadMoreDataTask().execute();
				} else {
					// Request finish
					listNews.onLoadMoreComplete();
				}
			}
		});

		
		// The cache key follows the language chosen in MainActivity's menu; changing the language
		// rebuilds the tabs, so this runs again.
		if(AppController.getInstance().isEnglish()) {
            store = AppController.STORE_ECONOMY_EN;
        } else {
            store = AppController.STORE_ECONOMY;
        }
		// The adapter is created over an empty list, so the view has an adapter even when nothing
		// is cached.
		dataList = new ArrayList<BaseInforItemObject>();
		listNewsAdapter = new EconomyListviewAdapter(getActivity(), dataList);
		listNews.setAdapter(listNewsAdapter);

		//Load data from store
		BaseInforDataObject temp = deserializeFromJson();
		// With no cached JSON, deserializeFromJson returns null and the list stays empty until
		// page 1 arrives.
		if(temp !=null) {
			dataList = temp.getNewsArray();
			listNewsAdapter.setData(dataList);
			listNewsAdapter.notifyDataSetChanged();
		}

		// Asynchronous first load; its answer replaces whatever the cache showed.
		appGetListNews(false);

		return v;
	}

	@Override
	public void onResume() {
		super.onResume();
		// MainActivity.openFromIntent sets isPush and category_id. Only the tab whose code is
		// economy answers, and it clears the flag first so the article opens once.
		if(AppController.getInstance().isPush && AppController.getInstance().category_id.equals("economy")) {
			AppController.getInstance().isPush =false;
			ringProgresDialog.show();
			getNewsInforDetail(AppController.getInstance().idNews);
		}
	}

	/**
	 * Asks for page 1 of ten economy items. On a success status with a non-empty list, it shows
	 * that list in place of the current one, stores it as the cache and moves the next page to 2.
	 * When isSync is true the call blocks the calling thread, so the refresh task's onPostExecute
	 * comes after the answer; when false it returns at once. A failure, another status, bad JSON
	 * or an empty list leaves the list and the cache as they are.
	 */
	private void appGetListNews(boolean isSync) {
		RequestParams params = new RequestParams();
		// Reset so a refresh starts paging over: after pages 1 to 3 were loaded, a pull sets it
		// back to 1, and a success then makes it 2.
		indexPageNewsLoading = 1;
		params.put("page_size", "10");
		params.put("page_num", indexPageNewsLoading + "");
		params.put("news_code", "economy");
		if(isSync) {
			SyncHttpClient getListNews = new SyncHttpClient();
			getListNews.get(AppController.getInstance().getUrlList(), params, new AsyncHttpResponseHandler() {
				@Override
				public void onSuccess(int statusCode, Header[] headers, byte[] response) {
					// Decoded with the platform's default charset.
					String data = new String(response);
					try {
						JSONObject json = new JSONObject(data);
						if (json.getString("status").equals("success")) {
							indexPageNewsLoading +=1;
							BaseInforDataObject newsData = new BaseInforDataObject(json.getJSONArray("listNews"));
							int size = newsData.getNewsArray().size();
							// An empty list is ignored, so a blank answer never wipes the list or
							// the cache. In this branch a full page of 10 allows load-more, and a
							// shorter page, for example 7 items, stops it.
							if (size != 0) {
								//Check has more
								isHasMore = size == 10;

								dataList = newsData.getNewsArray();
								FragmentActivity activity = getActivity();
								// Skipped once the fragment is detached, because getActivity then
								// returns null; the adapter is touched only on the UI thread since
								// this handler runs on the refresh worker.
								if (null != activity) {
									activity.runOnUiThread(new Runnable() {
										public void run() {
											listNewsAdapter.setData(dataList);
											listNewsAdapter.notifyDataSetChanged();
											listNews.onRefreshComplete();
										}
									});
								}
								// Only page 1 is written to the cache; getMoreListNews writes
								// nothing, so after a restart at most the first ten items show.
								SerializeToJsonandStore(newsData);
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
		else {
			// The asynchronous client answers later, so onCreateView returns before the data
			// arrives.
			AsyncHttpClient getListNews = new AsyncHttpClient();
			getListNews.get(AppController.getInstance().getUrlList(), params, new AsyncHttpResponseHandler() {
				@Override
				public void onSuccess(int statusCode, Header[] headers, byte[] response) {
					String data = new String(response);
					try {
						JSONObject json = new JSONObject(data);
						if (json.getString("status").equals("success")) {
							indexPageNewsLoading +=1;
							BaseInforDataObject newsData = new BaseInforDataObject(json.getJSONArray("listNews"));
							int size = newsData.getNewsArray().size();
							if (size != 0) {
								//Check has more
								if (size == 10) {
									isHasMore =true;
								}

								dataList = newsData.getNewsArray();
								FragmentActivity activity = getActivity();
								if (null != activity) {
									activity.runOnUiThread(new Runnable() {
										public void run() {
											listNewsAdapter.setData(dataList);
											listNewsAdapter.notifyDataSetChanged();
										}
									});
								}
								SerializeToJsonandStore(newsData);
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
	}

	/**
	 * Fetches one article by id and opens ScreenDetailWeb with it as the "news_infor" extra. A
	 * success, another status, bad JSON and a failure each dismiss the spinner shown by the tap or
	 * by onResume. Only a success status, with the fragment still attached, opens the screen.
	 */
	private void getNewsInforDetail(String newsId) {
		AsyncHttpClient getNewsDetail = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		params.put("news_id",newsId);
		getNewsDetail.get(AppController.getInstance().getUrlDetail(), params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] response) {
				String data = new String(response);
				try {
					JSONObject json = new JSONObject(data);
					String status = json.getString("status");
					// Dismissed before the status check, so a non-success answer does not leave
					// the spinner up.
					disableLoadingProgress();
					if (status.equals("success")) {
						FragmentActivity activity = getActivity();
						if (null != activity) {
							BaseInforDetailObject newsDetail = new BaseInforDetailObject(json.getJSONObject("newsInfo"));
							Intent intent = new Intent(activity, ScreenDetailWeb.class);
							intent.putExtra("news_infor", newsDetail);
							activity.startActivity(intent);
							// Replaces the default transition with a slide-down for the new
							// screen.
							activity.overridePendingTransition(R.animator.slide_in_down, R.animator.slide_out_down);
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

	/**
	 * Runs on LoadMoreDataTask's worker and blocks while asking for page indexPageNewsLoading,
	 * then appends a non-empty answer to the list. For example, after page 1 it asks for page_num
	 * 2 and, on success, makes the next page 3. Successes, empty pages, other statuses and
	 * failures close the load-more footer through notifyDataChange or notifyDataNotChange.
	 */
	private void getMoreListNews() {
		SyncHttpClient getListNews = new SyncHttpClient();
		RequestParams params = new RequestParams();
		params.put("page_size", "10");
		params.put("page_num", indexPageNewsLoading + "");
		params.put("news_code", "economy");
		getListNews.get(AppController.getInstance().getUrlList(), params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] response) {
				String data = new String(response);
				try {
					JSONObject json = new JSONObject(data);
					if (json.getString("status").equals("success")) {
						indexPageNewsLoading +=1;
						// Kept in the field rather than a local, because addData reads it later on
						// the UI thread.
						newsData = new BaseInforDataObject(json.getJSONArray("listNews"));
						int size = newsData.getNewsArray().size();
						if (size != 0) {
							//Check has more
							if (size == 10) {
								isHasMore =true;
							}
							// If less than 3000 ms have passed since timeStart, the append waits
							// out the rest: 1200 ms elapsed delays it by 1800 ms.
							long time = System.currentTimeMillis() - timeStart;
							if(time < 3000) {
								Handler handler = new Handler();
								handler.postDelayed(new Runnable() {
									@Override
									public void run() {
										notifyDataChange();
									}
								}, 3000 - time);

							}
							else {
								notifyDataChange();
							}
						} else {
							// An empty page: the last page was passed.
							notifyDataNotChange();
						}
					}
					else {
						// A non-success status or a failure leaves the list as it is and closes the
						// load-more footer.
						notifyDataNotChange();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
				// The page is asked for again on the next load-more.
				isHasMore = true;
				notifyDataNotChange();
			}
		});
	}
	/**
	 * Called from HTTP callbacks, so the dismiss is posted to the UI thread; it does nothing once
	 * the fragment is detached.
	 */
	private void disableLoadingProgress() {
		FragmentActivity activity = getActivity();
		if (null != activity) {
			activity.runOnUiThread(new Runnable() {
				public void run() {
					ringProgresDialog.dismiss();
				}
			});
		}
	}

	/**
	 * Appends newsData to dataList, hands the list to the adapter and closes the footer, all on
	 * the UI thread.
	 */
	private void notifyDataChange() {
		FragmentActivity activity = getActivity();
		if (null != activity) {
			activity.runOnUiThread(new Runnable() {
				public void run() {
					addData();
					listNewsAdapter.setData(dataList);
					listNewsAdapter.notifyDataSetChanged();
					listNews.onLoadMoreComplete();
				}
			});
		}
	}
	/**
	 * Appends in server order after the items already shown. Nothing checks for repeats, so an
	 * item returned on two pages shows twice.
	 */
	private void addData() {
		for(int idx =0; idx < newsData.getNewsArray().size(); idx ++) {
			dataList.add(newsData.getNewsArray().get(idx));
		}
	}
	/**
	 * Closes the load-more footer without touching the data.
	 */
	private void notifyDataNotChange() {
		FragmentActivity activity = getActivity();
		if (null != activity) {
			activity.runOnUiThread(new Runnable() {
				public void run() {
					listNews.onLoadMoreComplete();
				}
			});
		}
	}
	/**
	 * Writes the page as JSON under store, replacing this language's earlier cache; commit
	 * finishes writing before it returns.
	 */
	private void SerializeToJsonandStore(BaseInforDataObject newsObject) {
		Gson gson = new Gson();
		String obString = gson.toJson(newsObject);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(store, obString);
		editor.commit();
	}
	/**
	 * Returns null when nothing is stored under store, which the caller reads as no cache;
	 * otherwise Gson rebuilds the object from the stored JSON.
	 */
	private BaseInforDataObject deserializeFromJson() {
		Gson gson = new Gson();
		BaseInforDataObject newsObject = null;
		String jsonString = prefs.getString(store,"");
		if(!jsonString.isEmpty()) {
			newsObject = gson.fromJson(jsonString, BaseInforDataObject.class);
		}
		return newsObject;
	}
	/**
	 * Runs load-more off the UI thread: a 1 s pause, then the blocking getMoreListNews, whose
	 * callbacks close the footer.
	 */
	private class LoadMoreDataTask extends AsyncTask<Void, Void, Void> {
		@Override
		protected Void doInBackground(Void... params) {

			if (!isCancelled()) {
				try {
					// Holds the footer open for at least 1 s before the request.
					Thread.sleep(1000);
				} catch (InterruptedException e) {
				}
				//Get Next 1 page
				getMoreListNews();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
		}

		@Override
		protected void onCancelled() {
			listNews.onLoadMoreComplete();
		}

	}

	/**
	 * Reloads page 1 off the UI thread after a 1 s pause. appGetListNews(true) blocks, so
	 * onPostExecute runs only after the answer is handled.
	 */
	private class PullToRefreshDataTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {

			if (!isCancelled()) {
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
				}

				appGetListNews(true);
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// Closes the pull header whatever the request gave: a failure, another status or an
			// empty page.
			listNews.onRefreshComplete();
		}

		@Override
		protected void onCancelled() {
			listNews.onLoadMoreComplete();
		}

	}
}
