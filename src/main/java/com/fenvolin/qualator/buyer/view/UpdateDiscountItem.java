/*
 * Shows one picture tile inside a row laid out by WeiShopUpdateDiscountView, with an optional
 * price, 'new' badge and '+N' more badge. Each bind method fills the parts its data needs and
 * sends the picture to loadImage. loadImage asks a WeiShopUpdateDiscountView parent for that
 * position's size, then setReferenceImg loads the URL or a placeholder. createPosition builds the
 * ItemPosition that bindCommodity and bindImage store. onClick reads it later, so a picture tap
 * reaches the ItemClickListener only after setFunctionListener and a bind with a non-null
 * position.
 */
package com.fenvolin.qualator.buyer.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenvolin.qualator.buyer.R;
import com.fenvolin.qualator.buyer.model.collectshop.SyveVanProduct;
import com.fenvolin.qualator.buyer.model.feed.GuessYouLikeItemNew;
import com.fenvolin.qualator.buyer.util.BPluginDebugUtil;
import com.fenvolin.qualator.buyer.util.PriceUtil;
import com.fenvolin.qualator.buyer.widget.WeiShopUpdateDiscountView;
import com.fenvolin.qualator.buyer.model.commodity.WeiShopCommodityBean;
import com.qualator.wdimage.imagelib.view.WdImageView;

public class UpdateDiscountItem extends RelativeLayout implements View.OnClickListener {
    private WdImageView commodityPic;
    private TextView priceTest;
    public TextView itemName;
    private TextView homePrice;
    private TextView moreNumText;
    private TextView newIcon;
    private View moreNumView;
    public View nameArea;
    public ItemClickListener listener;
    /**
     * Set by bindCommodity and bindImage, and read by onClick to report index and hasMore.
     */
    private ItemPosition position;
    /**
     * Recorded from the measure spec in onMeasure and replaced by the parent's per-position size
     * in loadImage. In this class they only feed the debug log in setReferenceImg.
     */
    private int width;
    private int height;

    public UpdateDiscountItem(Context context) {
        super(context);
        initViews();
    }

    public UpdateDiscountItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public UpdateDiscountItem(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Takes the sizes from the specs the parent passes, not from the final measured size, then
        // measures normally.
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        this.width = width;
        this.height = height;
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * Exceptions from price formatting or image loading are caught and printed, so a failing
     * commodity can leave the tile partly filled.
     */
    public void bindCommodity(WeiShopCommodityBean commodity, ItemPosition position) {
        this.position = position;
        try {
            if (commodity != null) {
                // A point-priced commodity shows its point text. Otherwise a formatted item price
                // goes through PriceUtil, and with neither the price is hidden.
                if (commodity.isPointPrice == 1) {
                    homePrice.setVisibility(VISIBLE);
                    homePrice.setText(commodity.getPointText());
                } else if (!TextUtils.isEmpty(commodity.getItemPriceFormat())) {
                    PriceUtil.setPointPrice(this.homePrice, null, commodity.getItemPriceFormat(), null,
                            commodity.getPointPriceFormat(), commodity.getGoodsPoint(),
                            getContext().getString(R.string.wdb_rmb), commodity.getIsPointPrice());
                    this.homePrice.setVisibility(VISIBLE);
                } else {
                    this.homePrice.setVisibility(GONE);
                }
                // Only the last visible slot can show the '+N' badge, and only when createPosition
                // marked it hasMore. Every other slot hides the badge.
                if (position != null && position.index == position.count - 1) {
                    if (position.hasMore) {
                        moreNumText.setText("+" + position.moreNum);
                        moreNumView.setVisibility(View.VISIBLE);
                    } else {
                        moreNumView.setVisibility(View.GONE);
                    }
                } else {
                    moreNumView.setVisibility(View.GONE);
                }
                // Without a position there is no index to ask the parent about, so the URL goes
                // straight to setReferenceImg.
                if (position != null) {
                    loadImage(commodity.itemImg, position.index);
                } else {
                    setReferenceImg(commodity.itemImg);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same as bindGuessYouLikePrice, except the price goes into priceTest instead of homePrice.
     */
    public void bindGuessYouLike(GuessYouLikeItemNew guessyou, int position) {
        if (guessyou != null) {
            // An empty picture URL skips loading and shows the default placeholder instead.
            if (!TextUtils.isEmpty(guessyou.itemMainPic)) {
                loadImage(guessyou.itemMainPic, position);
            } else {
                commodityPic.load(R.drawable.wdb_default_place_holder);
            }
            if (!TextUtils.isEmpty(guessyou.getFormatItemPrice())) {
                PriceUtil.setPointPrice(this.priceTest, null, guessyou.getFormatItemPrice(), null,
                        guessyou.getPointPriceFormat(), guessyou.itemPoint,
                        getContext().getString(R.string.wdb_rmb), guessyou.isPointPrice == 1);
                this.priceTest.setVisibility(VISIBLE);
            } else {
                this.priceTest.setVisibility(GONE);
            }
        }
    }

    public void bindGuessYouLikePrice(GuessYouLikeItemNew guessyou, int position) {
        if (guessyou != null) {
            if (!TextUtils.isEmpty(guessyou.itemMainPic)) {
                loadImage(guessyou.itemMainPic, position);
            } else {
                commodityPic.load(R.drawable.wdb_default_place_holder);
            }
            if (!TextUtils.isEmpty(guessyou.getFormatItemPrice())) {
                PriceUtil.setPointPrice(this.homePrice, null, guessyou.getFormatItemPrice(), null,
                        guessyou.getPointPriceFormat(), guessyou.itemPoint,
                        getContext().getString(R.string.wdb_rmb), guessyou.isPointPrice == 1);
                this.homePrice.setVisibility(VISIBLE);
            } else {
                this.homePrice.setVisibility(GONE);
            }
        }
    }

    /**
     * An empty picture URL still shows the placeholder, since setReferenceImg handles that case.
     */
    public void bindSyveVanProduct(SyveVanProduct product, int position) {
        if (product != null) {
            if (product.isNewItem) {
                newIcon.setVisibility(View.VISIBLE);
            } else {
                newIcon.setVisibility(View.GONE);
            }
            loadImage(product.itemMainPic, position);
        }
    }

    /**
     * @param imgUrl   加载的图片url
     * @param position 图片所在位置
     */
    public void loadImage(String imgUrl, int position) {
        // Only a WeiShopUpdateDiscountView parent supplies sizes; with any other parent, or none,
        // the values from onMeasure stay.
        if (getParent() != null && getParent() instanceof WeiShopUpdateDiscountView) {
            WeiShopUpdateDiscountView parent = (WeiShopUpdateDiscountView) getParent();
            width = parent.getChildWidth(position);
            height = parent.getChildHeight(position);
        }
        setReferenceImg(imgUrl);
    }


    /**
     * A null position first hides the badge. Reading position.index then throws, the catch ends
     * the call and no image is loaded.
     */
    public void bindImage(String url, ItemPosition position) {

        this.position = position;
        try {
            if (position != null && position.index == position.count - 1) {
                if (position.hasMore) {
                    moreNumText.setText("+" + position.moreNum);
                    moreNumView.setVisibility(View.VISIBLE);
                } else {
                    moreNumView.setVisibility(View.GONE);
                }
            } else {
                moreNumView.setVisibility(View.GONE);
            }
            loadImage(url, position.index);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setReferenceImg(String url) {
        // An empty or null URL loads the default placeholder drawable.
        if (TextUtils.isEmpty(url)) {
            commodityPic.load(R.drawable.wdb_default_place_holder);
        } else {
            if (BPluginDebugUtil.isDebug()) {
                android.util.Log.i("setReferenceImg", "setGoodShopItem__" + width + "__" + height);
            }
            commodityPic.load(url);
        }
    }

    private void initViews() {
        View.inflate(getContext(), R.layout.wdb_update_discount_item, this);
        commodityPic = findViewById(R.id.wdb_commodity_pic);
        nameArea = findViewById(R.id.wdb_item_name_area);
        homePrice = findViewById(R.id.wdb_home_price);
        itemName = findViewById(R.id.item_name);
        priceTest = findViewById(R.id.wdb_price_test_d);
        moreNumView = findViewById(R.id.more_num_view);
        moreNumText = findViewById(R.id.more_num_tv);
        newIcon = findViewById(R.id.icon_shop_new);
    }

    @Override
    public void onClick(View v) {
        // Only the picture is registered with this listener (in setFunctionListener), so its id is
        // the one case handled.
        switch (v.getId()) {
            case R.id.wdb_commodity_pic:
                // Nothing is reported until a bind has stored a position and a listener is set.
                if (position != null && listener != null) {
                    listener.onClick(position.index, v, position.hasMore);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Both the click registration and the listener are needed for onClick to report; calling this
     * again replaces the listener.
     */
    public void setFunctionListener(ItemClickListener listener) {
        commodityPic.setOnClickListener(this);
        this.listener = listener;
    }

    /**
     * @param total  总条数
     * @param index  当前图的索引
     * @param count  展示几个位置
     *               ItemPosition 中hasMore字段代表是否能展示剩余图片
     * @param policy 布局类型
     */
    public ItemPosition createPosition(int total, int index, int count, WeiShopUpdateDiscountView.Policy policy) {
        ItemPosition position = new ItemPosition();
        // Only the last slot of a row that cannot hold all items gets hasMore. Example: total 12,
        // count 3, index 2 gives moreNum 12 - 3 + 1 = 10, which counts the slot's own item plus
        // the nine not shown. Index 0 or 1, or a total of 3, gives hasMore false, and moreNum
        // stays 0.
        if (total > count && index == count - 1) {
            position.hasMore = true;
            position.moreNum = total - count + 1;
        } else {
            position.hasMore = false;
        }
        position.count = count;
        position.index = index;
        position.policy = policy;
        return position;
    }


    /**
     * Plain holder for a tile's slot: the number of slots in the row, this slot's index, and
     * whether it carries the '+N' badge and with what number. policy is stored here but not read
     * in this class.
     */
    public static class ItemPosition {
        public int count;
        public int index;
        public boolean hasMore;
        public int moreNum;
        public WeiShopUpdateDiscountView.Policy policy;
    }

    public interface ItemClickListener {
        /**
         * @param index   点击的图片位置
         * @param hasMore true代表图是折叠图标
         */
        void onClick(int index, View v, boolean hasMore);
    }
}
