/*
 * Shows prices with the currency symbol, the fractional part, the decimal point and an optional
 * unit at their own text sizes, using spans over one string. Head and decimal sizes are pixel
 * values. With XML attributes they come from the attributes, with 15 dp as the fallback. A view
 * built in code without attributes keeps the plain value 15. Each setter builds a new
 * SpannableStringBuilder and replaces the whole text.
 */
package com.jalnelix.android.wdb.goods.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.StyleSpan;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.jalnelix.android.wdb.business.tool.AppUtil;
import com.jalnelix.android.wdb.goods.R;

public class PriceTextView extends AppCompatTextView {
    private static final String CURRENCY_SYMBOL = "¥";

    /**
     * Used as pixels, since every span here built from these fields passes dip=false.
     */
    private int headSize = 15;
    private int decimalSize = 15;

    public PriceTextView(Context context) {
        super(context);
        initView(context, null);
    }

    public PriceTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    private void initView(Context context, AttributeSet attrs){
        setTypeface(AppUtil.getmPriceTypeface());
        readAttributes(attrs);
    }

    private void readAttributes(AttributeSet attrs) {
        // A null AttributeSet keeps the field defaults instead of reading styled attributes.
        if (attrs == null) return;

        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.wdb_goods_priceTextView);
        headSize = a.getDimensionPixelSize(R.styleable.wdb_goods_priceTextView_wdb_goods_priceHeadSize, AppUtil.DensityUtil.dip2px(getContext(), 15));
        decimalSize = a.getDimensionPixelSize(R.styleable.wdb_goods_priceTextView_wdb_goods_decimalSize, AppUtil.DensityUtil.dip2px(getContext(), 15));
        a.recycle();
    }

    /**
     * Adds ¥ when it is missing and sizes only the first character with headSize. The rest uses
     * the view's own text size. For example, "12.50" becomes "¥12.50" with the span over [0,1). A
     * null price makes the StringBuilder constructor throw.
     */
    public void setPrice(String price) {
        StringBuilder priceText = new StringBuilder(price);
        if (!priceText.toString().startsWith(CURRENCY_SYMBOL)) {
            priceText.insert(0, CURRENCY_SYMBOL);
        }
        int length = priceText.length();
        SpannableStringBuilder builder = new SpannableStringBuilder(priceText);
        AbsoluteSizeSpan span;
        span = new AbsoluteSizeSpan(headSize,false);
        builder.setSpan(span, 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        setText(builder);
    }

    /**
     * Applies the given size from the first dot to the end, dot included. For "9.90", arr is
     * ["9","90"] and the span covers [1,4), which is ".90". "9." splits to ["9"] because trailing
     * empty strings are dropped, so it gets no span.
     */
    private SpannableStringBuilder buildDecimalSpan(String price, int headSize) {
        StringBuilder priceText = new StringBuilder(price);
        String[] arr = priceText.toString().split("\\.");
        SpannableStringBuilder builder = new SpannableStringBuilder(priceText);
        AbsoluteSizeSpan span;
        if (arr.length > 1) {
            span = new AbsoluteSizeSpan(headSize, false);
            builder.setSpan(span, arr[0].length(), priceText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return builder;
    }

    /**
     * The low price gets its decimal span first. Inserting ¥ at index 0 then moves that span right
     * by one. The high price is appended with its own spans and no ¥. For example, "9.9" and
     * "19.9" give "¥9.9-19.9", and both ".9" runs use decimalSize.
     */
    public void setPriceRange(String priceLow, String priceHigh) {
        SpannableStringBuilder builder = buildDecimalSpan(priceLow, decimalSize);
        if (!builder.toString().startsWith(CURRENCY_SYMBOL)) {
            builder.insert(0, CURRENCY_SYMBOL);
            AbsoluteSizeSpan span = new AbsoluteSizeSpan(headSize, false);
            builder.setSpan(span, 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        builder.append("-");
        builder.append(buildDecimalSpan(priceHigh, decimalSize));
        setText(builder);
    }

    /**
     * The symbol is inserted before the split, so arr[0] includes ¥ and arr[0].length() is the
     * index of the first dot. For "¥12.5" with unit "/件", arr[0] is "¥12" (length 3). The dot at
     * [3,4) gets 14 dp, the digits at [4,5) get decimalSize, and the unit at [5,7) gets 12 dp in
     * normal style.
     */
    public void setPriceWithUnit(String price, String unit) {
        SpannableStringBuilder builder = new SpannableStringBuilder(price);
        if (!builder.toString().startsWith(CURRENCY_SYMBOL)) {
            builder.insert(0, CURRENCY_SYMBOL);
            AbsoluteSizeSpan span = new AbsoluteSizeSpan(headSize, false);
            builder.setSpan(span, 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        String[] arr = builder.toString().split("\\.");
        AbsoluteSizeSpan span;
        if (arr.length > 1) {
            //设置小数点后面的字号
            span = new AbsoluteSizeSpan(decimalSize, false);
            builder.setSpan(span, arr[0].length() + 1, builder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            //设置小数点的字号
            span = new AbsoluteSizeSpan(14, true);
            builder.setSpan(span, arr[0].length(), arr[0].length() + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        // A null or empty unit adds nothing.
        if (!TextUtils.isEmpty(unit)) {
            builder.append(unit);
            //设置单位的字号
            span = new AbsoluteSizeSpan(12, true);
            builder.setSpan(span, builder.length() - unit.length(), builder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            // The normal-style span marks the unit text so it is not drawn bold or italic.
            builder.setSpan(new StyleSpan(Typeface.NORMAL), builder.length() - unit.length(), builder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        setText(builder);
    }

    /**
     * Sizes the text the same way as setPriceWithUnit but never adds the currency symbol, so
     * arr[0].length() is the dot's index in the raw string.
     */
    public void setDecimalPrice(String price, String unit){
        SpannableStringBuilder builder =  new SpannableStringBuilder(price);

        String[] arr = builder.toString().split("\\.");
        AbsoluteSizeSpan span;
        if (arr.length > 1) {
            //设置小数点后面的字号
            span = new AbsoluteSizeSpan(decimalSize, false);
            builder.setSpan(span, arr[0].length() + 1, builder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            //设置小数点的字号
            span = new AbsoluteSizeSpan(14, true);
            builder.setSpan(span, arr[0].length(), arr[0].length() + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        if (!TextUtils.isEmpty(unit)) {
            builder.append(unit);
            //设置单位的字号
            span = new AbsoluteSizeSpan(12, true);
            builder.setSpan(span, builder.length() - unit.length(), builder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            builder.setSpan(new StyleSpan(Typeface.NORMAL), builder.length() - unit.length(), builder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        setText(builder);

    }
}
