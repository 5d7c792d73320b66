// Stand-in for se.emilsjolander.flipview.FlipView, which no registry serves: shows one adapter page
// at a time; a fling up or left flips to the next page, down or right to the previous one.
package se.emilsjolander.flipview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListAdapter;

public class FlipView extends FrameLayout {

	public interface OnFlipListener {
		void onFlippedToPage(FlipView v, int position, long id);
	}

	public interface OnOverFlipListener {
		void onOverFlip(FlipView v, OverFlipMode mode, boolean overFlippingPrevious,
				float overFlipDistance, float flipDistancePerPage);
	}

	private ListAdapter mAdapter;
	private int mCurrentPage;
	private View mPage;
	private View mEmptyView;
	private OverFlipMode mOverFlipMode = OverFlipMode.GLOW;
	private OnFlipListener mOnFlipListener;
	private OnOverFlipListener mOnOverFlipListener;
	private GestureDetector mGestures;

	private final DataSetObserver mObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			showPage();
		}

		@Override
		public void onInvalidated() {
			showPage();
		}
	};

	public FlipView(Context context) {
		super(context);
		init(context);
	}

	public FlipView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		mGestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float vx, float vy) {
				boolean vertical = Math.abs(vy) >= Math.abs(vx);
				float distance = e1 == null ? 0 : vertical ? e2.getY() - e1.getY() : e2.getX() - e1.getX();
				flip((vertical ? vy : vx) < 0 ? 1 : -1, Math.abs(distance), vertical ? getHeight() : getWidth());
				return true;
			}
		});
	}

	public void setAdapter(ListAdapter adapter) {
		if (mAdapter != null) {
			mAdapter.unregisterDataSetObserver(mObserver);
		}
		mAdapter = adapter;
		mCurrentPage = 0;
		if (mAdapter != null) {
			mAdapter.registerDataSetObserver(mObserver);
		}
		showPage();
	}

	public int getPageCount() {
		return mAdapter == null ? 0 : mAdapter.getCount();
	}

	public void setEmptyView(View emptyView) {
		mEmptyView = emptyView;
		showPage();
	}

	/** This stand-in never shows a peek of the next page. */
	public void peakNext(boolean peakOnce) {
	}

	public void setOverFlipMode(OverFlipMode overFlipMode) {
		mOverFlipMode = overFlipMode;
	}

	public void setOnFlipListener(OnFlipListener listener) {
		mOnFlipListener = listener;
	}

	public void setOnOverFlipListener(OnOverFlipListener listener) {
		mOnOverFlipListener = listener;
	}

	private void flip(int delta, float distance, float perPage) {
		int target = mCurrentPage + delta;
		if (target < 0 || target >= getPageCount()) {
			if (mOnOverFlipListener != null) {
				mOnOverFlipListener.onOverFlip(this, mOverFlipMode, target < 0, distance, perPage);
			}
			return;
		}
		mCurrentPage = target;
		showPage();
		if (mOnFlipListener != null) {
			mOnFlipListener.onFlippedToPage(this, target, mAdapter.getItemId(target));
		}
	}

	private void showPage() {
		int count = getPageCount();
		if (mEmptyView != null) {
			mEmptyView.setVisibility(count == 0 ? View.VISIBLE : View.GONE);
		}
		mCurrentPage = Math.max(0, Math.min(mCurrentPage, count - 1));
		View page = count == 0 ? null : mAdapter.getView(mCurrentPage, mPage, this);
		if (page != mPage) {
			if (mPage != null) {
				removeView(mPage);
			}
			if (page != null) {
				addView(page);
			}
			mPage = page;
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// A fling ends the gesture for the page's own views, so their clicks don't fire with it.
		if (mGestures.onTouchEvent(ev) && ev.getActionMasked() == MotionEvent.ACTION_UP) {
			MotionEvent cancel = MotionEvent.obtain(ev);
			cancel.setAction(MotionEvent.ACTION_CANCEL);
			super.dispatchTouchEvent(cancel);
			cancel.recycle();
		} else {
			super.dispatchTouchEvent(ev);
		}
		return true;
	}
}
