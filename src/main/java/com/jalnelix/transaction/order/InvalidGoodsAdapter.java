/*
 * Renders a list of goods that can no longer be bought. Each row shows the item's image, name, an
 * optional head tag, an optional SKU name, the price and the reason the item is invalid. The base
 * adapter gets a row from onCreateDefViewHolder, which inflates the item layout and wraps it in
 * InvalidGoodsViewHolder. It then calls convert for each data item, which casts it and hands it to
 * that holder's bind. Every view is set or hidden on each bind, so a holder reused for another
 * item carries nothing over.
 */
package com.jalnelix.transaction.order;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalnelix.lib.pulltorefresh.recyclerview.adapter.BaseQuickAdapter;
import com.jalnelix.lib.pulltorefresh.recyclerview.viewmodel.BaseViewHolder;
import com.jalnelix.transaction.R;
import com.jalnelix.transaction.util.TransactionUtil;
import com.jalnelix.transaction.util.ui.TransactionPriceTextView;
import com.jalnelix.transaction.vap.buy.model.InvalidItemInfo;
import com.jalnelix.transaction.vap.buy.model.ItemNameHeadIconModel;
import com.jalnelix.transaction.widget.FrescoImageSpan;
import com.qualator.wdimage.imagelib.view.WdImageView;
import com.qualator.wdimage.imagelib.widget.WdImageUrl;

import java.util.ArrayList;
import java.util.List;

public class InvalidGoodsAdapter extends BaseQuickAdapter {

    private List<FrescoImageSpan> items = new ArrayList<FrescoImageSpan>();

    @Override
    protected void convert(BaseViewHolder helper, Object item, int position) {
        // The adapter's data must hold InvalidItemInfo objects; any other type fails this cast
        // with a ClassCastException.
        bindItem(helper, (InvalidItemInfo) item, position);
    }


    protected void bindItem(BaseViewHolder helper, InvalidItemInfo entity, int position) {
        // The cast holds because onCreateDefViewHolder is the only place here that creates
        // holders, and it always builds an InvalidGoodsViewHolder.
        InvalidGoodsViewHolder goodsViewHolder = (InvalidGoodsViewHolder) helper;
        goodsViewHolder.bind(entity);
    }

    @Override
    protected BaseViewHolder onCreateDefViewHolder(ViewGroup parent, int viewType) {
        View view = getItemView(R.layout.lib_transaction_invalid_goods_dialog_item, parent);
        return new InvalidGoodsViewHolder(view);
    }

    public class InvalidGoodsViewHolder extends BaseViewHolder {

        public WdImageView picView;
        public TextView nameView;
        public TextView skuNameView;
        public TransactionPriceTextView priceView;
        public TextView invalidReasonView;
        public TextView tagView;
        public WdImageView tagIconView;

        public InvalidGoodsViewHolder(View itemView) {
            super(itemView);
            picView = itemView.findViewById(R.id.item_pic);
            nameView = itemView.findViewById(R.id.item_name);
            skuNameView = itemView.findViewById(R.id.item_sku_name);
            tagView = itemView.findViewById(R.id.tag_tv);
            priceView = itemView.findViewById(R.id.item_price);
            invalidReasonView = itemView.findViewById(R.id.item_invalid_reason);
            tagIconView = itemView.findViewById(R.id.iv_tag);
        }

        public void bind(InvalidItemInfo item) {
            picView.load(item.getItemHeadImg());
            setName(item.getItemName());
            // Only the first entry of the head icon list is used. An image URL wins over text, and
            // with neither, both tag views are hidden.
            if (item.getAheadIconList() != null && item.getAheadIconList().size() > 0) {
                ItemNameHeadIconModel iconModel = item.getAheadIconList().get(0);
                if (!TextUtils.isEmpty(iconModel.url)) {
                    tagIconView.setVisibility(View.VISIBLE);
                    tagIconView.load(iconModel.url);
                    // The aspect ratio comes from the icon URL's path through WdImageUrl, with 1f
                    // passed in, and is applied to the tag image view.
                    float ratio = WdImageUrl.from(iconModel.url).getRatioInPath(1f);
                    tagIconView.setAspectRatio(ratio);
                    tagView.setVisibility(View.GONE);
                } else if (!TextUtils.isEmpty(iconModel.text)) {
                    tagView.setVisibility(View.VISIBLE);
                    tagView.setText(iconModel.text);
                    tagIconView.setVisibility(View.GONE);
                } else {
                    tagView.setVisibility(View.GONE);
                    tagIconView.setVisibility(View.GONE);
                }
            } else {
                // Both tag views are hidden again here because a reused holder may still show a
                // tag from an earlier item.
                tagView.setVisibility(View.GONE);
                tagIconView.setVisibility(View.GONE);
            }
            // A null or empty SKU name hides the line instead of leaving a blank row.
            if (TextUtils.isEmpty(item.getSkuName())) {
                skuNameView.setVisibility(View.GONE);
            } else {
                skuNameView.setVisibility(View.VISIBLE);
                skuNameView.setText(item.getSkuName());
            }

            priceView.setPrice(TransactionUtil.doublePrecision(item.getPrice()));
            invalidReasonView.setText(item.getInvalidReason());
        }

        private void setName(String name) {
            nameView.setText(name);
        }

    }

}
