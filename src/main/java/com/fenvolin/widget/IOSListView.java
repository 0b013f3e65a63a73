/*
 * A ListView with pull-to-refresh at the top and load-more at the bottom. onTouchEvent turns
 * vertical drags into height changes of a header held in a FrameLayout container and of a footer
 * view, scaled down by DRAG_RATIO. On release it starts a refresh or a load when the pulled height
 * passes the trigger height, and Scroller animations applied in computeScroll settle each view
 * back to 0 or to the trigger height. The list is its own scroll listener: it forwards events to
 * an outside listener, records the item count and starts auto-load at the bottom. RefreshListener
 * hears when refreshes and loads start, and the caller ends them with stopRefreshing and
 * stopLoadMore.
 */
package com.fenvolin.widget;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Scroller;

import com.fenvolin.widget.pulltorefresh.DefaultRefreshViewFactory;
import com.fenvolin.widget.pulltorefresh.LoadMoreFooter;
import com.fenvolin.widget.pulltorefresh.RefreshHeader;
import com.fenvolin.widget.pulltorefresh.RefreshViewFactory;

public class IOSListView extends ListView implements
		AbsListView.OnScrollListener {

	/**
	 * Finger movement is divided by this before it changes a height, so a 22 px drag grows the
	 * header by 10 px.
	 */
	private static final float DRAG_RATIO = 2.2F;
	/**
	 * Settle animation length in milliseconds, passed to Scroller.startScroll.
	 */
	private static final int ANIMATION_DURATION = 400;
	/**
	 * -1 means no gesture is being tracked; onTouchEvent resets it on up or cancel and seeds it
	 * again on the next event.
	 */
	private float lastTouchY = -1;
	private AbsListView.OnScrollListener scrollListener;
	private RefreshListener refreshListener;
	private RefreshHeader headerView;
	private LoadMoreFooter footerView;
	private ViewGroup headerContainer;
	private Scroller headerScroller;
	private Scroller footerScroller;
	private boolean pullRefreshEnabled = true;
	private boolean refreshing = false;
	private boolean pullLoadEnabled = true;
	private boolean footerAdded = false;
	private boolean loadingMore;
	private boolean reachedBottom = false;
	/**
	 * totalItemCount from the last onScroll call, which counts header and footer rows, so
	 * itemCount - 1 is the last row of the list.
	 */
	private int itemCount;
	
	private View.OnClickListener footerClickListener = new FooterClickListener();
	private View interceptView;


	public IOSListView(Context context) {
		super(context);
		init(context);
	}

	public IOSListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public IOSListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	@Override
	public void addHeaderView(View v) {
		super.addHeaderView(v);
	}
	
	/**
	 * The scrollers are built first; super.setOnScrollListener is needed because this class's own
	 * override only stores an outside listener. The container is added as a header once here, and
	 * later header swaps change only its child.
	 */
	private void init(Context context) {
		footerScroller = new Scroller(context, new DecelerateInterpolator());
		headerScroller = new Scroller(context, new DecelerateInterpolator());

		super.setOnScrollListener(this);
		RefreshViewFactory refreshFactory = new DefaultRefreshViewFactory();
		headerContainer = new FrameLayout(context);
		addHeaderView(headerContainer);
		setPullToRefreshHeaderView(refreshFactory.createHeader(context));
		setPullToRefreshFooterView(refreshFactory.createFooter(context));
	}

	/**
	 * Removes the pull footer first and adds it back after the new footer, so the pull footer
	 * stays the last row.
	 */
	@Override
	public void addFooterView(View v) {
		removeFooterView(footerView.getView());
		super.addFooterView(v);
		if (footerAdded) {
			super.addFooterView(footerView.getView());
		}
	}

	/**
	 * Replaces only the child of headerContainer, so the list's header rows stay fixed; the new
	 * header takes the current enabled flag, and null just removes the old one.
	 */
	public void setPullToRefreshHeaderView(RefreshHeader headerView) {
		if (this.headerView != null) {
			headerContainer.removeView(this.headerView.getView());
		}
		this.headerView = headerView;
		if (this.headerView != null) {
			headerContainer.addView(this.headerView.getView(), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			if (pullRefreshEnabled) {
				this.headerView.enable();
			} else {
				this.headerView.disable();
			}
		}
	}

	/**
	 * The footer is attached to the list only once footerAdded is set by setAdapter; before that
	 * this call just stores it and sets its state. The click listener is attached only when
	 * isAutoLoad returns true.
	 */
	public void setPullToRefreshFooterView(LoadMoreFooter footerView) {
		if (this.footerView != null) {
			removeFooterView(this.footerView.getView());
		}
		this.footerView = footerView;
		if (this.footerView != null) {
			if (pullLoadEnabled) {
				this.footerView.enable();
			} else {
				this.footerView.disable();
			}
			if (this.footerView.isAutoLoad()) {
				this.footerView.getView().setOnClickListener(footerClickListener);
			}
			if (footerAdded) {
				super.addFooterView(this.footerView.getView());
			}
		}
	}

	/**
	 * The first call attaches the pull footer before the adapter is handed over; footerAdded stops
	 * it from being added again on later calls.
	 */
	@Override
	public void setAdapter(ListAdapter adapter) {
		if (!footerAdded) {
			footerAdded = true;
			super.addFooterView(footerView.getView());
		}
		super.setAdapter(adapter);
	}

	public void setPullRefreshEnable(boolean enable) {
		pullRefreshEnabled = enable;
		if (pullRefreshEnabled) {
			headerView.enable();
		} else {
			headerView.disable();
		}
	}

	public boolean isPullRefreshEnabled() {
		return pullRefreshEnabled;
	}

	/**
	 * Enabling clears loadingMore, so a new load can start even if the previous one was never
	 * stopped.
	 */
	public void setPullLoadEnable(boolean enable) {
		pullLoadEnabled = enable;
		if (!pullLoadEnabled) {
			footerView.disable();
		} else {
			loadingMore = false;
			footerView.enable();
		}
	}

	public boolean isPullLoadEnabled() {
		return pullLoadEnabled;
	}

	public boolean isRefreshing() {
		return refreshing;
	}

	// header/footer states: 0 = normal, 1 = pulled past the trigger height, 2 = refreshing / loading
	public void startRefreshing() {
		// Same state change as a released pull; the guard stops a second onRefresh, and
		// settleHeader then animates the header to its trigger height.
		if (pullRefreshEnabled && !refreshing) {
			refreshing = true;
			headerView.setState(2);
			if (refreshListener != null) {
				refreshListener.onRefresh();
			}
			settleHeader();
		}
	}

	/**
	 * Back to state 0, with the header animated down to zero height.
	 */
	public void stopRefreshing() {
		if (refreshing) {
			refreshing = false;
			headerView.setState(0);
			settleHeader();
		}
	}

	/**
	 * Back to state 0, with the footer animated down to zero height.
	 */
	public void stopLoadMore() {
		if (loadingMore) {
			loadingMore = false;
			footerView.setState(0);
			settleFooter();
		}
	}

	public void disablePullLoad() {
		setPullLoadEnable(false);
	}

	/**
	 * A negative delta shrinks the header. The state switches between 1 and 0 at the trigger
	 * height only while no refresh runs, so state 2 is kept. For example, visible height 50,
	 * trigger 60 and delta 20 give 70, which sets state 1. setSelection(0) keeps the list pinned
	 * to the top while the header changes size.
	 */
	private void moveHeader(float deltaY) {
		headerView.setVisibleHeight((int) deltaY + headerView.getVisibleHeight());
		if (pullRefreshEnabled && ! refreshing) {
			if (headerView.getVisibleHeight() > headerView.getTriggerHeight()) {
				headerView.setState(1);
			} else {
				headerView.setState(0);
			}
		}
		setSelection(0);
	}

	/**
	 * The target is the trigger height while refreshing and 0 otherwise, and no animation starts
	 * if the header is already there. invalidate leads to computeScroll, which applies each
	 * animation frame.
	 */
	private void settleHeader() {
		int destHeight = 0;
		if (refreshing) {
			destHeight = headerView.getTriggerHeight();
		}
		int startPos = headerView.getVisibleHeight();
		if (destHeight != startPos) {
			headerScroller.startScroll(0, startPos, 0, destHeight - startPos,
                ANIMATION_DURATION);
			invalidate();
		}
	}

	/**
	 * The caller passes -deltaY, so dragging up makes the footer taller; setSelection(itemCount -
	 * 1) keeps the last row in view.
	 */
	private void moveFooter(float deltaY) {
		int i = footerView.getVisibleHeight() + (int) deltaY;
		System.out.println("fffff:" + i);
		if (pullLoadEnabled && !loadingMore) {
			if (i > footerView.getTriggerHeight()) {
				footerView.setState(1);
			} else {
				footerView.setState(0);
			}
		}
		footerView.setVisibleHeight(i);
		setSelection(itemCount - 1);
	}

	/**
	 * Unlike settleHeader, this always starts the scroller, even when the distance is zero.
	 */
	private void settleFooter() {
		int dest = 0;
		if (loadingMore) {
			dest = footerView.getTriggerHeight();
		}
		int startPos = footerView.getVisibleHeight();
		footerScroller.startScroll(0, startPos, 0, dest - startPos,
            ANIMATION_DURATION);
		invalidate();
	}

	public boolean isLoadingMore() {
		return loadingMore;
	}

	/**
	 * No load starts while a refresh runs. This does not animate the footer; the touch path calls
	 * settleFooter afterwards.
	 */
	private void startLoadMore() {
		if (pullLoadEnabled && !loadingMore && !refreshing) {
			loadingMore = true;
			footerView.setState(2);
			if (refreshListener != null) {
				refreshListener.onLoadMore();
			}
		}
	}

	public void setIntereptView(View interceptView) {
		this.interceptView = interceptView;
	}

	/**
	 * Touches inside interceptView's hit rectangle are never intercepted, so that child keeps the
	 * whole gesture.
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (interceptView != null) {
			Rect targetRect = new Rect();
			interceptView.getHitRect(targetRect);
			if (targetRect.contains((int) ev.getX(), (int) ev.getY())) {
				return false;
			}
		}
		return super.onInterceptTouchEvent(ev);
	}

	/**
	 * Uses raw screen Y, so the deltas stay consistent while the list content moves under the
	 * finger.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Seeds the position when the gesture's down event was not seen here, so the first move
		// gives a delta of 0.
		if (lastTouchY == -1) {
			lastTouchY = event.getRawY();
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastTouchY = event.getRawY();
			break;
		
		case MotionEvent.ACTION_CANCEL:
		// At the top, a header pulled past the trigger height starts a refresh; the header then
		// always settles, to the trigger height while refreshing and to 0 otherwise. The footer is
		// handled here only when it is not auto-load, because auto-load starts from onScroll.
		case MotionEvent.ACTION_UP:{
			lastTouchY = -1;
			if (this.getFirstVisiblePosition() == 0) {
				if (pullRefreshEnabled && !refreshing) {
					if (headerView.getVisibleHeight() > headerView.getTriggerHeight()) {
						refreshing = true;
						headerView.setState(2);
						if (refreshListener != null) {
							refreshListener.onRefresh();
						}
					}
				}
				settleHeader();
			}
			if (pullLoadEnabled && 
					this.getLastVisiblePosition() == itemCount - 1 &&
							!loadingMore&&
							!footerView.isAutoLoad()) {
				if (footerView.getVisibleHeight() > footerView.getTriggerHeight()) {
					startLoadMore();
				}
				settleFooter();
			}
			break;
		}
		case MotionEvent.ACTION_MOVE:
			// For example, a 44 px drag down adds 20 px to the header.
			final float deltaY = event.getRawY() - lastTouchY;
			lastTouchY = event.getRawY();

			// The header branch comes first: once the header is partly shown, moving up shrinks it
			// even when the delta is negative.
			if (pullRefreshEnabled && this.getFirstVisiblePosition() == 0
					&& (headerView.getVisibleHeight() > 0 || deltaY > 0)) {
				moveHeader(deltaY / DRAG_RATIO);
			} else if (pullLoadEnabled && 
					this.getLastVisiblePosition() == itemCount -1&&
					!loadingMore&&
					!footerView.isAutoLoad()) {
				moveFooter(-deltaY / DRAG_RATIO);
			}
			break;
		}
		// The event always reaches ListView as well, so normal scrolling goes on beside the pull
		// handling.
		return super.onTouchEvent(event);
	}

	@Override
	public void computeScroll() {
		boolean needInvalidate = false;
		// Each frame applies the scroller's Y as the visible height. If the feature was turned off
		// during the animation, the scroller is stopped instead, and invalidate keeps frames
		// coming until both scrollers finish.
		if (headerScroller.computeScrollOffset()) {
			if (pullRefreshEnabled) {
				headerView.setVisibleHeight(headerScroller.getCurrY());
			}else {
				headerScroller.abortAnimation();
			}
			needInvalidate = true;
		}
		if (footerScroller.computeScrollOffset()) {
			if (pullLoadEnabled) {
				footerView.setVisibleHeight(footerScroller.getCurrY());
			}else {
				footerScroller.abortAnimation();
			}
			needInvalidate = true;
		}
		if (needInvalidate) {
			invalidate();
		}
		super.computeScroll();
	}

	/**
	 * Only stores the outside listener; the list stays registered as the real listener, so its
	 * onScroll bookkeeping keeps running.
	 */
	@Override
	public void setOnScrollListener(AbsListView.OnScrollListener listener) {
		scrollListener = listener;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (scrollListener != null) {
			scrollListener.onScrollStateChanged(view, scrollState);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		if (scrollListener != null) {
			scrollListener.onScroll(view, firstVisibleItem, visibleItemCount,
					totalItemCount);
		}
		
		this.itemCount = totalItemCount;
		
		// The bottom is reached when the rows shown end at the total, for example first 7, visible
		// 3 and total 10. reachedBottom makes auto-load fire once per arrival, and
		// firstVisibleItem > 0 leaves out lists that fit on one screen.
		if (firstVisibleItem + visibleItemCount == totalItemCount) {
			if (!reachedBottom) {
				reachedBottom = true;
				if (firstVisibleItem > 0 && footerView.isAutoLoad() && pullLoadEnabled && !loadingMore) {
					startLoadMore();
				}
			}
		} else {
			reachedBottom = false;
		}
	}

	public void setIOSListViewListener(RefreshListener listener) {
		refreshListener = listener;
	}

	public interface RefreshListener {
		public void onRefresh();

		public void onLoadMore();
	}
	
	/**
	 * A click starts a load only when none is running; startLoadMore checks its own conditions as
	 * well.
	 */
	private class FooterClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			if (!loadingMore) {
				startLoadMore();
			}
		}
	}
}
