package com.jalnelix.vdianpulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * A list that refreshes when pulled down and loads more by itself when its end comes into view:
 * a footer shows whether more is loading, whether there is no more, or that loading failed (a
 * tap then tries again).
 */
public class PullAndAutoLoadListView extends PullToRefreshBase<ListView> {
    static final String LOADING_LABEL = "正在加载...";
    static final String NO_MORE_LABEL = "没有更多了";
    static final String FAILED_LABEL = "加载失败，点击重试";

    private enum FooterState {
        IDLE,
        LOADING,
        NO_MORE,
        FAILED
    }

    private LinearLayout footerView;
    private ProgressBar footerProgress;
    private TextView footerText;
    private FooterState footerState = FooterState.IDLE;
    private boolean footerAdded;
    private AbsListView.OnScrollListener userScrollListener;
    private OnLastItemVisibleListener lastItemVisibleListener;
    private boolean lastItemVisible;

    public PullAndAutoLoadListView(Context context) {
        super(context);
        init(context);
    }

    public PullAndAutoLoadListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    @Override
    protected ListView createRefreshableView(Context context, AttributeSet attrs) {
        ListView listView = new ListView(context);
        listView.setId(android.R.id.list);
        return listView;
    }

    @Override
    protected boolean isReadyForPullStart() {
        ListView listView = getRefreshableView();
        if (listView.getChildCount() == 0) {
            return true;
        }
        return listView.getFirstVisiblePosition() == 0
                && listView.getChildAt(0).getTop() >= listView.getPaddingTop();
    }

    private void init(Context context) {
        int padding = (int) (12 * getResources().getDisplayMetrics().density + 0.5f);
        footerView = new LinearLayout(context);
        footerView.setOrientation(LinearLayout.HORIZONTAL);
        footerView.setGravity(Gravity.CENTER);
        footerView.setPadding(padding, padding, padding, padding);
        footerProgress = new ProgressBar(context);
        footerProgress.setIndeterminate(true);
        int size = padding * 2;
        footerView.addView(footerProgress, new LinearLayout.LayoutParams(size, size));
        footerText = new TextView(context);
        footerText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        footerText.setTextColor(0xFF666666);
        footerText.setPadding(padding / 2, 0, 0, 0);
        footerView.addView(footerText);
        footerView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (footerState == FooterState.FAILED) {
                    startLoadingMore();
                }
            }
        });
        getRefreshableView().setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (userScrollListener != null) {
                    userScrollListener.onScrollStateChanged(view, scrollState);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                boolean atEnd = totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount;
                if (atEnd && !lastItemVisible) {
                    if (lastItemVisibleListener != null) {
                        lastItemVisibleListener.onLastItemVisible();
                    }
                    if (footerState == FooterState.IDLE && getMode().permitsLoadMore() && !isRefreshing()
                            && hasContent()) {
                        startLoadingMore();
                    }
                }
                lastItemVisible = atEnd;
                if (userScrollListener != null) {
                    userScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
                }
            }
        });
        setMode(Mode.PULL_FROM_START);
        showFooter(FooterState.IDLE);
    }

    private boolean hasContent() {
        ListAdapter adapter = getRefreshableView().getAdapter();
        int count = adapter == null ? 0 : adapter.getCount();
        ListView listView = getRefreshableView();
        return count - listView.getHeaderViewsCount() - listView.getFooterViewsCount() > 0;
    }

    private void startLoadingMore() {
        showFooter(FooterState.LOADING);
        notifyLoadMore();
    }

    @Override
    protected void onModeChanged(Mode mode) {
        if (footerView == null) {
            return;
        }
        if (mode.permitsLoadMore()) {
            if (!footerAdded) {
                getRefreshableView().addFooterView(footerView, null, false);
                footerAdded = true;
            }
        } else if (footerAdded) {
            getRefreshableView().removeFooterView(footerView);
            footerAdded = false;
        }
    }

    private void showFooter(FooterState state) {
        footerState = state;
        switch (state) {
            case LOADING:
            case IDLE:
                footerProgress.setVisibility(View.VISIBLE);
                footerText.setText(LOADING_LABEL);
                break;
            case NO_MORE:
                footerProgress.setVisibility(View.GONE);
                footerText.setText(NO_MORE_LABEL);
                break;
            case FAILED:
                footerProgress.setVisibility(View.GONE);
                footerText.setText(FAILED_LABEL);
                break;
            default:
                break;
        }
    }

    /* ------------------------------ loading more ------------------------------ */

    /** More may be loaded again (after a refresh). */
    public void onLoadingMore() {
        showFooter(FooterState.IDLE);
    }

    /** The load of more has ended and there may be more still. */
    public void onAutoLoadingFinish() {
        showFooter(FooterState.IDLE);
    }

    public void onLoadComplete() {
        onAutoLoadingFinish();
    }

    public void onLoadMoreComplete() {
        onAutoLoadingFinish();
    }

    public void showHasMore() {
        onAutoLoadingFinish();
    }

    /** There is no more to load: loading at the end stops. */
    public void pauseAutoLoading() {
        showFooter(FooterState.NO_MORE);
    }

    public void onNoMoreData() {
        pauseAutoLoading();
    }

    public void setNoMoreData() {
        pauseAutoLoading();
    }

    public void showNoMore() {
        pauseAutoLoading();
    }

    public void onAutoLoadEnd() {
        pauseAutoLoading();
    }

    /** Loading more failed: the footer offers to try again. */
    public void onLoadMoreFailed() {
        showFooter(FooterState.FAILED);
    }

    public void onAutoLoadFailed() {
        onLoadMoreFailed();
    }

    public boolean isAutoLoadingPause() {
        return footerState == FooterState.NO_MORE || footerState == FooterState.FAILED;
    }

    /** Refreshes as if pulled down. */
    public void startRefresh() {
        setRefreshing();
    }

    public void setOnLastItemVisibleListener(OnLastItemVisibleListener listener) {
        this.lastItemVisibleListener = listener;
    }

    /* ------------------------------ the list ------------------------------ */

    public void setAdapter(ListAdapter adapter) {
        getRefreshableView().setAdapter(adapter);
    }

    public ListAdapter getAdapter() {
        return getRefreshableView().getAdapter();
    }

    public void setSelection(int position) {
        getRefreshableView().setSelection(position);
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        getRefreshableView().setOnItemClickListener(listener);
    }

    public void setOnScrollListener(AbsListView.OnScrollListener listener) {
        this.userScrollListener = listener;
    }

    public void addHeaderView(View view) {
        getRefreshableView().addHeaderView(view);
    }

    public void addHeaderView(View view, Object data, boolean isSelectable) {
        getRefreshableView().addHeaderView(view, data, isSelectable);
    }

    public boolean removeHeaderView(View view) {
        return getRefreshableView().removeHeaderView(view);
    }

    public int getHeaderViewsCount() {
        return getRefreshableView().getHeaderViewsCount();
    }

    public void addFooterView(View view) {
        getRefreshableView().addFooterView(view);
    }

    public void addFooterView(View view, Object data, boolean isSelectable) {
        getRefreshableView().addFooterView(view, data, isSelectable);
    }
}
