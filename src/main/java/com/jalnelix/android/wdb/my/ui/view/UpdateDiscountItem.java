/*
 * Product tile built from a layout: bindProduct shows or hides the new-item icon and loads the
 * main picture, using a placeholder drawable for an empty URL. The picture size is taken from the
 * parent WeiShopUpdateDiscountView for the given position when that is the parent, and otherwise
 * from the last onMeasure specs; it is written to the debug log. Picture clicks reach the
 * ItemClickListener only after setFunctionListener has hooked up the picture and item data is
 * present.
 */
package com.jalnelix.android.wdb.my.ui.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenvolin.qualator.buyer.util.BPluginDebugUtil;
import com.jalnelix.android.wdb.my.R;
import com.fenvolin.qualator.buyer.model.collectshop.SyveVanProduct;
import com.jalnelix.android.wdb.my.ui.widget.WeiShopUpdateDiscountView;
import com.qualator.wdimage.imagelib.view.WdImageView;

public class UpdateDiscountItem extends RelativeLayout implements View.OnClickListener{

    public View itemNameArea;

    public TextView itemNameView;

    public ItemClickListener listener;
    private TextView priceView;
    private WdImageView picView;
    private TextView priceTestView;

    private ItemData itemData;
    private TextView newIconView;

    private int viewWidth;

    private int viewHeight;

    private View moreNumView;
    private TextView moreNumText;

    public UpdateDiscountItem(Context context) {
        super(context);
        initView();
    }

    public UpdateDiscountItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public UpdateDiscountItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Spec sizes are stored before measuring, so they are the sizes the parent offered, not
        // the final measured ones.
        viewWidth = MeasureSpec.getSize(widthMeasureSpec);
        viewHeight = MeasureSpec.getSize(heightMeasureSpec);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }


    public void bindProduct(SyveVanProduct product, int position) {
        // A null product leaves the tile showing whatever it last bound.
        if (product == null) {
            return;
        }
        if (product.isNewItem) {
            newIconView.setVisibility(View.VISIBLE);
        } else {
            newIconView.setVisibility(View.GONE);
        }
        loadImage(product.itemMainPic, position);
    }

    public void loadImage(String imgUrl, int position) {
        // The instanceof test is false for a null parent, so the view must already be attached for
        // the per-position sizes to be used.
        if (getParent() != null && getParent() instanceof WeiShopUpdateDiscountView) {
            final WeiShopUpdateDiscountView parentView = (WeiShopUpdateDiscountView)getParent();
            viewWidth = parentView.getItemWidth(position);
            viewHeight = parentView.getItemHeight(position);
        }
        setReferenceImg(imgUrl);
    }

    private void setReferenceImg(final String imgUrl) {
        if (TextUtils.isEmpty(imgUrl)) {
            picView.load(R.drawable.wdb_my_default_place_holder);
        } else {
            // The log line is written only when BPluginDebugUtil.isDebug() is true.
            if (BPluginDebugUtil.isDebug()) {
                Log.i("setReferenceImg", "setGoodShopItem__" + viewWidth + "__" + viewHeight);
            }
            final String newUrl = imgUrl;
            picView.load(newUrl);
        }
    }

    private void initView() {
        inflate(getContext(), R.layout.wdb_my_update_discount_item, this);

        picView = findViewById(R.id.wdb_commodity_pic);
        itemNameArea = findViewById(R.id.wdb_item_name_area);
        priceView = findViewById(R.id.wdb_home_price);
        itemNameView = findViewById(R.id.item_name);
        priceTestView = findViewById(R.id.wdb_price_test_d);
        moreNumView = findViewById(R.id.more_num_view);
        moreNumText = findViewById(R.id.more_num_tv);
        newIconView = findViewById(R.id.icon_shop_new);
    }


    @Override
    public void onClick(View v) {
        // Only the picture registers this listener, through setFunctionListener, and the id check
        // keeps any other view out.
        if(v.getId() == R.id.wdb_commodity_pic){
            if(itemData != null && listener != null){
                listener.onClick(itemData.groupIndex,v, itemData.isNewItem);
            }
        }
    }

    /**
     * Per-tile context from which onClick reads groupIndex and isNewItem.
     */
    public static class ItemData{
        public int mainIndex;
        public int groupIndex;
        public int itemIndex;
        public boolean isNewItem;
        public WeiShopUpdateDiscountView.Policy policy;

    }

    public interface ItemClickListener{
        void onClick(int groupIndex, View v, boolean isNewItem);
    }

    public void setFunctionListener(ItemClickListener listener){
        // A later call replaces the listener, while the picture's click handler stays this view.
        this.picView.setOnClickListener(this);
        this.listener = listener;
    }


}
