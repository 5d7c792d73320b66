// Stand-in for the pull-and-load ListView of com.costum.android.widget, which no registry serves:
// adds a footer row and calls OnLoadMoreListener when the last row comes into view.
package com.costum.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.TextView;

public class PullAndLoadListView extends PullToRefreshListView {

	public interface OnLoadMoreListener {
		void onLoadMore();
	}

	private TextView mFooter;
	private OnLoadMoreListener mOnLoadMoreListener;
	private boolean mLoadingMore;
	private boolean mAtEnd;
	private int mTotal;

	public PullAndLoadListView(Context context) {
		super(context);
		init(context);
	}

	public PullAndLoadListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		mFooter = new TextView(context);
		addFooterView(mFooter, null, false);
		setOnScrollListener(new OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int first, int visible, int total) {
				// Fires when the end comes into view, or when rows were added while it stays in view.
				boolean atEnd = visible > 0 && first + visible >= total
						&& total > getHeaderViewsCount() + getFooterViewsCount();
				if (atEnd && (!mAtEnd || total != mTotal) && !mLoadingMore
						&& mOnLoadMoreListener != null) {
					mLoadingMore = true;
					mFooter.setText("Loading...");
					mOnLoadMoreListener.onLoadMore();
				}
				mAtEnd = atEnd;
				mTotal = total;
			}
		});
	}

	public void setOnLoadMoreListener(OnLoadMoreListener listener) {
		mOnLoadMoreListener = listener;
	}

	public void onLoadMoreComplete() {
		mLoadingMore = false;
		mFooter.setText("");
	}
}
