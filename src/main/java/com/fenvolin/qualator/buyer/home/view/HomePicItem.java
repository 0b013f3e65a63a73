/*
 * Product tile with a picture, an ad icon and two alternative price text views, filled from a
 * GuessYouLikeItemNew. bindItem writes the price into the tag_price view and hides the ad icon and
 * the home_price view. bindPointItem and bindItemWithFlag write into the home_price view instead,
 * choosing between the item's point text and its formatted price. The picture is loaded by
 * ImageFetcher at picWidth by picHeight. onMeasure takes those sizes from the measure specs, and
 * setImage replaces them with per-shop sizes when the parent is a WeiShopUpdateDiscountView.
 */
package com.fenvolin.qualator.buyer.home.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenvolin.qualator.buyer.R;
import com.fenvolin.qualator.buyer.image.imagefetcher.ImageFetcher;
import com.fenvolin.qualator.buyer.model.feed.GuessYouLikeItemNew;
import com.fenvolin.qualator.buyer.util.PriceUtil;
import com.fenvolin.qualator.buyer.widget.WeiShopUpdateDiscountView;
import com.qualator.wdimage.imagelib.view.WdImageView;

public class HomePicItem extends RelativeLayout {
    
    private WdImageView picView;
    private View adIconView;
    /**
     * Bound to R.id.tag_price; only bindItem shows it, and bindPointItem always hides it.
     */
    public TextView pricePriceView;
    /**
     * Bound to R.id.home_price; only bindPointItem shows it, and bindItem always hides it.
     */
    private TextView pointPriceView;
    /**
     * Size requested from ImageFetcher. The values are 0 until the first measure or a
     * parent-provided size.
     */
    private int picWidth;
    private int picHeight;
    
    public HomePicItem(Context context) {
        super(context);
        initViews();
    }
    
    public HomePicItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }
    
    public HomePicItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }
    
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Records the spec sizes, not the final measured size, so a spec with no size limit
        // contributes its raw size value.
        picWidth = MeasureSpec.getSize(widthMeasureSpec);
        picHeight = MeasureSpec.getSize(heightMeasureSpec);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
    
    /**
     * A null item leaves every view as it was. An empty picture URL loads the placeholder.
     */
    public void bindPointItem(GuessYouLikeItemNew itemBean, int mainShopId, boolean bShowAdFlag, boolean showPint){
        if(itemBean != null){
            if(!TextUtils.isEmpty(itemBean.itemMainPic)){
                setImage(itemBean.itemMainPic, mainShopId);
            } else {
                setReferenceImg(null);
            }

            // The ad icon appears only when the flag is set and mainShopId is exactly 2; any other
            // id hides it even with the flag on.
            if (bShowAdFlag && mainShopId == 2) {
                adIconView.setVisibility(View.VISIBLE);
            } else {
                adIconView.setVisibility(View.GONE);
            }

            pricePriceView.setVisibility(View.GONE);
            // With showPint false the tile shows the formatted price through PriceUtil, or nothing
            // when that price is empty.
            if(!showPint) {//只有会员价
                if (!TextUtils.isEmpty(itemBean.getFormatItemPrice())) {
                    //会员价格权益
                    PriceUtil.setPointPrice(pointPriceView, null, itemBean.getFormatItemPrice(), null, itemBean.getPointPriceFormat(), itemBean.itemPoint,
                            getContext().getString(R.string.wdb_rmb), itemBean.isPointPrice == 1);
                    pointPriceView.setVisibility(View.VISIBLE);
                } else {
                    pointPriceView.setVisibility(View.GONE);
                }
            } else {//只有积分价
                // In point mode the item's point text wins when isPointPrice is 1. Otherwise the
                // formatted price is used, and the view is hidden when that is empty too. Example:
                // isPointPrice 0 with a non-empty formatted price takes the PriceUtil branch.
                if (itemBean.isPointPrice == 1) {
                    pointPriceView.setVisibility(View.VISIBLE);
                    pointPriceView.setText(itemBean.getPointText());
                } else if (!TextUtils.isEmpty(itemBean.getFormatItemPrice())) {//会员价
                    PriceUtil.setPointPrice(pointPriceView, null, itemBean.getFormatItemPrice(), null, itemBean.getPointPriceFormat(), itemBean.itemPoint,
                            getContext().getString(R.string.wdb_rmb), itemBean.isPointPrice == 1);
                    pointPriceView.setVisibility(View.VISIBLE);
                } else {
                    pointPriceView.setVisibility(View.GONE);
                }
            }
        }
    }
    
    /**
     * Always binds in point mode.
     */
    public void bindItemWithFlag(GuessYouLikeItemNew itemBean, int mainShopId, boolean bShowAdFlag){
        bindPointItem(itemBean, mainShopId, bShowAdFlag, true);
    }
    
    /**
     * A null item leaves every view unchanged. Otherwise the ad icon and the home_price view are
     * hidden, and the price goes into the tag_price view or that view is hidden when the price is
     * empty.
     */
    public void bindItem(GuessYouLikeItemNew itemBean, int mainShopId) {
        if (itemBean != null) {
            if (!TextUtils.isEmpty(itemBean.itemMainPic)) {
                setImage(itemBean.itemMainPic, mainShopId);
            } else {
                setReferenceImg(null);
            }
      
            adIconView.setVisibility(View.GONE);
            pointPriceView.setVisibility(View.GONE);
            //会员价格权益
            if (!TextUtils.isEmpty(itemBean.getFormatItemPrice())) {
                PriceUtil.setPointPrice(pricePriceView, null, itemBean.getFormatItemPrice(), null, itemBean.getPointPriceFormat(), itemBean.itemPoint,
                        getContext().getString(R.string.wdb_rmb), itemBean.isPointPrice == 1);
                pricePriceView.setVisibility(View.VISIBLE);
            } else {
                pricePriceView.setVisibility(View.GONE);
            }
        }
    }
      
    /**
     * Parent-provided sizes overwrite the measured ones and remain in place until the next
     * measure.
     */
    public void setImage(String url, int mainShopId) {
        if (getParent() != null && getParent() instanceof WeiShopUpdateDiscountView) {
            WeiShopUpdateDiscountView bottomPart = (WeiShopUpdateDiscountView) getParent();
            picWidth = bottomPart.getItemPicWidth(mainShopId);
            picHeight = bottomPart.getItemPicHeight(mainShopId);
        }
        setReferenceImg(url);
    }
    
      
    /**
     * A null or empty URL loads the placeholder drawable without a size.
     */
    private void setReferenceImg(String url) {
        if (!TextUtils.isEmpty(url)) {
            ImageFetcher.loadImage(picView, url, picWidth, picHeight);
        } else {
            ImageFetcher.loadImage(picView, R.drawable.wdb_default_place_holder);
        }
    }
    
    /**
     * Called by every constructor, so all four view fields are set before any bind call.
     */
    private void initViews() {
        inflate(getContext(), R.layout.wdb_home_pic_item, this);
        picView = (WdImageView) findViewById(R.id.wdb_commodity_pic);
        pointPriceView = (TextView)findViewById(R.id.home_price);
        pricePriceView = (TextView)findViewById(R.id.tag_price);
        adIconView = findViewById(R.id.ad_icon);
    }
}
