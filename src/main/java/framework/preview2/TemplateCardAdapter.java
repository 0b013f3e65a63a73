/*
 * Shows templates as a two-column list of cards sized from the screen width, followed by one extra
 * placeholder card. `getItemCount` is always one more than the list size, and binding that last
 * slot passes null, so the card shows only the "soon" text and has no click action. Tapping a real
 * card opens `TemplateItemPreviewActivity` with the card's position and cover URL, starts
 * preloading its preview video, and tracks the click; each bind of a real card also tracks an
 * appear event.
 */
package framework.preview2;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jalnelix.android.lib.media.base.util.ScreenUtils;
import com.jalnelix.android.lib.media.materialbox.model.Material;
import com.jalnelix.android.lib.media.materialbox.model.TemplateMaterial;
import com.jalnelix.android.lib.media.template.R;
import com.jalnelix.android.lib.media.template.ui.TemplateItemPreviewActivity;
import com.jalnelix.android.lib.vdplayer.MediaPlayerPreloadImpl;
import com.qualator.wdimage.imagelib.fetch.WdFetcherBuilder;
import com.qualator.wdimage.imagelib.view.WdImageView;

import framework.media3.MediaUtTracker;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TemplateCardAdapter extends RecyclerView.Adapter {

    private List<TemplateMaterial> materials;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((CardViewHolder) holder, position);
    }

    public void setMaterials(List<TemplateMaterial> materials) {
        // A null or empty list is ignored, keeping the current list and the single placeholder
        // card.
        if (materials == null || materials.size() == 0) {
            return;
        }
        this.materials = materials;
        notifyDataSetChanged();
    }

    public CardViewHolder createHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.template_item_cardview, parent, false);
        return new CardViewHolder(view);
    }

    public void bindHolder(CardViewHolder holder, int position) {
        // Covers the trailing slot: with 4 materials, position 4 fails the index check and gets
        // the placeholder with its click listener cleared.
        if (materials == null || position > materials.size() - 1) {
            holder.bind(null);
            holder.itemView.setOnClickListener(null);
        } else {
            final TemplateMaterial materialData = materials.get(position);
            // The listener captures this bind's position and material; the position is sent as
            // `start_index` so the preview screen can open at the same template.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(holder.itemView.getContext(), TemplateItemPreviewActivity.class);
                    intent.putExtra("start_index", position);
                    intent.putExtra("cover_url", materialData.getIcon());
                    holder.itemView.getContext().startActivity(intent);
                    // The video preload starts after the activity is requested and only when a
                    // preview URL exists.
                    if (materialData.getPreviewVideoURL() != null) {
                        preloadVideo(materialData.getPreviewVideoURL(), view.getContext());
                    }
                    trackClick(materialData);
                }
            });
            holder.bind(materialData);
            trackAppear(materialData);
        }
    }

    private void trackAppear(Material material) {
        Map<String, Object> map = new HashMap<>();
        map.put("id", material.getEffectId());
        map.put("name", material.getTitle());
        MediaUtTracker.trackPageEvent("templateAppear", "template_list", map);
    }

    private void trackClick(TemplateMaterial material) {
        Map<String, Object> map = new HashMap<>();
        map.put("model", MediaUtTracker.materialToJson(material));
        MediaUtTracker.trackPageEvent("templateClick", "template_list", map);
    }

    @Override
    public int getItemCount() {
        // One extra for the placeholder; with no list set the count is 1, so the placeholder still
        // shows.
        return materials != null ? materials.size() + 1 : 1;
    }

    private void preloadVideo(String videoURL, Context context) {
        MediaPlayerPreloadImpl.getInstance().preload(videoURL,null, context);
    }

    class CardViewHolder extends RecyclerView.ViewHolder {

        WdImageView coverImage;
        WdImageView staticImage;
        TextView nameText;
        TextView tipsText;
        TextView soonText;

        public CardViewHolder(View itemView) {
            super(itemView);
            coverImage = itemView.findViewById(R.id.template_item_card_image);
            staticImage = itemView.findViewById(R.id.template_item_card_static_image);
            nameText = itemView.findViewById(R.id.template_item_name);
            tipsText = itemView.findViewById(R.id.template_item_tips);
            soonText = itemView.findViewById(R.id.template_more_item_card_soon);
            resizeCards();
        }

        /**
         * Width is the screen minus three 18 dp gaps, split in two with integer division before
         * conversion to float, and height follows a 16:9 portrait ratio; e.g. a 1080 px screen at
         * 3x density gives (1080 - 162) / 2 = 459 px wide and 459 * 16 / 9 = 816 px tall. The
         * cover gets only the height; the static image gets both.
         */
        private void resizeCards() {
            ViewGroup.LayoutParams coverParams =  coverImage.getLayoutParams();
            ViewGroup.LayoutParams staticParams =  staticImage.getLayoutParams();
            int totalWidth = ScreenUtils.getScreenWidth(coverImage.getContext());
            int padding = ScreenUtils.dp2px(coverImage.getContext(), 18);
            float cardWidth = (totalWidth - 3 * padding) / 2;
            int height = (int) (cardWidth * 16 / 9);
            coverParams.height = height;
            staticParams.height = height;
            staticParams.width = (int)cardWidth;
            staticParams.height  = height;
            coverImage.setLayoutParams(coverParams);
            staticImage.setLayoutParams(staticParams);
        }

        /**
         * A template shows the animated preview over its static icon plus title and subtitle, and
         * hides the "soon" label; null hides those views and shows the label instead.
         */
        public void bind(TemplateMaterial template) {
            if (template != null) {
                coverImage.setVisibility(View.VISIBLE);
                staticImage.setVisibility(View.VISIBLE);
                WdFetcherBuilder fetcherBuilder = WdFetcherBuilder.newBuilderWithString(template.getPreviewURL());
                staticImage.load(template.getIcon());
                coverImage.load(fetcherBuilder);
                tipsText.setVisibility(View.VISIBLE);
                tipsText.setText(template.getSubtitle());
                nameText.setVisibility(View.VISIBLE);
                nameText.setText(template.getTitle());
                soonText.setVisibility(View.INVISIBLE);
            } else {
                coverImage.setVisibility(View.INVISIBLE);
                staticImage.setVisibility(View.INVISIBLE);
                tipsText.setVisibility(View.INVISIBLE);
                nameText.setVisibility(View.INVISIBLE);
                soonText.setVisibility(View.VISIBLE);
            }
        }

    }

}
