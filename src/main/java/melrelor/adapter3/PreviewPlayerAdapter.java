/*
 * Feeds a list of template preview players. Each bind hands the material to a PlayerViewHolder,
 * remembers the holder and logs an appearance event. It also warms up the next item by preloading
 * its video and decoding its icon through Fresco. setMaterials replaces the list and redraws, and
 * releaseAll later stops every player that was ever bound.
 */
package melrelor.adapter3;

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

import melrelor.template.TemplateTracker;

public class PreviewPlayerAdapter extends RecyclerView.Adapter {

    private List<TemplateMaterial> materials;
    /**
     * Every holder ever bound, so releaseAll can stop its player.
     */
    private Set<PlayerViewHolder> boundHolders = new HashSet<>();


    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only ever returns what createHolder builds,
        // which is a PlayerViewHolder.
        bindHolder(((PlayerViewHolder) holder), position);
    }

    public void setMaterials(List<TemplateMaterial> materials) {
        // A null list is ignored and the current list stays; a non-null list is kept by reference.
        if (materials == null) {
            return;
        }
        this.materials = materials;
        notifyDataSetChanged();
    }

    public PlayerViewHolder createHolder(ViewGroup parent, int viewType) {
        View inflate = LayoutInflater.from(parent.getContext()).inflate(R.layout.template_item_preview_player, parent, false);
        return new PlayerViewHolder(inflate);
    }

    public void bindHolder(PlayerViewHolder holder, int position) {
        // materials is non-null here because getItemCount reports 0 until a list is set, so no
        // bind happens before that.
        holder.itemView.setTag(materials.get(position));
        TemplateMaterial templateMaterial = materials.get(position);
        holder.bind(templateMaterial);
        boundHolders.add(holder);
        // Only the next position is warmed up; binding the last item preloads nothing.
        if (position + 1 < materials.size()) {
            MediaPlayerPreloadImpl.getInstance().preload(materials.get(position + 1).getPreviewVideoURL(), null, holder.itemView.getContext());
            ImageRequest imageRequest = ImageRequestBuilder
                    .newBuilderWithSource(Uri.parse(materials.get(position + 1).getIcon()))
                    .build();
            DataSource<CloseableReference<CloseableImage>> dataSource
                    = Fresco.getImagePipeline().fetchDecodedImage(imageRequest, holder.itemView.getContext());



            // Both callbacks are empty: the fetch only serves to decode the next icon ahead of
            // time, and the result is not used here.
            dataSource.subscribe(new BaseDataSubscriber<CloseableReference<CloseableImage>>() {
                @Override
                protected void onNewResultImpl(DataSource<CloseableReference<CloseableImage>> dataSource) {

                }

                @Override
                protected void onFailureImpl(DataSource<CloseableReference<CloseableImage>> dataSource) {

                }
            }, UiThreadImmediateExecutorService.getInstance());
        }

        // An appearance event is sent on every bind, so scrolling back to a row reports it again.
        trackDetailAppear(templateMaterial);

    }

    private void trackDetailAppear(Material material) {
        Map<String, Object> args = new HashMap<>();
        args.put("id", material.getEffectId());
        args.put("name", material.getTitle());
        TemplateTracker.trackPageEventWithArgs("templateDetailAppear", "template_video_list", args);
    }

    @Override
    public int getItemCount() {
        return materials != null ? materials.size() : 0;
    }

    public void scrollTo(LinearLayoutManager layoutManager, int position) {
        layoutManager.scrollToPosition(position);
    }


    public void releaseAll() {
        // Each holder's release stops and drops its player; the set itself is not cleared.
        for (PlayerViewHolder playerViewHolder : boundHolders) {
            if (playerViewHolder != null) {
                playerViewHolder.release();
            }
        }
    }

}
