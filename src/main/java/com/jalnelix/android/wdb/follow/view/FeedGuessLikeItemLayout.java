/*
 * A product tile for the "guess you like" list. It inflates its layout when built, and bindData
 * fills in the image, ad label, name and price. The isMore flag turns the tile into a "more" tile
 * that shows the over-more layout instead of the name and price.
 */
package com.jalnelix.android.wdb.follow.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalnelix.android.wdb.follow.R;
import com.jalnelix.android.wdb.follow.model.FollowCommodityBean;
import com.jalnelix.android.wdb.follow.util.FollowPriceUtil;
import com.qualator.wdimage.imagelib.view.WdImageView;

/**
 * 猜你喜欢商品子项
 */
public class FeedGuessLikeItemLayout extends RelativeLayout {

    private WdImageView mCommodityImage;
    private TextView priceText;
    private TextView adIconText;
    private TextView nameText;
    View overMoreLayout;

    public FeedGuessLikeItemLayout(Context context) {
        super(context);
        initViews();
    }

    public FeedGuessLikeItemLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public FeedGuessLikeItemLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public void bindData(FollowCommodityBean bean, boolean isMore) {
        // A null bean leaves the tile showing whatever it showed before.
        if (bean == null) {
            return;
        }
        // The image is loaded only for a non-empty URL; otherwise the previously loaded image
        // stays.
        if (!TextUtils.isEmpty(bean.itemMainPic)) {
            setReferenceImg(bean.itemMainPic);
        }

        if (bean.isAd()) {
            adIconText.setVisibility(VISIBLE);
            adIconText.setText(bean.dataTypeTitle);
        } else {
            adIconText.setVisibility(GONE);
        }

        if (!TextUtils.isEmpty(bean.itemName)) {
            nameText.setVisibility(VISIBLE);
            nameText.setText(bean.itemName);
        } else {
            // INVISIBLE rather than GONE keeps the name's space, so tiles without names stay
            // aligned with the others.
            nameText.setVisibility(INVISIBLE);
        }

        // A point-price item shows the bean's point text directly; other items go through
        // FollowPriceUtil, or hide the price when there is no formatted price.
        if (bean.isPointPrice == 1) {
            priceText.setVisibility(VISIBLE);
            priceText.setText(bean.getPointText());
        } else {
            if (!TextUtils.isEmpty(bean.getItemPriceFormat())) {
                FollowPriceUtil.setPointPrice(priceText, null, bean.getItemPriceFormat(),
                        null, bean.getPointPriceFormat()
                        , bean.itemPoint, getContext().getString(R.string.wdb_follow_rmb), bean.isPointPrice == 1);
                priceText.setVisibility(VISIBLE);
            } else {
                priceText.setVisibility(INVISIBLE);
            }
        }
        // This step comes last because it overrides the name and price visibility set above.
        if (isMore) {
            overMoreLayout.setVisibility(VISIBLE);
            priceText.setVisibility(GONE);
            nameText.setVisibility(GONE);
        } else {
            overMoreLayout.setVisibility(GONE);
        }
    }

    private void setReferenceImg(String url) {
        if (TextUtils.isEmpty(url)) {
            mCommodityImage.load(R.drawable.wdb_follow_bg_white_block);
        } else {
            mCommodityImage.load(url);
        }
    }

    private void initViews() {
        inflate(getContext(), R.layout.wdb_follow_guess_like_item, this);
        mCommodityImage = findViewById(R.id.wdb_commodity_pic);
        priceText = findViewById(R.id.item_price);
        adIconText = findViewById(R.id.ad_icon);
        nameText = findViewById(R.id.item_name);
        overMoreLayout = findViewById(R.id.over_more_layout);
    }
}
