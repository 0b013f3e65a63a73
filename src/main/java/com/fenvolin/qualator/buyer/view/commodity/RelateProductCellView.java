/*
 * Inflates the related-product item layout and looks up its image, price and original-price views.
 * It offers only the AttributeSet constructor, so it is built from XML. imageSize is a third of
 * the screen width in pixels, for example 360 on a 1080 px screen.
 */
package com.fenvolin.qualator.buyer.view.commodity;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenvolin.qualator.buyer.R;
import com.fenvolin.qualator.buyer.util.AppUtil;
import com.qualator.wdimage.imagelib.view.WdImageView;

public class RelateProductCellView extends RelativeLayout {
    private WdImageView productImage;
    private TextView priceText;
    private TextView originalPriceText;
    int imageSize;
    private String subtitle = "";

    public RelateProductCellView(Context context, AttributeSet attr) {
        super(context, attr);
        init(context, attr);
    }

    private void init(Context context, AttributeSet attr) {
        inflate(context, R.layout.wdb_commodity_relate_product_item, this);
        productImage = findViewById(R.id.wdb_product_img);
        priceText = findViewById(R.id.wdb_price);
        originalPriceText = findViewById(R.id.wdb_original_price);
        imageSize = AppUtil.getScreenWidth(getContext()) / 3;
    }
}
