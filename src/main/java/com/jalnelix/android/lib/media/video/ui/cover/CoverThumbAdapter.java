/*
 * Shows a list of bitmaps in a RecyclerView, one ImageView per item. The RecyclerView callbacks
 * delegate to createThumbHolder and bindThumbHolder. The constructor keeps the caller's list by
 * reference, so a caller that changes that list must notify the adapter before the rows reflect
 * it.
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

public class CoverThumbAdapter extends RecyclerView.Adapter {
    private List<Bitmap> thumbs;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because createThumbHolder is the only source of holders for this adapter.
        bindThumbHolder((ThumbViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createThumbHolder(parent, viewType);
    }

    public CoverThumbAdapter(List<Bitmap> bitmaps) {
        // A null argument becomes an empty list, so getItemCount returns 0 and no bind reads a
        // null list.
        if (bitmaps == null) {
            thumbs = new ArrayList<>();
        } else {
            thumbs = bitmaps;
        }
    }


    public ThumbViewHolder createThumbHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // Inflating with a null parent drops the layout parameters declared on the item's root
        // view.
        View view = inflater.inflate(R.layout.wdv_item_cover_img_new, null);
        return new ThumbViewHolder(view);
    }

    public void bindThumbHolder(ThumbViewHolder holder, int position) {
        // Position runs from 0 to getItemCount() minus 1, so it indexes the list directly.
        Bitmap bitmap = thumbs.get(position);
        holder.thumbView.setImageBitmap(bitmap);
    }

    @Override
    public int getItemCount() {
        return thumbs.size();
    }

    class ThumbViewHolder extends RecyclerView.ViewHolder {

        ImageView thumbView;

        public ThumbViewHolder(View itemView) {
            super(itemView);
            thumbView = itemView.findViewById(R.id.iv_video_progress_thumbnail);
        }
    }
}
