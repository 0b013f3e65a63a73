package com.jalnelix.android.lib.media.video.ui.edit.cutter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.jalnelix.android.lib.media.video.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Thumbnails of the cutter's strip, kept in the order of their index; each has its own width.
 */
public class ThumbnailAdapter extends RecyclerView.Adapter<ThumbnailAdapter.ThumbnailHolder> {

    private final Context context;
    private final List<Thumbnail> thumbnails = new ArrayList<>();

    public ThumbnailAdapter(Context context) {
        this.context = context;
    }

    /** Puts the thumbnail of the given index in place, replacing one of the same index. */
    public void addThumbnail(int index, long timeMs, Bitmap bitmap, int width) {
        Thumbnail thumbnail = new Thumbnail(index, timeMs, bitmap, width);
        int pos = 0;
        while (pos < thumbnails.size() && thumbnails.get(pos).index < index) {
            pos++;
        }
        if (pos < thumbnails.size() && thumbnails.get(pos).index == index) {
            thumbnails.set(pos, thumbnail);
            notifyItemChanged(pos);
        } else {
            thumbnails.add(pos, thumbnail);
            notifyItemInserted(pos);
        }
    }

    /** Recycles the bitmaps and empties the strip. */
    public void release() {
        for (Thumbnail thumbnail : thumbnails) {
            if (thumbnail.bitmap != null && !thumbnail.bitmap.isRecycled()) {
                thumbnail.bitmap.recycle();
            }
        }
        thumbnails.clear();
        notifyDataSetChanged();
    }

    @Override
    public ThumbnailHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.wdv_item_cover_img, parent, false);
        return new ThumbnailHolder(view);
    }

    @Override
    public void onBindViewHolder(ThumbnailHolder holder, int position) {
        Thumbnail thumbnail = thumbnails.get(position);
        ViewGroup.LayoutParams params = holder.image.getLayoutParams();
        params.width = thumbnail.width;
        holder.image.setLayoutParams(params);
        holder.image.setImageBitmap(thumbnail.bitmap);
    }

    @Override
    public int getItemCount() {
        return thumbnails.size();
    }

    static class ThumbnailHolder extends RecyclerView.ViewHolder {
        final ImageView image;

        ThumbnailHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.iv_video_progress_thumbnail);
        }
    }

    private static class Thumbnail {
        final int index;
        final long timeMs;
        final Bitmap bitmap;
        final int width;

        Thumbnail(int index, long timeMs, Bitmap bitmap, int width) {
            this.index = index;
            this.timeMs = timeMs;
            this.bitmap = bitmap;
            this.width = width;
        }
    }
}
