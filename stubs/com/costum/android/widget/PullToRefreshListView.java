// Stand-in for the pull-to-refresh ListView of com.costum.android.widget, which no registry serves:
// its first row is a refresh header; a pull down at the top of the list calls OnRefreshListener.
package com.costum.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;
import android.widget.TextView;

public class PullToRefreshListView extends ListView {

	public interface OnRefreshListener {
		void onRefresh();
	}

	private static final int PULL_DP = 60;

	private TextView mHeader;
	private OnRefreshListener mOnRefreshListener;
	private boolean mRefreshing;
	private float mDownY = -1;

	public PullToRefreshListView(Context context) {
		super(context);
		init(context);
	}

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		mHeader = new TextView(context);
		mHeader.setText("Pull to refresh");
		addHeaderView(mHeader, null, false);
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		mOnRefreshListener = listener;
	}

	public void onRefreshComplete() {
		mRefreshing = false;
		mHeader.setText("Pull to refresh");
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		int action = ev.getActionMasked();
		if (action == MotionEvent.ACTION_DOWN) {
			mDownY = -1;
		}
		// The pull is measured from where the gesture finds the list at its top.
		if (mDownY < 0 && atTop()) {
			mDownY = ev.getY();
		}
		boolean past = mDownY >= 0
				&& ev.getY() - mDownY > PULL_DP * getResources().getDisplayMetrics().density;
		if (action == MotionEvent.ACTION_MOVE && !mRefreshing) {
			mHeader.setText(past ? "Release to refresh" : "Pull to refresh");
		} else if (action == MotionEvent.ACTION_UP && !mRefreshing) {
			if (past && atTop()) {
				mRefreshing = true;
				mHeader.setText("Refreshing...");
				if (mOnRefreshListener != null) {
					mOnRefreshListener.onRefresh();
				}
			} else {
				mHeader.setText("Pull to refresh");
			}
		}
		if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			mDownY = -1;
		}
		return super.dispatchTouchEvent(ev);
	}

	private boolean atTop() {
		return getFirstVisiblePosition() == 0 && (getChildCount() == 0 || getChildAt(0).getTop() >= 0);
	}
}
