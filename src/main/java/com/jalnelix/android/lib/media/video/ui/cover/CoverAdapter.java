/*
 * Shows a list of bitmaps as thumbnail rows in a RecyclerView, one item per bitmap in list order.
 * RecyclerView calls onCreateViewHolder to inflate a row and look up its image view, then
 * onBindViewHolder to put the bitmap at that position into it, while getItemCount gives the list
 * size.
 */
package com.jalnelix.android.lib.media.video.ui.cover;

import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.jalnelix.android.lib.media.video.R;

import java.util.ArrayList;
import java.util.List;

public class CoverAdapter extends RecyclerView.Adapter {

    /**
     * Kept as the same list object the caller passed and never null after construction, so the
     * caller's later changes to it show up only once the adapter is notified.
     */
    private List<Bitmap> bitmaps;

    public CoverAdapter(List<Bitmap> bitmaps) {
        // A null argument becomes an empty list, so getItemCount returns 0 instead of throwing.
        if (bitmaps == null) {
            this.bitmaps = new ArrayList<>();
        } else {
            this.bitmaps = bitmaps;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createThumbnailHolder(parent, viewType);
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because every holder comes from createThumbnailHolder.
        bindThumbnail(((ThumbnailViewHolder) holder), position);
    }

    public ThumbnailViewHolder createThumbnailHolder(ViewGroup parent, int viewType) {
        final LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        return new ThumbnailViewHolder(inflater.inflate(R.layout.wdv_item_cover_img_new, null));
    }

    public void bindThumbnail(ThumbnailViewHolder viewHolder, int position) {
        Bitmap bitmap = bitmaps.get(position);
        viewHolder.thumbnail.setImageBitmap(bitmap);
    }

    @Override
    public int getItemCount() {
        return bitmaps.size();
    }

    class ThumbnailViewHolder extends RecyclerView.ViewHolder {

        ImageView thumbnail;

        public ThumbnailViewHolder(View itemView) {
            super(itemView);
            // Looked up once per holder, so each bind only has to set the bitmap.
            thumbnail = itemView.findViewById(R.id.iv_video_progress_thumbnail);
        }
    }
}
