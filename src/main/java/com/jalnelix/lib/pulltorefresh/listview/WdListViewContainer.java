/*
 * Wraps a ListView in a pull-to-refresh frame and a LoadMoreListViewContainer that drives pull-up
 * loading. createContentView inflates the layout and finds both. addContentView detaches the list
 * from any old parent, adds it to the container, then initialises the container with it and
 * installs the footer and a handler; the handler sets pullState to Up and calls onPullUpToRefresh.
 * The inherited isAutoLoadMore flag is kept in step with the container by the open, close, pause
 * and reopen methods, and it is passed again on every loadMoreFinish. Header views go straight to
 * the list, while footers, scroll listeners and the load-more view go through the container.
 */
package com.jalnelix.lib.pulltorefresh.listview;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.jalnelix.lib.pulltorefresh.R;
import com.jalnelix.lib.pulltorefresh.base.WdPtrFramLayout;
import com.jalnelix.lib.pulltorefresh.base.WdPullToRefreshBase;
import com.jalnelix.lib.pulltorefresh.base.listener.LoadMoreSupporter;
import com.jalnelix.lib.pulltorefresh.base.loadmore.LoadMoreContainer;
import com.jalnelix.lib.pulltorefresh.base.loadmore.LoadMoreHandler;
import com.jalnelix.lib.pulltorefresh.base.loadmore.LoadMoreListViewContainer;
import com.jalnelix.lib.pulltorefresh.base.loadview.BaseLoadMoreView;

/**
 * WdListViewContainer 包含 ListView 的容器，提供下拉刷新上拉加载更多功能
 */

public class WdListViewContainer extends WdPullToRefreshBase<ListView> implements LoadMoreSupporter {

    /**
     * Assigned in createContentView; every load-more, footer and scroll call depends on it, so
     * createContentView must run before addContentView.
     */
    private LoadMoreListViewContainer loadMoreListViewContainer;

    public WdListViewContainer(Context context) {
        super(context);
    }

    public WdListViewContainer(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public WdListViewContainer(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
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
        // Registers this container as the base's LoadMoreSupporter before inflating, then finds
        // the frame and the load-more container by id from this view.
        registerLoadMoreSupporter(this);
        View.inflate(getContext(), R.layout.wdb_pull_up_down_listview, parent);
        ptrFrameLayout = (WdPtrFramLayout) findViewById(R.id.ptr_content);
        loadMoreListViewContainer = (LoadMoreListViewContainer) findViewById(R.id.load_more_list_view_container);
    }

    /**
     * If the base already holds a content view once inflation finishes, it is attached here;
     * otherwise a caller must pass one to addContentView before using the list methods.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        if (contentView != null) {
            addContentView(contentView);
        }
    }

    /**
     * 添加内容视图
     *
     * @param contentView 内容视图
     */
    @Override
    public void addContentView(ListView contentView) {
        // A View can have only one parent and addView throws IllegalStateException otherwise, so
        // the list is detached from any earlier parent before being added with MATCH_PARENT in
        // both directions.
        this.contentView = contentView;
        if (this.contentView.getParent() != null) {
            ((ViewGroup) this.contentView.getParent()).removeView(this.contentView);
        }
        loadMoreListViewContainer.addView(this.contentView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // The container is initialised only after the list has been added to it, then gets the
        // footer from getCustomerLoadMoreView.
        loadMoreListViewContainer.initContentView(this.contentView);
        loadMoreListViewContainer.useSelfFooter(getCustomerLoadMoreView());
        // The handler does nothing without a refresh listener; pullState is set to Up before
        // onPullUpToRefresh, so code inside the callback already reads Up.
        loadMoreListViewContainer.setLoadMoreHandler(new LoadMoreHandler() {
            @Override
            public void onLoadMore(LoadMoreContainer loadMoreContainer) {
                if (onRefreshListener != null) {
                    pullState = PullState.Up;
                    onRefreshListener.onPullUpToRefresh();
                }
            }
        });
    }

    /**
     * 开启上拉加载
     */
    @Override
    public void openPullUp() {
        // Base flag and container are set together so later loadMoreFinish calls pass the same
        // value the container was told.
        isAutoLoadMore = true;
        loadMoreListViewContainer.setAutoLoadMore(isAutoLoadMore);
    }

    /**
     * 关闭上拉加载
     */
    @Override
    public void closePullUp() {
        // Mirror of openPullUp: both switch to false.
        isAutoLoadMore = false;
        loadMoreListViewContainer.setAutoLoadMore(isAutoLoadMore);
    }

    /**
     * 设置ListView选中指定索引的item项
     *
     * @param selectPos 表示要选中的索引
     */
    public void setSelection(int selectPos) {
        // Forwards to the ListView, so contentView must have been set through addContentView;
        // smoothScrollToPosition and setAdapter have the same requirement.
        contentView.setSelection(selectPos);
    }

    /**
     * 平滑滚动到指定位置的item
     *
     * @param selectPos 指定位置的item
     */
    public void smoothScrollToPosition(int selectPos) {
        contentView.smoothScrollToPosition(selectPos);
    }

    /**
     * 设置ListView的数据源
     * BaseAdapter 如无特定需求可继承此Adapter
     *
     * @param adapter ListView数据源
     */
    public void setAdapter(BaseAdapter adapter) {
        contentView.setAdapter(adapter);
    }


    /**
     * 暂停上拉自动加载
     * 外层调用此方法表示加载全部完成 不能再加载更多
     * {@link LoadMoreHandler onLoadMore}会停止触发
     */
    @Override
    public void pauseAutoLoading() {
        // Marks the pause, clears isAutoLoadMore and then reports the finish, so the container
        // learns of the stop through the false argument to loadMoreFinish.
        hasPauseAutoLoading = true;
        isAutoLoadMore = false;
        onAutoLoadingFinish();
    }

    /**
     * Shared finish step for pause and reopen, passing false and the flag's value at call time.
     */
    @Override
    public void onAutoLoadingFinish() {
        loadMoreListViewContainer.loadMoreFinish(false, isAutoLoadMore);
    }

    /**
     * 重新开启上拉加载
     */
    @Override
    public void reopenPullUp() {
        // Re-enables auto-loading only if isPullUpRefreshEnabled() allows it, yet always runs the
        // finish step; hasPauseAutoLoading is not reset here.
        if (isPullUpRefreshEnabled()) {
            isAutoLoadMore = true;
            loadMoreListViewContainer.setAutoLoadMore(isAutoLoadMore);
        }
        onAutoLoadingFinish();
    }

    /**
     * 给列表添加头视图
     *
     * @param commonHeaderView
     */
    public void addHeaderView(View commonHeaderView) {
        // Headers are added to the ListView itself, not the load-more container; null is ignored.
        if (commonHeaderView != null)
            contentView.addHeaderView(commonHeaderView);
    }

    /**
     * 移除列表头视图
     *
     * @param commonHeaderView
     */
    public void removeHeadView(View commonHeaderView) {
        // Removes from the ListView directly, matching addHeaderView; null is ignored.
        if (commonHeaderView != null)
            contentView.removeHeaderView(commonHeaderView);
    }

    /**
     * 给列表添加脚视图
     *
     * @param footerView
     */
    public void addFooterView(View footerView) {
        // Footers go through the load-more container; null is ignored.
        if (footerView != null)
            loadMoreListViewContainer.addFooterView(footerView);
    }

    /**
     * 移除列表脚视图
     *
     * @param footerView
     */
    public void removeFooterView(View footerView) {
        // Null is ignored; removal uses the same container the footer was added through.
        if (footerView != null)
            loadMoreListViewContainer.removeFooterView(footerView);
    }

    /**
     * 设置加载更多视图
     *
     * @param loadMoreView
     */
    public void setFootLoadingMoreView(BaseLoadMoreView loadMoreView) {
        // Replaces the footer set from getCustomerLoadMoreView in addContentView; passing null
        // keeps the current one.
        if (loadMoreView != null)
            loadMoreListViewContainer.useSelfFooter(loadMoreView);

    }

    /**
     * 刷新完成后复位状态
     */
    @Override
    public void onRefreshComplete() {
        // After the base handles completion, the container also gets loadMoreFinish with false and
        // the current isAutoLoadMore, so one call covers the footer too.
        super.onRefreshComplete();
        loadMoreListViewContainer.loadMoreFinish(false, isAutoLoadMore);
    }

    /**
     * 监听列表滚动事件
     * 注意：
     * 如果在自定义的OnListViewScrollListener中处理的事件 不要再调用super.onSomeEvent();重复处理事件
     * 除非被处理的事件与Pull的事件没有任何关联
     *
     * @param absListViewScrollListener
     */
    public void setAbsListViewScrollListener(AbsListView.OnScrollListener absListViewScrollListener) {
        // Registered on the load-more container rather than on the ListView directly.
        loadMoreListViewContainer.setOnScrollListener(absListViewScrollListener);
    }


    /**
     * 设置是否上拉自动加载更多
     *
     * @param isAutoLoadMore
     */
    public void setAutoLoadMore(boolean isAutoLoadMore) {
        // Changes only the container, leaving the inherited isAutoLoadMore as it was, so later
        // loadMoreFinish calls still pass the field's older value.
        loadMoreListViewContainer.setAutoLoadMore(isAutoLoadMore);
    }
}
