/*
 * Lists effect materials in a RecyclerView with a title, an icon and a download state for each
 * item, and reports shown items and download results through FilterReporter. Each bind wires three
 * listeners. A click starts a download through MaterialBoxManager when the material still needs
 * one, and a long click hands a downloaded material to the action listener. A touch listener shows
 * the icon overlay on press and hides it on release or cancel, telling the action listener.
 * Download callbacks update the holder only while it still shows the same position, since holders
 * get recycled while a download runs.
 */
package com.jalnelix.android.lib.media.video.ui.edit.wdeffect;

import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jalnelix.android.lib.media.materialbox.MaterialBoxManager;
import com.jalnelix.android.lib.media.materialbox.MaterialResourceCallback;
import com.jalnelix.android.lib.media.materialbox.model.EffectMaterial;
import com.jalnelix.android.lib.media.materialbox.model.Material;
import com.jalnelix.android.lib.media.materialbox.model.SceneType;
import com.jalnelix.android.lib.media.ugckit.view.DownloadStateView;
import com.jalnelix.android.lib.media.video.R;
import com.qualator.wdimage.imagelib.view.WdImageView;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import melrelor.report.FilterReporter;

public class WdEffectListAdapter extends RecyclerView.Adapter {

    /**
     * Null until setMaterials receives a non-empty list, and getItemCount counts null as zero
     * items.
     */
    private List<EffectMaterial> materials;
    private OnEffectActionListener actionListener;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createEffectHolder(parent, viewType);
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindEffect(((EffectViewHolder) holder), position);
    }

    public void setMaterials(List<EffectMaterial> materials) {
        // A null or empty list is ignored and the previous list stays on screen, so this method
        // cannot clear the adapter.
        if (materials != null && materials.size() != 0) {
            this.materials = materials;
            notifyDataSetChanged();
        }
    }

    public void setActionListener(OnEffectActionListener actionListener) {
        this.actionListener = actionListener;
    }

    class EffectViewHolder extends RecyclerView.ViewHolder {
        TextView name;
        WdImageView icon;
        FrameLayout iconParent;
        DownloadStateView downloadView;

        public EffectViewHolder(View itemView) {
            super(itemView);
            this.name = (TextView) itemView.findViewById(R.id.wdeffect_item_name);
            this.icon = (WdImageView) itemView.findViewById(R.id.wdeffect_item_icon);
            this.iconParent = (FrameLayout) itemView.findViewById(R.id.wdeffect_item_icon_parent);
            downloadView = (DownloadStateView) itemView.findViewById(R.id.wdeffect_download_view);
        }
    }

    public EffectViewHolder createEffectHolder(ViewGroup parent, int viewType) {
        // Inflated against the parent without attaching, so the layout's own root params take
        // effect in the list.
        View root = LayoutInflater.from(parent.getContext()).inflate(R.layout.wdv_item_wdeffect, parent, false);
        return new EffectViewHolder(root);
    }

    public void bindEffect(final EffectViewHolder holder, final int position) {
        final EffectMaterial material = materials.get(position);
        // Reported on every bind, so an item that scrolls out and back in is reported again.
        reportShowEffect(material);
        holder.name.setText(material.getTitle());
        holder.icon.load(material.getIcon());
        // The overlay is hidden on every bind, so a recycled holder does not keep a pressed look.
        holder.iconParent.setVisibility(View.INVISIBLE);
        // The state shown comes only from needDownload at bind time.
        if (material.needDownload()) {
            holder.downloadView.showNeedDownload();
        } else {
            holder.downloadView.showDownloaded();
        }
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Not-yet-downloaded materials skip the listener. Both paths return false, which
                // leaves the long press unconsumed, so the platform may still deliver a click on
                // release.
                if (material.needDownload()) {
                    return false;
                }
                if (actionListener != null) actionListener.onEffectLongClick(material);
                return false;
            }
        });


        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Materials that are already downloaded do nothing on click. Only one still
                // needing a download starts one.
                if (!material.needDownload()) {
                    return;
                }
                holder.downloadView.showDownloading();
                // The callback keeps the holder and position from this bind and uses them when the
                // result arrives.
                MaterialBoxManager.getInstance().downLoadMaterialResource(material, new MaterialResourceCallback() {
                    @Override
                    public void onSuccess(Object data) {
                        handleDownloaded((File) data);
                    }

                    private void handleDownloaded(File file) {
                        // getAdapterPosition changes once the holder is rebound to another item,
                        // so comparing it with the bound position keeps a late result from marking
                        // the wrong row.
                        if (holder.getAdapterPosition() == position) {
                            holder.downloadView.showDownloaded();
                        }
                        // The result is reported whether or not the row still shows this material.
                        reportDownloadResult(true, material, null);
                    }

                    @Override
                    public void onFail(int errorCode, String errorMsg) {
                        if (holder.getAdapterPosition() == position) {
                            holder.downloadView.showFailed();
                        }
                        // The error code and message go into the extra map, which is merged into
                        // the download event.
                        Map<String, Object> ext = new HashMap<>();
                        ext.put("errCode", errorCode);
                        ext.put("errMsg", errorMsg);
                        reportDownloadResult(false, material, ext);
                    }
                });
            }
        });

        holder.itemView.setOnTouchListener(new View.OnTouchListener() {
            float downX = 0, downY = 0;
            long downTime;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning false below leaves every event to the view's own click and long-click
                // handling, so this listener only watches presses.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_UP:
                        if (actionListener != null) {
                            // The position passed is the one captured at bind time.
                            actionListener.onTouchRelease(position);
                        }
                        holder.iconParent.setVisibility(View.INVISIBLE);
                        break;
                    case MotionEvent.ACTION_DOWN:
                        downX = event.getX();
                        downY = event.getY();
                        downTime = System.currentTimeMillis();
                        // The icon overlay is visible only between a press and its release or
                        // cancel.
                        holder.iconParent.setVisibility(View.VISIBLE);
                        break;
                    // Cancel arrives when a parent, such as the scrolling RecyclerView, takes over
                    // the gesture. The overlay is hidden just as it is on release.
                    case MotionEvent.ACTION_CANCEL:
                        if (actionListener != null) {
                            actionListener.onTouchCancel(position);
                        }
                        holder.iconParent.setVisibility(View.INVISIBLE);
                        break;
                }
                return false;
            }
        });
    }

    private void reportShowEffect(Material material) {
        String scene = FilterReporter.getScene(SceneType.EFFECT);
        Map<String, Object> ext = new HashMap<>();
        ext.put("sceneType", SceneType.EFFECT);
        // A failing getter is caught, so the event is still sent with whatever fields were set
        // before it.
        try {
            ext.put("id", material.getEffectId());
            ext.put("name", material.getTitle());
        } catch (Exception e) {
            e.printStackTrace();
        }
        FilterReporter.report(scene, "showFxEffect", ext);
    }

    /**
     * Builds the download event from the scene, type, asset URL, id and title, then adds any extra
     * fields, which overwrite keys with the same name.
     */
    private void reportDownloadResult(boolean success, EffectMaterial material, Map extra) {
        String scene = FilterReporter.getScene(com.jalnelix.android.lib.media.materialbox.model.SceneType.EFFECT);
        Map<String, Object> ext = new HashMap<>();
        ext.put("sceneType", com.jalnelix.android.lib.media.materialbox.model.SceneType.EFFECT);
        ext.put("materialType", "4");
        try {
            ext.put("url", material.getAssetUrl());
            ext.put("id", material.getEffectId());
            ext.put("name", material.getTitle());
            if (extra != null) {
                ext.putAll(extra);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The event name depends only on the success flag.
        FilterReporter.report(scene, success ? "downloadItemSuccess" : "downloadItemFail", ext);
    }

    @Override
    public int getItemCount() {
        // Null materials count as zero items, so the list is empty before setMaterials is called.
        return materials == null ? 0 : materials.size();
    }

    /**
     * Callbacks from this adapter to its host. The touch callbacks receive the item position
     * captured at bind time.
     */
    public interface OnEffectActionListener {
        void onClick(long effectId);

        void onEffectLongClick(EffectMaterial material);

        void onTouchRelease(long effectid);

        void onTouchCancel(long effectid);
    }
}
