/*
 * Shows prices in a text view using the price typeface, and sizes parts of the text with
 * absolute-size spans. Pixel sizes for three parts are read once at construction, from XML
 * attributes or fixed dp defaults, and every setter then reuses them. setPrice and
 * setPriceAndIntegral both funnel into setPriceWithIntegral. That method adds a currency prefix,
 * finds the decimal point, appends any points amount and then applies the spans.
 * setPriceWithSuffix and setIntegralPriceText build simpler text.
 */
package com.jalnelix.transaction.util.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.jalnelix.android.wdb.business.tool.AppUtil;
import com.jalnelix.transaction.R;
import com.jalnelix.transaction.util.TransactionUtil;

public class TransactionPriceTextView extends AppCompatTextView {
    /**
     * Pixel size for the first character of setPriceWithIntegral's text and for the whole price in
     * setPriceWithSuffix.
     */
    private int headSize;
    /**
     * Pixel size for the range from the decimal point up to, but not including, the points suffix.
     */
    private int tailSize;
    /**
     * Pixel size for the trailing points suffix, 积分 or 积分起.
     */
    private int pointSize;

    public TransactionPriceTextView(Context context) {
        super(context);
        init((AttributeSet) null);
    }

    public TransactionPriceTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.init(attrs);
    }

    public TransactionPriceTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.init(attrs);
    }

    private void init(AttributeSet attr) {
        this.setTypeface(AppUtil.getmPriceTypeface());
        this.readAttributes(attr);
    }

    /**
     * The defaults, also used with a null set, are 13dp for head and tail and 10dp for point.
     */
    private void readAttributes(AttributeSet attr) {
        if (attr != null) {
            TypedArray a = this.getContext().obtainStyledAttributes(attr, R.styleable.lib_transaction_TransactionPriceTextView);
            this.headSize = a.getDimensionPixelSize(R.styleable.lib_transaction_TransactionPriceTextView_lib_transaction_PriceTextViewHeadSize, TransactionUtil.Companion.dip2px(13.0F));
            this.tailSize = a.getDimensionPixelSize(R.styleable.lib_transaction_TransactionPriceTextView_lib_transaction_PriceTextViewTailSize, TransactionUtil.Companion.dip2px(13.0F));
            this.pointSize = a.getDimensionPixelSize(R.styleable.lib_transaction_TransactionPriceTextView_lib_transaction_PriceTextViewPointSize, TransactionUtil.Companion.dip2px(10.0F));
            // Recycle only after all three reads, because the TypedArray must not be used once
            // recycled.
            a.recycle();
        } else {
            this.headSize = TransactionUtil.Companion.dip2px(13.0F);
            this.tailSize = TransactionUtil.Companion.dip2px(13.0F);
            this.pointSize = TransactionUtil.Companion.dip2px(10.0F);
        }
    }

    public void setPrice(String price) {
        this.setPriceAndIntegral(price, (String) null);
    }

    public void setPriceAndIntegral(String price, String integralNum) {
        this.setPriceWithIntegral(price, integralNum, false);
    }
    /*现价后面的小尺寸文字,比如：/斤*/
    public void setPriceWithSuffix(String price, String suffix) {
        SpannableStringBuilder builder = new SpannableStringBuilder(price);
        builder.append(suffix);
        // Passing false means headSize is taken as pixels, which matches how it was read; only the
        // price part gets this size, and the suffix keeps the view's own text size.
        AbsoluteSizeSpan headSpan = new AbsoluteSizeSpan(this.headSize, false);
        // Flag 33 is Spanned.SPAN_EXCLUSIVE_EXCLUSIVE, so the span does not grow when text is
        // inserted at its edges.
        builder.setSpan(headSpan, 0, price.length(), 33);
        this.setText(builder);
    }

    /**
     * Clears the text when price is empty and integralNum is empty or "0".
     * calculating turns the suffix 积分 into 积分起.
     */
    public void setPriceWithIntegral(String price, String integralNum, boolean calculating) {
        // Text is shown when price is non-empty or when the points amount is anything other than
        // empty or "0".
        boolean isEmptyInformation = TextUtils.isEmpty(price) && (TextUtils.isEmpty(integralNum) || TextUtils.equals(integralNum, "0"));
        if (!isEmptyInformation) {
            // A null price becomes empty so that the currency prefix can still be placed before a
            // points amount.
            StringBuilder builder = new StringBuilder(price == null ? "" : price);
            // The prefix is added only when it is missing, so a price that already carries it is
            // not doubled.
            if (!builder.toString().startsWith(this.getContext().getString(R.string.lib_transaction_yuan))) {
                builder.insert(0, this.getContext().getString(R.string.lib_transaction_yuan));
            }
            int dotIndex = builder.length();
            // Example with a one-character prefix P: "P12.50" splits into "P12" and "50", so
            // dotIndex is 3. With no dot, or with a trailing dot as in "P12." (split drops
            // trailing empty parts), dotIndex stays at the full length and the tail span is empty.
            String[] split = builder.toString().split("\\.");
            if (split.length > 1) {
                dotIndex = split[0].length();
            }
            // length marks the end of the price part, taken before any points text is appended.
            int length = !TextUtils.isEmpty(builder) ? builder.length() : 0;
            if (!TextUtils.isEmpty(integralNum) && !TextUtils.equals(integralNum, "0")) {
                if (!TextUtils.isEmpty(builder)) {
                    builder.append("+");
                }
                builder.append(integralNum);
                String suffix = calculating ? "积分起" : "积分";
                builder.append(suffix);
            }
            SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(builder);
            AbsoluteSizeSpan sizeSpanFirst = new AbsoluteSizeSpan(this.headSize, false);
            // Only the first character gets headSize, and the digits before the point keep the
            // view's own text size.
            spannableStringBuilder.setSpan(sizeSpanFirst, 0, 1, 33);
            if (TextUtils.isEmpty(integralNum) || TextUtils.equals(integralNum, "0")) {
                AbsoluteSizeSpan sizeSpanLast = new AbsoluteSizeSpan(this.tailSize, false);
                spannableStringBuilder.setSpan(sizeSpanLast, dotIndex, length, 33);
            } else if (calculating) {
                AbsoluteSizeSpan sizeSpanLast = new AbsoluteSizeSpan(this.tailSize, false);
                spannableStringBuilder.setSpan(sizeSpanLast, dotIndex, builder.length() - 3, 33);
                AbsoluteSizeSpan sizeSpanFeatures = new AbsoluteSizeSpan(this.pointSize, false);
                spannableStringBuilder.setSpan(sizeSpanFeatures, builder.length() - 3, builder.length(), 33);
            } else {
                AbsoluteSizeSpan sizeSpanLast = new AbsoluteSizeSpan(this.tailSize, false);
                // The plain suffix 积分 is two characters long, which gives an offset of 2 here
                // against 3 in the calculating branch.
                spannableStringBuilder.setSpan(sizeSpanLast, dotIndex, builder.length() - 2, 33);
                AbsoluteSizeSpan sizeSpanFeatures = new AbsoluteSizeSpan(this.pointSize, false);
                spannableStringBuilder.setSpan(sizeSpanFeatures, builder.length() - 2, builder.length(), 33);
            }
            this.setText(spannableStringBuilder);
        } else {
            this.setText("");
        }
    }

    /**
     * Builds text without spans. With a non-zero points amount, the text is the price (only when
     * isIntegralAndPrice is set), then "+", the amount and the suffix, with the prefix put in
     * front. For example "12", "200", false, true gives the prefix followed by "12+200积分".
     */
    public void setIntegralPriceText(String price, String integralNum, boolean calculating, boolean isIntegralAndPrice) {
        boolean isEmptyInformation = TextUtils.isEmpty(price) && (TextUtils.isEmpty(integralNum) || TextUtils.equals(integralNum, "0"));
        if (!isEmptyInformation) {
            StringBuilder builder = new StringBuilder();
            if (!TextUtils.isEmpty(integralNum) && !TextUtils.equals(integralNum, "0")) {
                if (isIntegralAndPrice) {
                    builder.append(price);
                }
                builder.append("+");
                builder.append(integralNum);
                String suffix = calculating ? "积分起" : "积分";
                builder.append(suffix);
            }
            if (!builder.toString().startsWith(this.getContext().getString(R.string.lib_transaction_yuan))) {
                builder.insert(0, this.getContext().getString(R.string.lib_transaction_yuan));
            }
            this.setText(builder);
        } else {
            this.setText("");
        }
    }
}
