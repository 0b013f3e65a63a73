/*
 * Shows template materials as a two-column grid of cards followed by one extra placeholder card.
 * Binding a real position fills the card and sets a click that opens the preview screen at that
 * index, preloads the item's video and reports the click. The extra position binds null, which
 * shows only the placeholder text and removes the click. Every card bind reports an appear event,
 * and each holder sizes its images from the screen width when it is created.
 */
package com.jalnelix.android.lib.media.template.ui.adapter;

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

import melrelor.util.TemplateTracker;

public class TemplateItemCardAdapter extends RecyclerView.Adapter {

    private List<TemplateMaterial> materials;

    public void setMaterials(List<TemplateMaterial> data) {
        // Null or empty lists are ignored, so the grid keeps its previous items or just the
        // placeholder.
        if (data == null || data.size() == 0) {
            return;
        }
        this.materials = data;
        this.notifyDataSetChanged();
    }

    public CardViewHolder createCardHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.template_item_cardview, parent, false);
        return new CardViewHolder(view);
    }

    public void bindCardHolder(@NonNull CardViewHolder holder, final int position) {
        // The trailing position from getItemCount, or any position while no list is set, lands
        // here.
        if (this.materials == null || position > this.materials.size() - 1) {
            holder.bind(null);
            // Clears the click listener so a recycled real card turned placeholder no longer opens
            // a preview.
            holder.itemView.setOnClickListener(null);
            return;
        }
        final TemplateMaterial material = this.materials.get(position);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(holder.itemView.getContext(), TemplateItemPreviewActivity.class);
                // The index passed is the adapter position, which matches the list index because
                // the placeholder is last. It is fixed when the card is bound.
                intent.putExtra("start_index", position);
                intent.putExtra("cover_url",material.getIcon());
                holder.itemView.getContext().startActivity(intent);
                //预加载视频
                if(material.getPreviewVideoURL() != null){
                    preloadVideo(material.getPreviewVideoURL(),view.getContext());
                }
                reportClick(material);
            }
        });
        holder.bind(material);
        reportAppear(material);
    }

    private void reportAppear(Material material) {
        Map<String,Object>  map = new HashMap<String,Object>();
        map.put("id",material.getEffectId());
        map.put("name",material.getTitle());
        TemplateTracker.track("templateAppear","template_list",map);
    }

    private void reportClick(TemplateMaterial material) {
        Map<String,Object> map = new HashMap<>();
        map.put("model",TemplateTracker.toModel(material));
        TemplateTracker.track("templateClick","template_list",map);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        bindCardHolder((CardViewHolder) holder, position);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return createCardHolder(parent, viewType);
    }

    @Override
    public int getItemCount() {
        // Always one more than the list size, for the placeholder card. For example, 4 materials
        // give 5 items, and a null list gives 1.
        return materials != null ? (1 + materials.size()) : 1;
    }

    class CardViewHolder extends RecyclerView.ViewHolder {

        WdImageView coverImage;

        WdImageView staticImage;

        TextView nameText;

        TextView subtitleText;

        TextView soonText;

        public CardViewHolder(@NonNull View itemView) {
            super(itemView);
            coverImage = itemView.findViewById(R.id.template_item_card_image);
            staticImage = itemView.findViewById(R.id.template_item_card_static_image);
            nameText = itemView.findViewById(R.id.template_item_name);
            subtitleText = itemView.findViewById(R.id.template_item_tips);
            soonText = itemView.findViewById(R.id.template_more_item_card_soon);
            // Sizing runs once per holder, not per bind, since it depends only on the screen
            // width.
            resizeImages();
        }

        private void resizeImages() {
            ViewGroup.LayoutParams flowViewLayoutParam = coverImage.getLayoutParams();
            ViewGroup.LayoutParams staticLayoutParam = staticImage.getLayoutParams();
            // Two columns with three 18dp gaps. For example, a 1080px screen at 3x density gives
            // (1080 − 162) / 2 = 459px per card.
            float itemWidth =  (ScreenUtils.getScreenWidth(coverImage.getContext())
                    - ScreenUtils.dp2px(coverImage.getContext(), 18) * 3) / 2;
            // Height uses a 9:16 portrait ratio, so 459px wide gives 816px tall.
            int itemHeight = (int)(itemWidth * 16f / 9f);
            flowViewLayoutParam.height = itemHeight;
            staticLayoutParam.height = itemHeight;
            // The static image gets both width and height, while the cover keeps its own layout
            // width and only takes the height.
            staticLayoutParam.width = (int) itemWidth;
            staticLayoutParam.height = itemHeight;
            coverImage.setLayoutParams(flowViewLayoutParam);
            staticImage.setLayoutParams(staticLayoutParam);
        }

        public void bind(TemplateMaterial curr) {
            if (curr != null) {
                coverImage.setVisibility(View.VISIBLE);
                staticImage.setVisibility(View.VISIBLE);
                // The cover loads the material's preview URL through a fetcher builder, while the
                // static image under it loads the icon.
                WdFetcherBuilder builder = WdFetcherBuilder.newBuilderWithString(curr.getPreviewURL());
                staticImage.load(curr.getIcon());
                coverImage.load(builder);
                subtitleText.setVisibility(View.VISIBLE);
                subtitleText.setText(curr.getSubtitle());
                nameText.setVisibility(View.VISIBLE);
                nameText.setText(curr.getTitle());
                soonText.setVisibility(View.INVISIBLE);
            } else {
                // The placeholder hides both images and both texts and shows only the placeholder
                // text.
                coverImage.setVisibility(View.INVISIBLE);
                staticImage.setVisibility(View.INVISIBLE);
                subtitleText.setVisibility(View.INVISIBLE);
                nameText.setVisibility(View.INVISIBLE);
                soonText.setVisibility(View.VISIBLE);
            }
        }
    }

    private void preloadVideo(String previewVideoURL, Context context) {
        MediaPlayerPreloadImpl.getInstance().preload(previewVideoURL,null,context);
    }
}
