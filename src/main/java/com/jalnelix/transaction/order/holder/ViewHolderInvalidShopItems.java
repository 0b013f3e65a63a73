/*
 * Shows a shop's unpurchasable items under a header with their count. More than two items go into
 * a horizontal RecyclerView, and one or two use two fixed item views. "Look more" opens a dialog
 * activity with the full list. The nested adapter and holder draw each item's image plus one
 * optional tag, either an image or text.
 */
package com.jalnelix.transaction.order.holder;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jalnelix.android.wdb.business.tool.AppUtil;
import com.jalnelix.transaction.R;
import com.jalnelix.transaction.order.InvalidGoodsDialogActivity;
import com.jalnelix.transaction.vap.buy.model.InvalidItemInfo;
import com.jalnelix.transaction.vap.buy.model.ItemNameHeadIconModel;
import com.jalnelix.transaction.vap.buy.model.ShopInfo;
import com.jalnelix.transaction.widget.InvalidItemView;
import com.qualator.wdimage.imagelib.view.WdImageView;
import com.qualator.wdimage.imagelib.widget.WdImageUrl;

import java.util.ArrayList;
import java.util.List;

/**
 * 无效商品
 */
public class ViewHolderInvalidShopItems extends RecyclerView.ViewHolder {
    public TextView headText;
    public TextView lookMoreText;
    public RecyclerView itemsRecyclerView;
    public LinearLayout itemsLayout;
    public InvalidItemView commodityOne;
    public InvalidItemView commodityTwo;

    public ViewHolderInvalidShopItems(View itemView) {
        super(itemView);
        headText = itemView.findViewById(R.id.invalid_shop_head_tv);
        lookMoreText = itemView.findViewById(R.id.look_more_tv);
        itemsRecyclerView = itemView.findViewById(R.id.invalid_items_recycle_view);
        itemsLayout = itemView.findViewById(R.id.invalid_items_ll);
        commodityOne = itemView.findViewById(R.id.commodity_one);
        commodityTwo = itemView.findViewById(R.id.commodity_two);
    }

    /**
     * `shopInfo` and its invalid-item list must be non-null. The branch depends on the list size:
     * above 2 it uses the scrolling list, exactly 2 shows both fixed views, and any other size
     * shows only the first.
     */
    public void bind(final ShopInfo shopInfo) {
        headText.setText("以下商品(共" + shopInfo.getInvalidItemInfoList().size() + "件)无法购买");
        lookMoreText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The item view's context is cast to `Activity`, so the list must be hosted in an
                // Activity context.
                InvalidGoodsDialogActivity.startDiscountDialogActivity((Activity) view.getContext(),
                        shopInfo.getInvalidItemInfoList());
            }
        });
        ArrayList<InvalidItemInfo> itemInfoArrayList = shopInfo.getInvalidItemInfoList();
        if (itemInfoArrayList.size() > 2) {
            itemsRecyclerView.setVisibility(View.VISIBLE);
            itemsLayout.setVisibility(View.GONE);

            // A new layout manager and adapter are created on every bind, so a recycled holder
            // never keeps another shop's items.
            itemsRecyclerView.setLayoutManager(new LinearLayoutManager(itemView.getContext(),
                    LinearLayoutManager.HORIZONTAL, false));

            InvalidItemsAdapter adapter = new InvalidItemsAdapter();
            adapter.setItems(shopInfo.getInvalidItemInfoList());
            itemsRecyclerView.setAdapter(adapter);
        } else {
            itemsRecyclerView.setVisibility(View.GONE);
            itemsLayout.setVisibility(View.VISIBLE);

            if (itemInfoArrayList.size() == 2) {
                commodityOne.setVisibility(View.VISIBLE);
                commodityTwo.setVisibility(View.VISIBLE);
                commodityOne.setData(itemInfoArrayList.get(0));
                commodityTwo.setData(itemInfoArrayList.get(1));
            } else {
                commodityOne.setVisibility(View.VISIBLE);
                commodityTwo.setVisibility(View.GONE);

                commodityOne.setData(itemInfoArrayList.get(0));
            }

        }
    }

    /**
     * Minimal adapter over the invalid items. `setItems` keeps the given list reference and
     * redraws everything.
     */
    public static class InvalidItemsAdapter extends RecyclerView.Adapter {
        List<InvalidItemInfo> items = new ArrayList<>();

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            return new InvalidItemViewHolder(LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.lib_transaction_invalid_item_layout, viewGroup, false));
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
            ((InvalidItemViewHolder) viewHolder).bind(items.get(i));
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        public void setItems(List<InvalidItemInfo> items) {
            this.items = items;
            notifyDataSetChanged();
        }
    }

    /**
     * Holds one horizontally listed invalid item: its image and a tag, shown as either an image or
     * text.
     */
    public static class InvalidItemViewHolder extends RecyclerView.ViewHolder {
        WdImageView itemImage;
        TextView tagText;
        WdImageView tagImage;

        public InvalidItemViewHolder(View itemView) {
            super(itemView);
            itemImage = itemView.findViewById(R.id.invalid_item_img);
            tagText = itemView.findViewById(R.id.tag_tv);
            tagImage = itemView.findViewById(R.id.iv_tag);
        }

        public void bind(InvalidItemInfo itemInfo) {
            itemImage.load(itemInfo.getItemHeadImg());
            // Only the first head icon is used. Its image URL takes priority over its text, and
            // with neither the tag is hidden.
            if (itemInfo.getAheadIconList() != null && itemInfo.getAheadIconList().size() > 0) {
                ItemNameHeadIconModel headIconModel = itemInfo.getAheadIconList().get(0);
                if (!TextUtils.isEmpty(headIconModel.url)) {
                    tagImage.setVisibility(View.VISIBLE);
                    tagImage.load(headIconModel.url);

                    // The width-to-height ratio is read from the image URL's path, with 1.0 used
                    // when the path has none.
                    float ratio = WdImageUrl.from(headIconModel.url).getRatioInPath(1.0f);
                    tagImage.setAspectRatio(ratio);

                    ViewGroup.LayoutParams params = tagImage.getLayoutParams();
                    // The tag is 14dp tall, and its width scales with the ratio. For example, at
                    // density 3 it is 42px tall, and a ratio of 2.0 gives 84px wide; the int cast
                    // truncates fractions.
                    int dip_14 = AppUtil.DensityUtil.dip2px(AppUtil.getAppContext(), 14);
                    params.width = (int) (dip_14 * ratio);
                    params.height = dip_14;
                    tagImage.setLayoutParams(params);

                    tagText.setVisibility(View.GONE);
                } else if (!TextUtils.isEmpty(headIconModel.text)) {
                    tagText.setVisibility(View.VISIBLE);
                    tagText.setText(headIconModel.text);
                    tagImage.setVisibility(View.GONE);
                } else {
                    // A head icon with neither URL nor text hides both tag views, so a recycled
                    // holder shows no stale tag.
                    tagText.setVisibility(View.GONE);
                    tagImage.setVisibility(View.GONE);
                }
            } else {
                tagText.setVisibility(View.GONE);
                tagImage.setVisibility(View.GONE);
            }
        }

    }
}
