/*
 * Base for vlayout adapters that put an optional parallax header at position 0 ahead of subclass
 * content. setHeaderView wraps the header in a ClipLayout and adds a scroll listener; on each
 * scroll translateHeader moves the header down by headerRatio of the scroll offset, extends its
 * clip by the same amount and reports progress to an OnHeaderScrollListener. Subclasses supply the
 * content count, creation and binding, and receive positions already shifted past the header.
 * addItem, removeItem and the click callback apply the same one-row shift.
 */
package com.jalnelix.android.wdb.goods.adapter;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.vlayout.DelegateAdapter;

import java.util.ArrayList;
import java.util.List;

public abstract class StickyHeaderAdapter<T> extends DelegateAdapter.Adapter {
    // 顶部View
    private ClipLayout headerLayout;

    // 头部View所在的RecycleView
    private RecyclerView recyclerView;

    // headerRatio表示滑动1px中头部实际位移的占比值
    private float headerRatio = 0.65f;

    private List<T> items = new ArrayList<>();
    private OnItemClickListener itemClickListener;
    private OnHeaderScrollListener scrollListener;
    private boolean clipEnabled = true;

    /**
     * 滑动更新动画
     *
     * @param scrollY ScrollerRecyclerView scrollY属性
     */
    public void translateHeader(float scrollY) {
        // Example with the default ratio 0.65: scrollY 200 moves the header 130px. Translation
        // stops updating once scrollY reaches the header height, while the clip extension keeps
        // following adjust. headerLayout must exist, so setHeaderView has to run first.
        float adjust = headerRatio * scrollY;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            if (scrollY < headerLayout.getHeight()) {
                headerLayout.setTranslationY(adjust);
            }
        } else {
            // Before Honeycomb setTranslationY is not available, so a zero-length
            // TranslateAnimation held by fillAfter places the header instead.
            if (scrollY < headerLayout.getHeight()) {
                TranslateAnimation anim = new TranslateAnimation(0, 0, adjust, adjust);
                anim.setFillAfter(true);
                anim.setDuration(0);
                headerLayout.startAnimation(anim);
            }
        }
        headerLayout.setExtraBottom(Math.round(adjust));

        if (scrollListener != null) {
            // The ratio is 1 when row 0 is not laid out. Otherwise it is adjust over header height
            // times ratio, which equals scrollY over header height, capped at 1. Example: height
            // 400 and scrollY 200 give 0.5.
            float header = 1;
            if (recyclerView.findViewHolderForAdapterPosition(0) != null) {
                header = Math.min(1, adjust / (headerLayout.getHeight() * headerRatio));
            }
            scrollListener.onHeaderScroll(header, scrollY, headerLayout);
        }
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // The stored RecyclerView is used by translateHeader and when the placeholder holder is
        // created.
        this.recyclerView = recyclerView;
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
    }

    public void setHeaderView(View header, RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        // clipEnabled is read only here, so setClipEnabled affects only headers set afterwards.
        headerLayout = new ClipLayout(header.getContext(), clipEnabled);
        headerLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        headerLayout.addView(header, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        this.recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (headerLayout != null) {
                    // While the header is still the layout manager's first child the real scroll
                    // offset drives it; once it has scrolled away, the header height is passed,
                    // which counts as fully scrolled.
                    translateHeader(
                            StickyHeaderAdapter.this.recyclerView.getLayoutManager().getChildAt(0) == headerLayout ?
                                    StickyHeaderAdapter.this.recyclerView.computeVerticalScrollOffset() : headerLayout.getHeight());
                }
            }
        });
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // 跳过头部view
        if (headerLayout != null) {
            // The header row has nothing to bind; content rows receive their position minus one.
            if (position == 0) {
                return;
            }
            bindContentViewHolder(holder, StickyHeaderAdapter.this, position - 1);
        } else {
            bindContentViewHolder(holder, StickyHeaderAdapter.this, position);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == ViewType.TYPE_HEADER && headerLayout != null) {
            return new HeaderViewHolder(headerLayout);
        }
        // Creating the placeholder holder re-syncs the header with the current top offset of row
        // 0. Creation then carries on, so the placeholder is an ordinary content holder.
        if (viewType == ViewType.TYPE_PLACEHOLDER && headerLayout != null) {
            if (recyclerView != null) {
                RecyclerView.ViewHolder firstViewHolder = recyclerView.findViewHolderForAdapterPosition(0);
                if (firstViewHolder != null) {
                    int offset = -firstViewHolder.itemView.getTop();
                    translateHeader(offset);
                }
            }
        }
        final RecyclerView.ViewHolder contentViewHolder = createContentViewHolder(parent, StickyHeaderAdapter.this, viewType);
        if (itemClickListener != null) {
            contentViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position passed to the listener excludes the header row.
                    itemClickListener.onClick(v, contentViewHolder.getAdapterPosition() - (headerLayout == null ? 0 : 1));
                }
            });
        }
        return contentViewHolder;
    }

    public boolean hasHeader() {
        return headerLayout != null;
    }

    public void setOnItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public boolean isClipEnabled() {
        return clipEnabled;
    }

    public void setClipEnabled(boolean clipEnabled) {
        this.clipEnabled = clipEnabled;
    }

    public void setScrollListener(OnHeaderScrollListener scrollListener) {
        this.scrollListener = scrollListener;
        // The listener is called at once with ratio 0 and scrollY 0; headerLayout is null at that
        // point if no header has been set.
        scrollListener.onHeaderScroll(0, 0, headerLayout);
    }

    /**
     * create view holder for content items
     */
    public abstract RecyclerView.ViewHolder createContentViewHolder(final ViewGroup parent,
                                                                    final StickyHeaderAdapter<T> delegateAdapter,
                                                                    final int viewType);

    /**
     * bind view holder need use translated position
     */
    public abstract void bindContentViewHolder(final RecyclerView.ViewHolder holder,
                                               final StickyHeaderAdapter<T> delegateAdapter,
                                               final int position);


    public List<T> getItems() {
        return items;
    }

    public void setItems(List<T> items) {
        // A null or empty list is ignored instead of clearing the items.
        if (items != null && !items.isEmpty()) {
            this.items.clear();
            this.items.addAll(items);
            notifyDataSetChanged();
        }
    }

    /**
     * pos indexes items; the notification shifts it by one when a header takes row 0.
     */
    public void addItem(T item, int pos) {
        items.add(pos, item);
        notifyItemInserted(pos + (headerLayout == null ? 0 : 1));
    }

    /**
     * Only the first equal item is removed; items not in the list are ignored.
     */
    public void removeItem(T item) {
        int pos = items.indexOf(item);
        if (pos < 0) {
            return;
        }
        items.remove(item);
        notifyItemRemoved(pos + (headerLayout == null ? 0 : 1));
    }

    /**
     * The row count comes from this method, not from items, so subclasses decide what backs the
     * content rows.
     */
    public abstract int getContentCount(StickyHeaderAdapter<T> delegateAdapter);

    @Override
    public int getItemCount() {
        return getContentCount(StickyHeaderAdapter.this) + (headerLayout == null ? 0 : 1);
    }

    @Override
    public int getItemViewType(int position) {
        //占位item
        if (position == 1) {
            return ViewType.TYPE_PLACEHOLDER;
        }
        // Without a header, position 0 is TYPE_DEFAULT while position 1 is still reported as
        // TYPE_PLACEHOLDER.
        if (position == 0 && headerLayout != null) {
            return ViewType.TYPE_HEADER;
        }
        return ViewType.TYPE_DEFAULT;
    }

    public void setHeaderRatio(float headerRatio) {
        this.headerRatio = headerRatio;
    }

    public float getHeaderRatio() {
        return headerRatio;
    }

    public interface OnItemClickListener {
        void onClick(View v, int position);
    }

    public interface OnHeaderScrollListener {
        void onHeaderScroll(float ratio, float scrollY, View headerView);
    }

    static class HeaderViewHolder extends RecyclerView.ViewHolder {
        public HeaderViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * When clipToBounds is set, drawing is clipped to a rectangle built from its left, top, right
     * and bottom, with the bottom moved down by extraBottom so the part shifted by the header
     * translation can still be drawn.
     */
    static class ClipLayout extends RelativeLayout {
        private boolean clipToBounds;
        private int extraBottom;

        public ClipLayout(Context context, boolean clipToBounds) {
            super(context);
            this.clipToBounds = clipToBounds;
        }

        @Override
        protected void dispatchDraw(Canvas canvas) {
            if (clipToBounds) {
                Rect rect = new Rect(getLeft(), getTop(), getRight(), getBottom() + extraBottom);
                canvas.clipRect(rect);
            }
            super.dispatchDraw(canvas);
        }

        public void setExtraBottom(int extraBottom) {
            this.extraBottom = extraBottom;
            // invalidate makes dispatchDraw run again with the new clip.
            this.invalidate();
        }
    }

    /**
     * Values returned by getItemViewType and checked in onCreateViewHolder.
     */
    public static class ViewType {
        public static final int TYPE_DEFAULT = 1;
        public static final int TYPE_HEADER = 2;
        public static final int TYPE_PLACEHOLDER = 3;
    }

}
