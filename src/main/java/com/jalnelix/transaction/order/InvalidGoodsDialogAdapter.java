/*
 * Shows invalid goods in a dialog list built on BaseQuickAdapter. onCreateDefViewHolder inflates
 * each row into an InvalidGoodsViewHolder, and convert casts each data object to InvalidItemInfo
 * and passes it through bindItem to the holder's bind. bind fills in the picture, the name, an
 * optional SKU name, the price and the invalid reason, plus at most one tag taken from the first
 * head icon. Data objects of any other type fail the cast in convert.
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
import com.jalnelix.transaction.widget.IconTextSpan;
import com.qualator.wdimage.imagelib.view.WdImageView;
import com.qualator.wdimage.imagelib.widget.WdImageUrl;

import java.util.ArrayList;
import java.util.List;

public class InvalidGoodsDialogAdapter extends BaseQuickAdapter {
    private List<IconTextSpan> items = new ArrayList<>();

    public class InvalidGoodsViewHolder extends BaseViewHolder {
        public WdImageView itemPic;
        public TextView nameText;
        public TextView skuNameText;
        public TextView tagText;
        public TransactionPriceTextView priceText;
        public TextView invalidReasonText;
        public WdImageView tagImage;

        public InvalidGoodsViewHolder(View itemView) {
            super(itemView);
            itemPic = itemView.findViewById(R.id.item_pic);
            nameText = itemView.findViewById(R.id.item_name);
            skuNameText = itemView.findViewById(R.id.item_sku_name);
            tagText = itemView.findViewById(R.id.tag_tv);
            priceText = itemView.findViewById(R.id.item_price);
            invalidReasonText = itemView.findViewById(R.id.item_invalid_reason);
            tagImage = itemView.findViewById(R.id.iv_tag);
        }

        /**
         * Every view is set, and optional ones are hidden explicitly, because a recycled holder
         * would otherwise keep the last item's tag or SKU name.
         */
        public void bind(InvalidItemInfo item) {
            itemPic.load(item.getItemHeadImg());
            setItemName(item.getItemName());

            // Only the first head icon is used: an image URL takes priority over text, and when
            // neither is set both tag views are hidden.
            if (item.getAheadIconList() != null && item.getAheadIconList().size() > 0) {
                // Assumes each element of the head icon list is an ItemNameHeadIconModel; another
                // type fails this cast.
                ItemNameHeadIconModel iconModel = (ItemNameHeadIconModel) item.getAheadIconList().get(0);
                if (!TextUtils.isEmpty(iconModel.url)) {
                    tagImage.setVisibility(View.VISIBLE);
                    tagImage.load(iconModel.url);

                    // The tag image's aspect ratio comes from its URL through
                    // WdImageUrl.getRatioInPath, called with 1f.
                    WdImageUrl imageUrl = WdImageUrl.from(iconModel.url);
                    float aspectRatio = imageUrl.getRatioInPath(1f);
                    tagImage.setAspectRatio(aspectRatio);

                    tagText.setVisibility(View.GONE);
                } else if (!TextUtils.isEmpty(iconModel.text)) {
                    tagText.setVisibility(View.VISIBLE);
                    tagText.setText(iconModel.text);
                    tagImage.setVisibility(View.GONE);
                } else {
                    tagText.setVisibility(View.GONE);
                    tagImage.setVisibility(View.GONE);
                }
            } else {
                tagText.setVisibility(View.GONE);
                tagImage.setVisibility(View.GONE);
            }

            if(TextUtils.isEmpty(item.getSkuName())){
                skuNameText.setVisibility(View.GONE);
            } else {
                skuNameText.setVisibility(View.VISIBLE);
                skuNameText.setText(item.getSkuName());
            }

            priceText.setPrice(TransactionUtil.doublePrecision(item.getPrice()));

            invalidReasonText.setText(item.getInvalidReason());
        }

        private void setItemName(String itemName){
            nameText.setText(itemName);
        }
    }

    public InvalidGoodsDialogAdapter() {
        super();
    }

    @Override
    protected void convert(BaseViewHolder holder, Object item, int position) {
        InvalidItemInfo itemInfo = (InvalidItemInfo) item;
        bindItem(holder, itemInfo, position);
    }

    /**
     * Overridable binding step; the cast holds for holders made by onCreateDefViewHolder, which
     * are all InvalidGoodsViewHolder.
     */
    protected void bindItem(BaseViewHolder holder, InvalidItemInfo item, int position){
        ((InvalidGoodsViewHolder) holder).bind(item);
    }

    @Override
    protected BaseViewHolder onCreateDefViewHolder(ViewGroup parent, int viewType) {
        // Each row uses the invalid-goods item layout, wrapped in an InvalidGoodsViewHolder so
        // bindItem can cast to it.
        return new InvalidGoodsViewHolder(getItemView(R.layout.lib_transaction_invalid_goods_dialog_item, parent));
    }

}
