/*
 * Shows one hot-selling product card for a trading area. The constructors call initViews, which
 * inflates the layout once, and setData then copies a TradingAreaHotProductBean into those views.
 * Each optional part (struck original price, discount label, sold count, place name and offline
 * mark) is shown or hidden by its own check, so these parts follow the bean just bound. Prices are
 * parsed as BigDecimal to trim trailing zeros, and a failed parse falls back separately for each
 * field. Tapping the card opens the goods detail route with the bean's product id.
 */
package com.fenvolin.qualator.buyer.view;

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
import com.fenvolin.qualator.buyer.model.trading.TradingAreaHotProductBean;
import com.jalnelix.android.wdb.route.WDBRoute;
import com.qualator.wdimage.imagelib.view.WdImageView;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

/**
 * 交易区热销商品
 */

public class TradingAreaHotProductItem extends RelativeLayout {
    private WdImageView productImage;//商品图
    private TextView productName;//商品名
    private TextView discountText;//打几折
    private TextView price;//打折价
    private TextView originalPrice;//原价
    private TextView soldoutText;//售卖数量
    private TextView poiInfo;//地点信息
    /**
     * Overlay shown only when the bean is stock-returnable and out of stock; see the last check in
     * setData.
     */
    private View offlineView;//失效标识

    public TradingAreaHotProductItem(Context context) {
        super(context);
        initViews(context);
    }

    public TradingAreaHotProductItem(Context context, AttributeSet set) {
        super(context, set);
        initViews(context);
    }

    /**
     * Inflates the layout into this view itself, so the card is the layout's parent and the fields
     * below are found among its own children.
     */
    private void initViews(Context context) {
        inflate(context, R.layout.wdb_discover_trading_area_hot_product, this);
        productImage = findViewById(R.id.wdb_product_img);
        productName = findViewById(R.id.wdb_product_name);
        price = findViewById(R.id.wdb_price);
        originalPrice = findViewById(R.id.wdb_original_price);
        poiInfo = findViewById(R.id.wdb_poi_info);
        discountText = findViewById(R.id.wdb_commodity_discount);
        soldoutText = findViewById(R.id.wdb_product_soldout);
        offlineView = findViewById(R.id.offline_view);
    }

    /**
     * A null bean changes nothing, so a reused card keeps whatever the previous call showed. The
     * click listener is replaced on each call and holds the bean passed here.
     */
    public void setData(final TradingAreaHotProductBean bean) {
        if (bean != null) {
            productImage.setAspectRatio(1f);
            productImage.load(bean.pic);
            productName.setText(bean.name);
            // stripTrailingZeros plus toPlainString trims the price without scientific notation:
            // "12.50" becomes "12.5" and "10.00" becomes "10", not "1E+1". A price that does not
            // parse (an empty one among them) is shown as it came.
            try {
                price.setText(getContext().getString(R.string.wdb_rmb) + new BigDecimal(bean.price).stripTrailingZeros().toPlainString());
            } catch (Exception e) {
                price.setText(bean.price);
                e.printStackTrace();
            }
            // The prices are compared as raw strings, not as numbers. Only when they differ are
            // the struck original price and the discount label considered; otherwise both are
            // hidden.
            if (!TextUtils.equals(bean.price, bean.originalPrice)) {
                if (originalPrice.getVisibility() != View.VISIBLE) {
                    originalPrice.setVisibility(View.VISIBLE);
                }
                try {
                    // The strikethrough covers the whole built text, from the currency string
                    // through the trimmed number.
                    StrikethroughSpan sp = new StrikethroughSpan();
                    SpannableStringBuilder ssb = new SpannableStringBuilder();
                    ssb.append(getContext().getString(R.string.wdb_rmb)).append(new BigDecimal(bean.originalPrice).stripTrailingZeros().toPlainString());
                    ssb.setSpan(sp, 0, ssb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    originalPrice.setText(ssb);
                } catch (Exception e) {
                    // An original price that does not parse hides the field, unlike the current
                    // price above, which falls back to its raw string.
                    originalPrice.setVisibility(View.GONE);
                    e.printStackTrace();
                }
                try {
                    // Only a discount strictly between 0 and 10 is shown; 0, 10 and anything
                    // outside that range hide the label.
                    if (bean.discount > 0 && bean.discount < 10) {
                        if (discountText.getVisibility() != View.VISIBLE) {
                            discountText.setVisibility(View.VISIBLE);
                        }
                        SpannableStringBuilder ssb = new SpannableStringBuilder();
                        // The trim drops zeros after the decimal point: a value of 8.5 gives
                        // "8.5折", and one printed as "8.0" gives "8折".
                        ssb.append(new BigDecimal(String.valueOf(bean.discount)).stripTrailingZeros().toPlainString()).append("折");
                        discountText.setText(ssb);
                    } else {
                        discountText.setVisibility(GONE);
                    }
                } catch (Exception e) {
                    // On failure the label keeps its previous visibility and text.
                    e.printStackTrace();
                }
            } else {
                if (originalPrice.getVisibility() != View.GONE) {
                    originalPrice.setVisibility(View.GONE);
                }
                if (discountText.getVisibility() != View.GONE) {
                    discountText.setVisibility(View.GONE);
                }
            }
            // A zero or negative sold count hides the line; otherwise the count is formatted into
            // the wdb_local_theme_solout string.
            if (bean.soldout > 0) {
                soldoutText.setText(getContext().getString(R.string.wdb_local_theme_solout, bean.soldout));
                if (soldoutText.getVisibility() != View.VISIBLE) {
                    soldoutText.setVisibility(View.VISIBLE);
                }
            } else {
                if (soldoutText.getVisibility() != View.GONE) {
                    soldoutText.setVisibility(View.GONE);
                }
            }
            if (!TextUtils.isEmpty(bean.placeName)) {
                poiInfo.setText(bean.placeName);
                if (poiInfo.getVisibility() != View.VISIBLE) {
                    poiInfo.setVisibility(View.VISIBLE);
                }
            } else {
                if (poiInfo.getVisibility() != View.GONE) {
                    poiInfo.setVisibility(View.GONE);
                }
            }
            // The offline mark needs both conditions: isStockReturn true and stock at zero or
            // below. Any other combination hides it.
            if (bean.isStockReturn) {
                if (bean.stock <= 0) {
                    if (offlineView.getVisibility() != View.VISIBLE) {
                        offlineView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (offlineView.getVisibility() != View.GONE) {
                        offlineView.setVisibility(View.GONE);
                    }
                }
            } else {
                if (offlineView.getVisibility() != View.GONE) {
                    offlineView.setVisibility(View.GONE);
                }
            }
            setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The detail route receives a one-entry map keyed product_id.
                    Map<String, String> map = new HashMap<>();
                    map.put("product_id", bean.productId);
                    WDBRoute.goodsDetail(TradingAreaHotProductItem.this.getContext(), map);
                }
            });
        }
    }

}
