/*
 * A price block that inflates two alternative layouts, a horizontal row and a vertical stack, each
 * with a price and a discount TextView. Every branch of both setters makes one layout VISIBLE and
 * the other GONE. When there is discount text, the setters measure it with countLines: text that
 * wraps past one line at 200dp goes to the vertical layout, otherwise the horizontal one. Several
 * texts are written only when non-empty, so an empty value leaves whatever an earlier call put in
 * that TextView.
 */
package com.jalnelix.android.wdb.footprint.view;

import android.content.Context;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalnelix.android.wdb.footprint.R;

public class FootprintPriceView extends FrameLayout {

    private LinearLayout horizontalLayout;
    private LinearLayout verticalLayout;

    private TextView priceText;
    private TextView discountText;

    private TextView verticalPriceText;
    private TextView verticalDiscountText;

    public FootprintPriceView(Context context) {
        super(context);
        initView(context);
    }

    public FootprintPriceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public FootprintPriceView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.wdb_footprint_layout_price, this, true);
        horizontalLayout = view.findViewById(R.id.llayout_horizontal_price);
        verticalLayout = view.findViewById(R.id.llayout_vertical_price);
        discountText = view.findViewById(R.id.txt_foot_print_goods_discount);
        priceText = view.findViewById(R.id.txt_foot_print_goods_price);
        verticalDiscountText = view.findViewById(R.id.txt_foot_print_goods_discount_vertical);
        verticalPriceText = view.findViewById(R.id.txt_foot_print_goods_price_vertical);
    }


    /**
     * A non-empty multiPlateConcatDiscount takes priority: discount is then ignored, and the
     * layout depends on how many lines that string needs.
     */
    public void setPriceViews(String price, String discount, String multiPlateConcatDiscount) {
        if (!TextUtils.isEmpty(multiPlateConcatDiscount)) {
            // Example: a string measuring 2 lines at 200dp switches to the vertical layout; a
            // 1-line string keeps the horizontal one.
            int row = countLines(multiPlateConcatDiscount);
            if (row > 1) {
                verticalLayout.setVisibility(View.VISIBLE);
                horizontalLayout.setVisibility(View.GONE);

                verticalDiscountText.setVisibility(View.VISIBLE);
                verticalDiscountText.setText(multiPlateConcatDiscount);

                if (!TextUtils.isEmpty(price)) {
                    verticalPriceText.setText(price);
                }
            } else {
                verticalLayout.setVisibility(View.GONE);
                horizontalLayout.setVisibility(View.VISIBLE);

                discountText.setVisibility(View.VISIBLE);
                discountText.setText(multiPlateConcatDiscount);
                if (!TextUtils.isEmpty(price)) {
                    priceText.setText(price);
                }
            }
        } else {
            // Both branches choose the horizontal layout. They differ only in whether discountText
            // is written, and even then only when price is non-empty; discountText's visibility is
            // not changed here.
            if (TextUtils.isEmpty(discount)) {
                horizontalLayout.setVisibility(View.VISIBLE);
                verticalLayout.setVisibility(View.GONE);

                if (!TextUtils.isEmpty(price)) {
                    priceText.setText(price);
                }
            } else {
                horizontalLayout.setVisibility(View.VISIBLE);
                verticalLayout.setVisibility(View.GONE);

                if (!TextUtils.isEmpty(price)) {
                    priceText.setText(price);
                    discountText.setText(discount);
                }
            }
        }
    }


    /**
     * Measures price and discount joined together. The arguments are placed crosswise: price fills
     * the discount TextViews and discount fills the price TextViews.
     */
    public void setDiscountPrice(String discount, String price) {
        if (!TextUtils.isEmpty(price)) {
            String str = price + discount;
            int row = countLines(str);
            if (row > 1) {
                verticalLayout.setVisibility(View.VISIBLE);
                horizontalLayout.setVisibility(View.GONE);

                verticalDiscountText.setVisibility(View.VISIBLE);
                verticalDiscountText.setText(price);

                if (!TextUtils.isEmpty(discount)) {
                    verticalPriceText.setText(discount);
                }
            } else {
                verticalLayout.setVisibility(View.GONE);
                horizontalLayout.setVisibility(View.VISIBLE);

                discountText.setVisibility(View.VISIBLE);
                discountText.setText(price);
                if (!TextUtils.isEmpty(discount)) {
                    priceText.setText(discount);
                    priceText.setVisibility(View.VISIBLE);
                }
            }
        } else {
            // With no price, priceText is hidden; only the one-line branch above, with a non-empty
            // discount, makes it visible again.
            horizontalLayout.setVisibility(View.VISIBLE);
            verticalLayout.setVisibility(View.GONE);
            priceText.setVisibility(View.GONE);

            if (!TextUtils.isEmpty(discount)) {
                discountText.setText(discount);
            }
        }
    }


    /**
     * Estimates how many lines str needs at a fixed 200dp width with discountText's paint, not at
     * the view's real width. It divides the StaticLayout height by the height of a one-character
     * layout: heights 120 and 40 give 3, with integer division. It returns 1 when the reference
     * height is 0.
     */
    private int countLines(String str) {
        TextPaint paint = discountText.getPaint();
        Layout layout = new StaticLayout("0", paint, dp2px(200), Layout.Alignment.ALIGN_NORMAL, 1.0F, 0.0F, false);
        int lineHeight = layout.getHeight();

        StaticLayout staticLayout = new StaticLayout(str, paint, dp2px(200), Layout.Alignment.ALIGN_NORMAL, 1.0F, 0.0F, false);
        int strHeight = staticLayout.getHeight();
        if (lineHeight != 0) {
            return strHeight / lineHeight;
        }

        return 1;
    }


    /**
     * Rounds to the nearest pixel: 200dp at density 2.75 gives 550.5, which truncates to 550.
     */
    private int dp2px(float p) {
        return (int) (p * getContext().getResources().getDisplayMetrics().density + 0.5f);
    }

}
