/*
 * Shows the PickerAssets of one album in a grid and chooses a video or image cell layout for each
 * asset. It keeps its own reference to the asset list alongside the base adapter's data. Each cell
 * gets a preview click that looks up the asset's current index only at click time. The notify
 * helpers post their change to the RecyclerView's queue when it is in the middle of a layout pass.
 * Click results go out through an ItemClickListener set by the caller.
 */
package com.jalnelix.android.lib.media.choose.ui.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.jalnelix.android.lib.media.choose.R;
import com.jalnelix.android.lib.media.choose.data.PickerAsset;
import com.jalnelix.lib.pulltorefresh.recyclerview.adapter.BaseQuickAdapter;
import com.jalnelix.lib.pulltorefresh.recyclerview.viewmodel.BaseViewHolder;

import java.util.ArrayList;
import java.util.List;

import melrelor.listener.ItemClickListener;
import melrelor.util.ToastUtils;

public class MediaItemAdapter extends BaseQuickAdapter {

    private static final int TYPE_VIDEO = 0;
    private static final int TYPE_IMAGE = 1;
    /**
     * After setAlbumData this is never null. bindItem, getDefItemViewType and the click handler
     * all index into this list.
     */
    private List<PickerAsset> assets = new ArrayList<>();
    private LayoutInflater inflater;
    private boolean showPreview = true;
    private String albumName;
    private ItemClickListener itemClickListener;
    /**
     * Set on attach. The *Safely notify methods need it and do nothing until it is set.
     */
    private RecyclerView recyclerView;
    private Activity activity;

    @Override
    protected void convert(BaseViewHolder baseViewHolder, Object o, int i) {
        // The base adapter passes items as Object. Each one is cast to the PickerAsset given to
        // setAlbumData.
        bindItem(baseViewHolder, (PickerAsset)o,i);
    }

    public MediaItemAdapter(Activity context) {
        activity = context;
        inflater = LayoutInflater.from(context);
    }


    public void setShowPreview(boolean showPreview) {
        this.showPreview = showPreview;
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        this.recyclerView = recyclerView;
    }


    protected void bindItem(@NonNull BaseViewHolder holder, @NonNull PickerAsset asset, int position) {
        // Only positions that exist in the local list are bound. Other holders are left as they
        // are.
        if (position <= getItemCount() && position < assets.size()) {
            if (holder instanceof MediaItemBaseViewHolder) {
                MediaItemBaseViewHolder baseViewHolder = (MediaItemBaseViewHolder) holder;
                // The listener is recreated on each bind. It captures the bound asset and looks up
                // its current index only at click time.
                final PickerAsset boundAsset = assets.get(position);
                baseViewHolder.previewView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        int current = assets.indexOf(boundAsset);
                        if (current < 0) {
                            return;
                        }
                        PickerAsset pickerAsset = assets.get(current);
                        int width = pickerAsset.getWidth();
                        int height = pickerAsset.getHeight();

                        // Assets of 3840 pixels or more on either side are treated as 4K. A
                        // 3840x2160 video fails the width test and only gets a toast, while an
                        // image of that size still opens the preview.
                        if (width < 3840 && height < 3840) {
                            dispatchItemClick(v, current);
                        } else {
                            if (holder instanceof VideoItemViewHolder) {
                                ToastUtils.show(activity, "4K视频暂不支持预览", Toast.LENGTH_SHORT);
                            } else {
                                dispatchItemClick(v, current);
                            }
                        }
                    }
                });

                if (!showPreview) {
                    baseViewHolder.previewView.setVisibility(View.GONE);
                }
            }

            // Type-specific binding runs after the click wiring and receives the asset at the
            // bound position.
            if (holder instanceof ImageItemViewHolder) {
                ((ImageItemViewHolder) holder).bind(this, assets.get(position));
            } else if (holder instanceof VideoItemViewHolder) {
                ((VideoItemViewHolder) holder).bind(this, assets.get(position));
            }
        }

    }

    @NonNull
    @Override
    protected BaseViewHolder onCreateDefViewHolder(@NonNull ViewGroup parent, int viewType) {
        // TYPE_VIDEO gets the video layout. Any other view type falls to the image layout.
        if (viewType == TYPE_VIDEO) {
            View itemView = inflater.inflate(R.layout.choose_list_item_media_video, parent, false);
            return new VideoItemViewHolder(itemView);
        } else {
            View itemView = inflater.inflate(R.layout.choose_list_item_media_image, parent, false);
            return new ImageItemViewHolder(itemView);
        }
    }

    @Override
    public long getItemId(int position) {
        // Ids are simply positions.
        return position;
    }

    @Override
    protected int getDefItemViewType(int position) {

        // Positions beyond the list are typed as image.
        if (assets.size() > position && assets.get(position).isVideo()) {
            return TYPE_VIDEO;
        } else {
            return TYPE_IMAGE;
        }
    }

    public void setAlbumData(String albumName, List<PickerAsset> assets) {
        this.albumName = albumName;
        // A null or empty argument leaves the local list as a fresh empty list, while setNewData
        // still receives the argument as it was passed. A non-empty list is kept by reference.
        if (assets == null || assets.size() == 0) {
            this.assets = new ArrayList<>();
        } else {
            this.assets = assets;
        }
        setNewData(assets);
    }

    public void refreshSafely() {
        if (recyclerView != null) {
            // Notifying while RecyclerView computes layout throws IllegalStateException, so in
            // that case the change is posted to run after the current pass.
            if (!recyclerView.isComputingLayout()) {
                notifyDataSetChanged();
            } else {
                recyclerView.post(new Runnable() {
                    @Override
                    public void run() {
                        notifyDataSetChanged();
                    }
                });
            }
        }
    }

    public void notifyItemChangedSafely(final int position) {
        if (recyclerView != null) {
            if (!recyclerView.isComputingLayout()) {
                notifyItemChanged(position);
            } else {
                // The position is captured at call time, so the posted change targets that index
                // even if the data shifts before it runs.
                recyclerView.post(new Runnable() {
                    @Override
                    public void run() {
                        notifyItemChanged(position);
                    }
                });
            }
        }
    }

    public void notifyItemRemovedSafely(final int position){
        if (recyclerView != null) {
            if (!recyclerView.isComputingLayout()) {
                notifyItemRemoved(position);
            } else {
                recyclerView.post(new Runnable() {
                    @Override
                    public void run() {
                        notifyItemRemoved(position);
                    }
                });
            }
        }
    }

    public void setOnItemClickListener(ItemClickListener itemClickListeneretListener) {
        this.itemClickListener = itemClickListeneretListener;
    }

    public String getAlbumName() {
        return albumName;
    }

    private void dispatchItemClick(View v, int position) {
        // Clicks are dropped when no listener is set.
        if (itemClickListener != null) {
            itemClickListener.onItemClick(v, position);
        }
    }
}
