/*
 * RecyclerView that, once given a PtrBaseRecyvleViewAdapter, asks it for the next page whenever
 * scrolling stops or settles with the last row visible. It also forwards every scroll step to an
 * optional ScrollCallback. Both paths cast the layout manager to LinearLayoutManager, so that
 * class or a subclass such as GridLayoutManager must be set.
 */
package com.jalnelix.expcommunity.view.recyclerView;

import android.content.Context;
import android.support.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.util.AttributeSet;

/**
 * 滑动到底部时自动加载更多的 RecyclerView.
 */
public class PtrRecycleView extends RecyclerView {

    private ScrollCallback scrollCallback;

    public PtrRecycleView(Context context) {
        super(context);
    }

    public PtrRecycleView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public PtrRecycleView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * An overload, not an override: the scroll listener is installed only when the argument's
     * static type is PtrBaseRecyvleViewAdapter. setOnScrollListener replaces any listener set the
     * same way before.
     */
    public void setAdapter(PtrBaseRecyvleViewAdapter adapter) {
        super.setAdapter(adapter);

        setOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                LinearLayoutManager layoutManager = (LinearLayoutManager) getLayoutManager();
                // scrollCallback is read on every scroll, so it may be set before or after the
                // adapter.
                if (scrollCallback != null) scrollCallback.onScroll(layoutManager);
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                LinearLayoutManager layoutManager = (LinearLayoutManager) getLayoutManager();
                if (newState == SCROLL_STATE_IDLE || newState == SCROLL_STATE_SETTLING) {

                    // When load-more is enabled, the last row is the load-more row; with 2
                    // headers, 5 items and load-more, that is position 7 of 8. Rows in the error
                    // state are skipped here, so a retry happens only through the error view's
                    // click.
                    if (layoutManager.findLastVisibleItemPosition() == getAdapter().getItemCount() - 1) {
                        if (((PtrBaseRecyvleViewAdapter) getAdapter()).isLoadMoreEnabled() && !((PtrBaseRecyvleViewAdapter) getAdapter()).isLoadMoreError()) {
                            //滑动到最后,请求下一页
                            ((PtrBaseRecyvleViewAdapter) getAdapter()).loadMore();
                        }
                    }
                }
            }

        });
    }

    public void setScrollCallback(ScrollCallback scrollCallback) {
        this.scrollCallback = scrollCallback;
    }

    /**
     * 用于回调滑动状态
     */
    public interface ScrollCallback {
        void onScroll(LinearLayoutManager layoutManager);
    }

}
