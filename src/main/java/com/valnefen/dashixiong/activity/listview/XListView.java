/*
 * ListView with a pull-to-refresh header and a load-more footer. onTouchEvent grows the header by
 * half the finger movement while the list is at the top. On release it either starts a refresh,
 * holding the header at mRefreshHeight and calling onRefresh, or collapses the header. Load more
 * starts from the inner scroll listener or a footer tap, guarded by mPullLoadEnable and mLoading.
 * mRefreshing and mLoading stay true until the caller runs stopRefresh or stopLoadMore, which
 * blocks repeat calls.
 */
package com.valnefen.dashixiong.activity.listview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.valnefen.dashixiong.activity.R;

/**
 * 下拉刷新、上拉加载更多的 ListView。构造时加上自己的刷新头（第 0 行，所以调用方的行号要减去它），
 * 加载更多的脚在所有行之后。在顶部往下拉到足够高再松手调用 onRefresh；滚到最后一行或点脚调用 onLoadMore。
 * 数据回来后由调用方调用 stopRefresh / stopLoadMore。
 */
public class XListView extends ListView {

	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}

	private IXListViewListener mListener;
	/**
	 * The caller's scroll listener; super holds the internal listener, which forwards every event
	 * here.
	 */
	private OnScrollListener mScrollListener;
	private TextView mHeaderHint;
	private TextView mFooterHint;
	/** 下拉超过这个高度松手就刷新 */
	private final int mRefreshHeight;
	/**
	 * -1 means no gesture is being tracked; it is reset on up or cancel.
	 */
	private float mLastY = -1;
	private boolean mRefreshing;
	private boolean mLoading;
	/**
	 * Load more is off until setPullLoadEnable(true) is called.
	 */
	private boolean mPullLoadEnable;

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// 60 dp in pixels, e.g. 120 px at density 2.0.
		mRefreshHeight = (int) (60 * getResources().getDisplayMetrics().density);
		LayoutInflater inflater = LayoutInflater.from(context);
		View header = inflater.inflate(R.layout.xlistview_header, this, false);
		mHeaderHint = (TextView) header.findViewById(R.id.tv_xlistview_header_hint);
		// The header is not selectable and takes list position 0.
		addHeaderView(header, null, false);
		View footer = inflater.inflate(R.layout.xlistview_footer, this, false);
		mFooterHint = (TextView) footer.findViewById(R.id.tv_xlistview_footer_hint);
		mFooterHint.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
		addFooterView(footer, null, false);
		// This calls super directly because the overridden setOnScrollListener only stores the
		// caller's listener.
		super.setOnScrollListener(new OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// 滚动停在最后一行（且列表长得需要滚动）时加载更多
				if (scrollState == SCROLL_STATE_IDLE && getFirstVisiblePosition() > 0
						&& getLastVisiblePosition() == getCount() - 1) {
					startLoadMore();
				}
				if (mScrollListener != null) {
					mScrollListener.onScrollStateChanged(view, scrollState);
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
					int totalItemCount) {
				if (mScrollListener != null) {
					mScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
				}
			}
		});
	}

	/** 调用方的滚动监听另存起来，由自己的监听转发 */
	@Override
	public void setOnScrollListener(OnScrollListener l) {
		mScrollListener = l;
	}

	public void setXListViewListener(IXListViewListener listener) {
		mListener = listener;
	}

	public void setPullLoadEnable(boolean enable) {
		mPullLoadEnable = enable;
		mFooterHint.setVisibility(enable ? View.VISIBLE : View.GONE);
	}

	public void stopRefresh() {
		mRefreshing = false;
		mHeaderHint.setText("下拉刷新");
		setHeaderHeight(0);
	}

	public void stopLoadMore() {
		mLoading = false;
		mFooterHint.setText("加载更多");
	}

	private void startLoadMore() {
		// A second call while a load is running, or with no listener set, does nothing.
		if (mPullLoadEnable && !mLoading && mListener != null) {
			mLoading = true;
			mFooterHint.setText("正在加载...");
			mListener.onLoadMore();
		}
	}

	private void setHeaderHeight(int height) {
		// The header's size is driven by the hint TextView's own height, not by the header root's.
		mHeaderHint.getLayoutParams().height = height;
		mHeaderHint.requestLayout();
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// The height is read before the switch, so the up branch sees the height left by the last
		// move.
		int height = mHeaderHint.getLayoutParams().height;
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			// If no down event was seen, tracking starts at this move, so its delta is 0.
			if (mLastY == -1) {
				mLastY = ev.getRawY();
			}
			// 手指移动的一半作为刷新头增加的高度
			int delta = (int) ((ev.getRawY() - mLastY) / 2);
			// mLastY advances only when delta is nonzero, so moves under 2 px add up instead of
			// being lost; e.g. a 1 px move gives 0, and the next 1 px move measures 2 px and gives
			// 1.
			if (delta != 0) {
				mLastY = ev.getRawY();
			}
			// The header changes only when no refresh is running, the list is at the top, and the
			// header is already out or the finger moves down; Math.max stops it at 0, e.g. height
			// 40 with delta -50 gives 0.
			if (!mRefreshing && getFirstVisiblePosition() == 0 && (height > 0 || delta > 0)) {
				height = Math.max(0, height + delta);
				setHeaderHeight(height);
				mHeaderHint.setText(height >= mRefreshHeight ? "松开刷新" : "下拉刷新");
				// This keeps the growing header pinned at the top of the list.
				setSelection(0);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mLastY = -1;
			if (!mRefreshing && height > 0) {
				// With mRefreshHeight 120, a release at 130 starts a refresh with the header held
				// at 120, and a release at 80 collapses it to 0.
				if (height >= mRefreshHeight && mListener != null) {
					mRefreshing = true;
					mHeaderHint.setText("正在刷新...");
					setHeaderHeight(mRefreshHeight);
					mListener.onRefresh();
				} else {
					setHeaderHeight(0);
				}
			}
			break;
		}
		// Every event still reaches ListView, so ordinary scrolling works alongside the pull.
		return super.onTouchEvent(ev);
	}
}
