/*
 * Feeds a list of template materials into full-row player holders. Each bind fills the holder,
 * remembers it for releaseAll, warms the next item's video and icon, and reports an appear event.
 * setMaterials replaces the list and redraws everything, and getItemCount is zero until a list is
 * set. releaseAll stops every remembered player and is meant to be called when the list is torn
 * down.
 */
package com.jalnelix.android.lib.media.template.ui.adapter;

import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.common.executors.UiThreadImmediateExecutorService;
import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.BaseDataSubscriber;
import com.facebook.datasource.DataSource;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.image.CloseableImage;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.jalnelix.android.lib.media.materialbox.model.Material;
import com.jalnelix.android.lib.media.materialbox.model.TemplateMaterial;
import com.jalnelix.android.lib.media.template.R;
import com.jalnelix.android.lib.vdplayer.MediaPlayerPreloadImpl;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import melrelor.util.TemplateTracker;

public class TemplateItemAdapter extends RecyclerView.Adapter{

    private List<TemplateMaterial> materials;

    /**
     * Every holder ever bound, so that releaseAll can reach every player it has bound.
     */
    private Set<PlayerViewHolder> boundHolders = new HashSet<>();


    public void setMaterials(List<TemplateMaterial> data) {
        // A null list is ignored and the previous list stays; an empty list is accepted and shows
        // no rows.
        if (data == null) {
            return;
        }
        this.materials = data;
        this.notifyDataSetChanged();
    }

    public PlayerViewHolder createPlayerHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.template_item_preview_player, parent, false);
        return new PlayerViewHolder(view);
    }

    public void bindPlayerHolder(@NonNull PlayerViewHolder holder, int position) {
        // Tags the row with its material so code holding only the view can find the item.
        holder.itemView.setTag(materials.get(position));
        TemplateMaterial curr = materials.get(position);
        holder.bind(curr);
        // Recycled holders are a single set entry, so the set grows only to the number of holders
        // created.
        boundHolders.add(holder);
        // Only the item after this one is warmed. The last position has no next item and skips
        // preloading.
        int nextPos = position + 1;
        if(nextPos < materials.size()){
            MediaPlayerPreloadImpl.getInstance().preload(materials.get(nextPos).getPreviewVideoURL(),null,holder.itemView.getContext());
            ImageRequest imageRequest = ImageRequestBuilder.newBuilderWithSource(Uri.parse(materials.get(nextPos).getIcon())).build();
            // The subscriber ignores both result and failure, so the fetch only warms the image
            // pipeline's cache for the next icon.
            Fresco.getImagePipeline().fetchDecodedImage(imageRequest,holder.itemView.getContext()).subscribe(new BaseDataSubscriber<CloseableReference<CloseableImage>>() {
                @Override
                protected void onNewResultImpl(DataSource<CloseableReference<CloseableImage>> dataSource) {
                }

                @Override
                protected void onFailureImpl(DataSource<CloseableReference<CloseableImage>> dataSource) {
                }
            },UiThreadImmediateExecutorService.getInstance());
        }
        // Reports on every bind, so scrolling an item back into view reports it again.
        reportAppear(curr);
    }

    private void reportAppear(Material curr) {
        Map<String,Object> map = new HashMap<>();
        map.put("id",curr.getEffectId());
        map.put("name",curr.getTitle());
        TemplateTracker.track("templateDetailAppear","template_video_list",map);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        bindPlayerHolder((PlayerViewHolder) holder,position);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return createPlayerHolder(parent,viewType);
    }

    @Override
    public int getItemCount() {
        // Before setMaterials is called with a list, the adapter shows no items.
        return materials != null ? materials.size() : 0;
    }

    public void scrollToPosition(LinearLayoutManager layoutManager, int playIndex) {
        layoutManager.scrollToPosition(playIndex);
    }

    public void releaseAll(){
        // Releases in set order. A released holder stays in the set, so calling this again only
        // repeats no-op releases.
        for(PlayerViewHolder holder : boundHolders){
            if(holder != null){
                holder.release();
            }
        }
    }

}
