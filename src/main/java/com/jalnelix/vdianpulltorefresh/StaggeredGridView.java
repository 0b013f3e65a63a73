/*
 * A vertical ScrollView that stacks a pull-to-refresh header, caller-added header views, a
 * staggered grid, caller-added footer views and a load-more footer in one vertical LinearLayout,
 * and adds pull-down refresh and load-more on top of normal scrolling. onTouchEvent turns drags at
 * the top or bottom edge into header or footer height changes and starts a refresh or load on
 * release. Two Scrollers then animate those heights back, applied frame by frame in computeScroll.
 * onScrollChanged refreshes visible grid items, fires auto load-more when the footer comes into
 * view, and debounces a stop-scroll callback through a Handler.
 */
package com.jalnelix.vdianpulltorefresh;

import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Scroller;

import com.jalnelix.vdianpulltorefresh.defaultpulltorefresh.DefaultPullRefreshViewFactory;
import com.jalnelix.vdianpulltorefresh.defaultpulltorefresh.PullRefreshViewFactory;
import com.jalnelix.vdianpulltorefresh.defaultpulltorefresh.PullToRefreshFooterView;
import com.jalnelix.vdianpulltorefresh.defaultpulltorefresh.PullToRefreshView;

import java.util.ArrayList;
import java.util.List;

public class StaggeredGridView extends ScrollView {

    /**
     * Finger travel is divided by this before it changes a header or footer height, so a 22px drag
     * changes the height by 10px.
     */
    private static final float DRAG_RESISTANCE = 2.2f;
    /**
     * Milliseconds without a scroll change before the stop-scroll callback runs.
     */
    private static final int SCROLL_CHECK_DELAY = 200;
    private static final int ANIMATION_DURATION = 400;

    private ViewGroup container;
    private StaggeredGridAdapterView adapterView;
    private PullToRefreshView headerView;
    private PullToRefreshFooterView footerView;
    /**
     * -1 means no touch Y has been recorded since the last release or cancel.
     */
    private float lastTouchY = -1.0f;
    private boolean pullRefreshEnabled = true;
    private boolean refreshing = false;
    private boolean pullLoadEnabled = true;
    private boolean loadingMore;
    private List<View> headerViews = new ArrayList<View>();
    private List<View> footerViews = new ArrayList<View>();
    private OnRefreshListener onRefreshListener;
    private OnLoadMoreListener onLoadMoreListener;
    private Handler handler = new Handler();
    private Runnable scrollCheckRunnable = new ScrollCheckTask();
    private Scroller headerScroller;
    private Scroller footerScroller;
    /**
     * Set once the footer's top has entered the viewport, so auto load-more fires once per entry
     * rather than on every scroll step; cleared when the footer leaves view.
     */
    private boolean footerTriggered = false;
    private View.OnClickListener footerClickListener = new FooterClickListener();
    private OnScrollChangedListener onScrollChangedListener;
    private OnStopScrollListener onStopScrollListener;

    private OnLayoutListener onLayoutListener;
    private View interceptView;
    private float lastInterceptY;
    private int touchSlop;

    /**
     * Builds the container children in the order that the index arithmetic in addHeaderView,
     * addFooterView and setPullToRefreshHeaderView assumes: refresh header at index 0, then the
     * grid, then the load-more footer.
     */
    public StaggeredGridView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // 关闭水平边缘渐变
        setHorizontalFadingEdgeEnabled(false);

        headerScroller = new Scroller(context, new DecelerateInterpolator());
        footerScroller = new Scroller(context, new DecelerateInterpolator());

        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        container = layout;
        addView(container);

        PullRefreshViewFactory pullRefreshViewFactory = new DefaultPullRefreshViewFactory();
        PullToRefreshView headerView = pullRefreshViewFactory.createPullToRefreshHeaderView(context);
        setPullToRefreshHeaderView(headerView);

        // The grid takes the same XML attributes and keeps a back reference to this view.
        adapterView = new StaggeredGridAdapterView(context, attrs);
        adapterView.gridView = this;
        container.addView(adapterView);

        PullToRefreshFooterView footerView = pullRefreshViewFactory.createPullToRefreshFooterView(context);
        setPullToRefreshFooterView(footerView);

        // Used by onInterceptTouchEvent to decide when a vertical move counts as a scroll.
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();

    }

    /**
     * StaggeredGridView的滚动事件监听
     */
    public interface OnScrollChangedListener {
        void onScrollChanged(int oldt, int t);
    }

    /**
     * 当StaggeredGridView停止滚动时，会调用OnStopListener
     */
    public interface OnStopScrollListener {
        void onStopScroll(StaggeredGridView v, List<Integer> topIndexs);
    }

    /**
     * StaggeredGridView布局的监听器
     */
    public interface OnLayoutListener {
        void onLayout(StaggeredGridView gridView);
    }

    /**
     * 下拉刷新的监听器
     */
    public interface OnRefreshListener {
        public void onRefresh();
    }

    /**
     * 上拉加载更多的监听器
     */
    public interface OnLoadMoreListener {
        public void onLoadMore();
    }

    /**
     * 设置StaggeredGridView的滚动监听器
     */
    public void setOnScrollChangedListener(OnScrollChangedListener l) {
        onScrollChangedListener = l;
    }

    /**
     * 获取StaggeredGridView的滚动监听器
     */
    public OnScrollChangedListener getOnScrollChangedListener() {
        return onScrollChangedListener;
    }

    /**
     * 设置StaggeredGridView的StopScroll监听器
     */
    public void setOnStopScrollListener(OnStopScrollListener l) {
        onStopScrollListener = l;
    }

    public OnStopScrollListener getOnStopListener() {
        return onStopScrollListener;
    }

    /**
     * 设置StaggeredGridView的布局监听器
     */
    public void setOnLayoutListener(OnLayoutListener l) {
        onLayoutListener = l;
    }

    public OnLayoutListener getOnLayoutListener() {
        return onLayoutListener;
    }

    public void addHeaderView(View v) {
        // The refresh header sits at index 0, so the first added header goes to index 1 and later
        // ones follow it, all above the grid.
        int position = headerViews.size() + 1;
        container.addView(v, position, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        headerViews.add(v);
    }

    public void removeHeaderView(View v) {
        headerViews.remove(v);
        container.removeView(v);
    }

    public int getHeaderViewCount() {
        return headerViews.size();
    }

    public void addFooterView(View v) {
        // Skips the refresh header, the added headers and the grid, and appends after earlier
        // added footers. With no headers or footers this gives index 2, which places it above the
        // load-more footer.
        int position = headerViews.size() + 1 + 1 + footerViews.size();
        container.addView(v, position, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));
        footerViews.add(v);
    }

    public void removeFooterView(View v) {
        footerViews.remove(v);
        container.removeView(v);
    }

    public int getFooterViewCount() {
        return footerViews.size();
    }

    public void setPullToRefreshHeaderView(PullToRefreshView headerView) {
        if (this.headerView != null) {
            // Assumes the current refresh header is the container's first child.
            container.removeViewAt(0);
        }

        this.headerView = headerView;
        if (this.headerView != null) {
            container.addView(this.headerView.getView(), 0, new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT));
            if (pullRefreshEnabled) {
                this.headerView.show();
            } else {
                this.headerView.hide();
            }
        }
    }

    public void setPullToRefreshFooterView(PullToRefreshFooterView footerView) {
        // The replacement footer is appended at the end of the container, below any added footer
        // views.
        if(this.footerView != null) {
            container.removeView(this.footerView.getView());
        }

        this.footerView = footerView;
        if(this.footerView != null) {
            container.addView(this.footerView.getView());
            if(pullLoadEnabled) {
                this.footerView.show();
            } else {
                this.footerView.hide();
            }

            // The footer only becomes clickable in auto-refresh mode, where a click starts a load
            // unless one is running.
            if(this.footerView.shouldAutoRefresh()) {
                this.footerView.getView().setOnClickListener(footerClickListener);
            }
        }
    }

    public AdapterView<GridAdapter> getAdapterView() {
        return adapterView;
    }

    public int getColumns() {
        return adapterView.getColumns();
    }

    public void setColumns(int w) {
        adapterView.setColumns(w);
    }

    public void setAdapter(GridAdapter adapter) {
        adapterView.setAdapter(adapter);
    }

    public GridAdapter getAdapter() {
        return adapterView.getAdapter();
    }

    @Override
    public void fling(int velocityY) {
        super.fling(velocityY);
    }

    /**
     * 获取StaggeredGridView中显示的第一个Item
     */
    public int getFirstVisiblePosition() {
        // Turns the scroll position into an offset inside the grid, clamped to 0 while headers
        // still show. Example: grid top 300 and scrollY 500 give offset 200; scrollY 100 gives 0.
        return adapterView.getPositionAtOffset(Math.max(0, getScrollY() - adapterView.getTop()));
    }

    /**
     * 获取第postion个Item的top位置
     */
    public int getPositionTop(int position) {
        // Converts the item's top from grid coordinates to viewport coordinates. Example: item top
        // 400, grid top 300, scrollY 500 gives 200.
        return adapterView.getItemTop(position) - getScrollY() + adapterView.getTop();
    }

    /**
     * 以y从上至下滚动
     */
    public void scrollToOffset(final int y) {
        // In touch mode a synthetic down followed by a cancel is fed through onTouchEvent,
        // resetting ScrollView's touch handling before the jump. The cancel also runs this class's
        // release handling.
        if (isInTouchMode()) {
            try {
                final MotionEvent e = MotionEvent.obtain(System.currentTimeMillis(), System.currentTimeMillis(), MotionEvent.ACTION_DOWN, 1, 1, 0);
                onTouchEvent(e);
                e.setAction(MotionEvent.ACTION_CANCEL);
                onTouchEvent(e);
                e.recycle();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Before the grid has been laid out, the scroll is posted to the current thread's looper
        // instead of run immediately.
        if (adapterView.laidOut) {
            this.scrollTo(0, y);
        } else {
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    StaggeredGridView.this.scrollTo(0, y);
                }
            });
        }
    }

    /**
     * 直接滚动到第position的Item,addition为在这基础上的滚动
     */
    public void scrollToPosition(final int position, final int addition) {
        if (isInTouchMode()) {
            try {
                final MotionEvent e = MotionEvent.obtain(System.currentTimeMillis(), System.currentTimeMillis(), MotionEvent.ACTION_DOWN, 1, 1, 0);
                onTouchEvent(e);
                e.setAction(MotionEvent.ACTION_CANCEL);
                onTouchEvent(e);
                e.recycle();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (adapterView.laidOut) {
            scrollToPositionOffset(position, addition);
        } else {
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    scrollToPositionOffset(position, addition);
                }
            });
        }
    }

    private void scrollToPositionOffset(int position, int addition) {
        int offset = adapterView.getItemTop(position);
        // getItemTop gives -1 when it cannot place the position; no scroll happens then.
        if (offset != -1) {
            // The grid's top is added because item offsets are relative to the grid, not to the
            // container.
            scrollTo(0, offset + addition + adapterView.getTop());
        }
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // 刷新视图
        adapterView.refreshVisibleItems();

        // 滑动到底部的检测
        if (footerView.getView().getTop() <= getHeight() + t) {
            // already visible
            if (!footerTriggered) {
                footerTriggered = true;
                if (!loadingMore) {
                    if(footerView.shouldAutoRefresh() && pullLoadEnabled) {
                        startLoadMore();
                    }
                }
            }
        } else {
            footerTriggered = false;
        }

        // 通知OnScrollChangedListener
        if(onScrollChangedListener != null) {
            onScrollChangedListener.onScrollChanged(oldt, t);
        }

        // 检测是否停止滚动
        handler.removeCallbacks(scrollCheckRunnable);
        handler.postDelayed(scrollCheckRunnable, SCROLL_CHECK_DELAY);
    }

    /**
     * 设置下拉刷新的监听器
     */
    public void setOnRefreshListener(OnRefreshListener l){
        onRefreshListener = l;
    }

    /**
     * 设置上拉更新监听器
     */
    public void setOnLoadMoreListener(OnLoadMoreListener l){
        onLoadMoreListener = l;
    }

    /**
     * 设置是否允许下拉刷新
     */
    public void setPullRefreshEnable(boolean enable){
        pullRefreshEnabled = enable;
        if(enable){
            headerView.show();
        } else {
            headerView.hide();
        }
    }

    public boolean isPullRefreshEnabled(){
        return pullRefreshEnabled;
    }

    /**
     * 设置是否允许上拉更新
     */
    public void setPullLoadEnable(boolean enable) {
        pullLoadEnabled = enable;
        if (!pullLoadEnabled) {
            footerView.hide();
        } else {
            // Re-enabling clears any pending load flag and returns the footer to state 0, so a
            // load can start again.
            loadingMore = false;
            footerView.show();
            footerView.setState(0);
        }
    }

    public boolean isPullLoadEnabled() {
        return pullLoadEnabled;
    }

    /**
     * 开始刷新
     */
    public void startRefresh() {
        // Ignored while disabled or already refreshing. The header is set to state 2 and the
        // listener is called before the header animates to its normal height.
        if (pullRefreshEnabled && !refreshing) {
            refreshing = true;
            headerView.setState(2);
            if (onRefreshListener != null) {
                onRefreshListener.onRefresh();
            }
            resetHeaderHeight();
        }
    }

    /**
     * 停止刷新
     */
    public void stopRefresh() {
        if (refreshing) {
            refreshing = false;
            headerView.setState(0);
            resetHeaderHeight();
        }
    }

    /**
     * 停止加载更多
     */
    public void stopLoadMore() {
        if (loadingMore) {
            loadingMore = false;
            footerView.setState(0);
            resetFooterHeight();
        }
    }

    /**
     * disable加载更多
     */
    public void disablePullLoad() {
        setPullLoadEnable(false);
    }

    private void updateHeaderHeight(float delta) {
        // Adds the scaled drag to the current height. Example: height 40 plus delta 10 becomes 50.
        headerView.setHeight((int) delta + headerView.getCurrentHeight());
        // During a refresh the header state is left alone, so dragging cannot undo state 2.
        if (pullRefreshEnabled && !refreshing) {
            // 下拉高度超过正常高度时切换为准备刷新状态
            if (headerView.getCurrentHeight() > headerView.getNormalHeight()) {
                headerView.setState(1);
            } else {
                headerView.setState(0);
            }
        }
    }

    private void resetHeaderHeight() {
        // The header collapses to 0 unless a refresh is running, in which case it settles at its
        // normal height.
        int finalHeight = 0;
        if (refreshing) {
            finalHeight = headerView.getNormalHeight();
        }
        int currentHeight = headerView.getCurrentHeight();
        if (finalHeight == currentHeight) {
            return;
        }
        // The animation only starts here; computeScroll, triggered by invalidate, copies the
        // scroller's current Y into the header height each frame.
        headerScroller.startScroll(0, currentHeight, 0,
                finalHeight - currentHeight, ANIMATION_DURATION);
        invalidate();
    }

    private void resetFooterHeight() {
        int finalHeight = 0;
        // While loading, the footer settles at its normal height; otherwise it collapses to 0.
        // Unlike resetHeaderHeight, the animation starts even when no distance remains.
        if (loadingMore)
            finalHeight = footerView.getNormalHeight();
        int currentHeight = footerView.getCurrentHeight();
        int distance = finalHeight - currentHeight;
        footerScroller.startScroll(0, footerView.getCurrentHeight(), 0, distance, ANIMATION_DURATION);
        invalidate();
    }

    private void startLoadMore() {
        loadingMore = true;
        footerView.setState(2);
        if (onLoadMoreListener != null) {
            onLoadMoreListener.onLoadMore();
        }
    }

    /**
     * 设置不被拦截触摸事件的View
     */
    public void setIntereptView(View view){
        this.interceptView = view;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // The down position is the reference for the touch-slop test on later moves.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            lastInterceptY = ev.getY();
        }

        // 触摸点位于该View内时不拦截
        if (interceptView != null) {
            // Touches inside interceptView's hit rectangle are never intercepted, so that view
            // keeps its own gestures.
            Rect rect = new Rect();
            interceptView.getHitRect(rect);
            if (rect.contains((int) ev.getX(), (int) ev.getY())) {
                return false;
            }
        }

        boolean result = super.onInterceptTouchEvent(ev);

        // Takes over any move more than touchSlop from the down point even when ScrollView would
        // not. Example: slop 8, down at 100, move to 109 gives 9 and intercepts.
        if(!result && ev.getAction() == MotionEvent.ACTION_MOVE
                && Math.abs(lastInterceptY - ev.getY()) > touchSlop) {
            result = true;
        }

        return result;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // In manual load mode with the footer visible, the view is kept scrolled to the bottom.
        // While a drag grows the footer and calls requestLayout, the footer stays in view.
        if(pullLoadEnabled && !loadingMore && !footerView.shouldAutoRefresh()
                && footerView.getView().getTop() <= getScrollY() + getHeight()) {
            scrollTo(0, container.getMeasuredHeight() - (b - t));
        }

        if(onLayoutListener != null) {
            onLayoutListener.onLayout(this);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Raw Y is recorded here when no ACTION_DOWN reached this method, for example when a move
        // was intercepted from a child. Raw coordinates are unaffected by this view's own
        // scrolling.
        if (lastTouchY == -1.0f) {
            lastTouchY = ev.getRawY();
        }

        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastTouchY = ev.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                float deltaY = ev.getRawY() - lastTouchY;
                lastTouchY = ev.getRawY();
                // At the very top, a downward drag grows the header, and while the header is open
                // any drag resizes it. Returning true keeps ScrollView from scrolling at the same
                // time.
                if (pullRefreshEnabled && getScrollY() == 0
                        && (headerView.getCurrentHeight() > 0 || deltaY > 0)) {
                    updateHeaderHeight(deltaY / DRAG_RESISTANCE);
                    return true;
                } else if (pullLoadEnabled
                        && !footerView.shouldAutoRefresh()
                        && footerView.getView().getTop() <= getScrollY() + getHeight()
                        && !loadingMore) {
                    // Dragging up gives a negative delta, which enlarges the footer. Example:
                    // deltaY -44 adds 20px.
                    int updateHeight = footerView.getCurrentHeight() - (int) (deltaY / DRAG_RESISTANCE);
                    footerView.setHeight(updateHeight);
                    requestLayout();
                    if (footerView.getCurrentHeight() > footerView.getNormalHeight()) {
                        footerView.setState(1);
                    } else {
                        footerView.setState(0);
                    }
                    return true;
                }
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                lastTouchY = -1.0f;
                // Releasing at the top starts a refresh only when the header was pulled past its
                // normal height. The header is reset in every case, to 0 or to its normal height.
                if (getScrollY() == 0) {
                    if (pullRefreshEnabled && !refreshing
                            && headerView.getCurrentHeight() > headerView.getNormalHeight()) {
                        refreshing = true;
                        headerView.setState(2);
                        if (onRefreshListener != null) {
                            onRefreshListener.onRefresh();
                        }
                    }
                    resetHeaderHeight();
                } else if (pullLoadEnabled
                        && footerView.getView().getTop() < getScrollY() + getHeight()
                        && !loadingMore
                        && !footerView.shouldAutoRefresh()) {
                    // startLoadMore runs first so that resetFooterHeight sees loadingMore set and
                    // settles at the normal height instead of 0.
                    if (footerView.getCurrentHeight() > footerView.getNormalHeight()) {
                        startLoadMore();
                    }
                    resetFooterHeight();
                }
                break;
            default:
                break;
        }

        // Events not consumed above still reach ScrollView, which performs ordinary scrolling and
        // flinging.
        return super.onTouchEvent(ev);
    }

    @Override
    public void computeScroll() {
        boolean needRefresh = false;

        // Advances the header animation one frame. If the feature was disabled mid-animation, it
        // is aborted and the height left as is.
        if (headerScroller.computeScrollOffset()) {
            if (pullRefreshEnabled) {
                headerView.setHeight(headerScroller.getCurrY());
            } else {
                headerScroller.abortAnimation();
            }
            needRefresh = true;
        }
        if (footerScroller.computeScrollOffset()) {
            if (pullLoadEnabled) {
                footerView.setHeight(footerScroller.getCurrY());
            } else {
                footerScroller.abortAnimation();
            }
            needRefresh = true;
        }

        // Header or footer height changes move the grid, so visible items are refreshed.
        // Invalidating requests the next frame until both scrollers finish.
        if (needRefresh) {
            adapterView.refreshVisibleItems();
            invalidate();
        }

        super.computeScroll();
    }

    private void dispatchStopScroll() {
        if (onStopScrollListener != null) {
            List<Integer> positions = adapterView.getViewPositions();
            // The listener is not called when the grid reports no positions.
            if (positions != null && positions.size() > 0) {
                onStopScrollListener.onStopScroll(this, positions);
            }
        }
    }

    private class ScrollCheckTask implements Runnable {
        @Override
        public void run() {
            dispatchStopScroll();
        }
    }

    private class FooterClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            if(!loadingMore) {
                startLoadMore();
            }
        }
    }

}
