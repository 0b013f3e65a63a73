package com.fenvolin.qualator.buyer.template.item;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenvolin.qualator.buyer.R;
import com.fenvolin.qualator.buyer.model.ProductInfo;
import com.fenvolin.qualator.buyer.model.ProductViewSetting;
import com.fenvolin.qualator.buyer.util.PriceUtil;
import com.qualator.wdimage.imagelib.view.WdImageView;

/**
 * Makes and binds the view of one goods item of a template: picture, name, price and the
 * taken-down mark.
 */
public class ProductItemCreator {

    public View createView(Context context, ViewGroup parent) {
        return LayoutInflater.from(context).inflate(R.layout.wdb_template_product_item, parent, false);
    }

    /** The picture is loaded only when loadImage is set (the page is seen). */
    public void bindView(View view, ProductInfo product, ProductViewSetting settings, boolean loadImage) {
        WdImageView image = view.findViewById(R.id.product_image);
        if (loadImage) {
            image.load(product.itemMainPic);
        }
        ((TextView) view.findViewById(R.id.product_name)).setText(product.itemName);
        ((TextView) view.findViewById(R.id.product_price)).setText(PriceUtil.getFullPriceValue(product.getPriceFormat()));
        view.findViewById(R.id.product_soldout).setVisibility(settings.showSoldout && product.isDown() ? View.VISIBLE : View.GONE);
    }
}
