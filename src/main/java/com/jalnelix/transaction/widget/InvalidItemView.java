/*
 * Shows one item that can no longer be bought: its image, name, optional SKU name, the reason, and
 * an optional tag. setData fills these from an InvalidItemInfo, and only the first head icon's URL
 * or text decides the tag, with at most one of the two tag views visible.
 */
package com.jalnelix.transaction.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalnelix.transaction.R;
import com.jalnelix.transaction.vap.buy.model.InvalidItemInfo;
import com.jalnelix.transaction.vap.buy.model.ItemNameHeadIconModel;
import com.qualator.wdimage.imagelib.view.WdImageView;
import com.qualator.wdimage.imagelib.widget.WdImageUrl;

public class InvalidItemView extends LinearLayout {
    public WdImageView itemImg;
    public TextView commodityNameTv;
    public TextView skuNameTv;
    public TextView invalidReasonTv;
    public TextView tagTv;
    public WdImageView tagIv;

    public InvalidItemView(Context context) {
        super(context);
        initView(context);
    }

    public InvalidItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.lib_transaction_full_invalid_item_layout, this, true);
        itemImg = findViewById(R.id.invalid_item_img);
        commodityNameTv = findViewById(R.id.commodity_name_tv);
        skuNameTv = findViewById(R.id.sku_name_tv);
        invalidReasonTv = findViewById(R.id.invalid_reason_tv);
        tagTv = findViewById(R.id.tag_tv);
        tagIv = findViewById(R.id.iv_tag);
    }


    /**
     * Assumes a non-null itemInfo; every field is read without a check.
     */
    public void setData(InvalidItemInfo itemInfo) {
        itemImg.load(itemInfo.getItemHeadImg());
        commodityNameTv.setText(itemInfo.getItemName());
        if (!TextUtils.isEmpty(itemInfo.getSkuName())) {
            skuNameTv.setVisibility(VISIBLE);
            skuNameTv.setText(itemInfo.getSkuName());
        } else {
            // INVISIBLE rather than GONE keeps the SKU line's space, so rows with and without a
            // SKU keep the same height.
            skuNameTv.setVisibility(INVISIBLE);
        }
        invalidReasonTv.setText(itemInfo.getInvalidReason());
        // Only the first head icon is used. A URL wins over text: an icon with both shows just the
        // image, and an icon with neither hides both tag views.
        if (itemInfo.getAheadIconList() != null && itemInfo.getAheadIconList().size() > 0) {
            ItemNameHeadIconModel iconData = itemInfo.getAheadIconList().get(0);
            if (!TextUtils.isEmpty(iconData.url)) {
                tagIv.setVisibility(VISIBLE);
                tagIv.load(iconData.url);
                // The tag image takes the ratio that getRatioInPath returns for this URL, with 1f
                // passed in.
                tagIv.setAspectRatio(WdImageUrl.from(iconData.url).getRatioInPath(1f));
                tagTv.setVisibility(GONE);
            } else if (!TextUtils.isEmpty(iconData.text)) {
                tagTv.setVisibility(VISIBLE);
                tagTv.setText(iconData.text);
                tagIv.setVisibility(GONE);
            } else {
                tagTv.setVisibility(GONE);
                tagIv.setVisibility(GONE);
            }
        } else {
            tagTv.setVisibility(GONE);
            tagIv.setVisibility(GONE);
        }
    }
}
