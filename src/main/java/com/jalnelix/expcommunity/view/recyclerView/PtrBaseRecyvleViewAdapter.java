/*
 * RecyclerView adapter that lays rows out as headers, then the base adapter's data items, then
 * footers, then at most one load-more row. Each extra row gets a view type in its own range:
 * headers from 10000 up, footers from 20000, load-more from 30000. getItemViewType produces these
 * types and createItemViewHolder decodes them to reuse the stored view. Data rows are delegated to
 * the base class with header-shifted positions. Load-more state lives in the LoadMoreView, and
 * loadMore consults it before calling the LoadMoreListener.
 */
package com.jalnelix.expcommunity.view.recyclerView;

import android.content.Context;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.jalnelix.expcommunity.utils.DensityUtils2;
import com.jalnelix.transaction.base.BaseRecyclerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * recyclerView 方案的基础适配器,支持头部、尾部和加载更多.
 */
public abstract class PtrBaseRecyvleViewAdapter<T> extends BaseRecyclerAdapter<T> {

    /**
     * Next view type handed out by addHeader; it is incremented per header so two headers never
     * share a type, and clearHeaders does not reset it.
     */
    private int nextHeaderType = 10000;
    private int footerTypeBase = 20000;

    protected LoadMoreView loadMoreView;
    protected LoadMoreListener loadMoreListener;
    protected boolean loadMoreEnabled = true;
    protected boolean clickToLoadEnabled = true;

    private ArrayList<ExtraView> headerViews = new ArrayList<ExtraView>();
    private ArrayList<ExtraView> footerViews = new ArrayList<ExtraView>();

    protected Context mContext;

    /**
     * Installs a ClassicLoadMoreView, so loadMoreView is set after construction; the list's
     * elements are added to the base adapter's items.
     */
    public PtrBaseRecyvleViewAdapter(List list, Context context, boolean loadMore) {
        mContext = context;
        getItems().addAll(list);
        this.loadMoreEnabled = loadMore;
        setLoadMoreView(new ClassicLoadMoreView(mContext));
    }

    /**
     * Thresholds are checked from highest to lowest because every load-more type is also at least
     * 20000 and every footer type at least 10000. Headers and footers are looked up by type, so
     * the holder wraps the same View instance that was added.
     */
    @Override public BaseViewHolder2 createItemViewHolder(ViewGroup parent, int viewType) {
        if (viewType >= 30000) {
            return new BaseViewHolder2(loadMoreView);
        }
        if (viewType >= 20000) {
            return new BaseViewHolder2(getFooterByType(viewType).getView());
        }
        if (viewType >= 10000) {
            return new BaseViewHolder2(getHeaderByType(viewType).getView());
        }

        return super.createItemViewHolder(parent, viewType);
    }

    /**
     * Extra rows are not bound. For data rows the header count is subtracted: with 2 headers,
     * adapter position 3 binds item 1.
     */
    @Override public void bindViewHolder(BaseViewHolder2 vh, int position) {
        if (getItemViewType(position) < 10000) {
            bindItem(vh, position - getHeaderCount(), getItems().get(position - getHeaderCount()));
        }
    }

    @Override public int getItemCount() {
        // For example, 2 headers, 5 items, no footers and load-more on give 8 rows.
        return getHeaderCount() + getDataCount() + getFooterCount() + getLoadMoreCount();
    }


    @Override public int getItemViewType(int position) {

        // In that example, positions 0 and 1 give 10000 and 10001, positions 2 to 6 give the base
        // adapter's types for items 0 to 4, and position 7 gives 30000. Data types from the base
        // class must stay below 10000 or they would be routed as extras.
        if (position < getHeaderCount()) {
            return headerViews.get(position).getType();
        }

        if (position < (getHeaderCount() + getDataCount())) {
            return super.getItemViewType(position - getHeaderCount());
        }
        if (position < (getHeaderCount() + getDataCount() + getFooterCount())) {
            return footerViews.get(position - getHeaderCount() - getDataCount()).getType();
        }
        if (position < (getHeaderCount() + getDataCount() + getFooterCount() + getLoadMoreCount())) {
            return position - getHeaderCount() - getDataCount() - getFooterCount() + 30000;
        }

        // Reached only for positions at or past getItemCount.
        return -1;
    }

    public int getHeaderCount() {
        return headerViews.size();
    }

    public int getFooterCount() {
        return footerViews.size();
    }

    public int getDataCount() {
        return super.getItemCount();
    }

    public int getLoadMoreCount() {
        // The row counts only when load-more is enabled and a view is set, so removeLoadMoreView
        // or setLoadMoreEnabled(false) drops the last row.
        return loadMoreEnabled && loadMoreView != null ? 1 : 0;
    }

    public boolean isExtraPosition(int position) {
        // True for headers and for everything after the data, including footers and the load-more
        // row.
        return position < getHeaderCount() || position >= getHeaderCount() + getDataCount();
    }

    @Override public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager instanceof GridLayoutManager) {
            final GridLayoutManager gridLayoutManager = (GridLayoutManager) layoutManager;
            // Extra rows span every column in a GridLayoutManager; data rows take one column.
            gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override public int getSpanSize(int position) {
                    return isExtraPosition(position) ? gridLayoutManager.getSpanCount() : 1;
                }
            });
        }
    }

    @Override public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        ViewGroup.LayoutParams layoutParams = holder.itemView.getLayoutParams();
        // Headers are forced to screen width whatever the layout manager is.
        if (holder.getAdapterPosition() < getHeaderCount()) {  //设置宽度
            layoutParams.width = DensityUtils2.getScreenWidth();
        }

        // Staggered grids have no span lookup, so full span is set on each extra view as it
        // attaches.
        if (layoutParams != null && layoutParams instanceof StaggeredGridLayoutManager.LayoutParams) {
            if (isExtraPosition(holder.getAdapterPosition())) {
                //设置成满铺
                StaggeredGridLayoutManager.LayoutParams layoutParams1 = (StaggeredGridLayoutManager.LayoutParams) layoutParams;
                layoutParams1.setFullSpan(true);
            }
        }
    }

    /**
     * Does not notify the adapter or reset nextHeaderType; callers refresh the list themselves.
     */
    public void clearHeaders() {
        headerViews.clear();
    }

    public void addHeader(View header) {
        // Each header gets the next free type, and the whole list is redrawn.
        ExtraView extraView = new ExtraView(header, nextHeaderType);
        ++nextHeaderType;
        headerViews.add(extraView);
        notifyDataSetChanged();
    }

    /**
     * Returns null when no header has the given type; getFooterByType follows the same rule.
     */
    public ExtraView getHeaderByType(int type) {

        for (int i = 0; i < headerViews.size(); i++) {
            if (headerViews.get(i).getType() == type) {
                return headerViews.get(i);
            }
        }
        return null;

    }

    public ExtraView getFooterByType(int type) {

        for (int i = 0; i < footerViews.size(); i++) {
            if (footerViews.get(i).getType() == type) {
                return footerViews.get(i);
            }
        }
        return null;

    }

    public void setData(List list) {
        // Replaces all items and redraws the whole list.
        getItems().clear();
        getItems().addAll(list);
        notifyDataSetChanged();
    }


    public void setLoadMoreView(LoadMoreView loadMoreView) {
        // The old view is dropped first. The new view's error child is wired so that a tap retries
        // loadMore while clickToLoadEnabled is true.
        this.removeLoadMoreView();
        this.loadMoreView = loadMoreView;
        loadMoreView.getErrorView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickToLoadEnabled) {
                    loadMore();
                }
            }
        });
        notifyDataSetChanged();
    }

    public void removeLoadMoreView() {
        if (loadMoreView != null) {
            loadMoreView = null;
            notifyDataSetChanged();
        }
    }

    public void loadMore() {
        // canLoadMore rejects calls while a request is running or after no-more-data, so repeated
        // triggers from scrolling start only one request. Loading is shown before the listener
        // runs, so a listener that reports its result synchronously overrides that state.
        if (loadMoreEnabled && loadMoreView.canLoadMore()) {
            showLoadMoreLoading();
            if (loadMoreListener != null) {
                loadMoreListener.onLoadMore();
            }
        }
    }

    public void showLoadMoreLoading() {
        loadMoreView.showLoading();
    }

    public void showLoadMoreNoMore() {
        loadMoreView.showNoMore();

    }

    public void showLoadMoreError() {
        loadMoreView.showError();
    }

    public boolean isLoadMoreError() {
        return loadMoreView.isError();
    }


    public void setLoadMoreEnabled(boolean loadMoreEnabled) {
        // Notifies first so the load-more row is added or removed, then clears any loading,
        // no-more or error state on the view.
        this.loadMoreEnabled = loadMoreEnabled;
        notifyDataSetChanged();
        resetLoadMore();
    }

    public boolean isLoadingMore() {
        return loadMoreView.isLoading();
    }

    public boolean isLoadMoreEnabled() {
        // Unlike the loadMoreEnabled field, this is also false when no view is set.
        return loadMoreEnabled && loadMoreView != null;
    }

    public void resetLoadMore() {
         loadMoreView.reset();
    }

    public void setLoadMoreListener(LoadMoreListener loadMoreListener) {
        this.loadMoreListener = loadMoreListener;
    }


    /**
     * Pairs a header or footer view with the view type assigned to it.
     */
    public class ExtraView {
        private View view;
        private int type;

        public ExtraView(View view, int type) {
            this.view = view;
            this.type = type;
        }

        public View getView() {
            return view;
        }

        public int getType() {
            return type;
        }
    }

    /**
     * Base for the load-more row. Subclasses render each state and keep the three flags in step,
     * and the adapter queries them through isLoading, isError and canLoadMore.
     */
    public static abstract class LoadMoreView extends FrameLayout {
        protected boolean loading;
        protected boolean completed;
        protected boolean error;

        public boolean isLoading() {
            return loading;
        }

        public boolean isError() {
            return error;
        }

        public void setIsLoading(boolean loading) {
            this.loading = loading;
        }

        public void setIsCompleted(boolean completed) {
            this.completed = completed;
        }

        public void setIsError(boolean isError) {
            this.error = isError;
        }

        public LoadMoreView(Context context) {
            super(context);
        }

        public LoadMoreView(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        public LoadMoreView(Context context, AttributeSet attrs, int defStyleAttr) {
            super(context, attrs, defStyleAttr);
        }
        public abstract void showLoading();

        public abstract void showNoMore();

        public abstract void reset();

        public abstract boolean canLoadMore();

        public abstract void showError();

        public abstract View getErrorView();
    }

    /**
     * Called by loadMore after the row shows loading. With ClassicLoadMoreView, canLoadMore stays
     * false until one of the adapter's show or reset methods changes that state, so no further
     * page is requested in between.
     */
    public interface LoadMoreListener {
        public void onLoadMore();
    }
}
