/*
 * Drives paged loading for a list view through two state machines, pull-to-refresh and load-more,
 * reported to a RenderLoop listener and mirrored on a footer view. Builder2 gets a concrete loader
 * from PageLoaderFactory and wires the SwipeRefreshLayout, footer and listener before init().
 * Entering the refreshing state calls onRefresh. Returning to REFRESH_STATE_IDLE resets the page
 * counter, puts the footer in its idle state and, with autoScroll on, posts loadMore. Entering
 * LOAD_STATE_LOADING asks the listener for page getNext(), and each return to LOAD_STATE_IDLE
 * advances the counter, so the index follows completed pages.
 */
package com.fenvolin.lib.design.utils.loader.page;

import android.view.View;

import androidx.annotation.IntDef;
import androidx.annotation.NonNull;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.fenvolin.lib.design.R;
import com.fenvolin.lib.design.widget.PageLoadFooterView;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import melrelor.pageload.PageLoaderFactory;
import melrelor.log.Logger2;

public abstract class PageLoader {

    private SwipeRefreshLayout swipeRefreshLayout;

    private View targetView;
    private View footerView;

    private ClickHandler clickHandler;

    private RenderLoop loadListener;

    @IntDef({LOAD_STATE_ERROR, LOAD_STATE_NONE, LOAD_STATE_EMPTY, LOAD_STATE_IDLE, LOAD_STATE_LOADING})
    @Retention(RetentionPolicy.SOURCE)
    public @interface LoadingState {
    }

    @IntDef({REFRESH_STATE_IDLE, REFRESH_STATE_REFRESHING})
    @Retention(RetentionPolicy.SOURCE)
    public @interface RefreshingState {
    }

    /**
     * 加载异常状态
     */
    public static final int LOAD_STATE_ERROR = -1;

    /**
     * 不显示加载状态
     */
    public static final int LOAD_STATE_NONE = -2;

    /**
     * 列表数据为 Empty
     */
    public static final int LOAD_STATE_EMPTY = 0;

    /**
     * 加载更多
     */
    public static final int LOAD_STATE_IDLE = 1;

    /**
     * 加载中
     */
    public static final int LOAD_STATE_LOADING = 2;

    /**
     * 刷新空闲
     */
    public static final int REFRESH_STATE_IDLE = 0;
    /**
     * 刷新中
     */
    public static final int REFRESH_STATE_REFRESHING = 1;

    /**
     * Not part of RefreshingState; like any value other than REFRESH_STATE_REFRESHING and
     * REFRESH_STATE_IDLE, it only stops the refresh spinner when passed to setRefreshState.
     */
    public static final int REFRESH_STATE_UNSET = -1;

    /**
     * Starts with the footer hidden, since applyLoadStateView maps LOAD_STATE_NONE to hide.
     */
    private int loadState = LOAD_STATE_NONE;

    private int refreshState = REFRESH_STATE_IDLE;

    /**
     * Value given to SwipeRefreshLayout.setRefreshing when the refreshing state is entered;
     * setRefreshing and startRefresh store it.
     */
    private boolean refreshing;

    /**
     * When false, setLoadState refuses LOAD_STATE_LOADING and finishing a refresh does not post
     * loadMore.
     */
    private boolean autoScroll = true;

    private PageCounter pageCounter = new PageCounter();

    public interface ClickHandler {
        /**
         * 发生点击事件
         *
         * @return true 由该方法接管点击, 不再往内部转发, false 点击事件会由 PageLoader 处理
         */
        boolean onClick();
    }

    protected PageLoader(View targetView) {
        this.targetView = targetView;
    }

    public static Builder2 newBuilder(@NonNull View targetView) {
        return new Builder2(targetView);
    }

    public static Builder2 newBuilder(@NonNull View targetView, int pageCount) {
        return new Builder2(targetView, pageCount);
    }

    protected abstract void init();

    /**
     * @return true for success trigger.
     */
    public abstract boolean loadMore();

    /*--------------------------------------- SwipeRefreshLayout -------------------------------------*/
    protected void setSwipeRefreshLayout(final SwipeRefreshLayout swipeRefreshLayout) {
        this.swipeRefreshLayout = swipeRefreshLayout;
        if (this.swipeRefreshLayout != null) {
            // Replaces any listener set earlier on this layout; each user pull goes through
            // onRefresh2 into refresh(true).
            this.swipeRefreshLayout.setColorSchemeColors(swipeRefreshLayout.getResources().getColor(R.color.progress));
            this.swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    onRefresh2();
                }
            });
        }
    }

    protected SwipeRefreshLayout getSwipeRefreshLayout() {
        return swipeRefreshLayout;
    }

    protected View getTargetView() {
        return targetView;
    }

    /**
     * The cast fails for a view that does not implement PageLoaderFooterView;
     * Builder2.setFooterView checks this before build.
     */
    protected void setFooterView(View footerView) {
        this.footerView = footerView;
        ((PageLoaderFooterView) this.footerView).setPageLoader(this);
    }

    public View getFooterView() {
        return footerView;
    }

    protected RenderLoop getLoadListener() {
        return loadListener;
    }

    /*---------------------------------------- RefreshState -------------------------------------------*/


    public void setRefreshState(@RefreshingState int refreshState) {
        setRefreshStateNotify(refreshState, true);
    }

    private void setRefreshStateNotify(@RefreshingState int refreshState, boolean reloadData) {
        updateRefreshState(refreshState, reloadData);
    }

    private void updateRefreshState(@RefreshingState int refreshState, boolean reloadData){
        int oldState = this.refreshState;
        this.refreshState = refreshState;
        // onRefresh fires only on a change into REFRESHING and only with reloadData, so repeated
        // refresh calls while refreshing do not reload again.
        if (refreshState == REFRESH_STATE_REFRESHING) {
            if (swipeRefreshLayout != null) {
                swipeRefreshLayout.setRefreshing(refreshing);
            }
            //触发刷新回调
            if (oldState != refreshState && getLoadListener() != null && reloadData) {
                getLoadListener().onRefresh();
            }
        } else {
            if (swipeRefreshLayout != null) {
                swipeRefreshLayout.setRefreshing(false);
            }
            // 切换，记录回复状态，归零索引
            if(refreshState==REFRESH_STATE_IDLE){
                pageCounter.reset();
                //先置为空，再置为idle
                setLoadState(LOAD_STATE_NONE);
                setLoadState(LOAD_STATE_IDLE);

                // 如果autoScroll为false,即关闭自动加载更多时，则忽略自动滚动加载操作
                if (autoScroll) {
                    // Posted to the target's queue, so loadMore runs after this state change has
                    // finished rather than inside it.
                    targetView.post(new Runnable() {
                        @Override
                        public void run() {
                            loadMore();
                        }
                    });
                }
            }
        }
    }

    public boolean isRefreshState(@RefreshingState int refreshState) {
        return this.refreshState == refreshState;
    }

    public int getRefreshState() {
        return refreshState;
    }

    /**
     * 控制是否禁用/开启下拉刷新
     */
    public void setRefreshEnabled(boolean enable) {
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setEnabled(enable);
        }
    }

    public void onRefresh2(){
        refresh(true);
    }

    public void refresh(boolean refreshing) {
        startRefresh(refreshing, true);
    }

    public void startRefresh(boolean refreshing, boolean notify) {
        setRefreshing(refreshing);
        setRefreshStateNotify(REFRESH_STATE_REFRESHING, notify);
    }

    public void setRefreshing(boolean refreshing){
        this.refreshing = refreshing;
    }

    /**
     * 是否开启了下拉刷新功能
     *
     * @return true 启用 false 禁用
     */
    public boolean isRefreshEnabled() {
        if (swipeRefreshLayout != null) {
            return swipeRefreshLayout.isEnabled();
        }
        return false;
    }

    /*---------------------------------------- LoadState -------------------------------------------*/

    public void setLoadState(@LoadingState int loadState) {
        // Both guards block only LOADING; every other state is applied. A load cannot start while
        // autoScroll is off or while a refresh is in progress.
        if (!isAutoScroll() && loadState==LOAD_STATE_LOADING) {
            Logger2.error("loading is disable");
            return;
        }
        if (isRefreshState(PageLoader.REFRESH_STATE_REFRESHING) && loadState==LOAD_STATE_LOADING) {
            Logger2.error("正在刷新");
            return;
        }
        updateLoadState(loadState);
    }

    private void updateLoadState(@LoadingState int loadState){
        // The listener and footer are touched only on a change; a repeated state is stored again
        // without side effects. Example: with the counter at 0, LOADING requests page 1, and the
        // IDLE that follows raises the counter to 1.
        if (this.loadState != loadState) {
            if (loadState == LOAD_STATE_LOADING) {
                if (getLoadListener() != null) {
                    getLoadListener().onLoadMore(pageCounter.getNext());
                }
            }else if(loadState==LOAD_STATE_IDLE){
                // 记录当前的索引
                pageCounter.increment();
            }
            applyLoadStateView(loadState);
        }
        this.loadState = loadState;
    }

    /**
     * Maps each load state to one footer call; without a footer the state is still stored by the
     * caller.
     */
    private void applyLoadStateView(@LoadingState int loadState){
        PageLoaderFooterView footerView = (PageLoaderFooterView)getFooterView();
        if (footerView == null) return;
        if (loadState == LOAD_STATE_LOADING) {
            footerView.showLoading();
        } else if (loadState == LOAD_STATE_EMPTY) {
            footerView.showEmpty();
        } else if (loadState == LOAD_STATE_ERROR) {
            footerView.showError();
        } else if (loadState == LOAD_STATE_IDLE) {
            footerView.showIdle();
        } else if (loadState == LOAD_STATE_NONE) {
            footerView.hide();
        }
    }

    public boolean isLoadState(@LoadingState int loadState) {
        return this.loadState == loadState;
    }

    /** Same as {@link #isLoadState(int)}; the name the page footers use. */
    public boolean isState(@LoadingState int loadState) {
        return isLoadState(loadState);
    }

    public int getLoadState() {
        return loadState;
    }
    /*---------------------------------------- PageIndex -------------------------------------------*/

    public int getPageIndex() {
        return pageCounter.get();
    }

    /*----------------------------------- AutoScroll & ClickHandle -------------------------------*/

    /**
     * 设置滚动到底部是否执行自动加载
     *
     * @param autoScroll true 执行自动加载, false 不执行自动加载
     */
    public void setAutoScroll(boolean autoScroll) {
        this.autoScroll = autoScroll;
    }

    /**
     * @return true 自动底部加载, false 需要手动调用loadMore 进行加载
     */
    public boolean isAutoScroll() {
        return autoScroll;
    }

    public void setClickHandler(ClickHandler clickHandler) {
        this.clickHandler = clickHandler;
    }

    /**
     * Returns whether the ClickHandler consumed the click; if it did not and loading failed, the
     * click retries by requesting LOADING, which the setLoadState guards may still refuse.
     */
    protected boolean handleClick() {
        boolean handled = false;
        if (clickHandler != null) {
            handled = clickHandler.onClick();
        }
        if (!handled && isLoadState(LOAD_STATE_ERROR)) {
            setLoadState(LOAD_STATE_LOADING);
        }
        return handled;
    }






    /*---------------------------------- Builder2 ---------------------------------------------*/

    public static class Builder2 {
        private View targetView;
        private SwipeRefreshLayout swipeRefreshLayout;
        private View footerView;
        private RenderLoop loadListener;
        private int initialIndex;




        Builder2(@NonNull View targetView) {
            this(targetView, 0);
        }

        /**
         * initialIndex is written into the counter after init(), replacing the -1 PageCounter
         * starts with; the default 0 makes the first load ask for page 1.
         */
        Builder2(@NonNull View targetView, int initialIndex) {
            if (targetView == null) {
                throw new IllegalArgumentException("recyclerView == null");
            }
            this.targetView = targetView;
            this.initialIndex = initialIndex;
        }

        public Builder2 setSwipeRefreshLayout(SwipeRefreshLayout swipeRefreshLayout) {
            this.swipeRefreshLayout = swipeRefreshLayout;
            return this;
        }


        public Builder2 setFooterView(View footerView) {
            // Checked here so the cast in PageLoader.setFooterView cannot fail during build.
            if (!(footerView instanceof PageLoaderFooterView)) {
                throw new IllegalArgumentException("FooterView 必须实现 ILoaderFooterView 接口");
            }
            this.footerView = footerView;
            return this;
        }

        public Builder2 setLoadListener(RenderLoop loadListener) {
            this.loadListener = loadListener;
            return this;
        }

        public PageLoader build() {
            // A new PageLoadFooterView is used when no footer was set. The listener is assigned
            // before init(), so it is already in place when init runs.
            PageLoader pageLoader = PageLoaderFactory.createPageLoader(targetView);
            //swiping
            pageLoader.setSwipeRefreshLayout(swipeRefreshLayout);
            //footer
            pageLoader.setFooterView(footerView == null ? new PageLoadFooterView(targetView.getContext()) : footerView);
            //load
            pageLoader.loadListener = loadListener;
            pageLoader.init();

            pageLoader.pageCounter.count = initialIndex;
            return pageLoader;
        }
    }



    // 页码计数
    private class PageCounter {
        /**
         * Index of the last completed page; -1 after reset means none yet, for which getNext
         * returns 0.
         */
        int count;
        public PageCounter() {
            reset();
        }

        void increment() {
            ++count;
        }

        int getNext(){
            return count + 1;
        }

        void reset() {
            count = -1;
        }

        int get() {
            return count;
        }
    }


}
