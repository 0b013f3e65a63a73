/*
 * Shows effect materials as a list of items with a title, an icon and a download state, and turns
 * taps, long presses and touches into downloads and listener callbacks. setMaterials supplies the
 * list. Each bind wires new click, long-click and touch listeners to the holder, and each listener
 * captures the material and its position at bind time. Tapping a material that still needs its
 * resource starts a download through MaterialBoxManager, and the holder's DownloadStateView is
 * updated when the result arrives. Impressions and download results are reported through UtTracker
 * under the effect scene type.
 */
package com.jalnelix.android.lib.media.video.ui.edit.wdeffect;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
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

import melrelor.util4.UtTracker;

public class EffectMaterialAdapter extends RecyclerView.Adapter {

    /**
     * Held as given, not copied, and null until a non-empty list arrives, which keeps getItemCount
     * at 0 before then.
     */
    private List<EffectMaterial> materials;
    private EffectItemListener listener;


    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder always returns the EffectViewHolder built by
        // createItemViewHolder.
        bindItem((EffectViewHolder) holder, position);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    public void setMaterials(List<EffectMaterial> materials) {
        // A null or empty list is ignored, so the items shown before stay on screen; this method
        // cannot clear the adapter.
        if(materials == null || materials.size() == 0){
            return;
        }
        this.materials = materials;
        notifyDataSetChanged();
    }

    public void setListener(EffectItemListener listener) {
        this.listener = listener;
    }

    @NonNull
    public EffectViewHolder createItemViewHolder(@NonNull ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        View itemView = LayoutInflater.from(context)
                .inflate(R.layout.wdv_item_wdeffect, parent, false);
        return new EffectViewHolder(itemView);
    }

    public void bindItem(EffectViewHolder holder, final int position) {
        // Every bind reports an impression, so an item that scrolls back into view is reported
        // again.
        final EffectMaterial material = materials.get(position);

        // 上报特效展示
        reportEffectShown(material);
        holder.titleView.setText(material.getTitle());
        holder.iconView.load(material.getIcon());
        // The mask and the download icon are reset because a recycled holder may still show the
        // state of the item it held before.
        holder.pressMask.setVisibility(View.INVISIBLE);
        if(material.needDownload()){
            holder.downloadView.showDownloadIcon();
        }else{
            holder.downloadView.hideView();
        }

        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if(material.needDownload()){
                    // Items whose resource is not yet downloaded ignore long presses. Both
                    // branches return false, so the long press is never marked as consumed.
                    return false;
                }

                if(listener != null){
                    listener.onItemLongPressed(material);
                }
                return false;
            }
        });
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping does nothing for items that are already available or still downloading.
                if(!material.needDownload() || holder.downloadView.isDownloading()){
                    return;
                }
                // The view is switched to downloading before the request, so repeat taps hit the
                // early return above until a result comes back.
                holder.downloadView.showDownloading();
                MaterialBoxManager.getInstance().downLoadMaterialResource(material, new MaterialResourceCallback(){
                    @Override
                    public void onSuccess(Object data) {
                        onFileReady((File)data);
                    }

                    public void onFileReady(File file) {
                        // While the download runs, the holder may have been recycled for another
                        // item, so the view is updated only if it still sits at the position
                        // captured at bind. The success report is sent either way.
                        if (holder.getAdapterPosition() == position) {
                            holder.downloadView.hideView();
                        }

                        reportDownloadResult(true, material, null);
                    }

                    @Override
                    public void onFail(int code, String msg) {
                        // This uses the same position check as success, so an error icon never
                        // lands on a holder that now shows another material.
                        if (holder.getAdapterPosition() == position) {
                            holder.downloadView.showError();
                        }

                        // 上报错误
                        Map params= new HashMap();
                        params.put("errCode", code);
                        params.put("errMsg", msg);
                        reportDownloadResult(false, material, params);
                    }
                });
            }
        });

        holder.itemView.setOnTouchListener(new View.OnTouchListener() {
            
            float downX = 0f, downY = 0f;
            long downTime;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning false leaves every event unconsumed, so the framework's click and
                // long-click handling still runs after the mask is toggled.
                switch (event.getAction()){
                    case MotionEvent.ACTION_DOWN:
                        downX = event.getX();
                        downY = event.getY();
                        downTime = System.currentTimeMillis();
                        holder.pressMask.setVisibility(View.VISIBLE);
                        break;
                    case MotionEvent.ACTION_UP:
                        if(listener != null){
                            // The listener gets the adapter position captured at bind, widened to
                            // long.
                            listener.onTouchReleased(position);
                        }
                        holder.pressMask.setVisibility(View.INVISIBLE);
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        if(listener != null){
                            listener.onTouchCancelled(position);
                        }
                        holder.pressMask.setVisibility(View.INVISIBLE);
                        break;
                }
                return false;
            }
        });
    }

    /**
     * Builds the impression event for the effect page. If reading the id or title throws, the
     * stack trace is printed and the event is still sent with the fields added so far.
     */
    private void reportEffectShown(Material material) {
        String pageName= UtTracker.getPageName(SceneType.EFFECT);
        Map<String, Object> utParam = new HashMap<>();
        utParam.put("sceneType", SceneType.EFFECT);

        try {
            utParam.put("id",material.getEffectId());
            utParam.put("name", material.getTitle());
        }catch (Exception e){
            e.printStackTrace();
        }
        UtTracker.trackEvent(pageName, "showFxEffect", utParam);
    }

    private void reportDownloadResult(boolean success, EffectMaterial material, Map params) {
        String pageName= UtTracker.getPageName(SceneType.EFFECT);
        Map<String, Object> utParam = new HashMap<>();
        utParam.put("sceneType", SceneType.EFFECT);
        // Download events carry the fixed material type "4". On failure, the caller's errCode and
        // errMsg entries are merged into the same map.
        utParam.put("materialType", "4");

        try {
            utParam.put("url",material.getAssetUrl());
            utParam.put("id", material.getEffectId());
            utParam.put("name", material.getTitle());
            if(params != null){
                // 错误码，错误原因

                utParam.putAll(params);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        UtTracker.trackEvent(pageName,  success ? "downloadItemSuccess" : "downloadItemFail", utParam);
    }

    @Override
    public int getItemCount() {
        return materials == null ? 0: materials.size();
    }

    /**
     * Looks up the four child views once per inflated item, so binds do not search the layout
     * again.
     */
    class EffectViewHolder extends RecyclerView.ViewHolder {

        TextView titleView;
        WdImageView iconView;
        FrameLayout pressMask;
        DownloadStateView downloadView;

        public EffectViewHolder(@NonNull View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.wdeffect_item_name);
            iconView = itemView.findViewById(R.id.wdeffect_item_icon);
            // The icon's parent frame serves as the press mask, shown from touch down until
            // release or cancel.
            pressMask = itemView.findViewById(R.id.wdeffect_item_icon_parent);
            downloadView = itemView.findViewById(R.id.wdeffect_download_view);
        }

    }

    /**
     * Callbacks to the hosting screen for touches, taps and long presses on effect items.
     */
    public interface EffectItemListener{
        void onTouchReleased(long effectId);
        void onClick(long effectId);
        void onItemLongPressed(EffectMaterial data);

        /**
         * 按压取消
         *
         * @param effectId
         */
        void onTouchCancelled(long effectId);
    }
}
