/*
 * Feeds a list of templates into `PlayerViewHolder` rows for the preview screen, prefetching the
 * next template's video and decoded cover so it is ready when scrolled to. Each bind records the
 * holder, so `releaseHolders` can stop every player the adapter has touched, and sends a
 * page-appear tracking event with the template's id and title. `setMaterials` must supply a list
 * before items appear, since the count is 0 while none is set.
 */
package framework.preview2;

import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.common.executors.UiThreadImmediateExecutorService;
import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.BaseDataSubscriber;
import com.facebook.datasource.DataSource;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipeline;
import com.facebook.imagepipeline.image.CloseableImage;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.jalnelix.android.lib.media.materialbox.model.Material;
import com.jalnelix.android.lib.media.materialbox.model.TemplateMaterial;
import com.jalnelix.android.lib.media.template.R;
import com.jalnelix.android.lib.vdplayer.MediaPlayerPreloadImpl;

import framework.media3.MediaUtTracker;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class PreviewAdapter extends RecyclerView.Adapter {

    /**
     * Stays null until `setMaterials` receives a non-null list; `getItemCount` reports 0 in that
     * state.
     */
    private List<TemplateMaterial> materials;
    /**
     * Every holder ever bound, so that releaseHolders can stop all of them.
     */
    private Set<PlayerViewHolder> boundHolders = new HashSet<>();

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((PlayerViewHolder) holder, position);
    }

    public void setMaterials(List<TemplateMaterial> materials) {
        // A null list is ignored and the current list, if any, stays displayed.
        if (materials == null) {
            return;
        }
        this.materials = materials;
        notifyDataSetChanged();
    }

    public PlayerViewHolder createHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.template_item_preview_player, parent, false);
        return new PlayerViewHolder(view);
    }

    public void bindHolder(PlayerViewHolder holder, int position) {
        // The item view is tagged with its template so code holding only the view can find which
        // material it shows.
        holder.itemView.setTag(materials.get(position));
        TemplateMaterial material = materials.get(position);
        holder.bind(material);
        // A recycled holder bound again is stored only once, because the set ignores duplicates.
        boundHolders.add(holder);
        // Only the following item is prefetched, and only when it exists; with 5 materials,
        // binding position 4 prefetches nothing.
        if (position + 1 < materials.size()) {
            MediaPlayerPreloadImpl.getInstance().preload(materials.get(position + 1).getPreviewVideoURL(),null, holder.itemView.getContext());
            ImageRequest imageRequest = ImageRequestBuilder.newBuilderWithSource(Uri.parse(materials.get(position + 1).getIcon())).build();
            ImagePipeline imagePipeline = Fresco.getImagePipeline();
            DataSource<CloseableReference<CloseableImage>> dataSource = imagePipeline.fetchDecodedImage(imageRequest, holder.itemView.getContext());
            // The decoded image is fetched through Fresco's pipeline for the next item; both
            // result callbacks are empty, so nothing here uses the image.
            dataSource.subscribe(new BaseDataSubscriber<CloseableReference<CloseableImage>>() {
                @Override
                protected void onNewResultImpl(DataSource<CloseableReference<CloseableImage>> dataSource) {

                }

                @Override
                protected void onFailureImpl(DataSource<CloseableReference<CloseableImage>> dataSource) {

                }
            }, UiThreadImmediateExecutorService.getInstance());
        }
        trackAppear(material);
    }

    private void trackAppear(Material material) {
        Map<String, Object> map = new HashMap<>();
        map.put("id", material.getEffectId());
        map.put("name", material.getTitle());
        MediaUtTracker.trackPageEvent("templateDetailAppear", "template_video_list", map);
    }

    @Override
    public int getItemCount() {
        return materials != null ? materials.size() : 0;
    }

    public void scrollTo(LinearLayoutManager mRecyclerLayoutManager, int position) {
        mRecyclerLayoutManager.scrollToPosition(position);
    }

    /**
     * The set is not cleared; each holder's `release` nulls its player, so a second call skips the
     * stop for holders already released.
     */
    public void releaseHolders() {
        for (PlayerViewHolder holder : boundHolders) {
            if(holder!=null) {
                holder.release();
            }
        }
    }

}
