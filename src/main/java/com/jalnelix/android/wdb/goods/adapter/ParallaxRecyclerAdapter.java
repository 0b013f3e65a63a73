/*
 * Wraps an optional header view in a clipping container that sits at adapter position 0 of a
 * vlayout delegate adapter, and moves it at a fraction of the scroll distance as the list scrolls.
 * setHeader builds the container and registers a scroll listener that feeds the scroll offset into
 * applyParallax. applyParallax translates and clips the header and reports progress to an optional
 * listener. Subclasses supply the data rows through the abstract create, bind and count methods,
 * and every data position they see is shifted down by one while a header is set.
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

public abstract class ParallaxRecyclerAdapter<T> extends DelegateAdapter.Adapter {

    /**
     * View type codes returned by getItemViewType; non-header types are passed on to
     * createDataViewHolder.
     */
    public static class ViewTypes {
        public static final int TYPE_ITEM = 1;
        public static final int TYPE_HEADER = 2;
        public static final int TYPE_SPACER = 3;
    }

    private RecyclerView recyclerView;
    private ClippingLayout headerLayout;
    private OnItemClickListener itemClickListener;
    private ParallaxListener parallaxListener;
    /**
     * Fraction of the scroll offset applied as header translation; 0.65 moves the header 65 px for
     * every 100 px scrolled.
     */
    private float parallaxRatio = 0.65f;
    /**
     * Backing list changed by setItems, addItem and removeItem; the row count comes from
     * getDataCount, so the subclass decides whether it tracks this list.
     */
    private List<T> items = new ArrayList<>();
    /**
     * Read only when setHeader builds the ClippingLayout, which keeps its own copy, so later
     * changes leave an existing header alone.
     */
    private boolean clipEnabled = true;

    /**
     * Header container that can clip its children to its bounds, with the bottom edge moved by
     * clipBottom pixels.
     */
    static class ClippingLayout extends RelativeLayout {
        private boolean clipEnabled;
        private int clipBottom;

        public ClippingLayout(Context context, boolean clipEnabled) {
            super(context);
            this.clipEnabled = clipEnabled;
        }

        @Override
        protected void dispatchDraw(Canvas canvas) {
            // The clip rectangle is rebuilt on every draw from the view's left, top, right and
            // bottom plus the current clipBottom.
            if (clipEnabled)
                canvas.clipRect(new Rect(getLeft(), getTop(), getRight(),
                        getBottom() + clipBottom));
            super.dispatchDraw(canvas);
        }

        public void setClipBottom(int clipBottom) {
            this.clipBottom = clipBottom;
            // Invalidating forces a redraw so the new clip is applied.
            invalidate();
        }
    }

    static class HeaderViewHolder extends RecyclerView.ViewHolder {
        public HeaderViewHolder(View itemView) {
            super(itemView);
        }
    }

    /* Translates the header by the parallax ratio and updates its clipping */
    public void applyParallax(float ty) {
        // With the default ratio 0.65 and ty 200, dy is 130, so the header moves 130 px while the
        // content moves 200.
        float dy = parallaxRatio * ty;
        // Translation changes only while ty is below the header height; past that the header keeps
        // its last offset. Newer platforms use setTranslationY, older ones a zero-duration
        // TranslateAnimation whose fillAfter keeps the offset in place.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && ty < headerLayout.getHeight()) {
            headerLayout.setTranslationY(dy);
        } else if (ty < headerLayout.getHeight()) {
            TranslateAnimation trans = new TranslateAnimation(0, 0, dy, dy);
            trans.setFillAfter(true);
            trans.setDuration(0);
            headerLayout.startAnimation(trans);
        }
        // The clip is updated on every call, even when the translation was left unchanged.
        headerLayout.setClipBottom(Math.round(dy));
        if (parallaxListener != null) {
            float progressToEnd = 1f;
            // If the holder at position 0 is not laid out, progress stays at 1.
            RecyclerView.ViewHolder viewHolder = recyclerView.findViewHolderForAdapterPosition(0) ;
            if (viewHolder != null) {
                // dy over height times ratio reduces to ty over the header height, capped at 1: a
                // 400 px header scrolled 200 px gives 0.5.
                progressToEnd = Math.min(1f, dy / (headerLayout.getHeight() * parallaxRatio));
            }
            parallaxListener.onParallax(progressToEnd, ty, headerLayout);
        }
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // Kept so applyParallax and onCreateViewHolder can look up the holder at position 0.
        this.recyclerView = recyclerView;
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
    }

    /**
     * Call setClipEnabled before this, because the flag is copied into the new container; each
     * call adds another scroll listener to the given RecyclerView.
     */
    public void setHeader(View headerView, RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        headerLayout = new ClippingLayout(headerView.getContext(), clipEnabled);
        headerLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // -1 is MATCH_PARENT, so the header fills the container in both directions.
        headerLayout.addView(headerView, new RelativeLayout.LayoutParams(-1, -1));

        this.recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (headerLayout != null) {
                    // While the header container is the first child, the total vertical scroll
                    // offset drives the parallax; once it is gone, the header height is passed,
                    // which leaves the translation where it was.
                    applyParallax(ParallaxRecyclerAdapter.this.recyclerView.getLayoutManager().getChildAt(0) == headerLayout ? ParallaxRecyclerAdapter.this.recyclerView.computeVerticalScrollOffset() : headerLayout.getHeight());
                }
            }
        });
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (headerLayout != null) {
            // The header row shows the container itself, so nothing is bound; data rows reach the
            // subclass with the header slot subtracted.
            if (position == 0) {
                return;
            }
            bindDataViewHolder(holder, ParallaxRecyclerAdapter.this, position - 1);
        } else {
            bindDataViewHolder(holder, ParallaxRecyclerAdapter.this, position);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == ViewTypes.TYPE_HEADER && headerLayout != null) {
            // The same container instance is returned each time.
            return new HeaderViewHolder(headerLayout);
        }

        // Creating the spacer row first brings the parallax up to date from the header's current
        // top; the spacer itself still goes through createDataViewHolder with view type 3.
        if (viewType == ViewTypes.TYPE_SPACER && headerLayout != null && recyclerView != null) {
            RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(0);
            if (holder != null) {
                applyParallax(-holder.itemView.getTop());
            }
        }

        final RecyclerView.ViewHolder viewHolder = createDataViewHolder(parent, ParallaxRecyclerAdapter.this, viewType);
        // A listener is attached only if one was set before this holder was created.
        if (itemClickListener != null) {
            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read at click time and reduced by one when a header exists,
                    // so callers get a data index.
                    itemClickListener.onClick(v, viewHolder.getAdapterPosition() - (headerLayout == null ? 0 : 1));
                }
            });
        }
        return viewHolder;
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

    public void setParallaxListener(ParallaxListener fadingListener) {
        this.parallaxListener = fadingListener;
        // Invoked at once with zero progress and the current header, which is null before
        // setHeader runs; a null listener throws here.
        parallaxListener.onParallax(0, 0, headerLayout);
    }

    public List<T> getItems() {
        return items;
    }

    public void setItems(List<T> newItems) {
        // Null or empty input is ignored, so this cannot clear the list.
        if (newItems == null || newItems.isEmpty()) {
            return;
        }
        this.items.clear();
        this.items.addAll(newItems);
        notifyDataSetChanged();
    }

    public void addItem(T item, int atPosition) {
        items.add(atPosition, item);
        // The notice is offset by one for the header row; atPosition outside 0 to the list size
        // makes List.add throw.
        notifyItemInserted(atPosition + (headerLayout == null ? 0 : 1));
    }

    public void removeItem(T item) {
        final int removePosition = items.indexOf(item);
        if (removePosition < 0) {
            return;
        }
        // remove(item) drops the first equal element, the same one indexOf found.
        items.remove(item);
        notifyItemRemoved(removePosition + (headerLayout == null ? 0 : 1));
    }

    @Override
    public int getItemCount() {
        return getDataCount(ParallaxRecyclerAdapter.this) + (headerLayout == null ? 0 : 1);
    }

    @Override
    public int getItemViewType(int position) {
        // Position 1 is reported as the spacer whether or not a header is set; position 0 is the
        // header only when one exists.
        if (position == 1) {
            return ViewTypes.TYPE_SPACER;
        } else if (position == 0 && headerLayout != null) {
            return ViewTypes.TYPE_HEADER;
        }
        return ViewTypes.TYPE_ITEM;
    }

    public void setParallaxRatio(float ratio) {
        this.parallaxRatio = ratio;
    }

    public float getParallaxRatio() {
        return parallaxRatio;
    }

    public abstract void bindDataViewHolder(final RecyclerView.ViewHolder holder, final ParallaxRecyclerAdapter<T> adapter, final int position);

    public abstract RecyclerView.ViewHolder createDataViewHolder(final ViewGroup parent, final ParallaxRecyclerAdapter<T> adapter, final int viewType);

    public abstract int getDataCount(final ParallaxRecyclerAdapter<T> adapter);


    public interface OnItemClickListener {
        void onClick(View view, int position);
    }

    public interface ParallaxListener {
        void onParallax(float progressToEnd, float progress, View header);
    }
}
