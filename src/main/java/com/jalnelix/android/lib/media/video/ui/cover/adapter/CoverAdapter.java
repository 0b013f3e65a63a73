/*
 * Shows a list of bitmaps as thumbnails in a RecyclerView, giving every thumbnail the same pixel
 * size chosen at construction. The adapter hands the width and height to each holder it creates.
 * The holder rounds them and writes them into the image view's layout params, so binding only has
 * to set the bitmap for the position.
 */
package com.jalnelix.android.lib.media.video.ui.cover.adapter;

import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.jalnelix.android.lib.media.video.R;

import java.util.ArrayList;
import java.util.List;

public class CoverAdapter extends RecyclerView.Adapter {

    private List<Bitmap> bitmaps;
    /**
     * Pixel sizes kept as floats and rounded per holder with Math.round, so 59.5 by 80.4 becomes
     * 60 by 80.
     */
    float thumbWidth, thumbHeight;//缩略图宽度和高度

    public CoverAdapter(List<Bitmap> bitmaps, float width, float height) {
        // A null list is replaced with an empty one, so getItemCount returns 0.
        if (bitmaps == null) {
            this.bitmaps = new ArrayList<>();
        } else {
            this.bitmaps = bitmaps;
        }
        this.thumbWidth = width;
        this.thumbHeight = height;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createThumbnailHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindThumbnail(((SizedThumbnailViewHolder) holder), position);
    }

    public SizedThumbnailViewHolder createThumbnailHolder(ViewGroup parent, int viewType) {
        final LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // The size is applied once, when the holder is created, and recycled holders keep it.
        // Changing thumbWidth or thumbHeight later affects only holders created afterwards.
        return new SizedThumbnailViewHolder(inflater.inflate(R.layout.wdv_item_cover_img, null), thumbWidth, thumbHeight);
    }

    public void bindThumbnail(SizedThumbnailViewHolder viewHolder, int position) {
        Bitmap bitmap = bitmaps.get(position);
        viewHolder.thumbnail.setImageBitmap(bitmap);
    }

    @Override
    public int getItemCount() {
        return bitmaps.size();
    }

    class SizedThumbnailViewHolder extends RecyclerView.ViewHolder {
        ImageView thumbnail;

        public SizedThumbnailViewHolder(View itemView, float width, float height) {
            super(itemView);
            thumbnail = itemView.findViewById(R.id.iv_video_progress_thumbnail);

            // With no params from the layout, new FrameLayout params are built from the rounded
            // size. Otherwise the existing params are reused as FrameLayout params and only width
            // and height are overwritten, which keeps fields such as margins and gravity.
            if (thumbnail.getLayoutParams() == null) {
                FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                        Math.round(width),
                        Math.round(height)
                );
                thumbnail.setLayoutParams(layoutParams);
            } else {
                FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) thumbnail.getLayoutParams();
                layoutParams.width = Math.round(width);
                layoutParams.height = Math.round(height);
                // Setting the params again makes the view request a layout with the new size.
                thumbnail.setLayoutParams(layoutParams);
            }
        }
    }
}
