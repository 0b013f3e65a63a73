/*
 * Binds one SearchItemDO into an inflated product card showing the image, the name, optional
 * interest-free text, a price row and a sold-out label. Every constructor calls initViews, which
 * inflates the layout and caches the child views, so setData can run many times on the same
 * instance. Each non-null setData call sets the name, the interest-free text and the sold-out
 * visibility again and rebuilds the price row. The sales text joins the price row only when its
 * measured width fits in the space the price leaves.
 */
package com.jalnelix.android.wdb.shop.view;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.jalnelix.android.wdb.business.tool.AppUtil;
import com.jalnelix.android.wdb.shop.R;
import com.jalnelix.android.wdb.shop.model.SearchItemDO;
import com.qualator.wdimage.imagelib.view.WdImageView;
import com.qualator.wdimage.imagelib.widget.WdImageUrl;

public class ShopNewProductView extends ConstraintLayout {

    /**
     * 图片高宽比的上下限   1：1  ~  3：4
     */
    private static final float maxAspectRatio = 1, minAspectRatio = 3 / 4f;

    /**
     * 标签尺寸相关 (dp)
     */
    private static final int tagImageHeightDp = 15, smallPaddingDp = 5, largePaddingDp = 9;

    private static final int spacingDp = 4; // 价格与销量之间的间隔

    private WdImageView productImage; // 商品图片

    private TextView descText; // 商品名

    private LinearLayout priceLayout; // 商品价格(包含销量)
    private TextView interestFreeText;

    private TextView soldOutText; // 已售罄的状态


    public ShopNewProductView(Context context) {
        super(context);
        initViews();
    }

    public ShopNewProductView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public ShopNewProductView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews();
    }

    /**
     * Runs once from each constructor, so the cached children exist before any setData call;
     * findViewById returns views from the layout just inflated into this view.
     */
    private void initViews() {
        inflate(getContext(), R.layout.wdb_shop_new_product_view, this);

        productImage = findViewById(R.id.img_product);
        soldOutText = findViewById(R.id.txt_sold_out);
        descText = findViewById(R.id.txt_des);
        interestFreeText = findViewById(R.id.text_tiexi);
        priceLayout = (LinearLayout) findViewById(R.id.ll_price_info);

    }

    /**
     * A null item returns at once and changes nothing, so the card keeps whatever was bound last.
     */
    public void setData(final SearchItemDO sido) {
        if (sido == null) {
            return;
        }

        // 图片高宽比 1：1 ~ 3：4
        productImage.setAspectRatio(getImageRatio(sido.getItemImg()));
        productImage.load(sido.getItemImg());

        // An empty name clears the text the view shows.
        if (!TextUtils.isEmpty(sido.getItemName())) {
            descText.setText(sido.getItemName().trim());
        } else {
            descText.setText("");
        }

        String wrapPrice = sido.getPrice();
        int screenWidth = AppUtil.getScreenWidth(getContext());
        // Width budget for the price row: half the screen less 38 dp (1.5 + 4 + 32.5). For
        // example, a 1080 px screen at density 3 gives 540 - 114 = 426 px.
        int maxPriceWidth = screenWidth / 2 - AppUtil.DensityUtil.dip2px(getContext(), 1.5f + 4 + 32.5f);

        // The text shows only when extend exists and its interest-free text is non-empty. Every
        // other case hides it, so a reused card does not keep the text of an earlier item.
        if (sido.extend != null) {
            if (!TextUtils.isEmpty(sido.extend.interestFreeText)) {
                interestFreeText.setText(sido.extend.interestFreeText);
                interestFreeText.setVisibility(VISIBLE);
            } else {
                interestFreeText.setVisibility(GONE);
            }
        } else {
            interestFreeText.setVisibility(GONE);
        }

        TextView priceTextView = createPriceView(getContext());
        priceTextView.setText("¥" + wrapPrice);
        // Clearing the row on each bind stops views from earlier items from piling up next to the
        // new price.
        priceLayout.removeAllViews();
        priceLayout.addView(priceTextView);
        // measure(0, 0) passes an unspecified spec, so the measured width is the natural width of
        // the text, known before layout.
        priceTextView.measure(0, 0);
        maxPriceWidth -= priceTextView.getMeasuredWidth();

        // 剩余宽度放得下时才展示销量
        if (!TextUtils.isEmpty(sido.getSold())) {
            // Continuing the example, a 100 px price and a 4 dp gap (12 px) leave 426 - 100 - 12 =
            // 314 px. The sales text is added only if it measures under that; otherwise it is left
            // out, not truncated.
            maxPriceWidth -= AppUtil.DensityUtil.dip2px(getContext(), spacingDp);

            TextView soldTextView = createSoldView(getContext());
            soldTextView.setText("销量" + sido.getSold());
            soldTextView.measure(0, 0);
            if (soldTextView.getMeasuredWidth() < maxPriceWidth) {
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                lp.bottomMargin = 2;
                priceLayout.addView(soldTextView, lp);
            }
        }

        // A null stock counts as in stock, so only a known count of zero or below shows the label.
        // Visibility is changed only when it differs.
        if (sido.getStock() != null && sido.getStock() <= 0) {
            if (soldOutText.getVisibility() != VISIBLE) {
                soldOutText.setVisibility(VISIBLE);
            }
        } else {
            if (soldOutText.getVisibility() != GONE) {
                soldOutText.setVisibility(GONE);
            }
        }
    }

    /**
     * Clamps the ratio that WdImageUrl reads from the URL path (called with 1.0) into [0.75, 1].
     * For example, 1.2 becomes 1, 0.5 becomes 0.75, and 0.9 stays as it is.
     */
    private float getImageRatio(String url) {
        float ratio = WdImageUrl.from(url).getRatioInPath(1.0f);
        if (ratio > maxAspectRatio) {
            ratio = maxAspectRatio;
        } else if (ratio < minAspectRatio) {
            ratio = minAspectRatio;
        }
        return ratio;
    }

    /**
     * Price text is 16 sp, fake bold and bottom-aligned. createSoldView makes 12 sp grey text
     * aligned right inside the full-width space it gets in the row.
     */
    private TextView createPriceView(Context context) {
        TextView textView = new TextView(context);
        textView.setTextColor(Color.parseColor("#F2263F"));
        textView.setTextSize(16);
        textView.getPaint().setFakeBoldText(true);
        textView.setGravity(Gravity.BOTTOM);
        return textView;
    }

    private TextView createSoldView(Context context) {
        TextView textView = new TextView(context);
        textView.setTextColor(Color.parseColor("#FFCCCCCC"));
        textView.setTextSize(12);
        textView.setGravity(Gravity.RIGHT);
        return textView;
    }


}
