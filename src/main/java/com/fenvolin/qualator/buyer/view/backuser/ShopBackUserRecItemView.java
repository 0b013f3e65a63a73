/*
 * Shows one recommended item from a ListSayingResponse as a vertical card with a picture, a name,
 * a price and a rate text. The layout is inflated once at construction, and its child views are
 * cached in fields. setData then copies one item into them and can be called again for another
 * item, with setPriceText building the price line.
 */
package com.fenvolin.qualator.buyer.view.backuser;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvolin.qualator.buyer.R;
import com.fenvolin.qualator.buyer.backuser.bean.ListSayingResponse;
import com.fenvolin.qualator.buyer.image.imagefetcher.ImageFetcher;
import com.fenvolin.qualator.buyer.view.AdaptiveTextView;
import com.qualator.wdimage.imagelib.view.WdImageView;

public class ShopBackUserRecItemView extends LinearLayout {

    private WdImageView mainPic;

    private TextView itemName;

    private AdaptiveTextView price;

    private TextView backUserRate;

    public ShopBackUserRecItemView(Context context) {
        super(context);
        initView(context, null);
    }

    public ShopBackUserRecItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    private void initView(Context context, AttributeSet attrs) {
        // Inflating with this view as parent attaches the layout's children directly to it, so the
        // findViewById calls below only work after this line.
        View.inflate(context, R.layout.shop_back_user_rec_item_view, this);
        itemName = findViewById(R.id.item_name);
        mainPic = findViewById(R.id.main_pic);
        price = findViewById(R.id.price);
        backUserRate = findViewById(R.id.back_user_rate);
        setOrientation(LinearLayout.VERTICAL);
        setBackground(getResources().getDrawable(R.drawable.wdb_buyer_backuser_tab_bg));
    }

    /**
     * Builds the currency string followed by either the point price and "+N分" when goodsPoint is
     * positive, or the item price. For example, itemPrice "12.00", pointPrice "9.90" and
     * goodsPoint 30 give the currency string then "9.90+30分"; with goodsPoint 0 they give it then
     * "12.00". The flag passed to setAdaptiveText is true only in the points case.
     */
    private void setPriceText(String itemPrice, String pointPrice, int goodsPoint) {
        SpannableStringBuilder priceBuilder = new SpannableStringBuilder();
        priceBuilder.append(getContext().getString(R.string.wdb_rmb));
        if(goodsPoint > 0) {
            if(!TextUtils.isEmpty(itemPrice)){
                priceBuilder.append(pointPrice);
            }
            priceBuilder.append("+").append(goodsPoint+"分");
        } else if(!TextUtils.isEmpty(itemPrice)){
            priceBuilder.append(itemPrice);
        }
        price.setAdaptiveText(priceBuilder.toString(), goodsPoint > 0);
    }

    /**
     * A null item leaves the view unchanged. An empty price or name clears the previous text; an
     * empty rate keeps it, which matters when the view is reused.
     */
    public void setData(final ListSayingResponse.SayingRecItem item) {
        if (item == null) {
            return;
        }

        ImageFetcher.loadImage(mainPic,item.itemMainPic, 1f);
        String formatPrice = item.getItemPriceFormat();
        String pricePoint = item.getPointPriceFormat();
        // setPriceText is reached only with a non-empty item price, so its own emptiness checks
        // always pass from here.
        if (!TextUtils.isEmpty(formatPrice)) {
            setPriceText(formatPrice, pricePoint, item.getGoodsPoint());
        } else {
            price.setAdaptiveText("", false);
        }

        if(!TextUtils.isEmpty(item.itemName)){
            itemName.setText(item.itemName.trim());
        } else {
            itemName.setText("");
        }
        if(!TextUtils.isEmpty(item.backUserRate)){
            backUserRate.setText(item.backUserRate);
        }
    }
}
