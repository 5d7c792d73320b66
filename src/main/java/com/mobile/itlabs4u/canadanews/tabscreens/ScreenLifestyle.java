/*
 * Shows a pull-to-refresh, load-more list of lifestyle news fetched in pages of 10 from the app's
 * list URL, and opens a detail screen for a tapped item. On view creation it first shows the page
 * cached in shared preferences, then requests page 1 asynchronously. Pull-to-refresh repeats that
 * request with the blocking client on an AsyncTask, and load-more requests page pageLoading and
 * appends it. Each successful first page replaces dataList and is written back to the cache as
 * Gson JSON under a language-dependent key. pageLoading, isHasMore, dataList and newsData are
 * shared between network callbacks and UI runnables, and UI updates go through the activity's
 * runOnUiThread and are skipped once the fragment has no activity.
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
import com.mobile.itlabs4u.canadanews.listadapter.LifestyleListviewAdapter;
import com.mobile.itlabs4u.canadanews.model.BaseInforDataObject;
import com.mobile.itlabs4u.canadanews.model.BaseInforDetailObject;
import com.mobile.itlabs4u.canadanews.model.BaseInforItemObject;
import com.mobile.itlabs4u.canadanews.screens.ScreenDetailWeb;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class ScreenLifestyle extends Fragment {
    /**
     * Shown while an item's detail is fetched, and cancelable so the user can dismiss it with
     * back.
     */
    private ProgressDialog ringProgresDialog;
    private PullAndLoadListView listLifestyle;
    private LifestyleListviewAdapter listLifestyleAdapter;
    /**
     * The adapter's backing list: each first-page response replaces it, and load-more extends it
     * in place.
     */
    ArrayList<BaseInforItemObject> dataList ;
    /**
     * Reference time for the 3000 ms minimum footer display in getMoreListNews.
     */
    private long timeStart;
    /**
     * Next page number to request. appGetListLifestyle resets it to 1 and each successful response
     * adds one, so after the first page it is 2 and load-more asks for page 2, then 3.
     */
    private int pageLoading = 2;
    /**
     * Holds the latest load-more page until addData appends it on the UI thread.
     */
    private BaseInforDataObject newsData;
    /**
     * Set true when a response returns a full page of 10 items or load-more fails; load-more
     * clears it before starting so a second scroll cannot start an overlapping request for the
     * same page.
     */
    private boolean isHasMore = false;
    /**
     * Preference file named after MainActivity's simple name, holding the cached first page.
     */
    SharedPreferences prefs;
    /**
     * Preference key for the cache, chosen by language in onCreateView.
     */
    private String store;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.screen_layout_list, null);

        prefs = getActivity().getSharedPreferences(MainActivity.class.getSimpleName(), Context.MODE_PRIVATE);

        ringProgresDialog = new ProgressDialog(getActivity(), R.style.LoadingTheme);
        ringProgresDialog.setCancelable(true);
        ringProgresDialog.setProgressStyle(android.R.style.Widget_ProgressBar_Small);

        listLifestyle = (PullAndLoadListView) view.findViewById(R.id.list_view);
        listLifestyle.setOnItemClickListener(new AdapterView.OnItemClickListener(){
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                // Shown before the shake animation starts, so it is already up while the detail
                // request runs; getNewsInforDetail dismisses it.
                enableLoadingProgress();
                Animation listAnim = AnimationUtils.loadAnimation(getActivity(), R.animator.shake);
                listAnim.setAnimationListener(new Animation.AnimationListener() {
                    public void onAnimationStart(Animation animation){
                    }
                    public void onAnimationRepeat(Animation animation){
                    }
                    public void onAnimationEnd(Animation animation){
                        // The list position is one ahead of the adapter index, so a tap at
                        // position 1 opens item 0; the lookup waits until the shake has finished.
                        BaseInforItemObject item = listLifestyleAdapter.getItemObject(position-1);
                        getNewsInforDetail(""+item.getId());
                    }
                });
                view.startAnimation(listAnim);
            }
        });
        listLifestyle.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {

            @Override
            public void onRefresh() {
                // The task pauses, then runs the blocking request, so onPostExecute closes the
                // header only after the response has been handled.
                new PullToRefreshDataTask().execute();
            }
        });

        listLifestyle.setOnLoadMoreListener(new PullAndLoadListView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                if (isHasMore) {
                    // Cleared before the task starts; it becomes true again only if the next page
                    // comes back full or fails, otherwise further load-more calls just close the
                    // footer.
                    isHasMore = false;
                    new LoadMoreDataTask().execute();
                } else {
                    listLifestyle.onLoadMoreComplete();
                }
            }
        });

        // A separate cache key per language keeps the two lists from overwriting each other.
        if(AppController.getInstance().isEnglish()){
            store = AppController.STORE_LIFESTYLE_EN;
        }else{
            store = AppController.STORE_LIFESTYLE;
        }

        // The adapter is attached with an empty list first, so the list has an adapter even when
        // no cache exists.
        dataList = new ArrayList<BaseInforItemObject>();
        listLifestyleAdapter = new LifestyleListviewAdapter(getActivity(), dataList);
        listLifestyle.setAdapter(listLifestyleAdapter);

        // Returns null when nothing is cached; otherwise the stored page is shown at once, before
        // the network answers.
        BaseInforDataObject temp = deserializeFromJson();
        if(temp != null){
            dataList = temp.getNewsArray();
            listLifestyleAdapter.setData(dataList);
            listLifestyleAdapter.notifyDataSetChanged();
        }
        // Fresh page 1 is then fetched asynchronously and replaces the cached rows on success.
        appGetListLifestyle(false);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only a pending request for the "lifestyle" category is handled here. The flag is cleared
        // first, so a later resume does not open the same article again.
        if (AppController.getInstance().isPush && AppController.getInstance().category_id.equals("lifestyle")) {
            AppController.getInstance().isPush = false;
            // Shown directly because onResume runs on the UI thread.
            ringProgresDialog.show();
            getNewsInforDetail(AppController.getInstance().idNews);
        }
    }

    /**
     * Fetches page 1 with 10 items and news_code "lifestyle". The refresh task passes true from
     * its background thread; onCreateView passes false. On both paths, a "success" status with a
     * non-empty array replaces dataList, posts the adapter update to the UI thread and caches the
     * page. A failure, another status, an empty array or bad JSON changes nothing.
     */
    private void appGetListLifestyle(boolean isSync) {
        RequestParams params = new RequestParams();
        // Always restarts from page 1, so a refresh discards how far load-more had gone.
        pageLoading = 1;
        params.put("page_size", "10");
        params.put("page_num", "" +pageLoading);
        params.put("news_code", "lifestyle");
        if(isSync){
            // Runs the request and its handler on the calling thread, which is why only the
            // background task passes true.
            SyncHttpClient getListNews = new SyncHttpClient();
            getListNews.get(AppController.getInstance().getUrlList(), params, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                    String data = new String(response);
                    try {
                        JSONObject json = new JSONObject(data);
                        String status = json.getString("status");
                        if (status.equals("success")) {
                            // After page 1 this makes pageLoading 2, the page load-more asks for
                            // next.
                            pageLoading +=1;
                            final BaseInforDataObject lifestyleData = new BaseInforDataObject(json.getJSONArray("listNews"));
                            int listSize = lifestyleData.getNewsArray().size();
                            if(listSize != 0){
                                // A page shorter than 10 means the server has no more items.
                                isHasMore = listSize == 10;
                                dataList = lifestyleData.getNewsArray();
                                FragmentActivity activity = getActivity();
                                if (activity != null) activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        listLifestyleAdapter.setData(dataList);
                                        listLifestyleAdapter.notifyDataSetChanged();
                                        // Closes the header once the new rows are shown;
                                        // onPostExecute closes it too for the cases that never
                                        // reach here.
                                        listLifestyle.onRefreshComplete();
                                    }
                                });
                                // Caches only this first page, overwriting the previous cache.
                                SerializeToJsonandStore(lifestyleData);
                            }
                        }
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }
                }
                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                }
            });
        }else {
            AsyncHttpClient getListNews = new AsyncHttpClient();
            // Returns at once and the handler runs later, so onCreateView does not wait for the
            // network.
            getListNews.get(AppController.getInstance().getUrlList(), params, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                    String data = new String(response);
                    try {
                        JSONObject json = new JSONObject(data);
                        String status = json.getString("status");
                        if (status.equals("success")) {
                            pageLoading +=1;
                            final BaseInforDataObject lifestyleData = new BaseInforDataObject(json.getJSONArray("listNews"));
                            int listSize = lifestyleData.getNewsArray().size();
                            if(listSize != 0){
                                // Unlike the refresh path, a short page leaves isHasMore as it
                                // was.
                                if(listSize == 10) isHasMore = true;
                                dataList = lifestyleData.getNewsArray();
                                FragmentActivity activity = getActivity();
                                if (activity != null) activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        listLifestyleAdapter.setData(dataList);
                                        listLifestyleAdapter.notifyDataSetChanged();
                                    }
                                });
                                SerializeToJsonandStore(lifestyleData);
                            }
                        }
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }
                }
                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                }
            });
        }
    }

    /**
     * The progress dialog is dismissed on success, on failure, on any status and when the body is
     * not valid JSON.
     */
    private void getNewsInforDetail(String newsId){
        // Every call builds a new client, so taps in quick succession start independent requests.
        AsyncHttpClient getNewsDetail = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        params.put("news_id", newsId);
        getNewsDetail.get(AppController.getInstance().getUrlDetail(), params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                String data = new String(response);
                try {
                    JSONObject json = new JSONObject(data);
                    String status = json.getString("status");
                    // Dismissed before the status check, so the dialog also closes for any status
                    // other than "success".
                    disableLoadingProgress();
                    if (status.equals("success")) {
                        FragmentActivity activity = getActivity();
                        // If the fragment has been detached, the parsed detail is dropped and no
                        // screen opens.
                        if (activity != null){
                            BaseInforDetailObject newsDetail = new BaseInforDetailObject(json.getJSONObject("newsInfo"));
                            Intent myIntent = new Intent(activity, ScreenDetailWeb.class);
                            // putExtra accepts the detail object only as a Serializable or
                            // Parcelable.
                            myIntent.putExtra("news_infor",newsDetail);
                            activity.startActivity(myIntent);
                            // Replaces the default activity transition with the app's slide
                            // animations.
                            activity.overridePendingTransition(R.animator.slide_in_down, R.animator.slide_out_down);
                        }
                    }
                } catch (JSONException e1) {
                    e1.printStackTrace();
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
     * Requests page pageLoading with the blocking client, so it must run off the UI thread;
     * LoadMoreDataTask calls it from doInBackground. A full or partial page is appended through
     * notifyDataChange. An empty page or another status only closes the footer.
     */
    private void getMoreListNews() {
        SyncHttpClient getListNews = new SyncHttpClient();
        RequestParams params = new RequestParams();
        params.put("page_size", "10");
        params.put("page_num", "" +pageLoading);
        params.put("news_code", "lifestyle");

        getListNews.get(AppController.getInstance().getUrlList(), params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                String data = new String(response);
                try {
                    JSONObject json = new JSONObject(data);
                    String status = json.getString("status");
                    if (status.equals("success")) {
                        pageLoading +=1;
                        // Kept in a field rather than a local because addData reads it later, on
                        // the UI thread.
                        newsData = new BaseInforDataObject(json.getJSONArray("listNews"));
                        int listSize = newsData.getNewsArray().size();
                        // An empty successful page appends nothing and ends the load-more footer.
                        if(listSize != 0){
                            if(listSize == 10){
                                isHasMore = true;
                            }
                            long currentTime = System.currentTimeMillis();
                            // Keeps the footer up until 3000 ms after timeStart: with 1200 ms
                            // elapsed the update is posted 1800 ms later, and with 3000 ms or more
                            // it runs at once.
                            final long elapsedTime = currentTime - timeStart;
                            if(elapsedTime < 3000)
                            {
                                Handler handler = new Handler();
                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        notifyDataChange();
                                    }
                                }, 3000 - elapsedTime);
                            }else {
                                notifyDataChange();
                            }
                        }else{
                            notifyDataNotChange();
                        }
                    }else{
                        // A non-success status closes the footer without setting isHasMore, so
                        // later scrolls ask for no page until a refresh sets it again.
                        notifyDataNotChange();
                    }
                } catch (JSONException e1) {
                    e1.printStackTrace();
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
     * Can be called from any thread because it posts to the UI thread, and it does nothing while
     * detached.
     */
    private void enableLoadingProgress() {
        FragmentActivity activity = getActivity();
        if (activity != null) activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ringProgresDialog.show();
            }
        });
    }

    /**
     * Called from network callbacks; posting keeps the dismiss on the UI thread.
     */
    private void disableLoadingProgress() {
        FragmentActivity activity = getActivity();
        if (activity != null) activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ringProgresDialog.dismiss();
            }
        });
    }

    /**
     * The append and the adapter refresh share one UI runnable, so the list never sees dataList
     * change off the UI thread.
     */
    private void notifyDataChange() {
        FragmentActivity activity = getActivity();
        if (activity != null) activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                addData();
                listLifestyleAdapter.setData(dataList);
                listLifestyleAdapter.notifyDataSetChanged();
                listLifestyle.onLoadMoreComplete();
            }
        });
    }

    /**
     * Appends newsData's items to the end of dataList in order. Duplicates are not filtered, so a
     * page received twice shows twice.
     */
    private void addData() {
        for (int idx = 0; idx < newsData.getNewsArray().size(); idx++) {
            dataList.add(newsData.getNewsArray().get(idx));
        }
    }

    /**
     * Only closes the load-more footer and leaves the rows untouched.
     */
    private void notifyDataNotChange() {
        FragmentActivity activity = getActivity();
        if (activity != null) activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                listLifestyle.onLoadMoreComplete();
            }
        });
    }

    /**
     * Background task behind pull-to-refresh; the blocking request lets onPostExecute run after
     * the data has been handled.
     */
    private class PullToRefreshDataTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            if (!isCancelled()){
                try {
                    // One-second pause before the request; an interrupt just skips the rest of the
                    // pause.
                    Thread.sleep(1 * 1000);
                } catch (InterruptedException e) {
                }
                appGetListLifestyle(true);
            }
            return null;
        }
        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // Closes the pull header whatever the request gave: a failure, another status or an
            // empty page.
            listLifestyle.onRefreshComplete();
        }

        @Override
        protected void onCancelled() {
            listLifestyle.onLoadMoreComplete();
        }
    }

    /**
     * Background task behind load-more. The footer is closed by notifyDataChange or
     * notifyDataNotChange, so onPostExecute has nothing to do.
     */
    private class LoadMoreDataTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            if (!isCancelled()){
                try {
                    // Same one-second pause as the refresh task before the page request.
                    Thread.sleep(1 * 1000);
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
            listLifestyle.onLoadMoreComplete();
        }
    }


    /**
     * Stores the whole page as Gson JSON under the current store key. Only first pages are passed
     * in, so the cache never holds appended pages.
     */
    private void SerializeToJsonandStore(BaseInforDataObject newsObject){
        Gson gson = new Gson();
        String obString = gson.toJson(newsObject);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(store, obString);
        // commit writes synchronously on the calling thread, which here is the network callback's
        // thread.
        editor.commit();
    }

    /**
     * Returns null when nothing is stored under the key; otherwise Gson rebuilds the page object
     * from the stored JSON.
     */
    private BaseInforDataObject deserializeFromJson(){
        BaseInforDataObject newsObject = null;
        Gson gson = new Gson();
        String jsonString = prefs.getString(store,"");
        if(!jsonString.isEmpty()){
            newsObject = gson.fromJson(jsonString, BaseInforDataObject.class);
        }
        return newsObject;
    }
}
