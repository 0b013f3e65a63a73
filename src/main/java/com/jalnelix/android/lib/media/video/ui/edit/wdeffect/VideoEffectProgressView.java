package com.jalnelix.android.lib.media.video.ui.edit.wdeffect;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * The thumbnail strip under the effect timeline. The strip is padded by half the view width at
 * both ends, so that the video's start lies under the view's centre before scrolling; the effect
 * ranges are added to this view over the strip.
 */
public class VideoEffectProgressView extends FrameLayout {

    private final RecyclerView recyclerView;
    private final ThumbnailStripAdapter adapter = new ThumbnailStripAdapter();
    private int viewWidth;
    private final int thumbnailWidth;

    public VideoEffectProgressView(Context context) {
        this(context, null);
    }

    public VideoEffectProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        thumbnailWidth = Math.round(40 * context.getResources().getDisplayMetrics().density);
        recyclerView = new RecyclerView(context);
        recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        recyclerView.setClipToPadding(false);
        recyclerView.setAdapter(adapter);
        addView(recyclerView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /** The width the timeline maps times on; half of it pads each end of the strip. */
    public void setViewWidth(int viewWidth) {
        this.viewWidth = viewWidth;
        recyclerView.setPadding(viewWidth / 2, 0, viewWidth / 2, 0);
    }

    public int getViewWidth() {
        return viewWidth;
    }

    public RecyclerView getRecyclerView() {
        return recyclerView;
    }

    /** The view the effect ranges are added to. */
    public ViewGroup getParentView() {
        return this;
    }

    public int getThumbnailCount() {
        return adapter.bitmaps.size();
    }

    public int getSingleThumbnailWidth() {
        return thumbnailWidth;
    }

    /** Shows these thumbnails in place of the former ones. */
    public void setThumbnailData(List<Bitmap> bitmaps) {
        adapter.bitmaps.clear();
        adapter.bitmaps.addAll(bitmaps);
        adapter.notifyDataSetChanged();
    }

    /** Shows these thumbnails, keeping the scroll position. */
    public void updateThumbnailData(List<Bitmap> bitmaps) {
        setThumbnailData(bitmaps);
    }

    public void addThumbnail(Bitmap bitmap) {
        adapter.bitmaps.add(bitmap);
        adapter.notifyItemInserted(adapter.bitmaps.size() - 1);
    }

    private class ThumbnailStripAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        final List<Bitmap> bitmaps = new ArrayList<>();

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            ImageView image = new ImageView(parent.getContext());
            image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            image.setLayoutParams(new RecyclerView.LayoutParams(thumbnailWidth, ViewGroup.LayoutParams.MATCH_PARENT));
            return new RecyclerView.ViewHolder(image) {
            };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ((ImageView) holder.itemView).setImageBitmap(bitmaps.get(position));
        }

        @Override
        public int getItemCount() {
            return bitmaps.size();
        }
    }
}
