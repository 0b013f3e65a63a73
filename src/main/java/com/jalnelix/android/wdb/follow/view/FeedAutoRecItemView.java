/*
 * Renders one row of an auto-recommended shop entry: the item's image, name and price, followed by
 * a content text and the creator's avatar and nickname. setData stores the bean in item, which
 * bindBaseItem and then bindCreator read, and it sets the row's spacing from its position. A
 * missing base item or creator clears the matching views, so a reused row does not keep that part
 * from an earlier bean.
 */
package com.jalnelix.android.wdb.follow.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Space;
import android.widget.TextView;

import com.jalnelix.android.wdb.business.ui.WDImageView;
import com.jalnelix.android.wdb.follow.R;
import com.jalnelix.android.wdb.follow.model.FeedAutoRecShopContent;
import com.jalnelix.android.wdb.follow.util.FollowCommonUtil;
import com.jalnelix.android.wdb.follow.util.FollowPriceUtil;

/**
 * 自动推荐宝贝的单元格
 */
public class FeedAutoRecItemView extends RelativeLayout {

    private Space spaceTop;
    private WDImageView itemImage;
    private TextView itemName;
    private TextView price;
    private TextView originalPrice;
    private LinearLayout priceLayout;

    private TextView contentText;

    private WDImageView userIcon;
    private TextView userName;
    private View divideLine;

    /**
     * Bean from the last non-null setData. It is package-private and is read by both bind helpers.
     */
    FeedAutoRecShopContent.FollowAutoRecItemBean item;

    public FeedAutoRecItemView(Context context) {
        super(context);
        initViews();
    }

    public FeedAutoRecItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public FeedAutoRecItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews();
    }

    private void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.wdb_follow_auto_rec_item_layout, this);
        spaceTop = findViewById(R.id.space_top);
        itemImage = findViewById(R.id.item_img);
        itemName = findViewById(R.id.item_name);
        priceLayout = findViewById(R.id.price_layout);
        price = findViewById(R.id.wdb_price);
        originalPrice = findViewById(R.id.wdb_original_price);
        contentText = findViewById(R.id.content);
        userIcon = findViewById(R.id.user_icon);
        userName = findViewById(R.id.user_name);
        divideLine = findViewById(R.id.divide_line);
    }

    public void setData(FeedAutoRecShopContent.FollowAutoRecItemBean data, boolean isFirst, boolean isLast) {
        // Spacing is set before the null check, so even a null bean gets the right gaps. The first
        // row has no top space and the last row has no divider; a single row, passed both flags,
        // has neither.
        spaceTop.setVisibility(isFirst ? GONE : VISIBLE);
        divideLine.setVisibility(isLast ? GONE : VISIBLE);

        // A null bean leaves item and every bound view as the previous call set them.
        if (data == null) {
            return;
        }
        this.item = data;
        this.bindBaseItem();
        this.bindCreator();
    }

    private void bindBaseItem() {
        // When FollowCommonUtil.isNull reports no base item, the image, the name and both prices
        // are cleared.
        if (FollowCommonUtil.isNull(item.getBaseItem())) {
            itemImage.clear();
            itemName.setText("");
            price.setText("");
            originalPrice.setText("");
            return;
        }
        itemImage.load(item.getBaseItem().getImgUrl());
        itemName.setText(item.getBaseItem().itemName);
        // A null point price, zero points and a false flag are passed, so only the normal and
        // original prices are supplied.
        FollowPriceUtil.setPointPrice(price, originalPrice, item.getBaseItem().getItemPriceFormat(), item.getBaseItem().getItemOriginalPriceFormat(),
                null, 0, getContext().getString(R.string.wdb_follow_rmb), false);

    }

    private void bindCreator() {
        // The content is set before the creator check, so it updates even when the creator is
        // missing.
        contentText.setText(item.getContent());
        if (item.getCreator() == null) {
            userIcon.clear();
            userName.setText("");
            return;
        }
        userIcon.load(item.getCreator().getUserHeadUrl());
        userName.setText(item.getCreator().getUserNickName());
    }
}
