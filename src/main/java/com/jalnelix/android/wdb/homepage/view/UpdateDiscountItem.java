/*
 * Product tile with a picture, a price, an optional discount price and a '+N' badge, bound either
 * from a shop commodity bean or from a guess-you-like item. Image requests are sized from
 * measuredWidth and measuredHeight. onMeasure records these, and loadImage overrides them with the
 * slot size reported by a WeiShopUpdateDiscountView parent. buildItemInfo computes the slot record
 * (position, total, badge count), which bindCommodity stores for badge display and for picture
 * clicks. setFunctionListener routes those clicks to an ItemClickListener.
 */
package com.jalnelix.android.wdb.homepage.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenvolin.qualator.buyer.util.BPluginDebugUtil;
import com.jalnelix.android.wdb.homepage.R;
import com.jalnelix.android.wdb.homepage.model.GuessYouLikeItemNew;
import com.jalnelix.android.wdb.homepage.model.WeiShopCommodityBean;
import com.jalnelix.android.wdb.homepage.util.HomeUiUtil;
import com.qualator.wdimage.imagelib.view.WdImageView;

/**
 * Updatediscount item
 */
public class UpdateDiscountItem extends RelativeLayout implements View.OnClickListener {

    /**
     * Last known size in pixels, used as the dimensions requested for the picture. Both are zero
     * until the first measure or a parent lookup.
     */
    private int measuredWidth;
    private int measuredHeight;
    private WdImageView picView;
    public View itemNameArea;
    public TextView itemNameView;
    private TextView priceView;
    private TextView discountPriceView;
    private TextView moreNumText;

    private TextView newShopIcon;
    private View moreNumView;

    public ItemClickListener itemClickListener;

    public UpdateDiscountItem(Context context) {
        super(context);
        initViews();
    }

    public UpdateDiscountItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public UpdateDiscountItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Records the sizes from the specs before the default measure, so they are the offered
        // sizes, not the final measured ones.
        measuredWidth = MeasureSpec.getSize(widthMeasureSpec);
        measuredHeight = MeasureSpec.getSize(heightMeasureSpec);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }


    private ItemInfo2 itemInfo;

    public void bindCommodity(WeiShopCommodityBean commodityBean, ItemInfo2 mItemInfo) {
        // itemInfo is stored even when the bean is null, so clicks use the newest slot info. Any
        // exception while filling the views is printed and swallowed.
        itemInfo = mItemInfo;
        if (commodityBean != null) {
            try {
                refreshData(commodityBean, mItemInfo);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Same as bindGuessPrice, but the price goes into discountPriceView. An empty picture URL
     * shows the placeholder. isPointPrice == 1 is passed on as the point-price flag.
     */
    public void bindGuessItem(GuessYouLikeItemNew guessItem, int position) {
        if (guessItem == null) {
            return;
        }
        if (!TextUtils.isEmpty(guessItem.itemMainPic)) {
            loadImage(guessItem.itemMainPic, position);
        } else {
            picView.setImageResource(R.drawable.wdb_homepage_default_place_holder);
        }
        if (!TextUtils.isEmpty(guessItem.getFormatItemPrice())) {
            HomeUiUtil.bindPriceText(discountPriceView, null, guessItem.getFormatItemPrice(), null, guessItem.getPointPriceFormat(), guessItem.itemPoint, getContext().getString(R.string.wdb_homepage_rmb), guessItem.isPointPrice == 1);
            discountPriceView.setVisibility(View.VISIBLE);
        } else {
            discountPriceView.setVisibility(View.GONE);
        }

    }

    /**
     * Like bindGuessItem, but writes the price into priceView and leaves the discount view
     * untouched.
     */
    public void bindGuessPrice(GuessYouLikeItemNew guessItem, int position) {
        if (guessItem == null) {
            return;
        }
        if (!TextUtils.isEmpty(guessItem.itemMainPic)) {
            loadImage(guessItem.itemMainPic, position);
        } else {
            picView.setImageResource(R.drawable.wdb_homepage_default_place_holder);
        }
        if (!TextUtils.isEmpty(guessItem.getFormatItemPrice())) {
            HomeUiUtil.bindPriceText(priceView, null, guessItem.getFormatItemPrice(), null, guessItem.getPointPriceFormat(), guessItem.itemPoint, getContext().getString(R.string.wdb_homepage_rmb), guessItem.isPointPrice == 1);
            priceView.setVisibility(View.VISIBLE);
        } else {
            priceView.setVisibility(View.GONE);
        }
    }

    public void loadImage(String url, int position) {
        // Inside a WeiShopUpdateDiscountView, the slot size for this position replaces the
        // measured size, so the image can be requested before this view has been measured.
        if (getParent() != null && getParent() instanceof WeiShopUpdateDiscountView) {
            WeiShopUpdateDiscountView view = (WeiShopUpdateDiscountView) getParent();
            measuredWidth = view. getChildWidth(position);
            measuredHeight = view.getChildHeight(position);
        }
        setReferenceImg(url);
    }

    private void refreshData(WeiShopCommodityBean bean, ItemInfo2 info) {
        if (!TextUtils.isEmpty(bean.getItemPriceFormat())) {
            HomeUiUtil.bindPriceText(priceView, null, bean.getItemPriceFormat(), null, bean.getPointPriceFormat(), bean.getGoodsPoint(), getContext().getString(R.string.wdb_homepage_rmb), bean.hasPointPrice());
            priceView.setVisibility(View.VISIBLE);
        } else {
            priceView.setVisibility(View.GONE);
        }

        // The badge shows only on the last slot (position equals total - 1), and only when
        // showMore is set. Every other slot hides it, so a reused view does not keep an old badge.
        if (info != null && info.position == info.total - 1) {
            if (info.showMore) {
                moreNumText.setText("+" + info.moreCount);
                moreNumView.setVisibility(View.VISIBLE);
            } else {
                moreNumView.setVisibility(View.GONE);
            }
        } else {
            moreNumView.setVisibility(View.GONE);
        }
        // Without slot info there is no position to look up, so the image is loaded at the last
        // measured size.
        if (info != null) {
            loadImage(bean.itemImg, info.position);
        } else {
            setReferenceImg(bean.itemImg);
        }
    }

    /**
     * 显示参照物图片
     */
    private void setReferenceImg(String url) {
        // Null or empty URLs show the placeholder instead of requesting an image.
        if (TextUtils.isEmpty(url)) {
            picView.setImageResource(R.drawable.wdb_homepage_default_place_holder);
        } else {
            if (BPluginDebugUtil.isDebug()) {
                Log.i("setReferenceImg", "setGoodShopItem__" + measuredWidth + "__" + measuredHeight);
            }
            picView.showImgWithUri(url, measuredWidth, measuredHeight);
        }
    }

    private void initViews() {
        inflate(getContext(), R.layout.wdb_homepage_update_discount_item, this);
        picView = findViewById(R.id.wdb_commodity_pic);
        itemNameArea = findViewById(R.id.wdb_item_name_area);
        priceView = findViewById(R.id.wdb_home_price);
        itemNameView = findViewById(R.id.item_name);
        discountPriceView = findViewById(R.id.wdb_price_test_d);
        moreNumView = findViewById(R.id.more_num_view);
        moreNumText = findViewById(R.id.more_num_tv);
        newShopIcon = findViewById(R.id.icon_shop_new);
    }

    @Override
    public void onClick(View v) {
        // Only picture clicks are forwarded, and only after bindCommodity has stored slot info.
        // The picture gets this listener in setFunctionListener.
        if (v.getId() == R.id.wdb_commodity_pic && itemInfo != null) {
            if (itemClickListener != null) {
                itemClickListener.onClick(itemInfo.position, v, itemInfo.showMore);
            }
        }
    }

    public void setFunctionListener(ItemClickListener functionListener) {
        picView.setOnClickListener(this);
        itemClickListener = functionListener;
    }

    public interface ItemClickListener {

        void onClick(int position, View view, boolean isShowMore);
    }

    /**
     * Per-slot record. position is the 0-based slot, total is the number of slots shown, and
     * moreCount is the number shown in the badge when showMore is set.
     */
    public static class ItemInfo2 {

        public WeiShopUpdateDiscountView.Policy policy;
        public int moreCount;
        public int position;
        public int total;
        public boolean showMore;
    }

    public ItemInfo2 buildItemInfo(int goodsCount, int position, int realShow, WeiShopUpdateDiscountView.Policy policy) {
        ItemInfo2 mItemInfo = new ItemInfo2();

        // With 10 goods and 4 shown, slot 3 gets showMore and moreCount 10 - 4 + 1 = 7, counting
        // the goods not shown plus the one in that slot. When all goods fit, no slot gets the
        // badge.
        if (goodsCount > realShow && position == realShow - 1) {
            mItemInfo.showMore = true;
            mItemInfo.moreCount = goodsCount - realShow + 1;
        } else {
            mItemInfo.showMore = false;
        }
        mItemInfo.total = realShow;
        mItemInfo.position = position;
        mItemInfo.policy = policy;
        return mItemInfo;
    }

}
