/*
 * Binds one commodity into the shared product block of a follow-feed card: image, one-line name,
 * first promotion tag, price pair, installment badge and a jump label whose text depends on how
 * many items the feed holds. Every constructor inflates the layout first, so the child references
 * exist before setToItemClickListener or bindData is called. bindData only fills views and stores
 * neither bean, so calling it again on a recycled card replaces all earlier content.
 */
package com.jalnelix.android.wdb.follow.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalnelix.android.wdb.follow.R;
import com.jalnelix.android.wdb.follow.model.BaseFeedContent;
import com.jalnelix.android.wdb.follow.model.FollowCommodityBean;
import com.jalnelix.android.wdb.follow.util.FollowCommonUtil;
import com.jalnelix.android.wdb.follow.util.FollowPriceUtil;
import com.qualator.wdimage.imagelib.view.WdImageView;

/**
 * 关注页 feed 卡片通用商品信息 view
 *
 */

public class FeedItemInfoView extends RelativeLayout {

    private TextView priceView;
    private TextView originPriceView;
    private TextView itemNamePriceView;//商品名称
    private TextView toItemView;
    private WdImageView itemImgView;
    private TextView instalmentsView;
    private TextView itemTagView;
    private View toItemLayout;

    public FeedItemInfoView(Context context) {
        super(context);
        initViews();
    }

    public FeedItemInfoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public FeedItemInfoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews() {
        // Inflating with this as root and attach enabled puts the children directly under this
        // RelativeLayout, where the lookups below find them by id.
        LayoutInflater.from(getContext()).inflate(R.layout.wdb_follow_item_feed_to_item_layout, this);
        priceView = findViewById(R.id.item_price);
        originPriceView = findViewById(R.id.origin_price);
        itemNamePriceView = findViewById(R.id.item_name_price);
        itemImgView = findViewById(R.id.item_img);
        instalmentsView = findViewById(R.id.instalments_tv);
        itemTagView = findViewById(R.id.item_tag);
        toItemView = findViewById(R.id.to_item_tv);
        toItemLayout = findViewById(R.id.to_item_layout);
    }

    public void setToItemClickListener(OnClickListener listener) {
        toItemLayout.setOnClickListener(listener);
    }

    /**
     * Both arguments must be non-null because their fields and methods are read unchecked; item
     * supplies the shown content, data only picks the jump label.
     */
    public void bindData(FollowCommodityBean item, BaseFeedContent data) {
        if (!TextUtils.isEmpty(item.itemMainPic)) {
            itemImgView.showImgWithUri(item.itemMainPic);
        } else {
            // With no main picture the placeholder is set explicitly, so a recycled view never
            // keeps the previous item's image.
            itemImgView.showImgWithResId(R.drawable.wdb_follow_default_place_holder);
        }
        if (!TextUtils.isEmpty(item.itemName)) {
            itemNamePriceView.setText(item.itemName.replace("\n", ""));
        } else {
            itemNamePriceView.setText("");
        }
        if (FollowCommonUtil.isCollectionEmpty(item.getPromotionList())) {
            itemTagView.setVisibility(GONE);
        } else {
            // Only the first promotion tag is used; a null tag or one with an empty description
            // hides the tag view.
            final FollowCommodityBean.PromotionTag tag = item.getPromotionList().get(0);
            if (tag != null && !FollowCommonUtil.isStringEmpty(tag.getDesc())) {
                itemTagView.setText(tag.getDesc());
                itemTagView.setVisibility(VISIBLE);
            } else {
                itemTagView.setVisibility(GONE);
            }
        }
        // 多商品
        if (data.hasMultipleItem()) {
            // The count inserted into the format string is the size of the feed's item id list.
            toItemView.setText(String.format(getResources().getString(R.string.wdb_follow_all_item_text), data.getItemIds().size()));
        } else {
            toItemView.setText("去逛逛");
        }
        // FollowPriceUtil gets both price views, the formatted prices, point price and points, the
        // currency symbol and the point-price flag, and decides what each view shows.
        FollowPriceUtil.setPointPrice(priceView, originPriceView, item.getItemPriceFormat(), item.getItemOriginalPriceFormat(), item.getPointPriceFormat(), item.getGoodsPoint(), getResources().getString(R.string.wdb_follow_rmb), item.checkIsPointPrice());
        instalmentsView.setVisibility(item.isSupportInstallment() ? VISIBLE : GONE);
    }
}
