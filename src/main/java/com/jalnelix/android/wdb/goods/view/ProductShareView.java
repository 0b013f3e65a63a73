/*
 * Draws a shareable product card: a square product image, the item name, a QR code for the share
 * link and a price split into a bold integer part and a separate decimal part. init inflates the
 * layout, stores the child views in the protected fields and sizes the image, and bindProductInfo
 * then fills those views from an ItemInfoResponse. bindProductInfo relies on the fields set in
 * init, so binding before init has run would hit null views. The caller's ControllerListener is
 * passed straight to the image fetch, so it can tell when the product picture has finished
 * loading.
 */
package com.jalnelix.android.wdb.goods.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.controller.ControllerListener;
import com.jalnelix.android.wdb.business.common.share.AbsShareView;
import com.jalnelix.android.wdb.business.tool.AppUtil;
import com.jalnelix.android.wdb.business.tool.NumberParser;
import com.jalnelix.android.wdb.goods.R;
import com.jalnelix.android.wdb.goods.bean.response.ItemInfoResponse;
import com.jalnelix.android.wdb.share.ShareJump;
import com.qualator.wdimage.imagelib.fetch.WdFetcherBuilder;
import com.qualator.wdimage.imagelib.view.WdImageView;

/**
 * 产品分享的画板View
 *
 */

public class ProductShareView extends AbsShareView {
    protected WdImageView productImage;
    protected ImageView qrCodeImage;
    protected TextView priceInt;
    protected TextView priceDot;
    protected TextView nameText;

    public ProductShareView(Context context) {
        super(context);
    }

    public ProductShareView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ProductShareView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public ProductShareView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void init() {
        setForegroundColor(R.color.wdb_goods_background);
        LayoutInflater.from(getContext()).inflate(R.layout.wdb_goods_share_product, this);
        productImage = findViewById(R.id.wdb_img_product);
        qrCodeImage = findViewById(R.id.wdb_img_qrcode);
        priceInt = findViewById(R.id.text_product_price);
        priceDot = findViewById(R.id.text_product_price_dot);
        nameText = findViewById(R.id.wdb_txt_product_name);
        // The image is made square and nearly full width: the screen width minus 12dp. On a
        // 1080px-wide screen where 12dp is 36px, it becomes 1044 by 1044.
        ViewGroup.LayoutParams layoutParams = productImage.getLayoutParams();
        layoutParams.width = AppUtil.getScreenWidth(getContext()) - AppUtil.DensityUtil.dip2px(getContext(), 12.0F);
        layoutParams.height=layoutParams.width;
        productImage.setLayoutParams(layoutParams);
        priceInt.getPaint().setFakeBoldText(true);
        priceDot.getPaint().setFakeBoldText(true);
    }

    public void bindProductInfo(ItemInfoResponse response, ControllerListener imageLoadListener) {
        // Any missing level of the response leaves every view untouched rather than partly filled.
        if (response == null || response.defaultModel == null || response.defaultModel.itemInfo == null) {
            return;
        }
        ItemInfoResponse.ItemInfo itemInfo = response.defaultModel.itemInfo;
        nameText.setText(itemInfo.itemName);
        // The wfr query parameter is added through ShareJump before the link is turned into the QR
        // bitmap, so scans of this card carry that marker.
        String shareUrl = ShareJump.addLinkParam(getContext(), itemInfo.itemShareUrl, 12, "&wfr=BuyerQRCode");
        qrCodeImage.setImageBitmap(buildQRCode(shareUrl, true));
        WdFetcherBuilder builder = WdFetcherBuilder.newBuilderWithString(itemInfo.itemHead).setControllerListener(imageLoadListener);
        productImage.load(builder);
        // The low price is divided by 100 through NumberParser, and the resulting string drives
        // both the visibility and the text of the price views below.
        String price = NumberParser.parseDivision(itemInfo.itemLowPrice, 100.0);
        // The whole price container is hidden when no price string comes back, so no bare currency
        // symbol is shown.
        findViewById(R.id.wdb_text_product_price).setVisibility(!TextUtils.isEmpty(price) ? View.VISIBLE : View.GONE);
        if (!TextUtils.isEmpty(price)) {
            // A value such as 12.5 splits into "12" after the currency symbol and ".5" in the dot
            // view. A value with no dot, or one like "12." whose empty tail split drops, leaves
            // one element, so the dot view is hidden and the full string is shown.
            String[] priceArray = price.split("\\.");
            if (priceArray == null || priceArray.length < 2) {
                priceDot.setVisibility(View.GONE);
                priceInt.setText(getContext().getString(R.string.wdb_goods_rmb) + price);
            } else {
                priceDot.setVisibility(View.VISIBLE);
                priceInt.setText(getContext().getString(R.string.wdb_goods_rmb) + priceArray[0]);
                priceDot.setText("." + priceArray[1]);
            }
        }
    }
}
