package com.fenvolin.videolib.process;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * The editor's strip of thumbnails, each itemWidth wide, added as they are extracted.
 */
public class VideoEditAdapter extends RecyclerView.Adapter<VideoEditAdapter.Holder> {

    private final Context context;
    private final int itemWidth;
    private final List<VideoEditInfo> infos = new ArrayList<>();

    public VideoEditAdapter(Context context, int itemWidth) {
        this.context = context;
        this.itemWidth = itemWidth;
    }

    public void addItemVideoInfo(VideoEditInfo info) {
        infos.add(info);
        notifyItemInserted(infos.size() - 1);
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        ImageView image = new ImageView(context);
        image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        image.setLayoutParams(new RecyclerView.LayoutParams(itemWidth, ViewGroup.LayoutParams.MATCH_PARENT));
        return new Holder(image);
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        ((ImageView) holder.itemView).setImageBitmap(BitmapFactory.decodeFile(infos.get(position).path));
    }

    @Override
    public int getItemCount() {
        return infos.size();
    }

    static final class Holder extends RecyclerView.ViewHolder {
        Holder(ImageView itemView) {
            super(itemView);
        }
    }
}
