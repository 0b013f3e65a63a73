package com.fenvolin.qualator.buyer.template;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;

import com.fenvolin.widget.StaggeredGridAdapterView;
import com.fenvolin.widget.StaggeredGridView;

import java.util.List;

/**
 * Goods laid out in a {@link StaggeredGridView}. A tap on an item goes to the view binder, a long
 * press to the view filter; attaching the grid to a window tells the lifecycle listener, and so
 * does a pull to refresh, which lasts until resetLoadState.
 */
public class ProductListTemplate implements Template, StaggeredGridView.Callback, View.OnAttachStateChangeListener {

    private final StaggeredGridView grid;

    private ViewBinder viewBinder;

    private ViewFilter viewFilter;

    private LifecycleListener lifecycleListener;

    private TemplateAdapter<? extends TemplateItem> adapter;

    private int pageIndex;

    private boolean loadMoreEnabled;

    private boolean refreshing;

    public ProductListTemplate(Context context) {
        grid = new StaggeredGridView(context);
        grid.setCallback(this);
        grid.addOnAttachStateChangeListener(this);
        StaggeredGridAdapterView items = grid.getAdapterView();
        items.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (viewBinder != null) {
                    viewBinder.bindView(ProductListTemplate.this, view, position);
                }
            }
        });
        items.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                return viewFilter != null && viewFilter.accept(ProductListTemplate.this, view, position);
            }
        });
    }

    @Override
    public View getView() {
        return grid;
    }

    @Override
    public void setPageIndex(int pageIndex) {
        this.pageIndex = pageIndex;
    }

    @Override
    public void setViewBinder(ViewBinder viewBinder) {
        this.viewBinder = viewBinder;
    }

    @Override
    public void setViewFilter(ViewFilter viewFilter) {
        this.viewFilter = viewFilter;
    }

    @Override
    public void setLifecycleListener(LifecycleListener listener) {
        this.lifecycleListener = listener;
    }

    @Override
    public void setAdapter(TemplateAdapter<? extends TemplateItem> adapter) {
        if (this.adapter != null) {
            this.adapter.setTemplate(null);
        }
        this.adapter = adapter;
        if (adapter != null) {
            adapter.setTemplate(this);
        }
        grid.getAdapterView().setAdapter(adapter);
    }

    @Override
    public void setPullToRefresh(boolean pulltoRefresh) {
        grid.setRefreshEnabled(pulltoRefresh);
    }

    @Override
    public void setLoadMoreEnabled(boolean enableLoadMore) {
        this.loadMoreEnabled = enableLoadMore;
    }

    /** The first visible item, its offset from the top of the grid, and the grid's scroll. */
    @Override
    public Position getPosition() {
        Position position = new Position();
        position.scrollValue = grid.getScrollY();
        List<Integer> visible = grid.getAdapterView().getVisiblePositions();
        if (!visible.isEmpty()) {
            position.firstVisiblePosition = visible.get(0);
            position.firstVisibleTop = grid.getAdapterView().getChildAt(visible.get(0)).getTop() - grid.getScrollY();
        }
        return position;
    }

    @Override
    public boolean isRefreshing() {
        return refreshing;
    }

    /** A first page came: the refresh is over. */
    @Override
    public void resetLoadState() {
        refreshing = false;
    }

    /** A further page came: the next one is asked for the page after it. */
    @Override
    public void appendLoadState() {
        pageIndex++;
    }

    @Override
    public void onRefresh(StaggeredGridView view) {
        refreshing = true;
        if (lifecycleListener != null) {
            lifecycleListener.onRefresh(this);
        }
    }

    @Override
    public void onViewAttachedToWindow(View v) {
        if (lifecycleListener != null) {
            lifecycleListener.onAttached(this);
        }
    }

    @Override
    public void onViewDetachedFromWindow(View v) {
        if (lifecycleListener != null) {
            lifecycleListener.onDetached(this);
        }
    }
}
