/*
 * Shows the "nation" news list as a pull-to-refresh, load-more list whose first row is a separate
 * header view filled from the first page's header item. On creation it fills the list from a Gson
 * copy kept in SharedPreferences under a language-dependent key, then requests page 1. After a
 * page-1 reply it fetches the header item's detail, copies that detail's image link onto the
 * header, and only then writes the page back to the cache. Pull-to-refresh and load-more run
 * blocking requests inside AsyncTasks and post view changes to the UI thread, while tapping a row
 * or a pending push opens the detail in ScreenDetailWeb. The page index and the isHasMore flag are
 * shared by the first-page and load-more paths.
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
import android.util.Log;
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
import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.SyncHttpClient;
import com.mobile.itlabs4u.canadanews.AppController;
import com.mobile.itlabs4u.canadanews.MainActivity;
import com.mobile.itlabs4u.canadanews.R;
import com.mobile.itlabs4u.canadanews.listadapter.NewsListviewAdapter;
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

public class ScreenNews extends Fragment {

    /**
     * Header row views are kept as fields so that both the cache path and the network replies can
     * refill them after the view is built.
     */
    private ViewGroup news_list_header;
    private ImageView news_header_image;
    private TextView news_header_content;
    private TextView news_header_time;
    private TextView news_header_title;
    /**
     * Next page number to request. appGetListNews resets it to 1 and each success reply adds one,
     * so after page 1 it is 2 and getMoreListNews asks for page 2.
     */
    private int indexPageNewsLoading;
    /**
     * SharedPreferences key for the cached first page. onCreateView picks it from the
     * AppController language, so English and other lists are cached apart.
     */
    private String store;
    /**
     * Private preferences file named after MainActivity's simple name. Both cache methods read
     * this field, so onCreateView sets it before deserializeFromJson runs.
     */
    SharedPreferences prefs;

    private ProgressDialog ringProgresDialog;
    private long timeStart;
    private NewsListviewAdapter listNewsAdapter;
    /**
     * Latest first-page reply. getFirstNews reads its header and stores the whole object, so a
     * page-1 reply sets it before getFirstNews is started.
     */
    private NewsInforDataObject newsDatas;
    /**
     * Latest load-more page; addData appends its array to dataList.
     */
    private BaseInforDataObject newsData;
    private PullAndLoadListView listNews;
    /**
     * Whether a load-more gesture may request another page. It starts false, so paging waits for a
     * first-page reply that sets it.
     */
    private boolean isHasMore = false;
    /**
     * Rows shown under the header. The cache or a first-page reply replaces it as a whole, addData
     * grows it in place, and each change is handed to the adapter through setData.
     */
    ArrayList<BaseInforItemObject> dataList;

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.screen_layout_list, null);
        prefs = getActivity().getSharedPreferences(
                MainActivity.class.getSimpleName(), Context.MODE_PRIVATE);

        // Inflated on its own and added to the list below as a header view, not as an adapter row.
        news_list_header = (ViewGroup) inflater.inflate(R.layout.list_news_header, null);
        news_header_image = (ImageView) news_list_header.findViewById(R.id.news_image_header);
        news_header_content = (TextView) news_list_header.findViewById(R.id.news_brief_content_header);
        news_header_title = (TextView) news_list_header.findViewById(R.id.news_title_header);
        news_header_time = (TextView) news_list_header.findViewById(R.id.time_publish_header);


        // Shown on a row tap and for a push, and closed by disableLoadingProgress. It is
        // cancelable, so the user can back out while a detail request is still running.
        ringProgresDialog = new ProgressDialog(getActivity(),
                R.style.LoadingTheme);
        ringProgresDialog.setCancelable(true);
        ringProgresDialog
                .setProgressStyle(android.R.style.Widget_ProgressBar_Small);


        listNews = (PullAndLoadListView) view.findViewById(R.id.list_view);
        if (AppController.getInstance().isEnglish()) {
            store = AppController.STORE_NEWS_EN;
        } else {
            store = AppController.STORE_NEWS;
        }
        // Starts empty so the adapter always has a list, even when no cache exists.
        dataList = new ArrayList<BaseInforItemObject>();
        listNewsAdapter = new NewsListviewAdapter(getActivity(), dataList);
        listNews.setAdapter(listNewsAdapter);

        // Reads the cache before any network reply, so the last stored page shows at once. The
        // result is null when nothing has been stored yet.
        NewsInforDataObject temp = deserializeFromJson();
        // The header view is always added, which is what makes the position minus one offset in
        // the click handler line up with adapter rows.
        listNews.addHeaderView(news_list_header, null, true);
        if (temp != null) {
            // The field now points at the cached array, and later load-more pages are appended to
            // this array by addData.
            dataList = temp.getNewsArray();
            final BaseInforItemObject item_header = temp.getNewsHeader();
            news_header_title.setText(item_header.getTitle());
            news_header_time.setText("" + item_header.getPublishTime());
            Spanned marked_up = Html.fromHtml(item_header.getBriefContent());
            news_header_content.setText(marked_up.toString(), TextView.BufferType.SPANNABLE);
            // The cached header already carries the detail image link, because getFirstNews copied
            // that link in before storing the page.
            ImageLoader.getInstance().displayImage(item_header.getImageLink(), news_header_image,
                    AppController.baseDisplay, AppController.animateFirstListener);
            listNewsAdapter.setItemHeader(item_header);
            listNewsAdapter.setData(dataList);
            listNewsAdapter.notifyDataSetChanged();
        }

        // The list counts the header view as position 0. For example, the first news row arrives
        // as position 1 and maps to adapter item 0.
        listNews.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view,
                                    final int position, long id) {
                // Shown before the detail request starts. getNewsInforDetail dismisses it on a
                // success, a non-success status, a JSON error or a network failure.
                enableLoadingProgress();
                // Shake the tapped row, then open the news detail
                final Animation animShake = AnimationUtils.loadAnimation(
                        getActivity(), R.animator.shake);
                animShake.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // The item is looked up only when the shake ends, so the detail request
                        // starts after the animation has played.
                        BaseInforItemObject item = listNewsAdapter
                                .getItemObject(position - 1);
                        getNewsInforDetail(item.getId() + "");
                    }
                });
                view.startAnimation(animShake);
            }
        });

        listNews.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The task waits one second and then reloads page 1 synchronously, so its
                // onPostExecute runs only after the reply was handled.
                new PullToRefreshDataTask().execute();
            }
        });

        listNews.setOnLoadMoreListener(new PullAndLoadListView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                if (isHasMore) {
                    // The flag is cleared before the task starts so a second load-more gesture
                    // cannot start a duplicate request for the same page; a later full page or a
                    // failed request sets it back to true.
                    isHasMore = false;
                    new LoadMoreDataTask().execute();
                } else {
                    // There is nothing more to load, so the footer is closed right away without a
                    // request.
                    listNews.onLoadMoreComplete();
                }
            }
        });

        // Asynchronous first-page load. A success reply replaces any cached rows already shown.
        appGetListNews(false);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // A pending push for the nation category opens its detail once. The flag is cleared first
        // so a later resume does not open it again; pushes for other categories stay pending.
        if (AppController.getInstance().isPush) {
            if (AppController.getInstance().category_id.equals("nation")) {
                AppController.getInstance().isPush = false;
                ringProgresDialog.show();
                getNewsInforDetail(AppController.getInstance().idNews);
            }
        }
    }

    /**
     * Requests page 1 of the nation list with 10 items per page. With isSync true, SyncHttpClient
     * runs the request and its handler on the calling thread before returning, which the refresh
     * task relies on. With false, the call returns at once and the handler runs later. Both
     * branches handle a reply the same way, except for the isHasMore rule and the refresh-complete
     * call.
     */
    private void appGetListNews(boolean isSync) {
        RequestParams params = new RequestParams();
        // Resetting the index here makes a refresh restart paging, and the success handler then
        // moves it to 2.
        indexPageNewsLoading = 1;
        params.put("page_size", "10");
        params.put("page_num", "" + indexPageNewsLoading);
        params.put("news_code", "nation");
        if (isSync) {
            SyncHttpClient getListNews = new SyncHttpClient();
            getListNews.get(AppController.getInstance().getUrlList(), params,
                    new AsyncHttpResponseHandler() {
                        @Override
                        public void onSuccess(int statusCode,
                                              Header[] headers, byte[] response) {
                            String data = new String(response);
                            try {
                                JSONObject json = new JSONObject(data);
                                // A status other than success, a JSON error or an empty list
                                // leaves the shown rows and the cache as they were.
                                if (json.getString("status")
                                        .equals("success")) {
                                    indexPageNewsLoading++;
                                    newsDatas = new NewsInforDataObject(json.getJSONArray("listNews"));
                                    int size = newsDatas.getNewsArray().size();
                                    if (size != 0) {
                                        // Only a news array of exactly 9 items enables load-more,
                                        // and any other count clears it. For example, 9 gives true
                                        // and 4 gives false.
                                        isHasMore = size == 9;
                                        dataList = newsDatas.getNewsArray();
                                        final BaseInforItemObject item_header = newsDatas.getNewsHeader();
                                        // This handler runs on the refresh task's background
                                        // thread, so view changes go through runOnUiThread. A
                                        // detached fragment skips them but still fetches the
                                        // header detail below.
                                        FragmentActivity fa = getActivity();
                                        if (fa != null) {
                                            fa.runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    news_header_title.setText(item_header.getTitle());
                                                    news_header_time.setText("" + item_header.getPublishTime());
                                                    Spanned marked_up = Html.fromHtml(item_header.getBriefContent());
                                                    news_header_content.setText(marked_up.toString(), TextView.BufferType.SPANNABLE);
                                                    listNewsAdapter.setItemHeader(item_header);
                                                    listNewsAdapter.setData(dataList);
                                                    listNewsAdapter.notifyDataSetChanged();
                                                    listNews.onRefreshComplete();
                                                }
                                            });
                                        }
                                        // Fetches the header item's detail to get its image link,
                                        // then caches the page (see getFirstNews).
                                        getFirstNews(item_header.getId() + "");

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
                            Log.d("NEWS", "ERROR");
                        }
                    });
        } else {
            AsyncHttpClient getListNews = new AsyncHttpClient();
            getListNews.get(AppController.getInstance().getUrlList(), params,
                    new AsyncHttpResponseHandler() {
                        @Override
                        public void onSuccess(int statusCode,
                                              Header[] headers, byte[] response) {
                            String data = new String(response);
                            try {
                                JSONObject json = new JSONObject(data);
                                if (json.getString("status")
                                        .equals("success")) {
                                    indexPageNewsLoading++;
                                    newsDatas = new NewsInforDataObject(json.getJSONArray("listNews"));
                                    int size = newsDatas.getNewsArray().size();
                                    if (size != 0) {
                                        // Unlike the refresh path, a short page never clears
                                        // isHasMore here, so the flag keeps its current value.
                                        if (size == 9) {
                                            isHasMore = true;
                                        }
                                        dataList = newsDatas.getNewsArray();
                                        final BaseInforItemObject item_header = newsDatas.getNewsHeader();
                                        // The reply can arrive after the fragment was detached. In
                                        // that case only the header detail fetch below still runs.
                                        FragmentActivity fa = getActivity();
                                        if (fa != null) {
                                            fa.runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    news_header_title.setText(item_header.getTitle());
                                                    news_header_time.setText("" + item_header.getPublishTime());
                                                    Spanned marked_up = Html.fromHtml(item_header.getBriefContent());
                                                    news_header_content.setText(marked_up.toString(), TextView.BufferType.SPANNABLE);
                                                    listNewsAdapter.setItemHeader(item_header);
                                                    listNewsAdapter.setData(dataList);
                                                    listNewsAdapter.notifyDataSetChanged();
                                                }
                                            });
                                        }
                                        getFirstNews(item_header.getId() + "");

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
                            Log.d("NEWS", "ERROR");
                        }
                    });
        }
    }

    /**
     * Runs a blocking detail request for the header item on a new thread. On success it sets the
     * header's image link from the detail, shows that image, and writes newsDatas to the cache, so
     * the cache is written only after a successful detail reply. It reads newsDatas when the reply
     * arrives, so if a newer first-page reply lands in between, the newer header gets the link.
     */
    private void getFirstNews(final String newsId) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                SyncHttpClient getNewsDetail = new SyncHttpClient();
                RequestParams params = new RequestParams();
                params.put("news_id", newsId);
                getNewsDetail.get(AppController.getInstance().getUrlDetail(),
                        params, new AsyncHttpResponseHandler() {
                            @Override
                            public void onSuccess(int statusCode, Header[] headers,
                                                  byte[] response) {
                                String data = new String(response);
                                try {
                                    JSONObject json = new JSONObject(data);
                                    if (json.getString("status").equals("success")) {
                                        final BaseInforDetailObject newsDetail = new BaseInforDetailObject(
                                                json.getJSONObject("newsInfo"));
                                        final BaseInforItemObject item_header = newsDatas.getNewsHeader();
                                        // Changes the header object held inside newsDatas, so the
                                        // JSON stored below includes the new image link.
                                        item_header.setImageLink(newsDetail.getDetailImageLink());
                                        FragmentActivity fa = getActivity();
                                        if (fa != null) {
                                            fa.runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    ImageLoader.getInstance().displayImage(item_header.getImageLink(), news_header_image,
                                                            AppController.baseDisplay, AppController.animateFirstListener);
                                                }
                                            });


                                        }
                                        // This runs on the worker thread, so the blocking commit
                                        // inside the method does not hold up the UI.
                                        SerializeToJsonandStore(newsDatas);
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void onFailure(int statusCode, Header[] headers,
                                                  byte[] errorResponse, Throwable e) {
                                // Hides a dialog that a tap or push may have shown. On failure the
                                // cache is not rewritten and the header image stays as it was.
                                disableLoadingProgress();
                            }
                        });
            }
        }).start();
    }

    /**
     * Fetches one item's detail asynchronously. On a success status it opens ScreenDetailWeb with
     * the parsed detail as the news_infor extra and a slide-down transition. A detached fragment
     * opens no screen.
     */
    private void getNewsInforDetail(String newsId) {
        AsyncHttpClient getNewsDetail = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        params.put("news_id", newsId);
        getNewsDetail.get(AppController.getInstance().getUrlDetail(),
                params, new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                                          byte[] response) {
                        String data = new String(response);
                        try {
                            JSONObject json = new JSONObject(data);
                            String status = json.getString("status");
                            // Dismissed before the status check, so a non-success reply also hides
                            // the dialog.
                            disableLoadingProgress();
                            if (status.equals("success")) {
                                FragmentActivity activity = getActivity();
                                if (activity != null) {
                                    final BaseInforDetailObject newsDetail = new BaseInforDetailObject(
                                            json.getJSONObject("newsInfo"));
                                    Intent intent = new Intent(activity,
                                            ScreenDetailWeb.class);
                                    intent.putExtra("news_infor", newsDetail);
                                    activity.startActivity(intent);
                                    activity.overridePendingTransition(
                                            R.animator.slide_in_down,
                                            R.animator.slide_out_down);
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
     * Requests the page at indexPageNewsLoading with a blocking client, so it runs off the UI
     * thread: LoadMoreDataTask calls it from doInBackground, and the handler runs on that same
     * thread. A success with items appends them through notifyDataChange. An empty page, another
     * status or a network failure only closes the load-more footer.
     */
    private void getMoreListNews() {
        SyncHttpClient getListNews = new SyncHttpClient();
        RequestParams params = new RequestParams();
        params.put("page_size", "10");
        params.put("page_num", "" + indexPageNewsLoading);
        params.put("news_code", "nation");
        getListNews.get(AppController.getInstance().getUrlList(), params,
                new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                                          byte[] response) {
                        String data = new String(response);
                        try {
                            JSONObject json = new JSONObject(data);
                            if (json.getString("status").equals("success")) {
                                // Moved forward on any success reply, even an empty page. For
                                // example, after page 1 and two load-mores it next asks for page
                                // 4.
                                indexPageNewsLoading++;
                                newsData = new BaseInforDataObject(json
                                        .getJSONArray("listNews"));
                                int size = newsData.getNewsArray().size();
                                if (size != 0) {
                                    // Only a page of exactly 10 re-enables load-more. The
                                    // onLoadMore listener cleared the flag before this task ran,
                                    // so a shorter page leaves it false and ends paging.
                                    if (size == 10) {
                                        isHasMore = true;
                                    }
                                    // Delays the list update until 3000 ms after timeStart. For
                                    // example, 1200 ms elapsed posts notifyDataChange after 1800
                                    // ms, while 3000 ms or more updates at once.
                                    long time = System.currentTimeMillis()
                                            - timeStart;
                                    if (time < 3000) {
                                        Handler handler = new Handler();
                                        handler.postDelayed(new Runnable() {

                                            @Override
                                            public void run() {
                                                notifyDataChange();
                                            }
                                        }, 3000 - time);
                                    } else {
                                        notifyDataChange();
                                    }
                                } else {
                                    // An empty page: the last page was passed.
                                    notifyDataNotChange();
                                }
                            } else {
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
     * Posts to the UI thread, so it can be called from any thread. It does nothing once the
     * fragment has no activity.
     */
    private void enableLoadingProgress() {
        FragmentActivity fa = getActivity();
        if (fa != null) {
            fa.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ringProgresDialog.show();
                }
            });
        }
    }

    /**
     * Also posted to the UI thread, so the HTTP handlers and the getFirstNews worker thread can
     * call it.
     */
    private void disableLoadingProgress() {
        FragmentActivity fa = getActivity();
        if (fa != null) {
            fa.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ringProgresDialog.dismiss();
                }
            });
        }
    }

    /**
     * Appends the load-more page and refreshes the list on the UI thread, so dataList is changed
     * only on the thread where the adapter reads it. It then closes the load-more footer.
     */
    private void notifyDataChange() {
        FragmentActivity fa = getActivity();
        if (fa != null) {
            fa.runOnUiThread(new Runnable() {
                @Override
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
     * Appends every item of newsData to dataList in order. No duplicates are checked, so a page
     * returned twice shows twice.
     */
    private void addData() {
        for (int idx = 0; idx < newsData.getNewsArray().size(); idx++) {
            dataList.add(newsData.getNewsArray().get(idx));
        }
    }

    /**
     * Closes the load-more footer without touching the rows.
     */
    private void notifyDataNotChange() {
        FragmentActivity fa = getActivity();
        if (fa != null) {
            fa.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    listNews.onLoadMoreComplete();
                }
            });
        }
    }

    /**
     * Reloads page 1 for a pull gesture. It waits one second and then calls appGetListNews(true),
     * which returns only after the reply handler has run, so the pull header closes after the rows
     * have changed.
     */
    private class PullToRefreshDataTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            if (!isCancelled()) {
                try {
                    // An interrupt only cuts the wait short; the reload still runs.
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

    /**
     * Fetches the next page for a load-more gesture after a one-second wait. getMoreListNews
     * blocks this background thread and closes the footer through its own callbacks, so
     * onPostExecute adds nothing.
     */
    private class LoadMoreDataTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            if (!isCancelled()) {
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                }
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
     * Writes the whole first-page object as Gson JSON under the language key, replacing the
     * previous copy. commit blocks until the write is done, and the only shown caller runs on
     * getFirstNews's worker thread.
     */
    private void SerializeToJsonandStore(NewsInforDataObject newsObject) {
        Gson gson = new Gson();
        String obString = gson.toJson(newsObject);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(store, obString);
        editor.commit();

    }

    /**
     * Returns null when the key holds nothing, because the empty default skips parsing. Otherwise
     * Gson rebuilds the object, and a malformed stored string makes fromJson throw into
     * onCreateView.
     */
    private NewsInforDataObject deserializeFromJson() {
        Gson gson = new Gson();
        NewsInforDataObject newsObject = null;
        String jsonString = prefs.getString(store,
                "");
        if (!jsonString.isEmpty()) {
            newsObject = gson.fromJson(jsonString, NewsInforDataObject.class);
        }
        return newsObject;
    }

}
