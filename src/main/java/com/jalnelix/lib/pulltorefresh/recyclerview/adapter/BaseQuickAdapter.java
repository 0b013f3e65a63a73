package com.jalnelix.lib.pulltorefresh.recyclerview.adapter;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.jalnelix.lib.pulltorefresh.base.loadmore.LoadMoreUIHandler;
import com.jalnelix.lib.pulltorefresh.recyclerview.adapter.animation.BaseAnimation;
import com.jalnelix.lib.pulltorefresh.recyclerview.viewmodel.BaseViewHolder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The list adapter of the pull-to-refresh lists: the data items, then a header block before them,
 * a footer block after them and, while load-more is open, one loading item at the end.
 * Subclasses bind an item in {@link #convert(BaseViewHolder, Object, int)} and may give their own
 * view types ({@link #getDefItemViewType(int)}) and holders ({@link #onCreateDefViewHolder(ViewGroup, int)}).
 */
public abstract class BaseQuickAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /** The tag the adapters log under. */
    protected static final String TAG = BaseQuickAdapter.class.getSimpleName();
    public static final int HEADER_VIEW = 0x00000111;
    public static final int LOADING_VIEW = 0x00000222;
    public static final int FOOTER_VIEW = 0x00000333;
    public static final int EMPTY_VIEW = 0x00000555;

    protected Context mContext;
    protected int mLayoutResId;
    protected LayoutInflater mLayoutInflater;
    protected List<T> mData;

    private LinearLayout mHeaderLayout;
    private LinearLayout mFooterLayout;
    private View mLoadingView;
    private View mEmptyView;

    private boolean mLoadMoreEnable;
    private boolean mNextLoadEnable = true;
    private boolean mLoadingMore;
    private boolean mAlwaysShowLoading;
    private boolean mNeedFullSpanInStaggeredGrid;
    private int mPageSize = -1;
    private final SparseIntArray mLayouts = new SparseIntArray();

    private boolean mOpenAnimationEnable;
    private BaseAnimation mSelectAnimation;
    private int mLastAnimatedPosition = -1;

    private RequestLoadMoreListener mRequestLoadMoreListener;
    private OnRecyclerViewItemClickListener onRecyclerViewItemClickListener;
    private OnRecyclerViewItemLongClickListener onRecyclerViewItemLongClickListener;

    public BaseQuickAdapter() {
        this(0, null);
    }

    public BaseQuickAdapter(int layoutResId) {
        this(layoutResId, null);
    }

    public BaseQuickAdapter(List<T> data) {
        this(0, data);
    }

    public BaseQuickAdapter(int layoutResId, List<T> data) {
        this.mData = data == null ? new ArrayList<T>() : data;
        this.mLayoutResId = layoutResId;
    }

    public BaseQuickAdapter(Context context) {
        this(context, 0, null);
    }

    public BaseQuickAdapter(Context context, List<T> data) {
        this(context, 0, data);
    }

    public BaseQuickAdapter(Context context, int layoutResId, List<T> data) {
        this(layoutResId, data);
        this.mContext = context;
        if (context != null) {
            this.mLayoutInflater = LayoutInflater.from(context);
        }
    }

    /* ------------------------------ listeners ------------------------------ */

    public interface RequestLoadMoreListener {
        void onLoadMoreRequested();
    }

    public interface OnRecyclerViewItemClickListener {
        void onItemClick(View view, int position);
    }

    public interface OnRecyclerViewItemLongClickListener {
        boolean onItemLongClick(View view, int position);
    }

    public void setOnRecyclerViewItemClickListener(OnRecyclerViewItemClickListener listener) {
        this.onRecyclerViewItemClickListener = listener;
    }

    public void setOnRecyclerViewItemLongClickListener(OnRecyclerViewItemLongClickListener listener) {
        this.onRecyclerViewItemLongClickListener = listener;
    }

    public void setOnLoadMoreListener(RequestLoadMoreListener requestLoadMoreListener) {
        this.mRequestLoadMoreListener = requestLoadMoreListener;
    }

    /* ------------------------------ data ------------------------------ */

    public List<T> getData() {
        return mData;
    }

    public T getItem(int position) {
        if (position < 0 || position >= mData.size()) {
            return null;
        }
        return mData.get(position);
    }

    /** The number of data items. */
    public int getCount() {
        return mData.size();
    }

    /** The headers and the data items, without footers and the loading item. */
    public int getContentCount() {
        return getHeaderLayoutCount() + mData.size();
    }

    public void setNewData(List<T> data) {
        this.mData = data == null ? new ArrayList<T>() : data;
        mLastAnimatedPosition = -1;
        if (mRequestLoadMoreListener != null) {
            mNextLoadEnable = true;
        }
        mLoadingMore = false;
        notifyDataSetChanged();
    }

    public void addData(List<T> newData) {
        if (newData == null || newData.isEmpty()) {
            return;
        }
        int start = getHeaderLayoutCount() + mData.size();
        int emptyCount = getEmptyViewCount();
        int loadCount = getLoadMoreViewCount();
        mData.addAll(newData);
        mLoadingMore = false;
        if (emptyCount != getEmptyViewCount() || loadCount != getLoadMoreViewCount()) {
            notifyDataSetChanged();
        } else {
            notifyItemRangeInserted(start, newData.size());
        }
    }

    /** Replaces the data with a copy of any list of the item type (the raw adapters' form). */
    public void setNewData2(List<? extends T> data) {
        setNewData(data == null ? null : new ArrayList<T>(data));
    }

    /** Appends a copy of any list of the item type (the raw adapters' form). */
    public void addData2(List<? extends T> newData) {
        addData(newData == null ? null : new ArrayList<T>(newData));
    }

    public void addData(T item) {
        add(mData.size(), item);
    }

    public void addData(int position, T item) {
        add(position, item);
    }

    public void add(int position, T item) {
        if (position < 0 || position > mData.size()) {
            return;
        }
        int emptyCount = getEmptyViewCount();
        int loadCount = getLoadMoreViewCount();
        mData.add(position, item);
        if (emptyCount != getEmptyViewCount() || loadCount != getLoadMoreViewCount()) {
            notifyDataSetChanged();
        } else {
            notifyItemInserted(position + getHeaderLayoutCount());
        }
    }

    public void remove(int position) {
        if (position < 0 || position >= mData.size()) {
            return;
        }
        mData.remove(position);
        notifyItemRemoved(position + getHeaderLayoutCount());
        notifyItemRangeChanged(position + getHeaderLayoutCount(), mData.size() - position);
    }

    public void clear() {
        mData.clear();
        notifyDataSetChanged();
    }

    /**
     * Moves a data item (adapter positions, headers included) for drag and drop; false when either
     * position is not a data item.
     */
    public boolean notifyMoveItem(int from, int to) {
        int header = getHeaderLayoutCount();
        int fromIndex = from - header;
        int toIndex = to - header;
        if (fromIndex < 0 || toIndex < 0 || fromIndex >= mData.size() || toIndex >= mData.size()) {
            return false;
        }
        if (fromIndex < toIndex) {
            for (int i = fromIndex; i < toIndex; i++) {
                Collections.swap(mData, i, i + 1);
            }
        } else {
            for (int i = fromIndex; i > toIndex; i--) {
                Collections.swap(mData, i, i - 1);
            }
        }
        notifyItemMoved(from, to);
        return true;
    }

    /* ------------------------------ header / footer ------------------------------ */

    public LinearLayout getHeaderLayout() {
        return mHeaderLayout;
    }

    public LinearLayout getFooterLayout() {
        return mFooterLayout;
    }

    public void addHeaderView(View header) {
        addHeaderView(header, -1);
    }

    public void addHeaderView(View header, int index) {
        if (header == null) {
            return;
        }
        boolean had = getHeaderLayoutCount() == 1;
        if (mHeaderLayout == null) {
            mHeaderLayout = new LinearLayout(header.getContext());
            mHeaderLayout.setOrientation(LinearLayout.VERTICAL);
            mHeaderLayout.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        if (header.getParent() instanceof ViewGroup) {
            ((ViewGroup) header.getParent()).removeView(header);
        }
        index = index < 0 || index > mHeaderLayout.getChildCount() ? mHeaderLayout.getChildCount() : index;
        mHeaderLayout.addView(header, index);
        if (!had && mHeaderLayout.getChildCount() == 1) {
            notifyItemInserted(0);
        }
    }

    public void removeHeaderView(View header) {
        if (mHeaderLayout == null || header == null) {
            return;
        }
        mHeaderLayout.removeView(header);
        if (mHeaderLayout.getChildCount() == 0) {
            notifyItemRemoved(0);
        }
    }

    public void removeAllHeaderView() {
        if (getHeaderLayoutCount() == 0) {
            return;
        }
        mHeaderLayout.removeAllViews();
        notifyItemRemoved(0);
    }

    public void addFooterView(View footer) {
        addFooterView(footer, -1);
    }

    public void addFooterView(View footer, int index) {
        if (footer == null) {
            return;
        }
        if (mFooterLayout == null) {
            mFooterLayout = new LinearLayout(footer.getContext());
            mFooterLayout.setOrientation(LinearLayout.VERTICAL);
            mFooterLayout.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        if (footer.getParent() instanceof ViewGroup) {
            ((ViewGroup) footer.getParent()).removeView(footer);
        }
        index = index < 0 || index > mFooterLayout.getChildCount() ? mFooterLayout.getChildCount() : index;
        mFooterLayout.addView(footer, index);
        if (mFooterLayout.getChildCount() == 1) {
            notifyItemInserted(getHeaderLayoutCount() + mData.size() + getEmptyViewCount());
        }
    }

    public void removeFooterView(View footer) {
        if (mFooterLayout == null || footer == null) {
            return;
        }
        mFooterLayout.removeView(footer);
        if (mFooterLayout.getChildCount() == 0) {
            notifyItemRemoved(getHeaderLayoutCount() + mData.size() + getEmptyViewCount());
        }
    }

    public void removeAllFooterView() {
        if (getFooterLayoutCount() == 0) {
            return;
        }
        mFooterLayout.removeAllViews();
        notifyItemRemoved(getHeaderLayoutCount() + mData.size() + getEmptyViewCount());
    }

    public int getHeaderLayoutCount() {
        return mHeaderLayout == null || mHeaderLayout.getChildCount() == 0 ? 0 : 1;
    }

    public int getFooterLayoutCount() {
        return mFooterLayout == null || mFooterLayout.getChildCount() == 0 ? 0 : 1;
    }

    /* ------------------------------ load more ------------------------------ */

    public void setLoadingView(View loadingView) {
        this.mLoadingView = loadingView;
    }

    public void setAlwaysShowLoading(boolean alwaysShowLoading) {
        this.mAlwaysShowLoading = alwaysShowLoading;
    }

    /** Opens load-more, asked for once the data hold at least pageSize items. */
    public void openLoadMore(int pageSize, boolean enable) {
        this.mPageSize = pageSize;
        this.mNextLoadEnable = enable;
        this.mLoadMoreEnable = enable;
    }

    public void openLoadMore(boolean enable) {
        this.mNextLoadEnable = enable;
        this.mLoadMoreEnable = enable;
    }

    public void isNextLoad(boolean isNextLoad) {
        this.mNextLoadEnable = isNextLoad;
        this.mLoadingMore = false;
    }

    /** The load asked for has ended; isNextLoad tells whether there is more to load. */
    public void notifyDataChangedAfterLoadMore(boolean isNextLoad) {
        mNextLoadEnable = isNextLoad;
        mLoadingMore = false;
        notifyDataSetChanged();
    }

    public void notifyDataChangedAfterLoadMore(List<T> data, boolean isNextLoad) {
        if (data != null) {
            mData.addAll(data);
        }
        notifyDataChangedAfterLoadMore(isNextLoad);
    }

    /** Shows the loading item in its loading state again. */
    public void loadMoreShowLoadMore() {
        mNextLoadEnable = true;
        mLoadingMore = false;
        if (mLoadingView instanceof LoadMoreUIHandler) {
            ((LoadMoreUIHandler) mLoadingView).onLoading();
        }
        notifyLoadingItemChanged();
    }

    /** Shows the loading item with the failure message of the last load. */
    public void loadMoreShowLoadMore(String message) {
        mNextLoadEnable = true;
        mLoadingMore = false;
        if (mLoadingView instanceof LoadMoreUIHandler) {
            ((LoadMoreUIHandler) mLoadingView).onLoadError(0, message);
        }
        notifyLoadingItemChanged();
    }

    /** A load was started from outside: the loading item counts as asked. */
    public void requestAutoPullUp() {
        mNextLoadEnable = true;
        mLoadingMore = true;
        notifyLoadingItemChanged();
    }

    private void notifyLoadingItemChanged() {
        if (getLoadMoreViewCount() > 0) {
            notifyItemChanged(getItemCount() - 1);
        }
    }

    private boolean isLoadMore() {
        if (mLoadingView == null || !mLoadMoreEnable) {
            return false;
        }
        if (!mAlwaysShowLoading && !mNextLoadEnable) {
            return false;
        }
        return mData.size() >= Math.max(mPageSize, 1) || mAlwaysShowLoading;
    }

    /** A view shown in the data's place while there is no data. */
    public void setEmptyView(View emptyView) {
        mEmptyView = emptyView;
        notifyDataSetChanged();
    }

    private int getEmptyViewCount() {
        return mEmptyView != null && mData.isEmpty() ? 1 : 0;
    }

    private int getLoadMoreViewCount() {
        return isLoadMore() ? 1 : 0;
    }

    /* ------------------------------ adapter ------------------------------ */

    @Override
    public int getItemCount() {
        return getHeaderLayoutCount() + mData.size() + getEmptyViewCount() + getFooterLayoutCount() + getLoadMoreViewCount();
    }

    @Override
    public int getItemViewType(int position) {
        int header = getHeaderLayoutCount();
        if (position < header) {
            return HEADER_VIEW;
        }
        int index = position - header;
        if (index < mData.size()) {
            return getDefItemViewType(index);
        }
        index -= mData.size();
        if (index < getEmptyViewCount()) {
            return EMPTY_VIEW;
        }
        index -= getEmptyViewCount();
        if (index < getFooterLayoutCount()) {
            return FOOTER_VIEW;
        }
        return LOADING_VIEW;
    }

    /** The view type of data item position (headers not counted); 0 unless the subclass says. */
    protected int getDefItemViewType(int position) {
        return 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (mContext == null) {
            mContext = parent.getContext();
        }
        if (mLayoutInflater == null) {
            mLayoutInflater = LayoutInflater.from(parent.getContext());
        }
        switch (viewType) {
            case HEADER_VIEW:
                detach(mHeaderLayout);
                return new BaseViewHolder(mHeaderLayout);
            case FOOTER_VIEW:
                detach(mFooterLayout);
                return new BaseViewHolder(mFooterLayout);
            case LOADING_VIEW:
                detach(mLoadingView);
                return new BaseViewHolder(mLoadingView);
            case EMPTY_VIEW:
                detach(mEmptyView);
                return new BaseViewHolder(mEmptyView);
            default:
                final BaseViewHolder holder = onCreateDefViewHolder(parent, viewType);
                bindItemListeners(holder);
                return holder;
        }
    }

    private static void detach(View view) {
        if (view != null && view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }

    private void bindItemListeners(final BaseViewHolder holder) {
        if (holder == null) {
            return;
        }
        if (onRecyclerViewItemClickListener != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = holder.getLayoutPosition() - getHeaderLayoutCount();
                    if (onRecyclerViewItemClickListener != null && position >= 0) {
                        onRecyclerViewItemClickListener.onItemClick(v, position);
                    }
                }
            });
        }
        if (onRecyclerViewItemLongClickListener != null) {
            holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    int position = holder.getLayoutPosition() - getHeaderLayoutCount();
                    return onRecyclerViewItemLongClickListener != null && position >= 0
                            && onRecyclerViewItemLongClickListener.onItemLongClick(v, position);
                }
            });
        }
    }

    /** The holder of a data item; the default inflates the adapter's layout. */
    protected BaseViewHolder onCreateDefViewHolder(ViewGroup parent, int viewType) {
        int layoutId = mLayouts.get(viewType, mLayoutResId);
        return createBaseViewHolder(parent, layoutId);
    }

    protected BaseViewHolder createBaseViewHolder(ViewGroup parent, int layoutResId) {
        return new BaseViewHolder(getItemView(layoutResId, parent));
    }

    /** Links a view type to the layout its items are inflated from. */
    protected void registerLayout(int viewType, int layoutResId) {
        mLayouts.put(viewType, layoutResId);
    }

    protected View getItemView(int layoutResId, ViewGroup parent) {
        if (mLayoutInflater == null) {
            mLayoutInflater = LayoutInflater.from(parent.getContext());
        }
        return mLayoutInflater.inflate(layoutResId, parent, false);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        onBindViewHolder(holder, position, Collections.emptyList());
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List<Object> payloads) {
        int viewType = holder.getItemViewType();
        switch (viewType) {
            case HEADER_VIEW:
            case FOOTER_VIEW:
            case EMPTY_VIEW:
                break;
            case LOADING_VIEW:
                addLoadMore();
                break;
            default:
                int index = position - getHeaderLayoutCount();
                if (!(holder instanceof BaseViewHolder) || index < 0 || index >= mData.size()) {
                    break;
                }
                if (payloads == null || payloads.isEmpty()) {
                    convert((BaseViewHolder) holder, mData.get(index), index);
                } else {
                    convert((BaseViewHolder) holder, mData.get(index), index, payloads);
                }
                break;
        }
    }

    private void addLoadMore() {
        if (isLoadMore() && mNextLoadEnable && !mLoadingMore) {
            mLoadingMore = true;
            if (mRequestLoadMoreListener != null) {
                mRequestLoadMoreListener.onLoadMoreRequested();
            }
        }
    }

    /** Binds data item position (headers not counted). */
    protected abstract void convert(BaseViewHolder holder, T item, int position);

    /** Binds a partial change; the default binds the whole item. */
    protected void convert(BaseViewHolder holder, T item, int position, List<Object> payloads) {
        convert(holder, item, position);
    }

    /* ------------------------------ appearing items ------------------------------ */

    private int mDuration = 300;

    public static final int ALPHAIN = 0x00000001;
    public static final int SCALEIN = 0x00000002;
    public static final int SLIDEIN_BOTTOM = 0x00000003;
    public static final int SLIDEIN_LEFT = 0x00000004;
    public static final int SLIDEIN_RIGHT = 0x00000005;

    /** Items coming into view for the first time appear with that animation (see the constants). */
    public void openLoadAnimation(final int animationType) {
        mOpenAnimationEnable = true;
        mSelectAnimation = new BaseAnimation() {
            @Override
            public Animator[] getAnimators(View view) {
                switch (animationType) {
                    case SCALEIN:
                        return new Animator[]{ObjectAnimator.ofFloat(view, "scaleX", 0.5f, 1f),
                                ObjectAnimator.ofFloat(view, "scaleY", 0.5f, 1f)};
                    case SLIDEIN_BOTTOM:
                        return new Animator[]{ObjectAnimator.ofFloat(view, "translationY", view.getMeasuredHeight(), 0)};
                    case SLIDEIN_LEFT:
                        return new Animator[]{ObjectAnimator.ofFloat(view, "translationX", -view.getRootView().getWidth(), 0)};
                    case SLIDEIN_RIGHT:
                        return new Animator[]{ObjectAnimator.ofFloat(view, "translationX", view.getRootView().getWidth(), 0)};
                    default:
                        return new Animator[]{ObjectAnimator.ofFloat(view, "alpha", 0f, 1f)};
                }
            }
        };
    }

    public void closeLoadAnimation() {
        mOpenAnimationEnable = false;
    }

    private void startAppearAnimation(RecyclerView.ViewHolder holder) {
        if (!mOpenAnimationEnable || mSelectAnimation == null) {
            return;
        }
        int position = holder.getLayoutPosition();
        if (position <= mLastAnimatedPosition) {
            return;
        }
        mLastAnimatedPosition = position;
        int index = position - getHeaderLayoutCount();
        for (Animator animator : mSelectAnimation.getAnimators(holder.itemView)) {
            if (index >= 0 && index < mData.size()) {
                startAnim(animator, index);
            }
        }
    }

    /** Sets how long each appearing item's animation runs (300 ms unless set). */
    public void setDuration(int duration) {
        mDuration = duration;
    }

    /** Plays one appearing animation of data item index; subclasses may skip items. */
    protected void startAnim(Animator anim, int index) {
        anim.setDuration(mDuration);
        anim.setInterpolator(new LinearInterpolator());
        anim.start();
    }

    /* ------------------------------ spans ------------------------------ */

    /** Whether data item position takes the whole row of a grid. */
    protected boolean isFullSpan(int position) {
        return false;
    }

    public void setNeedFullSpanInStaggeredGrid(boolean need) {
        this.mNeedFullSpanInStaggeredGrid = need;
    }

    protected void setFullSpan(RecyclerView.ViewHolder holder, boolean fullSpan) {
        ViewGroup.LayoutParams params = holder.itemView.getLayoutParams();
        if (params instanceof StaggeredGridLayoutManager.LayoutParams) {
            ((StaggeredGridLayoutManager.LayoutParams) params).setFullSpan(fullSpan);
        }
    }

    private boolean isFixedViewType(int viewType) {
        return viewType == HEADER_VIEW || viewType == FOOTER_VIEW || viewType == LOADING_VIEW;
    }

    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        int viewType = holder.getItemViewType();
        if (isFixedViewType(viewType)) {
            setFullSpan(holder, true);
        } else {
            if (mNeedFullSpanInStaggeredGrid) {
                int index = holder.getLayoutPosition() - getHeaderLayoutCount();
                if (index >= 0 && index < mData.size()) {
                    setFullSpan(holder, isFullSpan(index));
                }
            }
            startAppearAnimation(holder);
        }
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        if (manager instanceof GridLayoutManager) {
            final GridLayoutManager gridManager = (GridLayoutManager) manager;
            final GridLayoutManager.SpanSizeLookup previous = gridManager.getSpanSizeLookup();
            gridManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    int viewType = getItemViewType(position);
                    if (isFixedViewType(viewType)) {
                        return gridManager.getSpanCount();
                    }
                    int index = position - getHeaderLayoutCount();
                    if (isFullSpan(index)) {
                        return gridManager.getSpanCount();
                    }
                    return previous != null ? previous.getSpanSize(position) : 1;
                }
            });
        }
    }
}
