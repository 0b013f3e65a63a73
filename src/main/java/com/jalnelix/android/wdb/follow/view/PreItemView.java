/*
 * Goods card for the image preview: setData fills the image, name, price, first promotion tag and
 * multi-item markers from one FollowImageVideoPreInfo. A null argument leaves every view
 * unchanged, and an empty name leaves the name text as it was.
 */
package com.jalnelix.android.wdb.follow.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalnelix.android.wdb.business.ui.WDImageView;
import com.jalnelix.android.wdb.follow.R;
import com.jalnelix.android.wdb.follow.model.FollowCommodityBean;
import com.jalnelix.android.wdb.follow.model.FollowImageVideoPreInfo;
import com.jalnelix.android.wdb.follow.util.FollowCommonUtil;
import com.jalnelix.android.wdb.follow.util.FollowPriceUtil;

public class PreItemView extends FrameLayout {

    private WDImageView itemImage;
    private TextView itemNameText;
    private TextView tagText;

    private LinearLayout priceLayout;
    private TextView priceText;
    private TextView originalPriceText;

    private TextView allItemText;

    private ImageView multiBgImage;

    public PreItemView(Context context) {
        super(context);
        initViews();
    }

    public PreItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public PreItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.wdb_follow_to_item_layout, this);
        itemImage = findViewById(R.id.item_img);
        itemNameText = findViewById(R.id.item_name2);
        tagText = findViewById(R.id.item_tag);
        priceLayout = findViewById(R.id.price_layout2);
        priceText = findViewById(R.id.wdb_price2);
        originalPriceText = findViewById(R.id.wdb_original_price2);
        multiBgImage = findViewById(R.id.muti_bg);
        allItemText = findViewById(R.id.all_item_tv);
    }

    public void setData(FollowImageVideoPreInfo data) {
        if (data == null) {
            return;
        }
        itemImage.load(data.itemImg);
        if (!TextUtils.isEmpty(data.itemName)) {
            // Leading and trailing blanks are trimmed and line breaks removed, so "  Tea\nCup "
            // shows as "TeaCup" on one line.
            String itemNameStr = data.itemName.trim().replace("\n","");
            itemNameText.setText(itemNameStr);
        }
        // An empty itemPoint counts as 0 points; any other value must parse as an int or
        // Integer.parseInt throws. The last argument is true only when isPointPrice equals 1.
        FollowPriceUtil.setPointPrice(priceText, originalPriceText,
                data.itemPrice, data.itemOriginalPrice, data.itemPointPrice,
                FollowCommonUtil.isStringEmpty(data.itemPoint) ? 0:Integer.parseInt(data.itemPoint),
                getContext().getString(R.string.wdb_follow_rmb), data.isPointPrice == 1);
        // Only the first tag is shown; the tag view is hidden when the list is empty, the first
        // entry is null or its description is empty.
        if (FollowCommonUtil.isCollectionEmpty(data.tags)) {
            tagText.setVisibility(GONE);
        } else {
            FollowCommodityBean.PromotionTag tag = data.tags.get(0);
            if (tag == null || FollowCommonUtil.isStringEmpty(tag.getDesc())) {
                tagText.setVisibility(GONE);
            } else {
                tagText.setText(tag.getDesc());
                tagText.setVisibility(VISIBLE);
            }
        }
        // Both markers follow hasMultipleItem, so they always show or hide together.
        multiBgImage.setVisibility(data.hasMultipleItem() ? VISIBLE : GONE);
        allItemText.setVisibility(data.hasMultipleItem() ? VISIBLE : GONE);
    }

}
