/*
 * Wraps a GridViewWithHeaderAndFooter in a pull-to-refresh frame with a load-more container around
 * the grid. createContentView inflates the layout and finds the frame and the
 * LoadMoreGridViewContainer. addContentView then hands the grid to that container and installs the
 * footer and a handler; the handler turns reaching the load-more point into onPullUpToRefresh with
 * pullState Up. The inherited isAutoLoadMore flag is copied into the container by the open, close,
 * pause and reopen methods, and it is passed again on each loadMoreFinish. createContentView must
 * run before addContentView, and addContentView must run before the grid-facing methods, which
 * dereference contentView.
 */
package com.jalnelix.lib.pulltorefresh.gridview;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import com.jalnelix.lib.pulltorefresh.R;
import com.jalnelix.lib.pulltorefresh.base.WdPtrFramLayout;
import com.jalnelix.lib.pulltorefresh.base.WdPullToRefreshBase;
import com.jalnelix.lib.pulltorefresh.base.listener.LoadMoreSupporter;
import com.jalnelix.lib.pulltorefresh.base.loadmore.GridViewWithHeaderAndFooter;
import com.jalnelix.lib.pulltorefresh.base.loadmore.LoadMoreContainer;
import com.jalnelix.lib.pulltorefresh.base.loadmore.LoadMoreGridViewContainer;
import com.jalnelix.lib.pulltorefresh.base.loadmore.LoadMoreHandler;
import com.jalnelix.lib.pulltorefresh.base.loadview.BaseLoadMoreView;

/**
 * PullToRefreshContainer 包含 GridView 的容器，提供下拉刷新上拉加载更多功能
 */

public class WdGridViewContainer extends WdPullToRefreshBase<GridViewWithHeaderAndFooter> implements LoadMoreSupporter {

    /**
     * Set in createContentView; every load-more, footer and scroll call goes through it, so it
     * must exist before addContentView or any of those methods runs.
     */
    private LoadMoreGridViewContainer loadMoreGridViewContainer;

    public WdGridViewContainer(Context context) {
        super(context);
    }

    public WdGridViewContainer(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public WdGridViewContainer(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * 处理PullToRefreshContainer孩子的属性
     *
     * @param ar 对应当前孩子的属性数组
     */
    @Override
    public void handChildAttrs(TypedArray ar) {

    }

    /**
     * 创建内容视图
     *
     * @param parent
     */
    @Override
    public void createContentView(ViewGroup parent) {
        // Registers this container as the base's LoadMoreSupporter before inflating, then looks up
        // the frame and the load-more container by id from this view.
        registerLoadMoreSupporter(this);
        View.inflate(getContext(), R.layout.wdb_pull_up_down_gridview, parent);
        ptrFrameLayout = (WdPtrFramLayout) findViewById(R.id.ptr_content);
        loadMoreGridViewContainer = (LoadMoreGridViewContainer) findViewById(R.id.load_more_grid_view_container);
    }

    /**
     * If the base already holds a content view when inflation finishes, it is wired in here;
     * otherwise nothing happens until a caller passes one to addContentView.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        if (contentView != null) {
            addContentView(contentView);
        }
    }

    /**
     * 刷新完成后复位状态
     */
    @Override
    public void onRefreshComplete() {
        // Besides the base handling, the load-more container also gets loadMoreFinish with false
        // and the current isAutoLoadMore flag, so one completion call covers the footer as well.
        super.onRefreshComplete();
        loadMoreGridViewContainer.loadMoreFinish(false, isAutoLoadMore);
    }

    /**
     * 添加内容视图
     *
     * @param contentView 内容视图
     */
    @Override
    public void addContentView(GridViewWithHeaderAndFooter contentView) {
        // Storing the view first lets setAdapter and the scroll methods reach it; the container is
        // initialised with it and given the footer from getCustomerLoadMoreView before the handler
        // is set.
        this.contentView = contentView;
        loadMoreGridViewContainer.initContentView(this.contentView);
        loadMoreGridViewContainer.useSelfFooter(getCustomerLoadMoreView());
        // The handler does nothing without a refresh listener; it sets pullState to Up before
        // calling onPullUpToRefresh, so state read inside the callback already shows Up.
        loadMoreGridViewContainer.setLoadMoreHandler(new LoadMoreHandler() {
            @Override
            public void onLoadMore(LoadMoreContainer loadMoreContainer) {
                if (onRefreshListener != null) {
                    pullState = PullState.Up;
                    onRefreshListener.onPullUpToRefresh();
                }
            }
        });
        // A View can have only one parent and addView throws IllegalStateException otherwise, so
        // the grid is detached from any earlier parent before being added with MATCH_PARENT in
        // both directions.
        if (this.contentView.getParent() != null) {
            ((ViewGroup) this.contentView.getParent()).removeView(this.contentView);
        }
        loadMoreGridViewContainer.addView(this.contentView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * 开启上拉加载
     */
    @Override
    public void openPullUp() {
        // Sets the base flag and the container together so the value later passed to
        // loadMoreFinish matches what the container was told.
        isAutoLoadMore = true;
        loadMoreGridViewContainer.setAutoLoadMore(isAutoLoadMore);
    }

    /**
     * 关闭上拉加载
     */
    @Override
    public void closePullUp() {
        // Mirror of openPullUp: the base flag and the container both switch to false.
        isAutoLoadMore = false;
        loadMoreGridViewContainer.setAutoLoadMore(isAutoLoadMore);
    }

    /**
     * 设置选中GridView的某个孩子项
     *
     * @param selectPos
     */
    public void setSelection(int selectPos) {
        // Forwards to the grid, so addContentView must have set contentView first; the same holds
        // for smoothScrollToPosition and setAdapter.
        contentView.setSelection(selectPos);
    }

    /**
     * 平滑滚动到某个位置
     *
     * @param position
     */
    public void smoothScrollToPosition(int position){
        contentView.smoothScrollToPosition(position);
    }

    /**
     * 设置内容视图的数据源
     * BaseAdapter 如无特定需求可继承此Adapter
     *
     * @param commontAdapter
     */
    public void setAdapter(BaseAdapter commontAdapter) {
        // The adapter goes on the grid itself, not on the load-more container.
        contentView.setAdapter(commontAdapter);
    }

    /**
     * 停止列表滚动到底部自动加载更多
     * <p>
     * 需要手动判断条件调用该方法
     * 一般用于判断实际当前页码 > 接口需要的最大页码
     */

    @Override
    public void pauseAutoLoading() {
        // Records hasPauseAutoLoading, clears isAutoLoadMore and then reports the finish, so the
        // container receives false as its auto-load argument without a separate setAutoLoadMore
        // call.
        hasPauseAutoLoading = true;
        isAutoLoadMore = false;
        onAutoLoadingFinish();
    }

    /**
     * Shared finish step for pause and reopen: calls loadMoreFinish with false and whatever
     * isAutoLoadMore holds at that moment.
     */
    @Override
    public void onAutoLoadingFinish() {
        loadMoreGridViewContainer.loadMoreFinish(false, isAutoLoadMore);
    }

    public void showLoadMoreFail(String msg) {
        // Reports a load-more error to the container with 0 as the first argument and the caller's
        // message.
        loadMoreGridViewContainer.loadMoreError(0, msg);
    }

    /**
     * 重新开启自动加载更多
     */
    @Override
    public void reopenPullUp() {
        // Auto-loading is turned back on only when isPullUpRefreshEnabled() allows it, but the
        // finish call runs either way, so with pull-up disabled the container still gets the
        // current flag; hasPauseAutoLoading is left as it was.
        if (isPullUpRefreshEnabled()) {
            isAutoLoadMore = true;
            loadMoreGridViewContainer.setAutoLoadMore(isAutoLoadMore);
        }
        onAutoLoadingFinish();
    }

    /**
     * 给列表添加脚视图
     *
     * @param footerView
     */
    public void addFooterView(View footerView) {
        // Footers go through the load-more container; a null view is ignored.
        if (footerView != null)
            loadMoreGridViewContainer.addFooterView(footerView);
    }

    /**
     * 移除列表脚视图
     *
     * @param footerView
     */
    public void removeFooterView(View footerView) {
        // Null is ignored here too; the view is removed through the same container it was added
        // to.
        if (footerView != null)
            loadMoreGridViewContainer.removeFooterView(footerView);
    }

    /**
     * 设置加载更多视图
     *
     * @param loadMoreView
     */
    public void setFootLoadingMoreView(BaseLoadMoreView loadMoreView) {
        // Replaces the footer installed from getCustomerLoadMoreView in addContentView; passing
        // null keeps the current one.
        if (loadMoreView != null)
            loadMoreGridViewContainer.useSelfFooter(loadMoreView);
    }

    /**
     * 监听列表滚动事件
     * 注意：
     * 如果在自定义的OnListViewScrollListener中处理的事件 不要再调用super.onSomeEvent();重复处理事件
     * 除非被处理的事件与Pull的事件没有任何关联
     *
     * @param onListViewScrollListener
     */
    public void setAbsListViewScrollListener(AbsListView.OnScrollListener onListViewScrollListener) {
        // The listener is registered on the load-more container rather than on the grid directly.
        loadMoreGridViewContainer.setOnScrollListener(onListViewScrollListener);
    }

    /**
     * 设置是否上拉自动加载更多
     *
     * @param isAutoLoadMore
     */
    public void setAutoLoadMore(boolean isAutoLoadMore) {
        // Unlike openPullUp and closePullUp, this changes only the container and leaves the
        // inherited isAutoLoadMore field alone, so the next loadMoreFinish still passes the
        // field's older value.
        loadMoreGridViewContainer.setAutoLoadMore(isAutoLoadMore);
    }
}
