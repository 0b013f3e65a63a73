/*
 * Shows video frame thumbnails in a RecyclerView, each with its own pixel width and a shared
 * height taken from a dimension resource. Callers add frames one at a time with addFrame, which
 * stores a FrameInfo and notifies the insert, or remove them all with clearFrames. Each holder is
 * a plain ImageView built in code, and binding sizes it from the frame's width before setting its
 * bitmap.
 */
package com.jalnelix.android.lib.media.video.ui.edit.cutter;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.jalnelix.android.lib.media.video.R;

import java.util.ArrayList;

public class TxVideoEditorAdapter extends RecyclerView.Adapter {
    private final Context context;

    public TxVideoEditorAdapter(Context context) {
        this.context = context;
    }

    /**
     * One frame entry: its bitmap, the millisecond time passed to addFrame, and the pixel width
     * its view takes.
     */
    class FrameInfo {
        Bitmap bitmap; // 缩略图
        long time;     // 缩略图的时间
        int width;
    }

    /**
     * List order is item order, so position n binds frames.get(n).
     */
    private ArrayList<FrameInfo> frames = new ArrayList<>();

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createFrameHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindFrame(((ViewHolder) holder), position);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private final ImageView imageView;

        public ViewHolder(View v) {
            super(v);
            imageView = (ImageView) v;
        }
    }

    public ViewHolder createFrameHolder(ViewGroup parent, int viewType) {
        ImageView iv = new ImageView(parent.getContext());
        // CENTER_CROP fills the sized view and cuts off whatever does not fit, leaving no empty
        // bands.
        iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
        return new ViewHolder(iv);
    }

    public void bindFrame(ViewHolder holder, int position) {
        // A new view has no params, so it gets the frame's width and the resource height. A
        // recycled view keeps its height and only its width is replaced, which lets frames of
        // different widths reuse the same view.
        if (holder.imageView.getLayoutParams() == null) {
            int dp60 = context.getResources().getDimensionPixelOffset(R.dimen.wdv_ugc_cutter_thum_height);
            holder.imageView.setLayoutParams(new ViewGroup.LayoutParams(frames.get(position).width, dp60));
        } else {
            ViewGroup.LayoutParams layoutParams = holder.imageView.getLayoutParams();
            layoutParams.width = frames.get(position).width;
            Log.i("TAG", " current realWidth>>>>>>: " + layoutParams.width);
            holder.imageView.setLayoutParams(layoutParams);
        }
        holder.imageView.setImageBitmap(frames.get(position).bitmap);
    }

    @Override
    public int getItemCount() {
        return frames.size();
    }

    public void addFrame(int index, long timeMs, Bitmap bitmap, int width) {
        FrameInfo info = new FrameInfo();
        info.bitmap = bitmap;
        info.time = timeMs;
        info.width = width;
        Log.i("TAG", " current realWidth: " + info.width + " index: " + index + " times: " + timeMs);
        frames.add(info);
        notifyItemInserted(index);
    }

    public void clearFrames() {
        frames.clear();
        // A full refresh, since every item is gone.
        notifyDataSetChanged();
    }
}
