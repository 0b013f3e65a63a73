/*
 * ListView with a stretchable pull-to-refresh header and a load-more footer. While touching at the
 * top or bottom, move distances divided by DRAG_RESISTANCE grow the header or footer height. On
 * release past the normal height it enters refreshing or loading-more and notifies
 * RefreshLoadListener, and two Scrollers driven from computeScroll spring the heights back to
 * normal or to zero. The header sits in a FrameLayout added as the first list header; the footer
 * is attached at the first setAdapter and kept last. The list is its own scroll listener, so it
 * can track item count and end-of-list for footers that auto-load on scroll or click. The busy
 * states last until stopRefresh or stopLoadMore is called.
 */
package com.jalnelix.vdianpulltorefresh;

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

import com.jalnelix.vdianpulltorefresh.defaultpulltorefresh.DefaultPullRefreshViewFactory;
import com.jalnelix.vdianpulltorefresh.defaultpulltorefresh.PullRefreshViewFactory;
import com.jalnelix.vdianpulltorefresh.defaultpulltorefresh.PullToRefreshFooterView;
import com.jalnelix.vdianpulltorefresh.defaultpulltorefresh.PullToRefreshView;

/**
 * 上拉刷新ListView,参考ios ListView实现,可以设置上啦刷新和下拉刷新的view
 */
public class IOSListView extends ListView implements AbsListView.OnScrollListener {


    /**
     * 阻尼
     */
    private final static float DRAG_RESISTANCE = 2.2f;
    /**
     * 手势Y坐标
     */
    private float lastTouchY = -1;
    /**
     * 是否支持下拉刷新(默认支持)
     */
    private boolean pullRefreshEnabled = true;
    /**
     * 是否处于刷新状态
     */
    private boolean refreshing = false;
    /**
     * 是否支持上拉加载更多(默认支持)
     */
    private boolean pullLoadEnabled = true;
    /**
     * 上拉加载view是否被添加
     */
    private boolean footerAdded = false;
    /**
     * 是否正在加载更多
     */
    private boolean loadingMore;
    /**
     * 是否已经在最末端
     */
    private boolean scrolledToEnd = false;
    /**
     * 拦截控件的点击事件
     */
    private View interceptView;
    /**
     * 下拉刷新回调接口
     */
    private RefreshLoadListener listener;

    /**
     * 滚动动画时长
     */
    private static final int SCROLL_DURATION = 400;

    /**
     * 头部控件容器
     */
    private ViewGroup headerContainer;
    /**
     * 头部控件
     */
    private PullToRefreshView headerView;
    /**
     * 底部控件
     */
    private PullToRefreshFooterView footerView;
    /**
     * Item数量
     */
    private int itemCount;
    /**
     * ListView滚动监听
     */
    private OnScrollListener scrollListener;
    /**
     * 底部控件弹簧动画
     */
    private Scroller footerScroller;
    /**
     * 头部控件弹簧动画
     */
    private Scroller headerScroller;

    /**
     * 底部控件点击事件listener
     */
    private View.OnClickListener footerClickListener = new LoadMoreClickListener();


    /**
     * Every constructor ends in init, so the scrollers, header container and default header and
     * footer exist before any other method uses them.
     */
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

    /**
     * ListView 插入头布局
     * @param v
     */
    @Override
    public void addHeaderView(View v) {
        // Pass-through; the header container added during init sits ahead of any header a caller
        // adds later.
        super.addHeaderView(v);
    }

    /**
     * View 的初始化工作
     * @param context
     */
    private void init(Context context) {
        // Separate scrollers let the header and footer animate at the same time; both decelerate.
        footerScroller = new Scroller(context, new DecelerateInterpolator());
        headerScroller = new Scroller(context, new DecelerateInterpolator());
        // Registers with super directly, because the overridden setOnScrollListener only stores
        // the caller's listener, which onScroll then forwards to.
        super.setOnScrollListener(this);
        PullRefreshViewFactory pullRefreshViewFactory = new DefaultPullRefreshViewFactory();
        headerContainer = new FrameLayout(context);

        // The container is added to the list once, so swapping the header view later only changes
        // the container's child and leaves the list's header order alone.
        addHeaderView(headerContainer);
        setPullToRefreshHeaderView(pullRefreshViewFactory.createPullToRefreshHeaderView(context));
        setPullToRefreshFooterView(pullRefreshViewFactory.createPullToRefreshFooterView(context));
    }

    @Override
    public void addFooterView(View v) {
        // Takes the load-more footer out and re-adds it after the caller's footer so it stays
        // last, but only once footerAdded is true after the first setAdapter.
        removeFooterView(footerView.getView());
        super.addFooterView(v);
        if (footerAdded) {
            super.addFooterView(footerView.getView());
        }
    }

    /**
     * 设置下拉头部控件
     * @param pullToRefreshView
     */
    public void setPullToRefreshHeaderView(PullToRefreshView pullToRefreshView) {
        // The old header view is detached from the container before replacement; passing null
        // leaves the container empty.
        if (headerView != null) {
            headerContainer.removeView(headerView.getView());
        }
        headerView = pullToRefreshView;

        if (headerView != null) {
            headerContainer.addView(headerView.getView(), FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);

            // The new view takes its visibility from the current pullRefreshEnabled.
            if (pullRefreshEnabled) {
                headerView.show();
            } else {
                headerView.hide();
            }
        }
    }

    /**
     * 设置上拉加载更多控件
     * @param pullToRefreshFooterView
     */
    public void setPullToRefreshFooterView(PullToRefreshFooterView pullToRefreshFooterView) {
        if (footerView != null) {
            removeFooterView(footerView.getView());
        }
        footerView = pullToRefreshFooterView;
        if (footerView != null) {
            if (pullLoadEnabled) {
                footerView.show();
            } else {
                footerView.hide();
            }

            // Click-to-load is wired only for auto-refresh footers; other footers load by being
            // pulled past their normal height.
            if(footerView.shouldAutoRefresh()) {
                footerView.getView().setOnClickListener(footerClickListener);
            }

            // Attached immediately only if setAdapter has already run; otherwise setAdapter
            // attaches it.
            if (footerAdded) {
                super.addFooterView(footerView.getView());
            }
        }
    }

    /**
     * 设置ListView的适配器
     * @param adapter
     */
    @Override
    public void setAdapter(ListAdapter adapter) {
        // The footer is added once, before the first adapter is set; on older platform versions
        // footers could only be added before setAdapter.
        if (!footerAdded) {
            footerAdded = true;
            super.addFooterView(footerView.getView());
        }
        super.setAdapter(adapter);
    }

    /**
     * 设置是否允许下拉刷新
     * @param enabled
     */
    public void setPullRefreshEnable(boolean enabled) {
        pullRefreshEnabled = enabled;
        if (pullRefreshEnabled) {
            headerView.show();
        } else {
            headerView.hide();
        }
    }

    /**
     *
     * @return 是否允许下拉刷新
     */
    public boolean isPullRefreshEnabled() {
        return pullRefreshEnabled;
    }

    /**
     * 设置是否允许加载更多
     * @param enabled
     */
    public void setPullLoadEnable(boolean enabled) {
        // Enabling also clears loadingMore, so a pending load counts as finished; disabling only
        // hides the footer.
        pullLoadEnabled = enabled;
        if (!pullLoadEnabled) {
            footerView.hide();
        } else {
            loadingMore = false;
            footerView.show();
        }
    }

    /**
     *
     * @return 是否允许加载更多
     */
    public boolean isPullLoadEnabled() {
        return pullLoadEnabled;
    }

    /**
     *
     * @return 是否正在刷新
     */
    public boolean isRefreshing() {
        return refreshing;
    }

    /**
     * 开始下拉刷新
     */
    public void startRefresh() {
        // refreshing is set before resetHeaderHeight, so the header springs to its normal height
        // and stays open instead of collapsing.
        if (pullRefreshEnabled && !refreshing) {
            refreshing = true;
            headerView.setState(2); // 刷新中
            if (listener != null) {
                listener.onRefresh();
            }
            resetHeaderHeight();
        }
    }

    /**
     * 停止下拉刷新
     */
    public void stopRefresh() {
        // With refreshing now false, resetHeaderHeight collapses the header to 0.
        if (refreshing) {
            refreshing = false;
            headerView.setState(0); // 普通状态
            resetHeaderHeight();
        }
    }

    /**
     * 停止加载更多
     */
    public void stopLoadMore() {
        // A no-op unless a load is in progress; the footer then springs back to 0.
        if (loadingMore) {
            loadingMore = false;
            footerView.setState(0); // 普通状态
            resetFooterHeight();
        }
    }

    /**
     * 禁止加载更多
     */
    public void disablePullLoad() {
        setPullLoadEnable(false);
    }

    /**
     * 更新头部移动高度
     * @param delta
     */
    private void updateHeaderHeight(float delta) {
        // The delta adds to the current height; the state shows 1 (release to refresh) above the
        // normal height and 0 otherwise, and stays 2 while refreshing.
        headerView.setHeight((int) delta + headerView.getCurrentHeight());
        if (pullRefreshEnabled && !refreshing) {
            if (headerView.getCurrentHeight() > headerView.getNormalHeight()) {
                headerView.setState(1); // 松手即可刷新
            } else {
                headerView.setState(0);
            }
        }
        // Keeps the list pinned to the top while the header grows.
        setSelection(0);
    }

    /**
     * 重置头部高度
     */
    private void resetHeaderHeight() {
        int finalHeight;
        // 正在刷新时头部保持正常高度，否则收起
        if (refreshing) {
            finalHeight = headerView.getNormalHeight();
        } else {
            finalHeight = 0;
        }
        int height = headerView.getCurrentHeight();
        // Animates only when not already at the target; for example, current 180 and normal 120
        // while refreshing scroll by -60 over 400 ms.
        if (finalHeight != height) {
            headerScroller.startScroll(0, height, 0, finalHeight - height,
                    SCROLL_DURATION);
            // trigger computeScroll
            invalidate();
        }
    }

    /**
     * 更新底部移动高度
     */
    private void updateFooterHeight(float delta) {
        // A positive delta grows the footer; the caller negates the finger movement, so an upward
        // drag of 55 px adds 25 (55 / 2.2).
        int height = footerView.getCurrentHeight() + (int) delta;
        System.out.println("fffff:" + height);
        if (pullLoadEnabled && !loadingMore) {
            if (height > footerView.getNormalHeight()) {
                footerView.setState(1); // 松手即可加载
            } else {
                footerView.setState(0);
            }
        }
        footerView.setHeight(height);
        // itemCount comes from onScroll's total, which counts header and footer rows, so this
        // keeps the footer row in view.
        setSelection(itemCount-1);
    }

    /**
     * 重置底部高度
     */
    private void resetFooterHeight() {
        // Unlike the header, the spring starts even when already at the target, as a zero-length
        // scroll.
        int finalHeight = 0;
        //如果正在底部加载更多，底部控件会一直显示
        if(loadingMore) {
            finalHeight = footerView.getNormalHeight();
        }
        footerScroller.startScroll(0, footerView.getCurrentHeight(), 0, finalHeight - footerView.getCurrentHeight(),
                SCROLL_DURATION);
        // trigger computeScroll
        invalidate();
    }

    /**
     * 是否正在加载更多
     * @return
     */
    public boolean isLoadingMore() {
        return loadingMore;
    }

    /**
     * 开始加载更多
     */
    private void startLoadMore() {
        // Blocked while refreshing or already loading; the state switches to 2 before the listener
        // is told.
        if (pullLoadEnabled && !loadingMore && !refreshing) {
            loadingMore = true;
            footerView.setState(2); // 加载中
            if (listener != null) {
                listener.onLoadMore();
            }
        }
    }

    /**
     * 设置拦截的View
     * @param v
     */
    public void setIntereptView(View v) {
        // Touches inside this view's hit rect are not intercepted, so it keeps receiving them.
        interceptView = v;
    }

    /**
     * 拦截View的点击事件
     * @param ev
     * @return
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // getHitRect is in the coordinates of interceptView's parent, and event coordinates are
        // local to this list, so they line up when that parent is this list.
        if (interceptView != null) {
            Rect rect = new Rect();
            interceptView.getHitRect(rect);
            if (rect.contains((int) ev.getX(), (int) ev.getY())) {
                return false;
            }
        }
        return super.onInterceptTouchEvent(ev);
    }

    /**
     * Touch View
     * @param event
     * @return
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // -1 marks "no reference point"; it is reset on up or cancel and seeded here if a move
        // arrives without a preceding down.
        if (lastTouchY == -1) {
            lastTouchY = event.getRawY();
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastTouchY = event.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                //手势滑动的Y坐标
                float distanceY = event.getRawY() - lastTouchY;
                // Raw screen Y is used so the list's own scrolling does not distort the delta; a
                // 44 px downward move grows the header by 20 (44 / 2.2).
                lastTouchY = event.getRawY();
                //如果头部可见或者下拉
                if (pullRefreshEnabled && getFirstVisiblePosition() == 0 && (headerView.getCurrentHeight() > 0 || distanceY > 0)) {
                    //更新头部高度
                    updateHeaderHeight(distanceY / DRAG_RESISTANCE);
                } else if (pullLoadEnabled && getLastVisiblePosition() == itemCount - 1 && !loadingMore && !footerView.shouldAutoRefresh()) {
                    //如果底部一直可见或者上拉
                    updateFooterHeight(-distanceY / DRAG_RESISTANCE);
                }
                // The header branch takes precedence; the footer is pulled only for non-auto
                // footers when not already loading.
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                // Clears the reference so the next gesture starts fresh.
                lastTouchY = -1;
                //第一个Item是否可见 即最上方
                if (getFirstVisiblePosition() == 0 && headerView.getCurrentHeight() > 0) {
                    // Refresh begins only when released beyond the normal height; either way the
                    // spring then goes to the normal height if refreshing, or to 0.
                    if (pullRefreshEnabled && !refreshing && (headerView.getCurrentHeight() > headerView.getNormalHeight())) {
                        refreshing = true;
                        headerView.setState(2);
                        if (listener != null) {
                            listener.onRefresh();
                        }
                    }
                    //松手之后弹簧动画回弹
                    resetHeaderHeight();
                } else if (pullLoadEnabled && getLastVisiblePosition() == itemCount - 1
                        && !loadingMore && !footerView.shouldAutoRefresh()) {
                    //最后一个Item是否可见 即最下方
                    if (footerView.getCurrentHeight() > footerView.getNormalHeight()) {
                        // Past its normal height the footer starts loading, so the following reset
                        // keeps it open at the normal height; otherwise it collapses to 0.
                        startLoadMore();
                    }
                    resetFooterHeight();
                }
                break;
            default:
                break;
        }
        // Always passed on, so normal list scrolling and item clicks keep working during pulls.
        return super.onTouchEvent(event);
    }

    /**
     * 头部和底部弹簧动画
     */
    @Override
    public void computeScroll() {
        // Each running scroller writes its current Y into the matching height; a disabled feature
        // aborts its animation, and invalidate keeps frames coming until both scrollers finish.
        boolean needInvalidate = false;
        if (headerScroller.computeScrollOffset()) {
            if (pullRefreshEnabled) {
                headerView.setHeight(headerScroller.getCurrY());
            } else {
                headerScroller.abortAnimation();
            }
            needInvalidate = true;
        }
        if (footerScroller.computeScrollOffset()) {
            if (pullLoadEnabled) {
                footerView.setHeight(footerScroller.getCurrY());
            } else {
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
     * 设置ListView到scrollListener
     * 上层View传进来的scrollListener,方便View来通知每个Item是否可见
     * @param l
     */
    @Override
    public void setOnScrollListener(OnScrollListener l) {
        // Only stored; this list stays registered as its own listener and forwards each event.
        scrollListener = l;
    }

    /**
     * 滚动状态变化监听
     * @param view
     * @param scrollState
     */
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Scroll-state changes are only forwarded; this list keeps no state of its own from them.
        if (scrollListener != null) {
            scrollListener.onScrollStateChanged(view, scrollState);
        }
    }

    /**
     * 正在滚动 监听
     * @param view
     * @param first
     * @param visibleCount
     * @param total
     */
    @Override
    public void onScroll(AbsListView view, int first, int visibleCount, int total) {
        if (scrollListener != null) {
            scrollListener.onScroll(view, first, visibleCount, total);
        }

        // itemCount is the last-position reference for the touch logic and stays 0 until the first
        // onScroll.
        itemCount = total;

        //最后一个View是否可见
        if (first + visibleCount == total) {
            // Edge-triggered, so auto-load fires once on entering the end, not on every scroll
            // event; first > 0 stops it when the whole list fits on screen.
            if (!scrolledToEnd) {
                scrolledToEnd = true;
                if (first > 0 && footerView.shouldAutoRefresh() && pullLoadEnabled && !loadingMore) {
                    //滚动到底部时自动加载更多
                    startLoadMore();
                }
            }
        } else {
            scrolledToEnd = false;
        }
    }

    /**
     * 设置下拉刷新监听
     * @param l
     */
    public void setIOSListViewListener(RefreshLoadListener l) {
        // A null listener is allowed; the refresh and load-more paths check for it before calling.
        listener = l;
    }

    /**
     * 下拉刷新监听
     */
    public interface RefreshLoadListener {
        /**
         * Pulling to refresh.
         */
        void onRefresh();

        /**
         * Loading more.
         */
        void onLoadMore();
    }

    /**
     * 加载更多监听
     */
    private class LoadMoreClickListener implements OnClickListener {

        @Override
        public void onClick(View v) {
            // Clicks during a load are ignored; startLoadMore also checks the enabled and
            // refreshing flags.
            if(!loadingMore){
                startLoadMore();
            }
        }
    }
}
