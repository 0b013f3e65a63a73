// Stand-in for the ByRecyclerView list library (me.jingbin.library), which no registry serves: a RecyclerView with header and footer views, a pull-to-refresh header, load-more and item clicks.
package me.jingbin.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import java.util.ArrayList;
import java.util.List;

public class ByRecyclerView extends RecyclerView {

    public interface OnItemClickListener {
        void onClick(View v, int position);
    }

    public interface OnItemLongClickListener {
        boolean onLongClick(View v, int position);
    }

    public interface OnRefreshListener {
        void onRefresh();
    }

    public interface OnLoadMoreListener {
        void onLoadMore();
    }

    /** A pull-to-refresh header: grows while pulled, refreshes when released far enough. */
    public interface BaseRefreshHeader {
        View getHeaderView();

        void onMove(float delta);

        /** Called on release; true when the header now shows refreshing. */
        boolean releaseAction();

        void refreshComplete();

        int getVisibleHeight();
    }

    private static final int TYPE_REFRESH = Integer.MIN_VALUE + 1;
    private static final int TYPE_LOAD_MORE = Integer.MIN_VALUE + 2;
    private static final int TYPE_HEADER_BASE = Integer.MIN_VALUE + 1000;
    private static final int TYPE_FOOTER_BASE = Integer.MIN_VALUE + 100000;

    private final List<View> headerViews = new ArrayList<>();
    private final List<View> footerViews = new ArrayList<>();
    private BaseRefreshHeader refreshHeader;
    private View loadMoreView;
    private OnItemClickListener onItemClickListener;
    private OnItemLongClickListener onItemLongClickListener;
    private OnRefreshListener onRefreshListener;
    private OnLoadMoreListener onLoadMoreListener;
    private boolean loadMoreEnabled = true;
    private boolean loadingMore;
    private boolean stateViewEnabled = true;
    private float lastY = -1;
    private WrapAdapter wrapAdapter;

    public ByRecyclerView(@NonNull Context context) {
        this(context, null);
    }

    public ByRecyclerView(@NonNull Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ByRecyclerView(@NonNull Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setRefreshHeaderView(BaseRefreshHeader header) {
        this.refreshHeader = header;
        notifyWrapper();
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        this.onRefreshListener = listener;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        this.onLoadMoreListener = listener;
        if (loadMoreView == null) {
            FrameLayout view = new FrameLayout(getContext());
            view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
            loadMoreView = view;
            notifyWrapper();
        }
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.onItemClickListener = listener;
    }

    public void setOnItemLongClickListener(OnItemLongClickListener listener) {
        this.onItemLongClickListener = listener;
    }

    public void addHeaderView(View view) {
        headerViews.add(view);
        notifyWrapper();
    }

    public void addFooterView(View view) {
        footerViews.add(view);
        notifyWrapper();
    }

    public int getHeaderViewCount() {
        return headerViews.size();
    }

    /** Rows above the first data row: the refresh header (when set) and the header views. */
    public int getCustomTopItemViewCount() {
        return (refreshHeader != null ? 1 : 0) + headerViews.size();
    }

    public void setStateViewEnabled(boolean enabled) {
        this.stateViewEnabled = enabled;
    }

    public void setLoadMoreEnabled(boolean enabled) {
        this.loadMoreEnabled = enabled;
        if (!enabled) {
            loadingMore = false;
        }
    }

    public void loadMoreComplete() {
        loadingMore = false;
    }

    public void setRefreshing(boolean refreshing) {
        if (refreshHeader == null) {
            return;
        }
        if (!refreshing) {
            refreshHeader.refreshComplete();
        } else if (onRefreshListener != null) {
            onRefreshListener.onRefresh();
        }
    }

    /** Whether the row at this layout position is the load-more row. */
    public boolean b(int position) {
        return hasLoadMore() && wrapAdapter != null && position == wrapAdapter.getItemCount() - 1;
    }

    /** Whether the row at this layout position is the refresh header. */
    public boolean c(int position) {
        return refreshHeader != null && position == 0;
    }

    /** Whether the row at this layout position is a header view. */
    public boolean d(int position) {
        int first = refreshHeader != null ? 1 : 0;
        return position >= first && position < first + headerViews.size();
    }

    /** Whether the row at this layout position is a footer view. */
    public boolean e(int position) {
        if (wrapAdapter == null) {
            return false;
        }
        int first = getCustomTopItemViewCount() + wrapAdapter.innerCount();
        return position >= first && position < first + footerViews.size();
    }

    /** Whether the row at this layout position is the empty-state view; this stand-in has none to show. */
    public boolean f(int position) {
        return false;
    }

    private boolean hasLoadMore() {
        return loadMoreView != null && loadMoreEnabled && onLoadMoreListener != null;
    }

    @Override
    public void setAdapter(Adapter adapter) {
        wrapAdapter = adapter == null ? null : new WrapAdapter(adapter);
        super.setAdapter(wrapAdapter);
    }

    private void notifyWrapper() {
        if (wrapAdapter != null) {
            wrapAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
        if (state != SCROLL_STATE_IDLE || !hasLoadMore() || loadingMore || getLayoutManager() == null) {
            return;
        }
        if (!canScrollVertically(1) && wrapAdapter != null && wrapAdapter.innerCount() > 0) {
            loadingMore = true;
            onLoadMoreListener.onLoadMore();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        if (refreshHeader == null || onRefreshListener == null) {
            return super.onTouchEvent(e);
        }
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastY = e.getRawY();
                break;
            case MotionEvent.ACTION_MOVE: {
                if (lastY == -1) {
                    lastY = e.getRawY();
                }
                float delta = e.getRawY() - lastY;
                lastY = e.getRawY();
                if (!canScrollVertically(-1) && (delta > 0 || refreshHeader.getVisibleHeight() > 0)) {
                    refreshHeader.onMove(delta / 2);
                    if (refreshHeader.getVisibleHeight() > 0) {
                        return false;
                    }
                }
                break;
            }
            default:
                lastY = -1;
                if (!canScrollVertically(-1) && refreshHeader.releaseAction()) {
                    onRefreshListener.onRefresh();
                }
                break;
        }
        return super.onTouchEvent(e);
    }

    private static class FixedHolder extends ViewHolder {
        FixedHolder(View view) {
            super(view);
        }
    }

    /**
     * Puts the refresh header, header views, the data rows, footer views and the load-more row in
     * one list. The data adapter's own notifications already count the top rows.
     */
    private class WrapAdapter extends Adapter<ViewHolder> {
        private final Adapter inner;

        WrapAdapter(Adapter inner) {
            this.inner = inner;
            inner.registerAdapterDataObserver(new AdapterDataObserver() {
                @Override
                public void onChanged() {
                    notifyDataSetChanged();
                }

                @Override
                public void onItemRangeChanged(int start, int count) {
                    notifyItemRangeChanged(start, count);
                }

                @Override
                public void onItemRangeChanged(int start, int count, Object payload) {
                    notifyItemRangeChanged(start, count, payload);
                }

                @Override
                public void onItemRangeInserted(int start, int count) {
                    notifyItemRangeInserted(start, count);
                }

                @Override
                public void onItemRangeRemoved(int start, int count) {
                    notifyItemRangeRemoved(start, count);
                }

                @Override
                public void onItemRangeMoved(int from, int to, int count) {
                    notifyItemMoved(from, to);
                }
            });
        }

        int innerCount() {
            return inner.getItemCount();
        }

        @Override
        public int getItemCount() {
            return getCustomTopItemViewCount() + innerCount() + footerViews.size() + (hasLoadMore() ? 1 : 0);
        }

        @Override
        public int getItemViewType(int position) {
            if (c(position)) {
                return TYPE_REFRESH;
            }
            if (d(position)) {
                return TYPE_HEADER_BASE + position - (refreshHeader != null ? 1 : 0);
            }
            int index = position - getCustomTopItemViewCount();
            if (index < innerCount()) {
                return inner.getItemViewType(index);
            }
            index -= innerCount();
            if (index < footerViews.size()) {
                return TYPE_FOOTER_BASE + index;
            }
            return TYPE_LOAD_MORE;
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View fixed = null;
            if (viewType == TYPE_REFRESH) {
                fixed = refreshHeader.getHeaderView();
            } else if (viewType == TYPE_LOAD_MORE) {
                fixed = loadMoreView;
            } else if (viewType >= TYPE_HEADER_BASE && viewType < TYPE_HEADER_BASE + headerViews.size()) {
                fixed = headerViews.get(viewType - TYPE_HEADER_BASE);
            } else if (viewType >= TYPE_FOOTER_BASE && viewType < TYPE_FOOTER_BASE + footerViews.size()) {
                fixed = footerViews.get(viewType - TYPE_FOOTER_BASE);
            }
            if (fixed != null) {
                if (fixed.getParent() instanceof ViewGroup) {
                    ((ViewGroup) fixed.getParent()).removeView(fixed);
                }
                return new FixedHolder(fixed);
            }
            return inner.onCreateViewHolder(parent, viewType);
        }

        @SuppressWarnings("unchecked")
        @Override
        public void onBindViewHolder(@NonNull final ViewHolder holder, int position) {
            if (holder instanceof FixedHolder) {
                return;
            }
            inner.onBindViewHolder(holder, position - getCustomTopItemViewCount());
            holder.itemView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onItemClickListener != null) {
                        onItemClickListener.onClick(v, holder.getLayoutPosition() - getCustomTopItemViewCount());
                    }
                }
            });
            holder.itemView.setOnLongClickListener(new OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    return onItemLongClickListener != null
                            && onItemLongClickListener.onLongClick(v, holder.getLayoutPosition() - getCustomTopItemViewCount());
                }
            });
        }

        @SuppressWarnings("unchecked")
        @Override
        public void onViewAttachedToWindow(@NonNull ViewHolder holder) {
            if (holder instanceof FixedHolder) {
                ViewGroup.LayoutParams lp = holder.itemView.getLayoutParams();
                if (lp instanceof StaggeredGridLayoutManager.LayoutParams) {
                    ((StaggeredGridLayoutManager.LayoutParams) lp).setFullSpan(true);
                }
            }
            inner.onViewAttachedToWindow(holder);
        }
    }
}
