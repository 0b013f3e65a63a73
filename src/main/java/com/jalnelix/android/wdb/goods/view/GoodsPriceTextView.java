/*
 * Displays a price split across two text views: the part before the first "." with a currency
 * prefix, and the fractional part with trailing zeros removed. Sizes and bold come from XML
 * attributes in the constructor and can be changed later. setPriceText clears both views on each
 * call, while appendIntegerAndDecimal adds to whatever is already shown.
 */
package com.jalnelix.android.wdb.goods.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalnelix.android.wdb.business.tool.AppUtil;
import com.jalnelix.android.wdb.goods.R;

import java.math.RoundingMode;
import java.text.DecimalFormat;

public class GoodsPriceTextView extends RelativeLayout {

    private TextView integerView; // 显示整数部分
    private TextView decimalView; // 显示小数部分
    /**
     * The XML pixel size is applied to both the integer and decimal views; rmbTextSize applies
     * only to the currency symbol span.
     */
    private int integerTextSize ;
    private int rmbTextSize;
    private boolean isBold;

    public GoodsPriceTextView(Context context) {
        this(context, null);
    }

    public GoodsPriceTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GoodsPriceTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.wdb_goods_goodsPriceTextView);
        // The fallback of 24 is a raw pixel count, not a dp or sp value.
        integerTextSize = a.getDimensionPixelSize(R.styleable.wdb_goods_goodsPriceTextView_wdb_goods_priceTextSize, 24);
        rmbTextSize = a.getDimensionPixelSize(R.styleable.wdb_goods_goodsPriceTextView_wdb_goods_priceTopTextSize, 24);
        isBold = a.getBoolean(R.styleable.wdb_goods_goodsPriceTextView_wdb_goods_isBold,false);
        a.recycle();
        integerView.setTextSize(TypedValue.COMPLEX_UNIT_PX, integerTextSize);
        decimalView.setTextSize(TypedValue.COMPLEX_UNIT_PX, integerTextSize);
        if (isBold) {
            setTextSpan(true);
        } else {
            setTextSpan(false);
        }
    }

    // 加载布局
    private void initViews(Context context) {
        LayoutInflater.from(context).inflate(R.layout.wdb_goods_pricetext_layout, this);
        integerView = findViewById(R.id.price_integer);
        decimalView = findViewById(R.id.price_decimal);
    }

    /**
     * 设置要显示的内容
     * @param priceText 价格
     */
    public void setData(String priceText) {
        // Passing the resource currency string makes setPriceText take its span branch.
        setPriceText(priceText, getContext().getString(R.string.wdb_goods_rmb));
    }

    /**
     * 设置要显示的内容
     * 指定货币类型
     */
    public void setPriceText(String priceText, CharSequence leftText) {
        integerView.setText("");
        decimalView.setText("");
        DecimalFormat decimalFormat = new DecimalFormat();
        decimalFormat.setMaximumFractionDigits(2);
        decimalFormat.setGroupingSize(0);
        decimalFormat.setRoundingMode(RoundingMode.FLOOR);
        // An empty price leaves the integer view blank, with no currency prefix, and hides the
        // fraction.
        if (TextUtils.isEmpty(priceText)) {
            integerView.setText("");
            decimalView.setVisibility(View.GONE);
            return;
        }
        int position = priceText.indexOf(".");
        // Only the default currency gets the sized span, and the span covers just the first
        // character of that string. Any other prefix is appended at the integer view's own size.
        if (leftText.equals(getContext().getString(R.string.wdb_goods_rmb))) {

            SpannableStringBuilder builder = new SpannableStringBuilder(getContext().getString(R.string.wdb_goods_rmb));
            AbsoluteSizeSpan sizeSpan = new AbsoluteSizeSpan(rmbTextSize, false);
            builder.setSpan(sizeSpan, 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            integerView.setText(builder);
        } else {
            integerView.append(leftText);
        }

        // Only the first point splits the text. For "12.00" the fraction ".00" trims to an empty
        // string, so the decimal view is visible but blank.
        if (position != -1) {
            integerView.append(priceText.substring(0, position));
            decimalView.setVisibility(View.VISIBLE);
            // The fraction keeps its leading point, so "12.50" shows "12" and ".5".
            decimalView.append(trimZeros(priceText.substring(position)));
        } else {
            integerView.append(priceText);
            decimalView.setVisibility(View.GONE);
        }
    }

    /**
     * 去除末尾无用的0
     * @param number
     * @return
     */
    private String trimZeros(String number) {
        // Trims whenever the string contains a point: "1.50" becomes "1.5" and "2.00"
        // becomes "2". Strings without a point are returned unchanged.
        if (number.indexOf(".") >= 0) {
            // Because the pattern is anchored at the end, it removes the whole trailing run of
            // zeros even though it is reluctant, so ".500" becomes ".5".
            number = number.replaceAll("0+?$", "");//去掉多余的0
            number = number.replaceAll("[.]$", "");//如最后一位是.则去掉
        }
        return number;
    }

    public void setTextColors(int focusColor) {
        setIntegerAndDecimalColors(focusColor, focusColor);
    }

    public void setIntegerAndDecimalColors(int integerColor, int decimalColor) {
        integerView.setTextColor(integerColor);
        decimalView.setTextColor(decimalColor);
    }

    /**
     * The currency size is converted from sp to pixels and only takes effect on the next
     * setPriceText call. The two float sizes go through TextView.setTextSize(float), which reads
     * them as sp.
     */
    public void setTextSizes(float integerDim, float fractionDim, float fractionTopDim) {
        this.rmbTextSize = GoodsPriceTextView.spToPx(AppUtil.getAppContext(), fractionTopDim);
        integerView.setTextSize(integerDim);
        decimalView.setTextSize(fractionDim);
    }

    /**
     * Fake bold on the paint is used instead of a bold typeface, so it works with whatever font
     * the views have.
     */
    public void setTextSpan(boolean isBold){
        integerView.getPaint().setFakeBoldText(isBold);
        decimalView.getPaint().setFakeBoldText(isBold);
    }

    /**
     * This appends without clearing, so calling it after setPriceText extends the price already
     * shown.
     */
    public void appendIntegerAndDecimal(CharSequence left, CharSequence right) {
        integerView.append(left);
        decimalView.append(right);
    }

    /**
     * The value is scaled by the display's scaled density, which includes the user's font scale.
     * For example, 12 sp at a scaled density of 3 gives 36 px, with any fraction truncated.
     */
    public static int spToPx(Context context, float spValue) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, spValue, context.getResources().getDisplayMetrics());
    }

}
