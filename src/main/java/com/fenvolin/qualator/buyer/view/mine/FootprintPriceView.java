/*
 * A price display that holds a horizontal row and a vertical stack of price texts and shows only
 * one of them at a time. setPrice and setPricesWithDiscount choose between them. With no discount
 * the row is used. With a discount, countLines measures the discount and price together at a 200
 * dp width, and the stack is used when they need more than one line. Both setters write only
 * non-empty values, so an empty value leaves text from an earlier call in place. setPrice puts a
 * plain price into discountText and hides priceText.
 */
package com.fenvolin.qualator.buyer.view.mine;

import android.content.Context;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvolin.qualator.buyer.R;

/**
 * 价格分两种显示：
 * 1. 单排。折扣价和原价显示在同一行
 * 2. 两排。折扣价和原价分在两行上下排列
 */
public class FootprintPriceView extends FrameLayout{
    /**
     * Used when everything fits on one line, and for every case without a discount.
     */
    private LinearLayout horizontalPriceLayout;
    private LinearLayout verticalPriceLayout;
    private TextView discountText;
    private TextView priceText;
    /**
     * The stacked pair, used only when the discount and price would wrap.
     */
    private TextView verticalDiscountText;
    private TextView verticalPriceText;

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
        LayoutInflater.from(context).inflate(R.layout.layout_footprint_price, this, true);
        horizontalPriceLayout = findViewById(R.id.llayout_horizontal_price);
        verticalPriceLayout = findViewById(R.id.llayout_vertical_price);
        discountText = findViewById(R.id.txt_foot_print_goods_discount);
        priceText = findViewById(R.id.txt_foot_print_goods_price);
        verticalDiscountText = findViewById(R.id.txt_foot_print_goods_discount_vertical);
        verticalPriceText = findViewById(R.id.txt_foot_print_goods_price_vertical);
    }

    /**
     * 设置价格展示
     */
    public void setPricesWithDiscount(String price, String originalPrice, String discount){
        // priceText is shown again here, since setPrice may have hidden it. An empty price leaves
        // the earlier text in place; in the original-price branch discountText is then not
        // updated either.
        priceText.setVisibility(VISIBLE);
        if(TextUtils.isEmpty(discount)){
            if(TextUtils.isEmpty(originalPrice)){
                horizontalPriceLayout.setVisibility(VISIBLE);
                verticalPriceLayout.setVisibility(GONE);
                if (!TextUtils.isEmpty(price)) {
                    priceText.setText(price);
                }
            }else{
                // The original price goes into discountText, the same slot that setPrice uses for
                // the discount text.
                horizontalPriceLayout.setVisibility(VISIBLE);
                verticalPriceLayout.setVisibility(GONE);
                if (!TextUtils.isEmpty(price)) {
                    priceText.setText(price);
                    discountText.setText(originalPrice);
                }
            }
        }else{
            // Discount and price are measured together, as in setPrice.
            if(countLines(TextUtils.isEmpty(price) ? discount : discount + price) > 1){
                // Only the vertical stack is made visible here, and its texts are written just as
                // the row's are in the other branch.
                verticalPriceLayout.setVisibility(VISIBLE);
                horizontalPriceLayout.setVisibility(GONE);
                verticalDiscountText.setVisibility(VISIBLE);
                verticalDiscountText.setText(discount);
                if (!TextUtils.isEmpty(price)) {
                    verticalPriceText.setText(price);
                }
            }else{
                verticalPriceLayout.setVisibility(GONE);
                horizontalPriceLayout.setVisibility(VISIBLE);
                discountText.setVisibility(VISIBLE);
                discountText.setText(discount);
                if(!TextUtils.isEmpty(price)) {
                    priceText.setText(price);
                }
            }
        }

    }

    /**
     * 设置价格与折扣展示
     */
    public void setPrice(String price, String discount){
        if (TextUtils.isEmpty(discount)) {
            horizontalPriceLayout.setVisibility(VISIBLE);
            verticalPriceLayout.setVisibility(GONE);
            // Without a discount the price is written into discountText, so priceText is hidden to
            // leave a single text in the row.
            priceText.setVisibility(GONE);
            if (!TextUtils.isEmpty(price)) {
                discountText.setText(price);
            }
        } else {
            // For example, if one line measures 40 px and the combined text wraps to 80 px,
            // countLines returns 2 and the stacked layout is chosen.
            if (countLines(discount + price) > 1) {
                verticalPriceLayout.setVisibility(VISIBLE);
                horizontalPriceLayout.setVisibility(GONE);
                verticalDiscountText.setVisibility(VISIBLE);
                verticalDiscountText.setText(discount);
                if (!TextUtils.isEmpty(price)) {
                    verticalPriceText.setText(price);
                }
            } else {
                verticalPriceLayout.setVisibility(GONE);
                horizontalPriceLayout.setVisibility(VISIBLE);
                discountText.setVisibility(VISIBLE);
                discountText.setText(discount);
                if (!TextUtils.isEmpty(price)) {
                    priceText.setText(price);
                    // Shown again here because the no-discount branch above may have hidden it.
                    priceText.setVisibility(VISIBLE);
                }
            }
        }
    }

    // Number of lines the text takes at a width of 200dp
    private int countLines(String text){
        // Every measurement uses discountText's paint, whichever layout ends up showing the text.
        TextPaint textPaint = discountText.getPaint();
        // The height of a single line of "0" is used as the unit, and the text's height divided by
        // it gives the line count by integer division.
        int measuredHeight = new StaticLayout("0", textPaint, dpToPx(200), Layout.Alignment.ALIGN_NORMAL, 1, 0, false).getHeight();
        StaticLayout staticLayout = new StaticLayout(text, textPaint, dpToPx(200), Layout.Alignment.ALIGN_NORMAL, 1, 0, false);
        // Returns 1 when the single-line height is zero, so the division never divides by zero.
        return measuredHeight != 0 ? staticLayout.getHeight() / measuredHeight : 1;
    }

    private int dpToPx(float dp){
        // Same rounding as elsewhere: density times dp plus 0.5, truncated to an int.
        return (int) (getContext().getResources().getDisplayMetrics().density * dp + 0.5f);
    }
}
