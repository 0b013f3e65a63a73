/*
 * Product share view. initView inflates the product layout, sizes the main image as a square
 * almost as wide as the screen, and bolds the price texts. bindItem fills in the name, QR code,
 * image and price from an item response. The QR code encodes the item share URL with a query
 * parameter added and has the app logo drawn over it. The main picture loads with the caller's
 * listener, and the price string is split at its decimal point so the integer and fractional parts
 * go to separate text views.
 */
package com.fenvolin.qualator.buyer.view.share;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.controller.ControllerListener;
import com.fenvolin.qualator.buyer.R;
import com.fenvolin.qualator.buyer.goodsdetail.bean.response.GoodsDetailResponse;
import com.fenvolin.qualator.buyer.util.AppUtil;
import com.jalnelix.android.wdb.business.tool.NumberParser;
import com.qualator.wdimage.imagelib.fetch.WdFetcherBuilder;
import com.qualator.wdimage.imagelib.view.WdImageView;

/**
 * Product share view
 */
public class ProductShareView extends AbsShareView {

    protected WdImageView productImage;
    protected ImageView qrCodeImage;
    protected TextView priceText;
    protected TextView priceDotText;
    protected TextView productNameText;

    public ProductShareView(Context context) {
        super(context);
    }

    public ProductShareView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ProductShareView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public ProductShareView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void initView() {
        setForegroundColor(R.color.wdb_background);
        LayoutInflater.from(getContext()).inflate(R.layout.wdb_share_product, this);
        productImage = findViewById(R.id.wdb_img_product);
        qrCodeImage = findViewById(R.id.wdb_img_qrcode);
        priceText = findViewById(R.id.text_product_price);
        priceDotText = findViewById(R.id.text_product_price_dot);
        productNameText = findViewById(R.id.wdb_txt_product_name);
        ViewGroup.LayoutParams layoutParams = productImage.getLayoutParams();
        // The square side is the screen width minus 12 dp. For example, with 36 px for the 12 dp,
        // a 1080-pixel-wide screen gives a 1044 by 1044 image.
        layoutParams.width = AppUtil.getScreenWidth(getContext()) - AppUtil.DensityUtil.dip2px(getContext(), 12.0F);
        layoutParams.height = layoutParams.width;
        productImage.setLayoutParams(layoutParams);
        // Fake bold thickens the glyph strokes through the Paint, whatever the typeface.
        priceText.getPaint().setFakeBoldText(true);
        priceDotText.getPaint().setFakeBoldText(true);
    }

    public void bindItem(GoodsDetailResponse.ItemInfo itemInfo, ControllerListener listener){
        // A null item leaves every view, and qrCodeReady, unchanged.
        if (itemInfo != null) {
            productNameText.setText(itemInfo.getBaseItemInfo().getItemName());

            String shopUrl = AppUtil.appendParamForUrl(itemInfo.getItemExtendInfo().getItemShareUrl(), "wfr=BuyerQRCode");
            qrCodeImage.setImageBitmap(createQrCode(shopUrl, true));

            WdFetcherBuilder request = WdFetcherBuilder.newBuilderWithString(itemInfo.getBaseItemInfo().getItemMainPic()).setControllerListener(listener);
            productImage.load(request);

            // The raw low price is divided by 100 through NumberParser; the string it returns
            // decides which branch below runs.
            String itemLowPrice = NumberParser.parseDivision(itemInfo.getBaseItemInfo().getItemLowPrice(), 100d);

            // An empty result hides the whole price group and leaves the price texts showing
            // whatever they held before.
            findViewById(R.id.wdb_text_product_price).setVisibility(!TextUtils.isEmpty(itemLowPrice) ? View.VISIBLE : View.GONE);
            if(!TextUtils.isEmpty(itemLowPrice)) {
                // split takes a regex, so the dot is escaped. For example, "12.50" gives ["12",
                // "50"], shown as the currency prefix plus "12" and a separate ".50". With more
                // than one dot, only the first two parts are shown.
                String[] priceArray = itemLowPrice.split("\\.");
                if (priceArray != null && priceArray.length>= 2) {
                    priceDotText.setVisibility(View.VISIBLE);
                    priceText.setText(getContext().getString(R.string.wdb_rmb) + priceArray[0]);
                    priceDotText.setText("." + priceArray[1]);
                } else {
                    // A string without a dot splits into one element, so the fraction view is
                    // hidden and the full string follows the currency prefix.
                    priceDotText.setVisibility(View.GONE);
                    priceText.setText(getContext().getString(R.string.wdb_rmb) + itemLowPrice);
                }
            }
        }
    }

}
