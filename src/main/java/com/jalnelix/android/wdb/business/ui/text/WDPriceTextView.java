/*
 * Formats a price, and optionally a points amount, into one spanned string. showPriceText adds "¥"
 * in front when it is missing, records where the first decimal point falls, and appends "+", the
 * points and a suffix when points are given. It then sizes the first character with mHeadSize and
 * everything from the decimal point to the end with mTailSize. Both sizes come from attributes or
 * a 13dp default at construction and can be changed with the setters before the next call.
 */
package com.jalnelix.android.wdb.business.ui.text;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.jalnelix.android.wdb.business.tool.AppUtil;
import com.jalnelix.android.wdb.compat.R;

/**
 * 金额、积分textView
 *
 */

public class WDPriceTextView extends AppCompatTextView {
    private static final String YUAN_STRING = "¥";

    /**
     * 金额符号大小
     */
    private int mHeadSize;
    /**
     * 金额小数点后的大小
     */
    private int mTailSize;


    public WDPriceTextView(Context context) {
        super(context);
        init(context, null);
    }

    public WDPriceTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public WDPriceTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        setTypeface(AppUtil.getmPriceTypeface());
        sizeInit(attrs);
    }

    private void sizeInit(AttributeSet attrs) {
        // Without attributes mHeadSize and mTailSize use the same 13dp default as the attributes.
        if (attrs == null) {
            mHeadSize = AppUtil.DensityUtil.dip2px(getContext(), 13.0f);
            mTailSize = AppUtil.DensityUtil.dip2px(getContext(), 13.0f);
            return;
        }
        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.wdb_ui_WDPriceTextView);
        mHeadSize = a.getDimensionPixelSize(R.styleable.wdb_ui_WDPriceTextView_wdb_ui_priceHeadSize, AppUtil.DensityUtil.dip2px(getContext(), 13.0f));
        mTailSize = a.getDimensionPixelSize(R.styleable.wdb_ui_WDPriceTextView_wdb_ui_priceTailSize, AppUtil.DensityUtil.dip2px(getContext(), 13.0f));
        a.recycle();
    }

    /**
     * 展示金额
     *
     * @param price 价格， 16.00 或者 16
     */
    public void showPriceText(String price) {
        showPriceText(price, null);
    }

    /**
     * 展示 金额+积分
     *
     * @param price 价格，16.00
     * @param score 积分，400
     */
    public void showPriceText(String price, String score) {
        showPriceText(price, score, false);
    }

    /**
     * 展示 金额+积分
     *
     * @param price     价格，16.00
     * @param score     积分，400
     * @param isBarrier 为true时积分后拼接“积分起”，否则拼接“积分”
     */
    public void showPriceText(String price, String score, boolean isBarrier) {
        // Clears any text shown earlier and returns when there is nothing to show.
        boolean isEmpty = TextUtils.isEmpty(price) && (TextUtils.isEmpty(score) || TextUtils.equals(score, "0"));
        if (isEmpty) {
            setText("");
            return;
        }
        // A null price is treated as empty, so after the next step the builder holds at least "¥".
        StringBuilder contentBuilder = new StringBuilder(price == null ? "" : price);
        if (!contentBuilder.toString().startsWith(YUAN_STRING)) {
            contentBuilder.insert(0, YUAN_STRING);
        }
        // For example, "16.00" becomes "¥16.00", which splits into "¥16" and "00", so index is 3,
        // the position of the point. Without a point, index stays at the end of the price part.
        int index = contentBuilder.length();
        final String[] splits = contentBuilder.toString().split("\\.");
        if (splits.length > 1) {
            index = splits[0].length();
        }
        // As in the empty check, a score of "0" is treated as absent and adds nothing.
        if (!TextUtils.isEmpty(score) && !TextUtils.equals(score, "0")) {
            if (!TextUtils.isEmpty(contentBuilder)) {
                contentBuilder.append("+");
            }
            contentBuilder.append(score);
            contentBuilder.append(isBarrier ? "积分起" : "积分");
        }
        // For example, price "16.00" with score "400" gives "¥16.00+400积分"; mHeadSize covers "¥"
        // and mTailSize covers ".00+400积分", so the points share the size of the decimals.
        SpannableStringBuilder customPrice = new SpannableStringBuilder(contentBuilder);
        // Sizes are absolute pixels (dip is false). The head span always covers index 0, which the
        // prefix step has made "¥".
        customPrice.setSpan(new AbsoluteSizeSpan(mHeadSize, false), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        customPrice.setSpan(new AbsoluteSizeSpan(mTailSize, false), index, contentBuilder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        setText(customPrice);
    }


    public int getHeadSize() {
        return mHeadSize;
    }

    /**
     * Takes pixels; spans are built only in showPriceText, so a new size applies from the next
     * call on.
     */
    public void setHeadSize(int mHeadSize) {
        this.mHeadSize = mHeadSize;
    }

    public int getTailSize() {
        return mTailSize;
    }

    public void setTailSize(int mTailSize) {
        this.mTailSize = mTailSize;
    }
}
