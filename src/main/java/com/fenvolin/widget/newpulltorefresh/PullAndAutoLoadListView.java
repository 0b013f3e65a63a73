package com.fenvolin.widget.newpulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * A list that refreshes when pulled down and loads more by itself at its end, with the footer
 * states of {@link com.jalnelix.vdianpulltorefresh.PullAndAutoLoadListView}, which does the work.
 */
public class PullAndAutoLoadListView extends PullToRefreshBase<ListView> {

    public PullAndAutoLoadListView(Context context) {
        super(context);
    }

    public PullAndAutoLoadListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected com.jalnelix.vdianpulltorefresh.PullToRefreshBase<ListView> createInner(Context context) {
        return new com.jalnelix.vdianpulltorefresh.PullAndAutoLoadListView(context);
    }

    private com.jalnelix.vdianpulltorefresh.PullAndAutoLoadListView list() {
        return (com.jalnelix.vdianpulltorefresh.PullAndAutoLoadListView) inner;
    }

    /* ------------------------------ end of a load ------------------------------ */

    /** The load that ran is over and there may be more. */
    public void onLoadComplete() {
        list().onRefreshComplete();
        list().onAutoLoadingFinish();
    }

    public void completeLoading() {
        onLoadComplete();
    }

    public void loadComplete() {
        onLoadComplete();
    }

    public void onLoadMoreComplete() {
        onLoadComplete();
    }

    /** The load that ran is over and there is no more to load. */
    public void onNoMoreData() {
        list().onRefreshComplete();
        list().pauseAutoLoading();
    }

    public void setNoMoreData() {
        onNoMoreData();
    }

    public void showNoMoreData() {
        onNoMoreData();
    }

    public void onLoadNoMore() {
        onNoMoreData();
    }

    /** The load that ran failed: a refresh just ends, loading more offers to try again. */
    public void onLoadFailed() {
        if (getCurrentMode() == com.fenvolin.widget.newpulltorefresh.Mode.AUTO_LOAD) {
            list().onLoadMoreFailed();
        }
        list().onRefreshComplete();
    }

    public void onLoadMoreFailed() {
        list().onLoadMoreFailed();
    }

    public void showLoadMoreFailed() {
        onLoadMoreFailed();
    }

    public void failLoadMore() {
        onLoadMoreFailed();
    }

    public void loadFailed() {
        onLoadFailed();
    }

    public void onLoadError() {
        onLoadFailed();
    }

    /** Shows the footer ready to load more again. */
    public void showLoadMoreFooter() {
        list().onLoadingMore();
    }

    /* ------------------------------ the list ------------------------------ */

    public void setAdapter(ListAdapter adapter) {
        list().setAdapter(adapter);
    }

    public void setListAdapter(ListAdapter adapter) {
        setAdapter(adapter);
    }

    public ListAdapter getAdapter() {
        return list().getAdapter();
    }

    public void setSelection(int position) {
        list().setSelection(position);
    }

    public void setSelectionFromTop(int position, int y) {
        getRefreshableView().setSelectionFromTop(position, y);
    }

    public void scrollToPosition(int position) {
        getRefreshableView().setSelection(position);
    }

    public int getFirstVisiblePosition() {
        return getRefreshableView().getFirstVisiblePosition();
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        list().setOnItemClickListener(listener);
    }

    public void setItemClickListener(AdapterView.OnItemClickListener listener) {
        setOnItemClickListener(listener);
    }

    public void setOnScrollListener(AbsListView.OnScrollListener listener) {
        list().setOnScrollListener(listener);
    }

    public void addHeaderView(View view) {
        list().addHeaderView(view);
    }

    public void addHeaderView(View view, Object data, boolean isSelectable) {
        list().addHeaderView(view, data, isSelectable);
    }

    /** The load of more has ended and there may be more still (the refresh is not ended). */
    public void onAutoLoadingFinish() {
        list().onAutoLoadingFinish();
    }
}
