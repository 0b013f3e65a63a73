/*
 * Shows the chosen pictures and videos as a strip of thumbnails, each with a delete icon and, for
 * videos, a duration label. The adapter keeps its own list of assets, which setAssets, addAsset,
 * removeAsset and clearAssets change, each followed by a full refresh. Video thumbnails load on a
 * background thread on Android Q and above and come back to the main thread; every other thumbnail
 * goes through the image library's view. Clicks are passed to one OnThumbActionListener as the
 * holder's current position. The position given to setSelectedPosition marks one thumbnail as
 * selected.
 */
package com.jalnelix.android.lib.media.choose.ui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.util.Size;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.jalnelix.android.lib.executor.VExecutorManager;
import com.jalnelix.android.lib.media.base.util.ThreadUtils;
import com.jalnelix.android.lib.media.choose.R;
import com.jalnelix.android.lib.media.choose.data.PickerAsset;
import com.qualator.wdimage.imagelib.fetch.WdFetcherBuilder;
import com.qualator.wdimage.imagelib.view.WdImageView;

import java.util.ArrayList;
import java.util.List;

import melrelor.time.TimeFormatter;

/**
 * 已选图片/视频缩略图区域Adapter
 */
public class SelectedThumbAdapter extends RecyclerView.Adapter<SelectedThumbAdapter.SelectedThumbHolder> {

    /**
     * Owned by the adapter: setAssets copies the given elements in, so later changes to the
     * caller's list do not reach this one until it is passed in again.
     */
    private final List<PickerAsset> assets = new ArrayList<>();

    private OnThumbActionListener listener;
    // 选中的position
    private int selectedPosition = -1;

    /**
     * Replaces the whole content and redraws every row. Duplicates are kept, and an empty list
     * leaves the strip empty.
     */
    public void setAssets(List<PickerAsset> pickerConfigs) {
        assets.clear();
        this.assets.addAll(pickerConfigs);
        notifyDataSetChanged();
    }

    public void setListener(OnThumbActionListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public SelectedThumbHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.choose_selected_panel_item, parent, false);
        return new SelectedThumbHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull SelectedThumbHolder holder, int position) {
        final PickerAsset asset = assets.get(position);
        // Only videos get the duration label.
        if (asset.isVideo()) {
            holder.durationView.setVisibility(View.VISIBLE);
            // The duration is divided by 1000 before formatting, so a value of 65000 reaches the
            // formatter as 65.
            holder.durationView.setText(TimeFormatter.formatDuration(asset.getDuration() / 1000L));
        } else {
            // INVISIBLE rather than GONE, so the label keeps its space and image rows lay out the
            // same as video rows.
            holder.durationView.setVisibility(View.INVISIBLE);
        }
        if (asset.isVideo()) {
            // ContentResolver.loadThumbnail exists only from API 29 (Q). Older devices load the
            // video URI through the image library instead, the same way images are loaded.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                loadThumb(holder, asset);
            } else {
                final Context context = holder.itemView.getContext();
                final Uri uri = asset.getUri();
                // The thumbnail is requested as a square whose side is the item's width dimension
                // in pixels.
                final int thumbSize = context.getResources().getDimensionPixelSize(R.dimen.choose_select_panel_list_item_squre_width);
                ThreadUtils.runInBackground(new Runnable() {
                    @Override
                    public void run() {
                        Bitmap loaded = null;
                        try {
                            loaded = context.getContentResolver().loadThumbnail(uri, new Size(thumbSize, thumbSize), null);
                        } catch (Exception e) {
                            // A failed load is logged, and the view is cleared so it does not
                            // keep the image it showed before.
                            e.printStackTrace();
                        }
                        final Bitmap thumbnail = loaded;
                        // The bitmap is handed to the main thread because views may only be
                        // changed there.
                        VExecutorManager.INSTANCE.main().execute(new Runnable() {
                            @Override
                            public void run() {
                                // While loading ran, the holder may have been recycled for another
                                // row or the list may have changed. The bitmap is applied only if
                                // the holder still has a valid position inside the list and the
                                // asset there is the very same instance that was requested.
                                int pos = holder.getAdapterPosition();
                                if (pos != RecyclerView.NO_POSITION && pos < assets.size() && assets.get(pos) == asset) {
                                    holder.thumbView.setImageBitmap(thumbnail);
                                }
                            }
                        });
                    }
                });
            }
        } else {
            loadThumb(holder, asset);
        }

        // Both listeners read the position when the click happens rather than capturing the bound
        // position, so after inserts or removals they report where the holder is now.
        holder.itemView.setOnClickListener(v -> notifyItemClick(holder, v));
        holder.deleteIcon.setOnClickListener(v -> notifyDeleteClick(holder, v));
        // 选中项的缩略图显示为选中状态
        holder.thumbView.setSelected(selectedPosition == position);
    }

    /**
     * A click is dropped when no listener is set.
     */
    private void notifyItemClick(SelectedThumbHolder holder, View v) {
        if (listener != null) {
            listener.onItemClick(v, holder.getLayoutPosition());
        }
    }

    private void notifyDeleteClick(SelectedThumbHolder holder, View v) {
        if (listener != null) {
            listener.onDeleteClick(v, holder.getLayoutPosition());
        }
    }

    private void loadThumb(@NonNull SelectedThumbHolder holder, PickerAsset asset) {
        WdFetcherBuilder fetcherBuilder = WdFetcherBuilder.newBuilderWithSource(asset.getUri());
        holder.thumbView.load(fetcherBuilder);
    }

    @Override
    public int getItemCount() {
        return assets.size();
    }

    /**
     * The value is always stored. A refresh happens only when it is below the item count, so -1
     * clears the mark and still redraws, while a position past the end waits for the next refresh.
     */
    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
        if (selectedPosition < getItemCount()) {
            notifyDataSetChanged();
        }
    }

    public void addAsset(PickerAsset asset) {
        this.assets.add(asset);
        notifyDataSetChanged();
    }

    /**
     * Matches by equals and removes only the first equal element. When no element matches, nothing
     * is redrawn.
     */
    public void removeAsset(PickerAsset asset) {
        if (this.assets.contains(asset)) {
            this.assets.remove(asset);
            notifyDataSetChanged();
        }
    }

    public void clearAssets() {
        this.assets.clear();
        notifyDataSetChanged();
    }

    class SelectedThumbHolder extends RecyclerView.ViewHolder {
        WdImageView thumbView;
        TextView durationView;
        View deleteIcon;

        public SelectedThumbHolder(@NonNull View itemView) {
            super(itemView);
            thumbView = itemView.findViewById(R.id.choose_selected_item_thumb);
            durationView = itemView.findViewById(R.id.choose_selected_item_video_duration);
            deleteIcon = itemView.findViewById(R.id.choose_selected_item_delete_icon);
        }
    }

    /**
     * Both callbacks receive the clicked view and the holder's layout position at click time.
     */
    public interface OnThumbActionListener {
        void onItemClick(View v, int pos);

        void onDeleteClick(View v, int pos);
    }
}
