/*
 * Shows a list of sport news with a featured item in a header view, filled first from a cached
 * copy and then from a paged list request. appGetListSport resets paging and fills the header and
 * adapter, then getFirstNews fetches the featured item's detail for its image and writes the whole
 * page to SharedPreferences through Gson for the next start. Pull-to-refresh and load-more each
 * run an AsyncTask that waits a second and then calls a blocking client on its worker thread;
 * isHasMore and pageLoading carry paging state between calls. Tapping a row, or a pending push for
 * this category on resume, fetches that item's detail and opens ScreenDetailWeb.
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
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.costum.android.widget.PullAndLoadListView;
import com.costum.android.widget.PullToRefreshListView;
import com.crittercism.app.Crittercism;
import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.SyncHttpClient;
import com.mobile.itlabs4u.canadanews.AppController;
import com.mobile.itlabs4u.canadanews.MainActivity;
import com.mobile.itlabs4u.canadanews.R;
import com.mobile.itlabs4u.canadanews.listadapter.SportListviewAdapter;
import com.mobile.itlabs4u.canadanews.model.BaseInforDataObject;
import com.mobile.itlabs4u.canadanews.model.BaseInforDetailObject;
import com.mobile.itlabs4u.canadanews.model.BaseInforItemObject;
import com.mobile.itlabs4u.canadanews.model.NewsInforDataObject;
import com.mobile.itlabs4u.canadanews.screens.ScreenDetailWeb;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class ScreenSport extends Fragment {
	private PullAndLoadListView listSport;
	
	private SportListviewAdapter listSportAdapter;
	/**
	 * Backing list for the adapter; a first page or cached copy replaces it, and each load-more
	 * page is appended to it before it is handed to the adapter again with setData.
	 */
	ArrayList<BaseInforItemObject> dataList;
	
	/**
	 * Holds only the latest load-more page; addData copies its items into dataList.
	 */
	private BaseInforDataObject newsData;
	
	SharedPreferences prefs;
	/**
	 * SharedPreferences key for the cached first page, chosen by language so each language keeps
	 * its own cache.
	 */
	private String store;
	
	/**
	 * True when the last page looked full, so another load-more request is worth sending;
	 * onLoadMore clears it before each request.
	 */
	private boolean isHasMore = false;
	/**
	 * Next page number to request. appGetListSport sets it to 1 and moves it to 2 on success; each
	 * successful load-more moves it one further, so after two extra pages it is 4.
	 */
	private int pageLoading;
	
	private ProgressDialog ringProgresDialog;
	
	/**
	 * First page with its featured header item; getFirstNews reads this field when its detail
	 * reply arrives and stores it as the cache.
	 */
	private NewsInforDataObject sportDatas;
	private ViewGroup news_list_header;
	private ImageView news_header_image_1;
	private ImageView news_header_image_2;
	private ImageView news_header_image_3;
	private TextView news_header_content;
	private TextView news_header_title;
	private TextView news_header_time; 
	
	/**
	 * Start mark that appGetListSportMore measures its 3000 ms minimum from.
	 */
	private long timeStart;
	
	/**
	 * Builds the list with its header view, fills it from the cache if one exists, wires the
	 * click, refresh and load-more listeners, and then starts the first-page request without
	 * blocking, so cached rows show until the reply replaces them.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.screen_layout_list, null);
		
		Crittercism.initialize(getActivity(), "YOUR_CRITTERCISM_APP_ID");
		// reports a handled exception to Crittercism
    	try {
    		throw new Exception("Exception Reason");
    	}
    	catch (Exception e) {
    		Crittercism.logHandledException(e);
    	}
		
		// Preferences file named after MainActivity, where the cached first page is kept under the
		// store key.
		prefs = getActivity().getSharedPreferences(MainActivity.class.getSimpleName(), Context.MODE_PRIVATE);
		
		// The header view is inflated apart from the list; its six views are filled from the
		// featured item on cache load, refresh and first load.
		news_list_header = (ViewGroup) inflater.inflate(R.layout.list_sport_header, null);
		news_header_image_1 = (ImageView)news_list_header.findViewById(R.id.image_1);
		news_header_image_2 = (ImageView)news_list_header.findViewById(R.id.image_2);
		news_header_image_3 = (ImageView)news_list_header.findViewById(R.id.image_3);
		news_header_content = (TextView)news_list_header.findViewById(R.id.brief_content);
		news_header_title = (TextView)news_list_header.findViewById(R.id.news_title);
		news_header_time = (TextView)news_list_header.findViewById(R.id.time_publish);
		
		// One cancelable dialog reused by every detail request; enableLoadingProgress and
		// disableLoadingProgress show and dismiss it from any thread.
		ringProgresDialog = new ProgressDialog(getActivity(), R.style.LoadingTheme);
		ringProgresDialog.setCancelable(true);
		ringProgresDialog.setProgressStyle(android.R.style.Widget_ProgressBar_Small);
		
		listSport = (PullAndLoadListView)view.findViewById(R.id.list_view);
		
		if (AppController.getInstance().isEnglish()) {
			store = AppController.STORE_SPORT_EN;
		}
		else
			store = AppController.STORE_SPORT;
		
		// The adapter is created on this list object; the cache and reply paths swap in other
		// lists through setData.
		dataList = new ArrayList<BaseInforItemObject>();
		listSportAdapter = new SportListviewAdapter(getActivity(),dataList);
		listSport.setAdapter(listSportAdapter);
		
		NewsInforDataObject temp = deserializeFromJson();
		// Added whether or not a cache exists, so position minus one lines up with getItemObject.
		listSport.addHeaderView(news_list_header, null,true);
		if (temp != null) {
			// Cached rows replace the empty list; the cached header item is shown in the header
			// view and also given to the adapter.
			dataList = temp.getNewsArray();
			
			BaseInforItemObject header = temp.getNewsHeader();
			
			// An empty image link hides all three header images; otherwise all three load the same
			// link.
			if (header.getImageLink().isEmpty()) {
				news_header_image_1.setVisibility(View.GONE);
				news_header_image_2.setVisibility(View.GONE);
				news_header_image_3.setVisibility(View.GONE);
			}
			else {
				news_header_image_1.setVisibility(View.VISIBLE);
				news_header_image_2.setVisibility(View.VISIBLE);
				news_header_image_3.setVisibility(View.VISIBLE);
				
				ImageLoader.getInstance().displayImage(header.getImageLink(), news_header_image_1,AppController.baseDisplay, AppController.animateFirstListener);
				ImageLoader.getInstance().displayImage(header.getImageLink(), news_header_image_2,AppController.baseDisplay, AppController.animateFirstListener);
				ImageLoader.getInstance().displayImage(header.getImageLink(), news_header_image_3,AppController.baseDisplay, AppController.animateFirstListener);
			}
			
			news_header_title.setText(header.getTitle());
			
			news_header_time.setText(""+header.getPublishTime());
			
			// Html.fromHtml followed by toString leaves the brief content as plain text with its
			// markup removed.
			Spanned marked_up = Html.fromHtml(header.getBriefContent());
			news_header_content.setText(marked_up.toString(), TextView.BufferType.SPANNABLE);
			
			listSportAdapter.setSportHeader(header);
			listSportAdapter.setData(dataList);
			listSportAdapter.notifyDataSetChanged();
		}
		
		listSport.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            
			// Shows the progress ring at once, then waits for the shake animation to end before
			// requesting the tapped item's detail.
			@Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                enableLoadingProgress();
                Animation listAnim = AnimationUtils.loadAnimation(
                        getActivity(), R.animator.shake);
                listAnim.setAnimationListener(new Animation.AnimationListener() {

                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {

                        final BaseInforItemObject newsObject = listSportAdapter
                                .getItemObject(position - 1);
                        getNewsInforDetail(newsObject.getId()+"");
                    }
                });
                view.startAnimation(listAnim);
            }
        });
		listSport.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener(){

			@Override
			public void onRefresh() {
				// A new task is made for each pull, since an AsyncTask instance can run only once.
				new PullToRefreshDataTask().execute();
			}
		});
		
		listSport.setOnLoadMoreListener(new PullAndLoadListView.OnLoadMoreListener() {
			
			@Override
			public void onLoadMore() {
				// Clearing the flag before starting the task stops a second load-more from firing
				// while one is in flight; a full page or a failed request sets it again.
				if (isHasMore) {
					isHasMore = false;
					
					new LoadMoreDataTask().execute();
				} else {
					listSport.onLoadMoreComplete();
				}
				
			}
		});
		
		// This runs on the main thread, so the non-blocking branch is used.
		appGetListSport(false);
		
		return view;
	}
	
	/**
	 * On return with a pending push for the sport category, clears the flag first so the detail
	 * opens once, then shows the ring and requests that news item's detail.
	 */
	@Override
    public void onResume() {
        super.onResume();
        if(AppController.getInstance().isPush && AppController.getInstance().category_id.equals("sport")) {
            AppController.getInstance().isPush = false;
            ringProgresDialog.show();
            getNewsInforDetail(AppController.getInstance().idNews);
        }
    }
	
	/**
	 * Waits one second off the main thread, then runs the blocking first-page request, so
	 * onPostExecute runs only after that reply was handled.
	 */
	private class PullToRefreshDataTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			if (!isCancelled()) {
				try {
					Thread.sleep(1000);
				} catch (InterruptedException ignore) {}
				
				appGetListSport(true);
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// Closes the pull header whatever the request gave: a failure, another status or an
			// empty page.
			listSport.onRefreshComplete();
		}

		@Override
		protected void onCancelled() {
			listSport.onLoadMoreComplete();
		}
	}
	
	/**
	 * Requests page 1 of ten items. isSync true uses a blocking client and must run off the main
	 * thread, as the refresh task does; false queues the request and returns at once. On a success
	 * status both branches keep the page in sportDatas, fill the header and adapter on the UI
	 * thread, then call getFirstNews for the header item.
	 */
	private void appGetListSport(boolean isSync) {
		RequestParams params = new RequestParams();
		
		// Every call restarts paging, so a refresh drops any pages loaded before it.
		pageLoading = 1;

		params.put("page_size", "10");
		params.put("page_num", pageLoading + "");
		params.put("news_code", "sport");
		
		if (isSync) {
			SyncHttpClient getListNews = new SyncHttpClient();
			getListNews
			.get(AppController.getInstance().getUrlList(),
					params,
					new AsyncHttpResponseHandler() {
				@Override
				public void onSuccess(int statusCode,
						Header[] headers, byte[] response) {

					String data = new String(response);


					JSONObject json;
					try {
						json = new JSONObject(data);
						String status = json.getString("status");
						if (status.equals("success")) {
							// Page 1 is loaded, so the next load-more asks for page 2.
							pageLoading++;
							sportDatas = new NewsInforDataObject(json.getJSONArray("listNews"));
							
							int size = sportDatas.getNewsArray().size();
							// An empty page changes nothing; the task's onPostExecute still closes
							// the pull header.
							if (size == 0) {

							} else {
								// Exactly nine items sets the flag and any other size clears it;
								// eight items, for example, stop load-more.
								isHasMore = size == 9;

								final BaseInforItemObject header = sportDatas.getNewsHeader();

								// getActivity is null once the fragment is detached; the UI update
								// is then skipped, but getFirstNews still runs and can store the
								// cache.
								FragmentActivity activity = getActivity();
								if (activity != null) {
									activity.runOnUiThread(new Runnable() {
										public void run() {
											// Only visibility is set here; the images are loaded
											// in getFirstNews, after the detail reply gives the
											// image link.
											if (header.getImageLink().isEmpty()) {
												news_header_image_1.setVisibility(View.GONE);
												news_header_image_2.setVisibility(View.GONE);
												news_header_image_3.setVisibility(View.GONE);
											}
											else {
												news_header_image_1.setVisibility(View.VISIBLE);
												news_header_image_2.setVisibility(View.VISIBLE);
												news_header_image_3.setVisibility(View.VISIBLE);
											}
											
											news_header_title.setText(header.getTitle());
											
											news_header_time.setText(""+header.getPublishTime());
											
											Spanned marked_up = Html.fromHtml(header.getBriefContent());
											news_header_content.setText(marked_up.toString(), TextView.BufferType.SPANNABLE);
											
											// dataList is pointed at the new page's list, so later
											// load-more pages are appended to it.
											dataList = sportDatas.getNewsArray();
											listSportAdapter.setSportHeader(header);
											listSportAdapter.setData(dataList);
											listSportAdapter.notifyDataSetChanged();
											
											listSport.onRefreshComplete();
										}
									});
								}
								
								// Runs for every nonempty page, whether or not the fragment is
								// still attached.
								getFirstNews(header.getId()+"");
							}
						}

					} catch (JSONException e) {
						e.printStackTrace();
					}

				}

				// A failed request leaves the list and header as they are.
				@Override
				public void onFailure(int statusCode,
						Header[] headers, byte[] errorResponse,
						Throwable e) {

				}

			});
		}  else {
			AsyncHttpClient getListNews = new AsyncHttpClient();
			getListNews
			.get(AppController.getInstance().getUrlList(),
					params,
					new AsyncHttpResponseHandler() {
				@Override
				public void onSuccess(int statusCode,
						Header[] headers, byte[] response) {

					String data = new String(response);


					JSONObject json;
					try {
						json = new JSONObject(data);
						String status = json.getString("status");
						if (status.equals("success")) {
							pageLoading++;
							sportDatas = new NewsInforDataObject(json.getJSONArray("listNews"));
							
							int size = sportDatas.getNewsArray().size();
							if (size == 0) {

							} else {
								// Unlike the blocking branch, this only sets the flag on nine
								// items and never clears it.
								if (size == 9) {
									isHasMore = true;
								}

								final BaseInforItemObject header = sportDatas.getNewsHeader();

								FragmentActivity activity = getActivity();
								if (activity != null) {
									
									activity.runOnUiThread(new Runnable() {
										public void run() {
											if (header.getImageLink().isEmpty()) {
												news_header_image_1.setVisibility(View.GONE);
												news_header_image_2.setVisibility(View.GONE);
												news_header_image_3.setVisibility(View.GONE);
											}
											else {
												news_header_image_1.setVisibility(View.VISIBLE);
												news_header_image_2.setVisibility(View.VISIBLE);
												news_header_image_3.setVisibility(View.VISIBLE);
											}
											
											news_header_title.setText(header.getTitle());
											
											news_header_time.setText(""+header.getPublishTime());
											
											Spanned marked_up = Html.fromHtml(header.getBriefContent());
											news_header_content.setText(marked_up.toString(), TextView.BufferType.SPANNABLE);
											
											dataList = sportDatas.getNewsArray();
											listSportAdapter.setSportHeader(header);
											listSportAdapter.setData(dataList);
											listSportAdapter.notifyDataSetChanged();
										}
									});
								}
								
								getFirstNews(header.getId()+"");
							}
						}

					} catch (JSONException e) {
						e.printStackTrace();
					}

				}

				@Override
				public void onFailure(int statusCode,
						Header[] headers, byte[] errorResponse,
						Throwable e) {

				}

			});
		}
	}
	
	/**
	 * Runs the detail request on a new thread with a blocking client.
	 */
	private void getFirstNews(final String newsId) {

		// The header is looked up in sportDatas when the reply arrives, so it updates whatever
		// page that field holds at that moment.
		new Thread(new Runnable(){
			public void run() {
				SyncHttpClient getNewsDetail = new SyncHttpClient();
				RequestParams params = new RequestParams();

				params.put("news_id", newsId);
				getNewsDetail
				.get(AppController.getInstance().getUrlDetail(),
						params,
						new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode,
							Header[] headers, byte[] response) {

						String data = new String(response);

						JSONObject json;
						try {
							json = new JSONObject(data);
							final String status = json.getString("status");
							// Dismisses the shared ring for any parsed reply, even though this
							// path is reached from list loading.
							disableLoadingProgress();
							if (status.equals("success")) {

								final BaseInforDetailObject newsDetail = new BaseInforDetailObject(json
										.getJSONObject("newsInfo"));

								final BaseInforItemObject header = sportDatas.getNewsHeader();
								
								// The detail's image link overwrites the header item's, so the
								// stored cache carries the detail image for the next start.
								header.setImageLink(newsDetail.getDetailImageLink());
								
								FragmentActivity activity = getActivity();
								if (activity != null) {
									activity.runOnUiThread(new Runnable() {
										public void run() {
											
											ImageLoader.getInstance().displayImage(header.getImageLink(), news_header_image_1,AppController.baseDisplay, AppController.animateFirstListener);
											ImageLoader.getInstance().displayImage(header.getImageLink(), news_header_image_2,AppController.baseDisplay, AppController.animateFirstListener);
											ImageLoader.getInstance().displayImage(header.getImageLink(), news_header_image_3,AppController.baseDisplay, AppController.animateFirstListener);
											
										}
									});
								}
								
								// The cache is written only after a successful detail reply; a
								// failed detail request leaves the older cache in place.
								SerializeToJsonandStore(sportDatas);
							}

						} catch (JSONException e) {
							e.printStackTrace();
						}

					}

					@Override
					public void onFailure(int statusCode,
							Header[] headers, byte[] errorResponse,
							Throwable e) {

					}

				});
			}}).start();
	}
	
	 /**
	  * Same one-second wait as the refresh task, then the blocking next-page request on the worker
	  * thread; the footer is closed by the notify methods, not by onPostExecute.
	  */
	 private class LoadMoreDataTask extends AsyncTask<Void, Void, Void> {

	        @Override
	        protected Void doInBackground(Void... params) {
	            if (!isCancelled()) {
	                try {
	                    Thread.sleep(1000);
	                } catch (InterruptedException ignore) {
	                }

	                appGetListSportMore();
	            }
	            return null;
	        }

	        @Override
	        protected void onPostExecute(Void result) {
	            super.onPostExecute(result);
	        }

	        @Override
	        protected void onCancelled() {
	            listSport.onLoadMoreComplete();
	        }
	    }
	
	/**
	 * Asks for the page in pageLoading with ten items. On a success status the page goes to
	 * newsData and pageLoading moves on; a nonempty page is appended through notifyDataChange,
	 * while an empty one only closes the footer.
	 */
	private void appGetListSportMore() {
		SyncHttpClient getListNews = new SyncHttpClient();
		
		RequestParams params = new RequestParams();
		params.put("page_size", "10");
		params.put("page_num", pageLoading + "");
		params.put("news_code", "sport");
		getListNews
		.get(AppController.getInstance().getUrlList(),
				params,
				new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode,
					Header[] headers, byte[] response) {

				String data = new String(response);

				JSONObject json;
				try {
					json = new JSONObject(data);
					String status = json.getString("status");
					if (status.equals("success")) {
						pageLoading++;
						newsData = new BaseInforDataObject(json
								.getJSONArray("listNews"));
						int size = newsData.getNewsArray().size();
						if (size == 0) {
							// An empty page: the last page was passed.
							notifyDataNotChange();
						} else {

							// Ten items means the page was full, so another load-more is allowed;
							// fewer leaves the flag cleared as onLoadMore left it.
							if (size == 10) {
								isHasMore = true;
							}

							// Keeps the update at least 3000 ms after timeStart: 1200 ms elapsed
							// posts it 1800 ms later, while 3000 ms or more updates at once.
							long time = System.currentTimeMillis() - timeStart;
							if (time < 3000) {
								Handler handler = new Handler();
								handler.postDelayed(new Runnable() {

									@Override
									public void run() {
										notifyDataChange();

									}

								}, (3000 - time));

							} else {
								notifyDataChange();
							}

						}
					}
					else {
						// A non-success status or a failed request leaves the list untouched and
						// closes the load-more footer.
						notifyDataNotChange();
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}

			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] errorResponse, Throwable e) {
				// The page is asked for again on the next load-more.
				isHasMore = true;
				notifyDataNotChange();
			}
		});

	}
	
	/**
	 * Opens the detail screen for one news id.
	 */
	private void getNewsInforDetail(final String newsId) {

		// Non-blocking client, since the callers, the animation listener and onResume, run on the
		// main thread.
		AsyncHttpClient getNewsDetail = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		params.put("news_id", newsId);
		getNewsDetail
		.get(AppController.getInstance().getUrlDetail(),
				params,
				new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] response) {

				String data = new String(response);

				JSONObject json;
				try {
					json = new JSONObject(data);
					final String status = json.getString("status");
					// The progress ring is dismissed for any parsed response, success or not, as
					// it is on a network failure or a JSON parse error.
					disableLoadingProgress();
					if (status.equals("success")) {
						// A detached fragment gets no new screen; the detail object is parsed only
						// when an activity is present.
						FragmentActivity activity = getActivity();
						if (activity != null) {
							final BaseInforDetailObject newsDetail = new BaseInforDetailObject(json
									.getJSONObject("newsInfo"));

							Intent intent = new Intent(activity, ScreenDetailWeb.class);
							// The detail object travels to the new screen as an Intent extra under
							// news_infor.
							intent.putExtra("news_infor", newsDetail);
							activity.startActivity(intent);
							activity.overridePendingTransition(R.animator.slide_in_down, R.animator.slide_out_down);
						}
					}

				} catch (JSONException e) {
					e.printStackTrace();
					disableLoadingProgress();
				}

			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] errorResponse, Throwable e) {
				disableLoadingProgress();
			}

		});
	}
	
	/**
	 * Shows the shared ring on the UI thread; does nothing when the fragment is detached.
	 */
	private void enableLoadingProgress() {
		FragmentActivity activity = getActivity();
    	if (activity != null) {
    		activity.runOnUiThread(new Runnable() {
    		     public void run() {
    		    	 ringProgresDialog.show();
    		     }
    		});
    	}
	}
	
	/**
	 * Dismisses on the UI thread so reply handlers on worker threads can call it; when detached it
	 * is skipped and the dialog stays as it is.
	 */
	private void disableLoadingProgress() {
		FragmentActivity activity = getActivity();
    	if (activity != null) {
    		activity.runOnUiThread(new Runnable() {
    		     public void run() {
    		    	 ringProgresDialog.dismiss();
    		     }
    		});
    	}
	}
	
	/**
	 * On the UI thread, appends the latest load-more page, refreshes the adapter and closes the
	 * footer; the append happens there because the adapter reads dataList.
	 */
	private void notifyDataChange() {
		FragmentActivity activity = getActivity();
    	if (activity != null) {
    		activity.runOnUiThread(new Runnable() {
    		     public void run() {
    		    	 	addData();
    		    	 	listSportAdapter.setData(dataList);
		    			listSportAdapter.notifyDataSetChanged();
		    			listSport.onLoadMoreComplete();
    		     }
    		});
    	}
	}
	
	/**
	 * Items are added in server order after the existing rows, with no check for ids already
	 * present.
	 */
	private void addData() {
		for (int idx = 0; idx < newsData.getNewsArray().size(); idx++) {
			dataList.add(newsData.getNewsArray().get(idx));
		}
	}
	
	/**
	 * Closes the load-more footer without touching the data.
	 */
	private void notifyDataNotChange() {
		FragmentActivity activity = getActivity();
    	if (activity != null) {
    		activity.runOnUiThread(new Runnable() {
    		     public void run() {
    		    	 listSport.onLoadMoreComplete();
    		     }
    		});
    	}
	}

	/**
	 * Serializes the whole page, header included, to JSON under the language's store key; commit
	 * writes before returning, and here it runs on a worker thread.
	 */
	private void SerializeToJsonandStore(NewsInforDataObject newsObject) {
		Gson gson = new Gson();
		String obString = gson.toJson(newsObject);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(store, obString);
		editor.commit();
	}
	
	/**
	 * Returns null when nothing is stored under the key, which onCreateView takes to mean no
	 * cache; otherwise Gson rebuilds the saved page.
	 */
	private NewsInforDataObject deserializeFromJson() {
		Gson gson = new Gson();
		NewsInforDataObject newsObject = null;
		String jsonString = prefs.getString(store, "");
		if (!jsonString.isEmpty()) {
			newsObject = gson.fromJson(jsonString, NewsInforDataObject.class);
		}

		return newsObject;
	}
}
