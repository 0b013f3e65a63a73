/*
 * A TextView that builds one price string from a cash amount and an optional points amount. It
 * adds a currency sign in front unless the HeadGone attribute is set. setPrice and
 * setPriceWithDiscount both delegate to setPriceWithPoints, which joins the two parts with "+" and
 * appends a points suffix. The head and tail sizes are read from XML into fields but are not used
 * when building the text.
 */
package com.jalnelix.android.wdb.footprint.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.jalnelix.android.wdb.footprint.R;

public class FootprintPriceTextView extends AppCompatTextView {

    /**
     * When true, no ￥ prefix is added; it can only be set through XML attributes and otherwise
     * stays false.
     */
    private boolean headGone;
    private int headSize = 11;
    private int tailSize = 11;

    /**
     * Created from code without attributes, so headGone stays false and both sizes keep 11.
     */
    public FootprintPriceTextView(Context context) {
        super(context);
    }

    public FootprintPriceTextView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        applyAttributes(attributeSet);
    }

    public FootprintPriceTextView(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        applyAttributes(attributeSet);
    }

    /**
     * getDimensionPixelSize converts the XML dimensions to pixels, with 11 as the fallback; the
     * TypedArray is recycled once all three values are read.
     */
    private void applyAttributes(AttributeSet attributeSet) {
        if (attributeSet == null) {
            return;
        }
        TypedArray typedArray = getContext().obtainStyledAttributes(attributeSet,
                R.styleable.wdb_footprint_PriceTextView);
        headGone = typedArray.getBoolean(R.styleable.wdb_footprint_PriceTextView_wdb_footprint_PriceTextViewHeadGone,
                false);
        headSize = typedArray.getDimensionPixelSize(
                R.styleable.wdb_footprint_PriceTextView_wdb_footprint_PriceTextViewHeadSize, 11);
        tailSize = typedArray.getDimensionPixelSize(
                R.styleable.wdb_footprint_PriceTextView_wdb_footprint_PriceTextViewTailSize, 11);
        typedArray.recycle();
    }

    public void setPrice(String price) {
        setPriceWithDiscount(price, null);
    }

    public void setPriceWithDiscount(String price, String discount) {
        setPriceWithPoints(price, discount, false);
    }

    public void setPriceWithPoints(String price, String discount, boolean isPoints) {
        // With no price and no nonzero points amount, the previous text is cleared.
        if (TextUtils.isEmpty(price) && (TextUtils.isEmpty(discount) || TextUtils.equals(discount, "0"))) {
            setText("");
            return;
        }
        // A null price with a nonzero points amount starts the text empty, so no "+" is added
        // before the points.
        StringBuilder builder = new StringBuilder(price == null ? "" : price);
        // Example: price "12", discount "300" and isPoints true give "12+300积分起", which becomes
        // "￥12+300积分起" below. A discount of "0" is treated as absent.
        if (!TextUtils.isEmpty(discount) && !TextUtils.equals(discount, "0")) {
            if (!TextUtils.isEmpty(builder)) {
                builder.append("+");
            }
            builder.append(discount);
            builder.append(isPoints ? "积分起" : "积分");
        }
        // Text that already starts with ￥ is not prefixed again; points-only text still gets the
        // sign, for example "￥300积分".
        if (!headGone && !builder.toString().startsWith("￥")) {
            builder.insert(0, "￥");
        }
        setText(builder);
    }
}
