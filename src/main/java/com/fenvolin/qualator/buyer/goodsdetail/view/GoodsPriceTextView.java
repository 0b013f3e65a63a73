/*
 * Shows a price in two text views. The integer view holds the currency symbol and the digits
 * before the first dot, and the decimal view holds the dot and the fraction with trailing zeros
 * removed. The constructor inflates the layout, then reads the text size, the symbol size and the
 * bold flag from XML and applies them. setData or setPrice then fill in the text, and the colour
 * and bold setters can be called any time after construction.
 */
package com.fenvolin.qualator.buyer.goodsdetail.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenvolin.qualator.buyer.R;

import java.math.RoundingMode;
import java.text.DecimalFormat;

/**
 * 商品详情里用的价格文本框
 */
public class GoodsPriceTextView extends RelativeLayout {

    private TextView decimalView;
    private TextView integerView;
    private int integerTextSize; // 整数和小数的文本大小
    private int currencySymbolSize; // 货币符号的文本大小
    private boolean boldText; // 是否加粗

    public GoodsPriceTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GoodsPriceTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initView(context);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.GoodsPriceTextView);
        // Attributes are read by position in R.styleable.GoodsPriceTextView: 0 is the number size,
        // 1 the symbol size and 2 bold. Both sizes default to 24 pixels.
        integerTextSize = a.getDimensionPixelSize(0, 24);
        currencySymbolSize = a.getDimensionPixelSize(1, 24);
        boldText = a.getBoolean(2, false);
        a.recycle();

        integerView.setTextSize(TypedValue.COMPLEX_UNIT_PX, integerTextSize);
        // The decimal part uses the integer size as well. Only the symbol can get a size of its
        // own.
        decimalView.setTextSize(TypedValue.COMPLEX_UNIT_PX, integerTextSize);
        if (boldText) {
            setTextSpan(true);
        } else {
            setTextSpan(false);
        }
    }

    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.wdb_pricetext_layout, this);
        integerView = findViewById(R.id.price_integer);
        decimalView = findViewById(R.id.price_decimal);
    }


    /**
     * 根据传入的价格数字设置相应文本
     * @param price 价格
     */
    public void setData(String price) {
        // Passes the RMB string resource as the symbol, which sends setPrice down the sized-symbol
        // branch.
        setPrice(price, getContext().getString(R.string.wdb_rmb));
    }

    public void setPrice(String price, CharSequence symbol) {
        // Both views are cleared first because the text below is added with append. This way each
        // call replaces the old price instead of extending it.
        integerView.setText("");
        decimalView.setText("");
        DecimalFormat df = new DecimalFormat();
        df.setMaximumFractionDigits(2);
        df.setGroupingSize(0);
        df.setRoundingMode(RoundingMode.FLOOR);
        // An empty or null price leaves the integer view blank, with no symbol, and hides the
        // decimal view.
        if (TextUtils.isEmpty(price)) {
            integerView.setText("");
            decimalView.setVisibility(GONE);
        } else {
            int dotIndex = price.indexOf(".");
            // Only a symbol equal to the RMB string gets the AbsoluteSizeSpan, which covers its
            // first character. The size is in pixels because dip is false. Any other symbol is
            // appended plainly at the integer size.
            if (symbol.equals(getContext().getString(R.string.wdb_rmb))) {
                SpannableStringBuilder symbolSpan = new SpannableStringBuilder(getContext().getString(R.string.wdb_rmb));
                AbsoluteSizeSpan sizeSpan = new AbsoluteSizeSpan(currencySymbolSize, false);
                symbolSpan.setSpan(sizeSpan, 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                integerView.setText(symbolSpan);
            } else {
                integerView.append(symbol);
            }
            if (dotIndex != -1) {
                // Splits at the first dot. For "12.50" the integer view gets the symbol and "12",
                // and the decimal view gets ".5", dot included.
                integerView.append(price.substring(0, dotIndex));
                decimalView.setVisibility(VISIBLE);
                decimalView.append(formatPrice(price.substring(dotIndex)));
            } else {
                // With no dot, the whole string follows the symbol. For example, "12" shows as the
                // symbol and "12", and the decimal view is gone.
                integerView.append(price);
                decimalView.setVisibility(GONE);
            }
        }
    }

    /**
     * Removes trailing zeros, then a bare trailing dot. So ".500" becomes ".5" and ".00" becomes
     * "", which leaves the decimal view visible but empty. The lazy 0+? still takes every trailing
     * zero: the match must end at $, so it starts at the first zero that can reach the end.
     */
    private String formatPrice(String price) {
        return price.indexOf(".") >= 0 ? price.replaceAll("0+?$", "").replaceAll("[.]$", "") : price;
    }

    public void setTextColors(int colors) {
        setPriceColors(colors, colors);
    }

    public void setPriceColors(int integralColors, int decimalColors) {
        integerView.setTextColor(integralColors);
        decimalView.setTextColor(decimalColors);
    }

    /**
     * Uses the paints' fake bold, so the strokes are thickened over the current typeface instead
     * of switching to a bold font.
     */
    public void setTextSpan(boolean bold) {
        integerView.getPaint().setFakeBoldText(bold);
        decimalView.getPaint().setFakeBoldText(bold);
    }
}
