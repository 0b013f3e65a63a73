/*
 * Default footer row for the load-more adapter, built from a layout with loading, error and
 * no-more-data children. Each show method makes at most one of them visible and keeps the loading,
 * completed and error flags in step. The adapter reads canLoadMore before requesting a page and
 * attaches its retry click to the view returned by getErrorView.
 */
package com.jalnelix.expcommunity.view.recyclerView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import com.jalnelix.expcommunity.R;

/**
 * 默认加载更多
 */
public class ClassicLoadMoreView extends PtrBaseRecyvleViewAdapter.LoadMoreView {

    View contentView;

    public ClassicLoadMoreView(Context context) {
        super(context);
        // With a non-null root, inflate attaches the layout to this view and returns this view, so
        // contentView is the load-more view itself.
        contentView = LayoutInflater.from(context).inflate(R.layout.wd_lib_exp_load_more_view_custom, this);
    }

    public ClassicLoadMoreView(Context context, AttributeSet attrs) {
        super(context, attrs);
        contentView = LayoutInflater.from(context).inflate(R.layout.wd_lib_exp_load_more_view_custom, this);
    }

    public ClassicLoadMoreView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        contentView = LayoutInflater.from(context).inflate(R.layout.wd_lib_exp_load_more_view_custom, this);
    }

    @Override
    public void setIsCompleted(boolean completed) {
        this.completed = completed;
    }

    @Override
    public void showLoading() {
        // The other children become INVISIBLE rather than GONE, so the row keeps its height when
        // switching between states.
        contentView.findViewById(R.id.loading_data).setVisibility(View.VISIBLE);
        contentView.findViewById(R.id.error).setVisibility(View.INVISIBLE);
        contentView.findViewById(R.id.no_more_data).setVisibility(View.INVISIBLE);
        loading = true;
        completed = false;
        error = false;
    }

    @Override
    public void showNoMore() {
        contentView.findViewById(R.id.loading_data).setVisibility(View.INVISIBLE);
        contentView.findViewById(R.id.error).setVisibility(View.INVISIBLE);
        contentView.findViewById(R.id.no_more_data).setVisibility(View.VISIBLE);
        loading = false;
        completed = true;
        error = false;
    }

    @Override
    public void reset() {
        contentView.findViewById(R.id.loading_data).setVisibility(View.INVISIBLE);
        contentView.findViewById(R.id.error).setVisibility(View.INVISIBLE);
        contentView.findViewById(R.id.no_more_data).setVisibility(View.INVISIBLE);
        loading = false;
        completed = false;
        error = false;
    }

    @Override
    public boolean canLoadMore() {
        // Only loading or completed blocks another request; the error state still returns true, so
        // a retry can go ahead.
        return !completed && !loading;
    }

    @Override
    public void showError() {

        contentView.findViewById(R.id.loading_data).setVisibility(View.INVISIBLE);
        contentView.findViewById(R.id.error).setVisibility(View.VISIBLE);
        contentView.findViewById(R.id.no_more_data).setVisibility(View.INVISIBLE);
        loading = false;
        completed = false;
        error = true;
    }

    @Override
    public View getErrorView() {
        // The adapter attaches its retry click listener to this view.
        return contentView.findViewById(R.id.error);
    }
}
