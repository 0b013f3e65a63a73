/*
 * RecyclerView adapter for the asset grid of one album. It keeps its own asset list next to the
 * base adapter's data, picks a video or image holder for each position from isVideo, and has each
 * holder bind itself from that list. Preview taps are resolved to the current position at click
 * time and forwarded to a single OnItemClickListener, except for videos of 3840 px or more on
 * either side, which get a toast instead. The refresh, change and remove helpers post their
 * notification when the attached RecyclerView is mid-layout, and do nothing before attachment.
 */
package com.jalnelix.android.lib.media.choose.ui.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.jalnelix.android.lib.media.choose.R;
import com.jalnelix.android.lib.media.choose.data.PickerAsset;
import com.jalnelix.lib.pulltorefresh.recyclerview.adapter.BaseQuickAdapter;
import com.jalnelix.lib.pulltorefresh.recyclerview.viewmodel.BaseViewHolder;

import framework.listener.OnItemClickListener;
import framework.util.ToastUtils;

import java.util.ArrayList;
import java.util.List;

public class MediaPickerAdapter extends BaseQuickAdapter {

    /**
     * View types returned by getDefItemViewType and read by onCreateDefViewHolder.
     */
    private static final int TYPE_VIDEO = 0;
    private static final int TYPE_IMAGE = 1;

    private LayoutInflater inflater;

    private String albumName;
    /**
     * Positions index this list directly, except preview clicks, which subtract the header count
     * first.
     */
    private List<PickerAsset> assets = new ArrayList<>();
    /**
     * Set on attach; the deferring notify helpers do nothing while it is null.
     */
    private RecyclerView recyclerView;
    private OnItemClickListener itemClickListener;

    /**
     * When false, bindItem hides the preview view; bindItem never makes it visible again.
     */
    private boolean showCheck = true;
    private Activity activity;

    public MediaPickerAdapter(Activity activity) {
        this.activity = activity;
        this.inflater = LayoutInflater.from(activity);
    }


    public void setShowCheck(boolean showCheck) {
        this.showCheck = showCheck;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        this.recyclerView = recyclerView;
    }

    @Override
    protected void convert(BaseViewHolder helper, Object item, int position) {
        bindItem(helper, (PickerAsset) item, position);
    }

    protected void bindItem(final BaseViewHolder holder, final PickerAsset asset, final int position) {
        // Skips positions past the local list, e.g. when the base data and assets differ in
        // length.
        if (position > getItemCount() || position >= assets.size()) {
            return;
        }
        if (holder instanceof AssetViewHolder) {
            AssetViewHolder assetViewHolder = (AssetViewHolder) holder;
            // The listener reads the holder's current position and its asset at click time.
            assetViewHolder.previewView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Read at click time rather than captured at bind, so inserts or removals
                    // after binding still map to the right asset; header rows are removed first.
                    int currentPosition = holder.getAdapterPosition() - getHeaderLayoutCount();
                    if (currentPosition < 0 || currentPosition >= assets.size()) {
                        return;
                    }
                    PickerAsset pickerAsset = assets.get(currentPosition);
                    int imageWidth = pickerAsset.getWidth();
                    int imageHeight = pickerAsset.getHeight();
                    // Videos with either side at 3840 px or more get a toast instead of a preview;
                    // images of any size open it.
                    if ((imageWidth >= 3840 || imageHeight >= 3840) && holder instanceof VideoViewHolder) {
                        ToastUtils.show(activity, "4K视频暂不支持预览", 0);
                    } else {
                        dispatchItemClick(v, currentPosition);
                    }
                }
            });

            if (!showCheck) {
                assetViewHolder.previewView.setVisibility(View.GONE);
            }

        }

        // Holders bind from this adapter's assets list at the given position, not from the item
        // argument.
        if (holder instanceof ImageViewHolder) {
            ImageViewHolder vh = (ImageViewHolder) holder;
            vh.bind(this, assets.get(position));
        } else if (holder instanceof VideoViewHolder) {
            VideoViewHolder vh = (VideoViewHolder) holder;
            vh.bind(this, assets.get(position));
        }
    }

    @Override
    protected BaseViewHolder onCreateDefViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_VIDEO) {
            View view = inflater.inflate(R.layout.choose_list_item_media_video, parent, false);
            return new VideoViewHolder(view);
        } else {
            View view = inflater.inflate(R.layout.choose_list_item_media_image, parent, false);
            return new ImageViewHolder(view);
        }
    }

    @Override
    protected int getDefItemViewType(int position) {
        // Positions outside the list default to the image type.
        if (assets.size() > position && assets.get(position).isVideo()) {
            return TYPE_VIDEO;
        }
        return TYPE_IMAGE;
    }

    public void setAlbumData(String albumName, List<PickerAsset> assets) {
        this.albumName = albumName;
        // Stores an empty list for null or empty input so assets is never null, but the base
        // adapter still receives the argument as passed.
        if (assets == null || assets.size() == 0) {
            this.assets = new ArrayList<>();
        } else {
            this.assets = assets;
        }
        setNewData(assets);
    }

    public void refresh() {
        if (recyclerView != null) {
            // RecyclerView throws IllegalStateException on a notify during layout computation, so
            // the call is posted to run after the current pass.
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

    /**
     * Same deferral for a single row; the captured position is used as-is when the posted runnable
     * runs.
     */
    public void notifyItemChangedSafely(final int position) {
        if (recyclerView != null) {
            if (!recyclerView.isComputingLayout()) {
                notifyItemChanged(position);
            } else {
                recyclerView.post(new Runnable() {
                    @Override
                    public void run() {
                        notifyItemChanged(position);
                    }
                });
            }
        }
    }

    /**
     * Only sends the removal notice; the item must already be gone from the data.
     */
    public void removeItemSafely(final int position) {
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

    @Override
    public long getItemId(int position) {
        return position;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        itemClickListener = listener;
    }

    public String getAlbumName() {
        return albumName;
    }

    /**
     * Does nothing when no listener is set.
     */
    private void dispatchItemClick(View view, int position) {
        if (itemClickListener != null) {
            itemClickListener.onItemClick(view, position);
        }
    }
}
