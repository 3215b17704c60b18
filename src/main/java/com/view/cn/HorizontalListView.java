/*
 * AdapterView that lays out every adapter item in one row and scrolls through scrollX.
 * dispatchTouchEvent feeds each event to a GestureDetector. onScroll sets mDragging once a drag is
 * mostly sideways; after that onInterceptTouchEvent takes events from the children and the parent
 * may no longer intercept. Flings run through mScroller and computeScroll, and every scroll goes
 * through scrollToClamped, bounded by mMaxScroll from onLayout. Taps are matched to a child's
 * bounds and passed to performItemClick, and any data change rebuilds all children.
 */
package com.view.cn;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.Scroller;

/**
 * 横向列表：适配器的每一项排成一行，可以用手指拖动和快速滑动；点击某一项交给 OnItemClickListener。
 * 项数很少（几张图片或头像），所以每次数据变化都重新创建全部子 View，不做复用。
 */
public class HorizontalListView extends AdapterView<ListAdapter> {
	private ListAdapter mAdapter;
	private final Scroller mScroller;
	private final GestureDetector mDetector;
	/** 能向右滚动的最大距离 */
	private int mMaxScroll;
	/** 正在横向拖动：此后的触摸事件不再交给子 View */
	private boolean mDragging;

	/**
	 * Both a change and an invalidation rebuild every child from the adapter.
	 */
	private final DataSetObserver mObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			fillChildren();
		}

		@Override
		public void onInvalidated() {
			fillChildren();
		}
	};

	public HorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mScroller = new Scroller(context);
		mDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {

			@Override
			public boolean onDown(MotionEvent e) {
				// A new touch stops a running fling, and mDragging resets so each gesture decides
				// afresh.
				mScroller.forceFinished(true);
				mDragging = false;
				// Returning true here is needed for the detector to report the later scroll, fling
				// and tap.
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				// 竖向拖动留给外面的 ListView / ScrollView
				if (!mDragging && (e1 == null
						|| Math.abs(e2.getX() - e1.getX()) < Math.abs(e2.getY() - e1.getY()))) {
					// E.g. 10 px sideways and 30 px down is left to the parent; once dragging has
					// begun, every later move scrolls, even a vertical one.
					return false;
				}
				mDragging = true;
				// This stops an enclosing ListView or ScrollView from taking the rest of the
				// gesture.
				getParent().requestDisallowInterceptTouchEvent(true);
				// distanceX is the old x minus the new x, so moving the finger left gives a
				// positive value, scrollX grows and the content moves left.
				scrollToClamped(getScrollX() + (int) distanceX);
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				if (!mDragging) {
					return false;
				}
				// The velocity is negated because scrollX moves against the finger, and the fling
				// is bounded to 0..mMaxScroll.
				mScroller.fling(getScrollX(), 0, (int) -velocityX, 0, 0, mMaxScroll, 0, 0);
				// The redraw calls computeScroll, which steps the fling.
				postInvalidate();
				return true;
			}

			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				// Adding scrollX turns the touch point into content coordinates, which child left
				// and right use; e.g. x 50 with scrollX 200 gives 250.
				float x = e.getX() + getScrollX();
				for (int i = 0; i < getChildCount(); i++) {
					View child = getChildAt(i);
					if (x >= child.getLeft() && x < child.getRight()) {
						// The child index equals the adapter position because fillChildren adds
						// one child per item, in order.
						performItemClick(child, i, mAdapter.getItemId(i));
						return true;
					}
				}
				return false;
			}
		});
	}

	@Override
	public ListAdapter getAdapter() {
		return mAdapter;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		if (mAdapter != null) {
			mAdapter.unregisterDataSetObserver(mObserver);
		}
		mAdapter = adapter;
		if (mAdapter != null) {
			mAdapter.registerDataSetObserver(mObserver);
		}
		// New data starts with no fling running and the row scrolled back to the start.
		mScroller.forceFinished(true);
		scrollTo(0, 0);
		fillChildren();
	}

	@Override
	public View getSelectedView() {
		// No item is ever selected, so there is no selected view.
		return null;
	}

	@Override
	public void setSelection(int position) {
	}

	private void fillChildren() {
		// The InLayout variants skip a layout request per child; the single requestLayout below
		// covers the whole rebuild.
		removeAllViewsInLayout();
		if (mAdapter != null) {
			for (int i = 0; i < mAdapter.getCount(); i++) {
				// Passing no convertView makes the adapter build a new view for each item.
				View child = mAdapter.getView(i, null, this);
				LayoutParams params = child.getLayoutParams();
				addViewInLayout(child, -1, params != null ? params : generateDefaultLayoutParams(), true);
			}
		}
		requestLayout();
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int contentWidth = 0;
		int maxHeight = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			// Width is UNSPECIFIED, so each child takes its natural width; height follows the
			// parent's spec.
			measureChild(child, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), heightMeasureSpec);
			contentWidth += child.getMeasuredWidth();
			maxHeight = Math.max(maxHeight, child.getMeasuredHeight());
		}
		// E.g. three 100 px children with 10 px padding on each side want 320 px, and resolveSize
		// limits that to the spec.
		setMeasuredDimension(
				resolveSize(contentWidth + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
				resolveSize(maxHeight + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		int left = getPaddingLeft();
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			child.layout(left, getPaddingTop(), left + child.getMeasuredWidth(),
					getPaddingTop() + child.getMeasuredHeight());
			left += child.getMeasuredWidth();
		}
		// E.g. the last child ends at 310, plus 10 padding, in a 200 px view gives 120; content
		// narrower than the view gives 0.
		mMaxScroll = Math.max(0, left + getPaddingRight() - getWidth());
		// Clamping again after a data or size change keeps the scroll position inside the new
		// range.
		scrollToClamped(getScrollX());
	}

	private void scrollToClamped(int x) {
		// Every scroll is held within 0..mMaxScroll.
		scrollTo(Math.max(0, Math.min(x, mMaxScroll)), 0);
	}

	@Override
	public void computeScroll() {
		// computeScrollOffset is true while a fling is still running.
		if (mScroller.computeScrollOffset()) {
			scrollToClamped(mScroller.getCurrX());
			postInvalidate();
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// 手势识别看到每一个事件；一旦开始横向拖动，onInterceptTouchEvent 把事件从子 View 收回来
		mDetector.onTouchEvent(ev);
		// Events still reach the children as usual until a drag begins.
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Once a drag has begun, the child receives CANCEL and the rest of the gesture comes to
		// this view.
		return mDragging;
	}

	/**
	 * Events after DOWN are always claimed, since the detector in dispatchTouchEvent does the
	 * work; the return value only decides whether this view keeps receiving the gesture.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// 既不能滚动又没有点击监听时不接手势，让点击落到所在的 ListView 行上
		return ev.getAction() != MotionEvent.ACTION_DOWN
				|| mMaxScroll > 0 || getOnItemClickListener() != null;
	}
}
