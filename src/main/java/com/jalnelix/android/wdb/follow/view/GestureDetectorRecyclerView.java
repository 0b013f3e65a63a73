package com.jalnelix.android.wdb.follow.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.jalnelix.android.wdb.follow.R;
import com.jalnelix.lib.pulltorefresh.base.WdPtrFramLayout;
import com.jalnelix.lib.pulltorefresh.recyclerview.WdRecyclerView;
import com.jalnelix.lib.pulltorefresh.recyclerview.listener.RecycleViewOnScrollListener;

/**
 * The pull-to-refresh list of the detail page whose list is an InnerRecyclerView, so the page
 * can hear left flings on it.
 */
public class GestureDetectorRecyclerView extends WdRecyclerView {

    public GestureDetectorRecyclerView(Context context) {
        super(context);
    }

    public GestureDetectorRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GestureDetectorRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void createContentView(ViewGroup container) {
        registerLoadMoreSupporter(this);
        View recycleView = inflate(getContext(), R.layout.follow_gesture_recycler_view, container);
        ptrFrameLayout = (WdPtrFramLayout) findViewById(R.id.ptr_content);
        contentView = (InnerRecyclerView) recycleView.findViewById(R.id.wdb_pull_ptr_recycler_view);
        contentView.setOnScrollListener(new RecycleViewOnScrollListener(this));
    }

    @Override
    public InnerRecyclerView getContentView() {
        return (InnerRecyclerView) super.getContentView();
    }
}
