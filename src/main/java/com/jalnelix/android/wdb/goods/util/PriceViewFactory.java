/*
 * Formats item prices and builds the small 15dp-high views that show them: a price label with a
 * red or white background, or an image sized by the ratio encoded in its URL. formatPrice chooses
 * which price string to show, ellipsize shortens it, and createPriceView wraps it in a styled
 * TextView.
 */
package com.jalnelix.android.wdb.goods.util;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalnelix.android.wdb.business.tool.AppUtil;
import com.jalnelix.android.wdb.business.ui.WDImageView;
import com.jalnelix.android.wdb.goods.R;
import com.jalnelix.android.wdb.goods.bean.response.ItemInfoResponse;
import com.qualator.wdimage.imagelib.view.WdImageView;
import com.qualator.wdimage.imagelib.widget.WdImageUrl;

public class PriceViewFactory {
    private final static PriceViewFactory instance = new PriceViewFactory();

    private PriceViewFactory() {

    }

    public synchronized static PriceViewFactory getInstance() {
        return instance;
    }

    /**
     * A non-zero specialPriceType shows the origin price behind a ¥ sign, e.g. originPrice 19.9
     * gives ¥19.9. Otherwise it shows the crossed price as stored, or else an empty string.
     * itemInfo must not be null.
     */
    public String formatPrice(ItemInfoResponse.ItemInfo itemInfo) {
        if (itemInfo.specialPriceType != 0) {
            return "¥" + itemInfo.originPrice;
        } else if (!TextUtils.isEmpty(itemInfo.crossedPrice)) {
            return itemInfo.crossedPrice;
        } else {
            return "";
        }
    }

    public TextView createPriceView(String price, boolean isRedIcon, Context context) {
        TextView priceTv;
        if (isRedIcon) {
            priceTv = createRedPriceView(context);
        } else {
            priceTv = createWhitePriceView(context);
        }
        priceTv.setText(price);
        return priceTv;
    }

    /**
     * Width wraps and height is 15dp. The aspect ratio is read from the URL path and falls back to
     * 1.0, and the view is built on the application context.
     */
    public WdImageView createImageView(String url) {
        WdImageView imageView = new WDImageView(AppUtil.getAppContext());
        imageView.setAspectRatio(WdImageUrl.from(url).getRatioInPath(1.0f));
        imageView.setEnableAutoRatio(true);
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,AppUtil.DensityUtil.dip2px(AppUtil.getAppContext(),15.0f));
        imageView.setLayoutParams(lp);
        imageView.load(url);
        return imageView;
    }

    private TextView createRedPriceView(Context context) {
        TextView priceTv = new TextView(context);
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,AppUtil.DensityUtil.dip2px(AppUtil.getAppContext(),15.0f));
        priceTv.setLayoutParams(lp);
        priceTv.setBackgroundResource(R.drawable.wdb_goods_bg_red_price_icon);
        priceTv.setTextColor(Color.parseColor("#FF1F50"));
        priceTv.setTextSize(11);
        priceTv.setGravity(Gravity.CENTER);
        return priceTv;
    }

    /**
     * Same as the red label except for its background and a bold typeface.
     */
    private TextView createWhitePriceView(Context context) {
        TextView priceTv = new TextView(context);
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,AppUtil.DensityUtil.dip2px(AppUtil.getAppContext(),15.0f));
        priceTv.setLayoutParams(lp);
        priceTv.setBackgroundResource(R.drawable.wdb_goods_bg_white_price_icon);
        priceTv.setTextColor(Color.parseColor("#FF1F50"));
        priceTv.setTypeface(Typeface.DEFAULT_BOLD);
        priceTv.setTextSize(11);
        priceTv.setGravity(Gravity.CENTER);
        return priceTv;
    }

    /**
     * Keeps the first length characters and appends three dots, so the result can be up to length
     * plus three characters long; e.g. ¥1234.56 with length 5 gives ¥1234.... A null string throws
     * a NullPointerException.
     */
    public String ellipsize(String formatedPrice, int length) {
        if (formatedPrice.length() > length) {
            return formatedPrice.substring(0,length)+"...";
        } else {
            return formatedPrice;
        }
    }
}
