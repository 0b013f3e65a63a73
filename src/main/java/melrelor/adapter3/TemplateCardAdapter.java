/*
 * Shows templates as cards with an extra placeholder card at the end. getItemCount reports one
 * more row than there are materials, and bindHolder gives that last position a null material. The
 * holder draws a null material as the placeholder, with no click handler. Real cards load a
 * preview image and a static icon and report an appearance. On tap they open the preview screen at
 * that index, preload the template's video and report the click.
 */
package melrelor.adapter3;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.jalnelix.android.lib.media.base.util.ScreenUtils;
import com.jalnelix.android.lib.media.materialbox.model.Material;
import com.jalnelix.android.lib.media.materialbox.model.TemplateMaterial;
import com.jalnelix.android.lib.media.template.R;
import com.jalnelix.android.lib.media.template.ui.TemplateItemPreviewActivity;
import com.jalnelix.android.lib.vdplayer.MediaPlayerPreloadImpl;
import com.qualator.wdimage.imagelib.fetch.WdFetcherBuilder;
import com.qualator.wdimage.imagelib.view.WdImageView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import melrelor.template.TemplateTracker;

public class TemplateCardAdapter extends RecyclerView.Adapter {

    private List<TemplateMaterial> materials;

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }


    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        bindHolder(((CardViewHolder) holder), position);
    }

    public void setMaterials(List<TemplateMaterial> materials) {
        // Null or empty lists are ignored, so the adapter keeps its old list, or shows just the
        // placeholder if no list was ever set.
        if (materials != null && materials.size() != 0) {
            this.materials = materials;
            notifyDataSetChanged();
        }
    }

    public CardViewHolder createHolder(@NonNull ViewGroup parent, int viewType) {
        View inflate = LayoutInflater.from(parent.getContext()).inflate(R.layout.template_item_cardview, parent, false);
        return new CardViewHolder(inflate);
    }

    public void bindHolder(final CardViewHolder holder, final int position) {
        // Any position past the last material, which is exactly the extra placeholder position,
        // takes the else branch; with 4 materials, position 4 is the placeholder.
        if (this.materials != null && position <= this.materials.size() - 1) {
            final TemplateMaterial material = this.materials.get(position);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // position is captured at bind time, so start_index is the row's position as
                    // of its last bind.
                    Intent intent = new Intent(holder.itemView.getContext(), TemplateItemPreviewActivity.class);
                    intent.putExtra("start_index", position);
                    intent.putExtra("cover_url", material.getIcon());
                    holder.itemView.getContext().startActivity(intent);
                    // The preload starts only after startActivity has been called, and only when
                    // the template has a preview video URL.
                    if (material.getPreviewVideoURL() != null) {
                        preloadVideo(material.getPreviewVideoURL(), v.getContext());
                    }
                    trackClick(material);
                }
            });
            holder.bind(material);
            trackAppear(material);
        } else {
            holder.bind(null);
            // Holders are recycled, so the listener is cleared; otherwise a placeholder would keep
            // a real card's click handler.
            holder.itemView.setOnClickListener(null);
        }
    }


    private void trackAppear(Material material) {
        Map<String, Object> args = new HashMap<>();
        args.put("id", material.getEffectId());
        args.put("name", material.getTitle());
        TemplateTracker.trackPageEventWithArgs("templateAppear", "template_list", args);
    }


    private void trackClick(TemplateMaterial material) {
        Map<String, Object> args = new HashMap<>();
        args.put("model", TemplateTracker.materialToJson(material));
        TemplateTracker.trackPageEventWithArgs("templateClick", "template_list", args);
    }

    @Override
    public int getItemCount() {
        // The +1 is the placeholder card; with no list set there is still one row, the placeholder
        // alone.
        return materials != null ? materials.size() + 1 : 1;
    }

    /**
     * 预载视频
     *
     * @param url
     */

    private void preloadVideo(String url, Context context) {
        MediaPlayerPreloadImpl.getInstance().preload(url, null, context);
    }

    class CardViewHolder extends RecyclerView.ViewHolder {
        WdImageView cardImage;
        WdImageView staticImage;
        TextView nameView;
        TextView tipsView;
        TextView soonView;

        public CardViewHolder(View itemView) {
            super(itemView);
            cardImage = itemView.findViewById(R.id.template_item_card_image);
            staticImage = itemView.findViewById(R.id.template_item_card_static_image);
            nameView = itemView.findViewById(R.id.template_item_name);
            tipsView = itemView.findViewById(R.id.template_item_tips);
            soonView = itemView.findViewById(R.id.template_more_item_card_soon);
            adjustSize();
        }

        private void adjustSize() {
            ViewGroup.LayoutParams imageParams = cardImage.getLayoutParams();
            ViewGroup.LayoutParams staticParams = staticImage.getLayoutParams();
            // Card width is half of the screen width left after three 18dp gaps, and the height
            // keeps a 9:16 portrait ratio. For example, a 1080px screen where 18dp is 54px gives
            // (1080 - 162) / 2 = 459 wide and 459 * 16 / 9 = 816 high.
            float width = (ScreenUtils.getScreenWidth(cardImage.getContext()) - ScreenUtils.dp2px(cardImage.getContext(), 18) * 3) / 2;
            int height = (int) (width * 16 / 9);
            // The animated image gets only the computed height; the static image gets both width
            // and height.
            imageParams.height = height;
            staticParams.height = height;
            staticParams.width = (int) width;
            staticParams.height = height;
            cardImage.setLayoutParams(imageParams);
            staticImage.setLayoutParams(staticParams);
        }

        /**
         * 绑定数据源
         *
         * @param templateMaterial
         */
        public void bind(TemplateMaterial templateMaterial) {
            // Both branches set every view's visibility, so a recycled holder shows the right
            // views whether it last showed a card or the placeholder.
            if (templateMaterial != null) {
                cardImage.setVisibility(View.VISIBLE);
                staticImage.setVisibility(View.VISIBLE);

                // The animated image loads previewURL through a fetcher builder, while the static
                // image loads the icon.
                WdFetcherBuilder builder = WdFetcherBuilder.newBuilderWithString(templateMaterial.getPreviewURL());
                staticImage.load(templateMaterial.getIcon());
                cardImage.load(builder);
                tipsView.setVisibility(View.VISIBLE);
                tipsView.setText(templateMaterial.getSubtitle());
                nameView.setVisibility(View.VISIBLE);
                nameView.setText(templateMaterial.getTitle());
                soonView.setVisibility(View.INVISIBLE);
            } else {
                cardImage.setVisibility(View.INVISIBLE);
                staticImage.setVisibility(View.INVISIBLE);
                tipsView.setVisibility(View.INVISIBLE);
                nameView.setVisibility(View.INVISIBLE);
                soonView.setVisibility(View.VISIBLE);
            }

        }

    }

}
