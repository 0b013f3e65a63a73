/*
 * Product tile with a main picture, a price label and an ad mark. The three bind methods differ
 * only in which price parts they pass to FollowPriceUtil.setPointPrice and whether the ad mark can
 * show. Every bind method hides tagPrice. Every constructor inflates the layout through initViews.
 * The picture goes through setMainPic to setReferenceImg, which shows a white placeholder when the
 * URL is empty.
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
 * 带图片的商品item
 */
public class FollowPicItem extends RelativeLayout {

    public FollowPicItem(Context context) {
        super(context);
        initViews();
    }

    public FollowPicItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public FollowPicItem(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews();
    }

    //商品主体图
    private WdImageView picture;
    private TextView homePrice;

    /**
     * Public so other code can reach it, but every bind method hides it.
     */
    public TextView tagPrice;

    // 广告标
    private View adIcon;

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public void bindCommodity(FollowCommodityBean commodity, int recImgIndex, boolean showAdTag) {
        if (commodity == null) {
            return;
        }

        // An empty picture URL skips loading, so a reused item keeps its previous image.
        if (!TextUtils.isEmpty(commodity.itemMainPic)) {
            setMainPic(commodity.itemMainPic, recImgIndex);
        }

        // The ad mark shows only when showAdTag is true and the image index is 2; index 1 with
        // showAdTag true still hides it.
        if (showAdTag && recImgIndex == 2) {
            adIcon.setVisibility(VISIBLE);
        } else {
            adIcon.setVisibility(GONE);
        }

        tagPrice.setVisibility(GONE);
        // A point-priced item shows getPointText as it is and skips the price formatter.
        if (commodity.isPointPrice == 1) {
            homePrice.setVisibility(VISIBLE);
            homePrice.setText(commodity.getPointText());
        } else {
            // With no formatted price the label is hidden.
            if (!TextUtils.isEmpty(commodity.getItemPriceFormat())) {
                // The formatter gets the item price, the point price format, the item's points and
                // the currency string.
                FollowPriceUtil.setPointPrice(homePrice, null, commodity.getItemPriceFormat(), null, commodity
                                .getPointPriceFormat(), commodity.itemPoint,
                        getContext().getString(R.string.wdb_follow_rmb), commodity.isPointPrice == 1);
                homePrice.setVisibility(VISIBLE);
            } else {
                homePrice.setVisibility(GONE);
            }
        }
    }

    /**
     * Like bindCommodity but with no ad mark and no point-text branch; it passes 0 points and
     * false to the formatter.
     */
    public void bindSimpleCommodity(FollowCommodityBean commodity, int recImgIndex) {
        if (commodity == null) {
            return;
        }

        if (!TextUtils.isEmpty(commodity.itemMainPic)) {
            setMainPic(commodity.itemMainPic, recImgIndex);
        }

        adIcon.setVisibility(GONE);
        tagPrice.setVisibility(GONE);
        if (!TextUtils.isEmpty(commodity.getItemPriceFormat())) {
            FollowPriceUtil.setPointPrice(homePrice, null, commodity.getItemPriceFormat(), null, commodity
                    .getPointPriceFormat(), 0, getContext().getString(R.string.wdb_follow_rmb), false);
            homePrice.setVisibility(VISIBLE);
        } else {
            homePrice.setVisibility(GONE);
        }
    }

    // 仅显示价格的商品item（不带积分价格）
    public void bindPriceOnlyCommodity(FollowCommodityBean commodity, int recImgIndex) {
        if (commodity == null) {
            return;
        }

        if (!TextUtils.isEmpty(commodity.itemMainPic)) {
            setMainPic(commodity.itemMainPic, recImgIndex);
        }

        adIcon.setVisibility(GONE);
        tagPrice.setVisibility(GONE);

        if (!TextUtils.isEmpty(commodity.getItemPriceFormat())) {
            // Differs from bindSimpleCommodity only in passing null where the point price format
            // would go.
            FollowPriceUtil.setPointPrice(homePrice, null, commodity.getItemPriceFormat(), null,
                    null, 0, getContext().getString(R.string.wdb_follow_rmb), false);
            homePrice.setVisibility(VISIBLE);
        } else {
            homePrice.setVisibility(GONE);
        }
    }

    public void setMainPic(String mainPic, int imgPosition) {
        if (getParent() != null && getParent() instanceof FollowWeiShopUpdateDiscountView) {
            FollowWeiShopUpdateDiscountView view = (FollowWeiShopUpdateDiscountView) getParent();
        }
        setReferenceImg(mainPic);
    }

    /****************************** actions ******************************/

    private void setReferenceImg(String picUrl) {
        // Null and "" both load the white block drawable in place of a URL.
        if (TextUtils.isEmpty(picUrl)) {
            picture.load(R.drawable.wdb_follow_bg_white_block);
            return;
        }
        picture.load(picUrl);
    }

    /****************************** views ******************************/
    private void initViews() {
        // Attaches the layout's children to this item; it has to run before any bind method, since
        // those use the fields found here without null checks.
        View.inflate(getContext(), R.layout.wdb_follow_pic_item, this);
        picture = findViewById(R.id.wdb_commodity_pic);
        homePrice = findViewById(R.id.home_price);
        tagPrice = findViewById(R.id.tag_price);
        adIcon = findViewById(R.id.ad_icon);
    }
}
