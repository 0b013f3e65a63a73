/*
 * A recommended-product cell with a square image sized to a third of the screen less padding, a
 * price, and an optional struck-through original price. bind only stores the commodity and sets
 * visibility. refresh fills the texts and loads the image from the stored commodity, so it needs a
 * prior bind with a non-null bean. init also registers a RecommendCellListener through
 * setVisibleListener from the PercentVisibleLayout base.
 */
package com.fenvolin.qualator.buyer.view.commodity;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.StrikethroughSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenvolin.qualator.buyer.R;
import com.fenvolin.qualator.buyer.image.imagefetcher.ImageFetcher;
import com.fenvolin.qualator.buyer.model.commodity.WeiShopCommodityBean;
import com.fenvolin.qualator.buyer.util.AppUtil;
import com.fenvolin.qualator.buyer.widget.PercentVisibleLayout;
import com.qualator.wdimage.imagelib.view.WdImageView;

public class RecommendCellView extends PercentVisibleLayout {
    private Context context;
    private WdImageView productImage;
    private TextView priceText;
    private TextView originalPriceText;
    private WeiShopCommodityBean commodity;
    private int imageSize;
    boolean loaded = false;

    public RecommendCellView(Context context) {
        super(context);
        init(context);
    }

    public RecommendCellView(Context context, AttributeSet attr) {
        super(context, attr);
        init(context);
    }

    public RecommendCellView(Context context, AttributeSet attr, int defStyleAttr) {
        super(context, attr, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        this.context = context;
        //热销商品
        int horizontalSpacing = 100;
        // 100 px is taken off the screen width before dividing by three. For example, a 1080 px
        // screen gives (1080 − 100) / 3 = 326 after integer division.
        imageSize = (AppUtil.getScreenWidth(getContext()) - horizontalSpacing) / 3;

        // These square params hold the image at imageSize by imageSize until refresh replaces
        // them.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(imageSize, imageSize);

        inflate(context, R.layout.trust_commodity_rec_item, this);

        productImage = findViewById(R.id.wdb_product_img);
        priceText = findViewById(R.id.wdb_price);
        originalPriceText = findViewById(R.id.wdb_original_price);
        productImage.setLayoutParams(layoutParams);
        setVisibleListener(new RecommendCellListener(this));
    }

    public void bind(WeiShopCommodityBean commodity) {
        if (commodity == null) {
            setVisibility(View.GONE);
        } else {
            setVisibility(View.VISIBLE);
            this.commodity = commodity;
        }
    }

    final void refresh() {

        String price = this.commodity.getItemPriceFormat();

        // An empty price leaves priceText with its earlier text.
        if (!TextUtils.isEmpty(price)) {
            priceText.setText(context.getString(R.string.wdb_rmb) + price);
        }

        String originalPrice = this.commodity.getItemOriginalPriceFormat();
        // The original price shows only when it is present and differs from the price. For
        // example, price 9.90 with original 12.00 shows a struck 12.00, while equal values hide
        // the view. TextUtils.equals also handles nulls.
        if (!TextUtils.isEmpty(originalPrice) && !TextUtils.equals(price,originalPrice)) {

            if (originalPriceText.getVisibility() != View.VISIBLE)
                originalPriceText.setVisibility(View.VISIBLE);
            try {
                StrikethroughSpan span = new StrikethroughSpan();
                SpannableStringBuilder builder = new SpannableStringBuilder();
                builder.append(context.getString(R.string.wdb_rmb)).append(originalPrice);
                // The strike covers the whole text, currency prefix included.
                builder.setSpan(span, 0, builder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                originalPriceText.setText(builder);
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else {
            if (originalPriceText.getVisibility() != View.GONE)
                originalPriceText.setVisibility(View.GONE);
        }

        // The image switches to match-parent by wrap-content here, while loadImage still requests
        // an imageSize square.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT,
                android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
        productImage.setLayoutParams(layoutParams);
        ImageFetcher.loadImage(productImage, this.commodity.itemMainPic, 1.0f, imageSize, imageSize);
    }


}
