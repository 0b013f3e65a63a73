/*
 * Shows a horizontal list of combo packages, each card with a cover image, a title, a numbered
 * price line and a row of tag labels, and opens the combo's own page through HybridClient when
 * tapped. setCombos replaces the backing list and refreshes the view. onCreateViewHolder inflates
 * one card layout for every position, and onBindViewHolder hands each combo and its position to
 * ComboViewHolder.bind, which also sizes the card from the length of the whole list.
 */
package com.jalnelix.android.wdb.goods.adapter;

import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jalnelix.android.wdb.business.common.hybrid.HybridClient;
import com.jalnelix.android.wdb.business.tool.AppUtil;
import com.jalnelix.android.wdb.business.ui.WDImageView;
import com.jalnelix.android.wdb.goods.R;
import com.jalnelix.android.wdb.goods.bean.response.ItemInfoResponse;
import com.jalnelix.lib.pulltorefresh.recyclerview.viewmodel.BaseViewHolder;

import java.util.ArrayList;
import java.util.List;

public class ComboAdapter extends RecyclerView.Adapter {
    /**
     * Starts empty so getItemCount returns 0 before setCombos is first called.
     */
    private List<ItemInfoResponse.Combo> combos = new ArrayList<>();

    @Override public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.wdb_goods_package_horizontal_item, parent, false);
        return new ComboViewHolder(view);
    }

    @Override public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        ComboViewHolder comboViewHolder = (ComboViewHolder) viewHolder;
        comboViewHolder.bind(combos.get(position), position);
        comboViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                // The combo is looked up by the position captured when the card was bound, so the
                // tap opens packageAloneUrl of whichever combo sat at that index then.
                HybridClient.request(v.getContext(), combos.get(position).packageAloneUrl);
            }
        });
    }

    @Override public int getItemCount() {
        return combos.size();
    }

    public void setCombos(List<ItemInfoResponse.Combo> data) {
        // The caller's list is kept as is, not copied, so later edits to it appear only after
        // another notifyDataSetChanged.
        this.combos = data;
        this.notifyDataSetChanged();
    }

    public class ComboViewHolder extends BaseViewHolder {
        public WDImageView coverImage;
        public TextView descText;
        public LinearLayout tagsLayout;
        public TextView titleText;

        public ComboViewHolder(View itemView) {
            super(itemView);
            coverImage = itemView.findViewById(R.id.package_img);
            descText = itemView.findViewById(R.id.package_desc_tv);
            tagsLayout = itemView.findViewById(R.id.tags_Ll);
            titleText = itemView.findViewById(R.id.title_tv);
        }

        public void bind(final ItemInfoResponse.Combo combo, final int position) {
            // The card's existing layout params are edited in place, so the width and margin
            // chosen below take effect on this recycled card.
            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) itemView.getLayoutParams();
            // A lone combo fills the row with no right gap; with two or more, each card wraps its
            // content and keeps a 12dp gap to its right.
            if (combos.size() == 1) {
                layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                layoutParams.rightMargin = 0;
            } else {
                layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                layoutParams.rightMargin = AppUtil.DensityUtil.dip2px(AppUtil.getAppContext(), 12);
            }

            // Combos are numbered from 1, so position 0 with comboPrice 99 reads 套餐1:99.
            descText.setText("套餐" + (position + 1) + ":" + combo.comboPrice);

            coverImage.load(combo.coverImage);

            titleText.setText(combo.title);

            //标签列表
            tagsLayout.removeAllViews();
            // Holders are recycled, so the tags of an earlier combo were removed just above;
            // without that they would pile up. A null comboTags leaves the row empty.
            if (combo.comboTags != null) {
                for (int i = 0; i < combo.comboTags.size(); i++) {
                    // Each tag gets a new TextView, 19dp high, with 11sp centered red text over
                    // the tag background drawable.
                    TextView tv = new TextView(itemView.getContext());
                    tv.setHeight(AppUtil.DensityUtil.dip2px(AppUtil.getAppContext(), 19));
                    tv.setText(combo.comboTags.get(i).name);
                    tv.setTextSize(11);
                    tv.setTextColor(Color.parseColor("#FF1F50"));
                    tv.setGravity(Gravity.CENTER);
                    tv.setBackground(AppUtil.getAppContext().getDrawable(R.drawable.wdb_goods_bg_package_tag));
                    tagsLayout.addView(tv);
                }
            }

            // Uses the application context rather than the tapped view's context to start the
            // request.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    HybridClient.request(AppUtil.getAppContext(), combos.get(position).packageAloneUrl);
                }
            });
        }
    }
}
