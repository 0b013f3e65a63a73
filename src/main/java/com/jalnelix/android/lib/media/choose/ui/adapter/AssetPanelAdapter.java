/*
 * Displays the currently picked assets as a RecyclerView list, one cell per PickerAsset, each with
 * a thumbnail, a duration label for videos and a delete icon. The adapter keeps its own list,
 * which replaceAssets, addAsset, removeAsset and clearAssets change before a full
 * notifyDataSetChanged. Clicks on a cell or its delete icon go to a single PanelListener with the
 * holder's layout position. selectedPosition marks one cell through the thumbnail's selected
 * state. On Android Q and later, video thumbnails are loaded off the main thread and applied on
 * the main executor only if the holder still shows the same Uri.
 */
package com.jalnelix.android.lib.media.choose.ui.adapter;

import android.content.ContentResolver;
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
import com.jalnelix.android.lib.media.base.util.AsyncRunner;
import com.jalnelix.android.lib.media.choose.R;
import com.jalnelix.android.lib.media.choose.data.PickerAsset;
import com.qualator.wdimage.imagelib.fetch.WdFetcherBuilder;
import com.qualator.wdimage.imagelib.view.WdImageView;

import java.util.ArrayList;
import java.util.List;

import melrelor.mediapick.MediaFileUtils;

public class AssetPanelAdapter extends RecyclerView.Adapter {

    public interface PanelListener {
        void onItemClick(View view, int pos);

        void onDeleteClick(View view, int pos);
    }

    /**
     * Filled by copying entries in, so later changes to a caller's list do not reach the adapter.
     */
    private final List<PickerAsset> assets = new ArrayList<>();
    private PanelListener listener;
    /**
     * -1 means no cell is highlighted; it is compared with the adapter position on every bind.
     */
    private int selectedPosition = -1;

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only ever creates SelectedItemViewHolder,
        // whatever the viewType.
        bindSelectedHolder((SelectedItemViewHolder) holder, position);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return createSelectedHolder(parent, viewType);
    }

    public void replaceAssets(List<PickerAsset> assets) {
        this.assets.clear();
        this.assets.addAll(assets);
        notifyDataSetChanged();
    }

    public void setListener(PanelListener listener) {
        this.listener = listener;
    }

    public SelectedItemViewHolder createSelectedHolder(ViewGroup parent, int viewType) {
        return new SelectedItemViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.choose_selected_panel_item, parent, false));
    }

    public void bindSelectedHolder(SelectedItemViewHolder holder, int position) {
        PickerAsset asset = assets.get(position);
        // Recorded before any asynchronous load so the background callback can tell whether this
        // recycled holder has since been bound to another asset.
        holder.boundUri = asset.getUri();
        if (asset.isVideo()) {
            holder.durationView.setVisibility(View.VISIBLE);
            // The duration is divided by 1000 with truncation before formatting, e.g. 65999
            // becomes 65.
            holder.durationView.setText(MediaFileUtils.formatDuration(asset.getDuration() / 1000));
        } else {
            // INVISIBLE keeps the label's space reserved in the layout, unlike GONE.
            holder.durationView.setVisibility(View.INVISIBLE);
        }

        boolean isSelectedItem = false;
        if (asset.isVideo()) {
            // ContentResolver.loadThumbnail exists only from API 29, so older devices load videos
            // through the image library like images.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                loadImage(holder, asset);
            } else {
                Context context = holder.itemView.getContext();
                Uri uri = asset.getUri();
                // The thumbnail is requested as a square whose side is the panel cell width in
                // pixels.
                int size = context.getResources().getDimensionPixelSize(R.dimen.choose_select_panel_list_item_squre_width);

                AsyncRunner.runInBackground(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Size dimension = new Size(size, size);
                            ContentResolver resolver = context.getContentResolver();
                            // Blocking content provider I/O, which is why this runs on the
                            // background runner.
                            Bitmap bitmap = resolver.loadThumbnail(uri, dimension, null);

                            VExecutorManager.INSTANCE.main().execute(new Runnable() {
                                @Override
                                public void run() {
                                    // Holders are recycled; if this one was rebound while the
                                    // thumbnail loaded, boundUri differs and the stale bitmap is
                                    // dropped.
                                    if (uri.equals(holder.boundUri)) {
                                        holder.thumbView.setImageBitmap(bitmap);
                                    }
                                }
                            });
                        } catch (Exception e) {
                            // A failed thumbnail clears the cell, so a recycled holder does not
                            // keep another item's image; the exception never leaves the background
                            // task.
                            e.printStackTrace();
                            VExecutorManager.INSTANCE.main().execute(() -> {
                                if (uri.equals(holder.boundUri)) {
                                    holder.thumbView.setImageBitmap(null);
                                }
                            });
                        }
                    }
                });
            }
        } else {
            loadImage(holder, asset);
        }
        // The position is read at click time rather than captured from this bind.
        holder.itemView.setOnClickListener(v -> onItemClicked(holder, v));

        holder.deleteIcon.setOnClickListener(v -> onDeleteClicked(holder, v));
        // Every bind sets the flag explicitly, so a recycled holder never keeps the highlight of a
        // cell it showed earlier.
        isSelectedItem = (selectedPosition == position);
        holder.thumbView.setSelected(isSelectedItem);
    }

    private void onItemClicked(SelectedItemViewHolder holder, View view) {
        if (listener != null) {
            listener.onItemClick(view, holder.getLayoutPosition());
        }
    }

    private void onDeleteClicked(SelectedItemViewHolder holder, View view) {
        if (listener != null) {
            listener.onDeleteClick(view, holder.getLayoutPosition());
        }
    }

    private void loadImage(SelectedItemViewHolder holder, PickerAsset asset) {
        WdFetcherBuilder builder = WdFetcherBuilder.newBuilderWithSource(asset.getUri());
            // No size is set on the builder, unlike the square size used for Q video thumbnails.
            holder.thumbView.load(builder);
    }

    @Override
    public int getItemCount() {
        return assets.size();
    }

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
        // An index at or above the count, e.g. 5 with 5 assets, is stored but not redrawn; -1
        // passes the check and clears the highlight.
        if (selectedPosition < getItemCount()) {
            notifyDataSetChanged();
        }
    }

    class SelectedItemViewHolder extends RecyclerView.ViewHolder {

        WdImageView thumbView;
        TextView durationView;
        View deleteIcon;
        /**
         * Uri of the asset last bound; read on the main thread by the asynchronous thumbnail
         * callbacks.
         */
        Uri boundUri;

        public SelectedItemViewHolder(@NonNull View itemView) {
            super(itemView);
            thumbView = itemView.findViewById(R.id.choose_selected_item_thumb);
            durationView = itemView.findViewById(R.id.choose_selected_item_video_duration);
            deleteIcon = itemView.findViewById(R.id.choose_selected_item_delete_icon);
        }
    }

    public void addAsset(PickerAsset asset) {
        // Appended at the end; selectedPosition is index based and is not changed here.
        assets.add(asset);
        notifyDataSetChanged();
    }

    public void removeAsset(PickerAsset asset) {
        // Matching uses equals; when the asset is absent nothing is notified. selectedPosition is
        // not adjusted, so after a removal it refers to whatever asset now sits at that index.
        if (assets.contains(asset)) {
            assets.remove(asset);
            notifyDataSetChanged();
        }
    }

    public void clearAssets() {
        assets.clear();
        notifyDataSetChanged();
    }

}
