/*
 * RecyclerView adapter for picker assets with two view types, video and image, chosen by each
 * asset's isVideo flag. setData swaps in a new asset list. Binding passes each asset to its
 * holder's bind method and wires the preview click. The click looks up the asset at click time and
 * sends it to the ItemClickListener, except for 4K videos. The notify*Safely methods use the
 * RecyclerView stored on attach, and post the notification for later when a layout pass is
 * running.
 */
package com.jalnelix.android.lib.media.choose.ui.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.jalnelix.android.lib.media.choose.R;
import com.jalnelix.android.lib.media.choose.data.PickerAsset;
import com.jalnelix.lib.pulltorefresh.recyclerview.adapter.BaseQuickAdapter;
import com.jalnelix.lib.pulltorefresh.recyclerview.viewmodel.BaseViewHolder;
import melrelor.listener.ItemClickListener;
import melrelor.mediapick.ToastUtil2;

import java.util.ArrayList;
import java.util.List;

public class PickerAssetAdapter extends BaseQuickAdapter {

    private static final int TYPE_VIDEO = 0;
    private static final int TYPE_IMAGE = 1;

    private String listTag;
    /**
     * Set in onAttachedToRecyclerView. While it is null the notify*Safely methods do nothing.
     */
    private RecyclerView recyclerView;

    private List<PickerAsset> assets = new ArrayList<>();
    private ItemClickListener itemClickListener;
    private LayoutInflater inflater;
    /**
     * When false, bindAsset hides each item's preview view.
     */
    private boolean selectionEnabled = true;
    private Activity activity;

    public PickerAssetAdapter(Activity activity) {
        this.activity = activity;
        this.inflater = LayoutInflater.from(activity);
    }

    public void setSelectionEnabled(boolean selectionEnabled) {
        this.selectionEnabled = selectionEnabled;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        this.recyclerView = recyclerView;
    }

    protected void bindAsset(final BaseViewHolder holder, PickerAsset asset, final int position) {
        // Skips positions outside the asset list, so a stale position does not call get with a bad
        // index.
        if (position > getItemCount() || position >= assets.size()) {
            return;
        }
        if (holder instanceof PickerItemViewHolder) {
            final PickerItemViewHolder itemHolder = (PickerItemViewHolder)holder;
            ((PickerItemViewHolder)holder).previewView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The asset is looked up at click time using the holder's current position.
                    int clickedPosition = holder.getAdapterPosition() - getHeaderLayoutCount();
                    if (clickedPosition < 0 || clickedPosition >= assets.size()) {
                        return;
                    }
                    PickerAsset item = assets.get(clickedPosition);
                    int imgWidth = item.getWidth();
                    int imgHeight = item.getHeight();
                    // 4K video cannot be previewed
                    if ((imgWidth >= 3840 || imgHeight >= 3840) && holder instanceof VideoItemViewHolder)
                    {
                        ToastUtil2.showToast(activity, "4K视频暂不支持预览", Toast.LENGTH_SHORT);
                        return;
                    }
                    dispatchItemClick(view, clickedPosition);
                }
            });

            // The preview is hidden while selection is disabled and shown otherwise.
            if (!selectionEnabled) {
                itemHolder.previewView.setVisibility(View.GONE);
            } else {
                itemHolder.previewView.setVisibility(View.VISIBLE);
            }
        }
        if (holder instanceof ImageItemViewHolder) {
            ImageItemViewHolder imageHolder = (ImageItemViewHolder)holder;
            // Binding uses the raw position, not the header-adjusted one used in the click
            // handler.
            imageHolder.bind(this, assets.get(position));
        } else if (holder instanceof VideoItemViewHolder){
            VideoItemViewHolder videoHolder = (VideoItemViewHolder)holder;
            videoHolder.bind(this, assets.get(position));
        }
    }

    @Override
    protected void convert(BaseViewHolder holder, Object item, int position) {
        bindAsset(holder, (PickerAsset) item, position);
    }

    @Override
    protected BaseViewHolder onCreateDefViewHolder(ViewGroup parent, int viewType) {
        BaseViewHolder holder;
        // Any view type other than TYPE_VIDEO inflates the image layout.
        if (viewType == TYPE_VIDEO) {
            View root = inflater.inflate(R.layout.choose_list_item_media_video, parent, false);
            holder = new VideoItemViewHolder(root);
        } else {
            View root = inflater.inflate(R.layout.choose_list_item_media_image, parent, false);
            holder = new ImageItemViewHolder(root);
        }
        return holder;
    }

    @Override
    protected int getDefItemViewType(int position) {
        // A position past the end of the list falls back to TYPE_IMAGE instead of failing.
        if (assets.size() > position && assets.get(position).isVideo()) {
            return TYPE_VIDEO;
        } else {
            return TYPE_IMAGE;
        }
    }

    public void setData(String targetListTag, List<PickerAsset> newAssets) {
        listTag = targetListTag;
        // A null or empty argument becomes a new empty list, otherwise the caller's list object is
        // kept. The base adapter receives the original argument, even when it is null.
        if (newAssets == null || newAssets.size() == 0) {
            this.assets = new ArrayList<>();
        } else {
            this.assets = newAssets;
        }
        setNewData(newAssets);
    }

    @Override
    public long getItemId(int i) {
        // The position is used as the id, so ids change when items shift.
        return i;
    }

    public void notifyDataChangedSafely() {
        if (recyclerView != null) {
            // RecyclerView throws IllegalStateException if the adapter is notified during layout.
            // In that case the call is posted to run after the current pass.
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
     * Same pattern as notifyDataChangedSafely, for a single position. That position is fixed when
     * the method is called, even if the post runs later.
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
     * Same deferral for a removal. The caller should already have removed the item from the list
     * the adapter holds.
     */
    public void notifyItemRemovedSafely(final int position) {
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

    public void setOnItemClickListener(ItemClickListener listener) {
        itemClickListener = listener;
    }

    public String getListTag() {
        return listTag;
    }

    private void dispatchItemClick(View view, int position) {
        // Clicks are dropped silently until a listener is set.
        if (itemClickListener != null) {
            itemClickListener.onItemClick(view, position);
        }
    }
}
