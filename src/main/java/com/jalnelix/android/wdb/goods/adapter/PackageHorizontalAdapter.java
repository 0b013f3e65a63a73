/*
 * Lays out a horizontally scrolling row of package offers, one card per Combo passed to setCombos.
 * onBindViewHolder gives each combo and its position to ItemViewHolder.bind. bind sizes the card,
 * writes its numbered price line, title and cover, and rebuilds its tag chips. Tapping a card asks
 * HybridClient to open that combo's packageAloneUrl.
 */
package com.jalnelix.android.wdb.goods.adapter;

import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.jalnelix.android.wdb.business.common.hybrid.HybridClient;
import com.jalnelix.android.wdb.business.tool.AppUtil;
import com.jalnelix.android.wdb.business.ui.WDImageView;
import com.jalnelix.android.wdb.goods.R;
import com.jalnelix.android.wdb.goods.bean.response.ItemInfoResponse;
import com.jalnelix.lib.pulltorefresh.recyclerview.viewmodel.BaseViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * 套餐横滑选项的适配器
 */
public class PackageHorizontalAdapter extends RecyclerView.Adapter {

    /**
     * setCombos replaces this list wholesale. It must not be null, since getItemCount calls size()
     * on it.
     */
    private List<ItemInfoResponse.Combo> combos = new ArrayList<>();

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ItemViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.wdb_goods_package_horizontal_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        ItemViewHolder itemViewHolder = (ItemViewHolder) holder;
        itemViewHolder.bind(combos.get(position), position);
        // This is set after bind, so it replaces the listener that bind installs. It opens the url
        // with the view's Context rather than the application Context.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reads combos at click time, using the position captured at bind.
                HybridClient.request(view.getContext(), combos.get(position).packageAloneUrl);
            }
        });
    }

    @Override
    public int getItemCount() {
        return combos.size();
    }

    /**
     * Keeps the given list object itself and redraws every card.
     */
    public void setCombos(List<ItemInfoResponse.Combo> combos) {
        this.combos = combos;
        notifyDataSetChanged();
    }

    public class ItemViewHolder extends BaseViewHolder {

        public WDImageView coverImage;
        public TextView descText;
        public LinearLayout tagsLayout;
        public TextView titleText;

        public ItemViewHolder(View itemView) {
            super(itemView);
            this.coverImage = itemView.findViewById(R.id.package_img);
            this.descText = itemView.findViewById(R.id.package_desc_tv);
            this.tagsLayout = itemView.findViewById(R.id.tags_Ll);
            this.titleText = itemView.findViewById(R.id.title_tv);
        }

        public void bind(ItemInfoResponse.Combo combo, final int position) {
            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) itemView.getLayoutParams();
            // A lone combo fills the row with no right margin. With two or more combos, each card
            // wraps its content and keeps a 12 dp gap to the next.
            if (combos.size() == 1) {
                layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                layoutParams.rightMargin = 0;
            } else {
                layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                layoutParams.rightMargin = (int) AppUtil.DensityUtil.dip2px(AppUtil.getAppContext(), 12f);
            }
            // Numbering starts at 1, so position 0 with a comboPrice of 99 reads "套餐1:99".
            descText.setText("套餐" + (position + 1) + ":" + combo.comboPrice);
            coverImage.load(combo.coverImage);
            titleText.setText(combo.title);
            // Recycled holders still carry the previous combo's chips, so those are cleared before
            // new ones are added.
            tagsLayout.removeAllViews();

            // Adds one chip per tag: 19 dp high, 11 sp text in a fixed red, on the package tag
            // background.
            if (combo.comboTags != null) {
                for (int i = 0; i < combo.comboTags.size(); i++) {
                    TextView tagView = new TextView(itemView.getContext());
                    tagView.setHeight((int) AppUtil.DensityUtil.dip2px(AppUtil.getAppContext(), 19f));
                    tagView.setText(combo.comboTags.get(i).name);
                    tagView.setTextSize(11);
                    tagView.setTextColor(Color.parseColor("#FF1F50"));
                    tagView.setGravity(Gravity.CENTER);
                    tagView.setBackground(AppUtil.getAppContext().getDrawable(R.drawable.wdb_goods_bg_package_tag));
                    tagsLayout.addView(tagView);
                }
            }

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    HybridClient.request(AppUtil.getAppContext(), combos.get(position).packageAloneUrl);
                }
            });
        }
    }
}
