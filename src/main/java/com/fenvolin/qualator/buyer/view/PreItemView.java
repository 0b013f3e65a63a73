/*
 * Product card shown inside the preview panel. setData fills it from an ExtendImagePreInfo with
 * the item image, a single-line name, the regular or point price, the first tag and a marker used
 * for multi-item posts.
 */
package com.fenvolin.qualator.buyer.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvolin.qualator.buyer.R;
import com.fenvolin.qualator.buyer.model.ExtendImagePreInfo;
import com.jalnelix.android.wdb.business.common.util.PriceUtil;
import com.jalnelix.android.wdb.business.ui.WDImageView;

public class PreItemView extends FrameLayout {

    private WDImageView itemImage;
    private TextView itemNameView;
    private TextView priceView;
    private TextView originalPriceView;
    private ImageView multiBgView;
    private TextView allItemView;
    private TextView tagView;
    private LinearLayout priceLayout;

    public PreItemView(Context context) {
        super(context);
        initViews();
    }

    public PreItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public PreItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews();
    }

    private void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.wdb_pre_to_item_layout, this);
        itemImage = findViewById(R.id.item_img);
        itemNameView = findViewById(R.id.item_name2);
        tagView = findViewById(R.id.item_tag);
        priceLayout = findViewById(R.id.price_layout2);
        priceView = findViewById(R.id.wdb_price2);
        originalPriceView = findViewById(R.id.wdb_original_price2);
        multiBgView = findViewById(R.id.muti_bg);
        allItemView = findViewById(R.id.all_item_tv);
    }

    public void setData(ExtendImagePreInfo imageInfo) {
        // A null info leaves whatever the card showed before.
        if (imageInfo == null) return;
        itemImage.load(imageInfo.itemImg);
        if (!TextUtils.isEmpty(imageInfo.itemName)) {
            // Trims first and then removes newlines, so " Shoe\nRed " becomes "ShoeRed".
            String nameText = imageInfo.itemName.trim().replace("\n", "");
            itemNameView.setText(nameText);
        }
        PriceUtil.setPointPrice(
                priceView,
                originalPriceView,
                imageInfo.itemPrice,
                imageInfo.itemOriginalPrice,
                imageInfo.itemPointPrice,
                TextUtils.isEmpty(imageInfo.itemPoint) ? 0 : Integer.parseInt(imageInfo.itemPoint),
                "￥",
                imageInfo.isPointPrice == 1);

        //商品标签部分
        if (imageInfo.tags != null && !imageInfo.tags.isEmpty()) {
            // Only the first tag is shown, and the tag view is hidden when that tag is null or has
            // no description.
            ExtendImagePreInfo.Tag tag = imageInfo.tags.get(0);
            if (tag != null && !TextUtils.isEmpty(tag.getDesc())) {
                tagView.setText(tag.getDesc());
                tagView.setVisibility(VISIBLE);
            } else {
                tagView.setVisibility(GONE);
            }
        } else {
            tagView.setVisibility(GONE);
        }
        // The background and the "all items" label are shown or hidden together, following
        // hasMultipleItem.
        multiBgView.setVisibility(imageInfo.hasMultipleItem() ? View.VISIBLE : GONE);
        allItemView.setVisibility(imageInfo.hasMultipleItem() ? View.VISIBLE : GONE);
    }
}
