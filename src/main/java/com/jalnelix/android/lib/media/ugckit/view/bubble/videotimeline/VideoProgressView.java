package com.jalnelix.android.lib.media.ugckit.view.bubble.videotimeline;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * The video's thumbnails in a horizontal strip under a fixed centre line, the play head. Half the
 * view width of padding on both sides lets the strip's first and last frame reach the line. The
 * ranges of a VideoTimelineController lie in a layer over the strip.
 */
public class VideoProgressView extends FrameLayout {

    private final RecyclerView recyclerView;
    private final FrameLayout rangeLayer;
    private final ThumbnailAdapter adapter = new ThumbnailAdapter();
    private final int thumbnailWidth;
    private int viewWidth;
    private int scrolledOffset;
    private ProgressTracker tracker;

    public VideoProgressView(Context context) {
        this(context, null);
    }

    public VideoProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        thumbnailWidth = Math.round(40 * context.getResources().getDisplayMetrics().density);
        recyclerView = new RecyclerView(context);
        recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        recyclerView.setClipToPadding(false);
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView rv, int dx, int dy) {
                scrolledOffset += dx;
            }
        });
        addView(recyclerView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        rangeLayer = new FrameLayout(context);
        addView(rangeLayer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        View playHead = new View(context);
        playHead.setBackgroundColor(0xFFFFFFFF);
        addView(playHead, new LayoutParams(Math.round(2 * context.getResources().getDisplayMetrics().density),
                LayoutParams.MATCH_PARENT, Gravity.CENTER_HORIZONTAL));
    }

    /**
     * The width the strip is shown in; the play head sits in its middle.
     */
    public void setViewWidth(int viewWidth) {
        this.viewWidth = viewWidth;
        recyclerView.setPadding(viewWidth / 2, 0, viewWidth / 2, 0);
    }

    public int getViewWidth() {
        return viewWidth > 0 ? viewWidth : getWidth();
    }

    public void setThumbnailData(List<Bitmap> bitmaps) {
        adapter.bitmaps.clear();
        if (bitmaps != null) {
            adapter.bitmaps.addAll(bitmaps);
        }
        adapter.notifyDataSetChanged();
    }

    public void addThumbnail(Bitmap bitmap) {
        adapter.bitmaps.add(bitmap);
        adapter.notifyItemInserted(adapter.bitmaps.size() - 1);
    }

    public RecyclerView getRecyclerView() {
        return recyclerView;
    }

    /**
     * Replaces the listener of the user's scrolling; minStep is the smallest move in px reported.
     */
    public void setOnProgressChangeListener(ProgressTracker.ProgressChangeListener listener, int minStep) {
        if (tracker != null) {
            recyclerView.removeOnScrollListener(tracker);
        }
        tracker = new ProgressTracker(this, listener, minStep);
        recyclerView.addOnScrollListener(tracker);
    }

    /**
     * The strip's length in px; with no thumbnails yet, the view width stands in.
     */
    public int getContentWidth() {
        int width = adapter.bitmaps.size() * thumbnailWidth;
        return width > 0 ? width : getViewWidth();
    }

    public int getScrolledOffset() {
        return scrolledOffset;
    }

    /**
     * Scrolls the strip so that the given offset lies under the play head.
     */
    public void scrollToOffset(int offset) {
        int target = Math.max(0, Math.min(offset, getContentWidth()));
        recyclerView.scrollBy(target - scrolledOffset, 0);
    }

    ViewGroup getRangeLayer() {
        return rangeLayer;
    }

    private class ThumbnailAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        final List<Bitmap> bitmaps = new ArrayList<>();

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            ImageView imageView = new ImageView(parent.getContext());
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageView.setLayoutParams(new RecyclerView.LayoutParams(thumbnailWidth, ViewGroup.LayoutParams.MATCH_PARENT));
            return new RecyclerView.ViewHolder(imageView) {
            };
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            ((ImageView) holder.itemView).setImageBitmap(bitmaps.get(position));
        }

        @Override
        public int getItemCount() {
            return bitmaps.size();
        }
    }
}
