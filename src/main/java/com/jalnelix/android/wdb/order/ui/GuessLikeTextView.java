/*
 * Formats a price, optionally followed by a count of cents, into one string and shows it as the
 * text. A styled attribute can drop the leading "¥" sign.
 */
package com.jalnelix.android.wdb.order.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.jalnelix.android.wdb.order.R;

/**
 * 猜你喜欢列表中的价格控件。
 */
public class GuessLikeTextView extends AppCompatTextView {
    /**
     * Read from XML attributes. The one-argument constructor skips initAttributes, so in that case
     * it stays false and the "¥" sign is always added.
     */
    private boolean headGone;
    private int headSize = 11;
    private int tailSize = 11;

    public GuessLikeTextView(Context context) {
        super(context);
    }

    public GuessLikeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(attrs);
    }

    public GuessLikeTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(attrs);
    }

    private void initAttributes(AttributeSet attrs) {
        // Without attributes the field defaults above remain in place.
        if (attrs == null) return;
        TypedArray array = getContext().obtainStyledAttributes(attrs,
                R.styleable.wdb_order_GuessLikeTextView);
        headGone = array.getBoolean(R.styleable.wdb_order_GuessLikeTextView_wdb_order_guessLikePriceTextViewHeadGone, false);
        headSize = array.getDimensionPixelSize(R.styleable.wdb_order_GuessLikeTextView_wdb_order_guessLikePriceTextViewHeadSize, 11);
        tailSize = array.getDimensionPixelSize(R.styleable.wdb_order_GuessLikeTextView_wdb_order_guessLikePriceTextViewTailSize, 11);
        // The TypedArray must be recycled after its values are read.
        array.recycle();
    }

    public void setPrice(String price) {
        setPriceWithCents(price, null);
    }

    public void setPriceWithCents(String price, String cents) {
        // Returns early, leaving the current text unchanged, when price is empty and cents is
        // empty or "0". A non-empty price with cents "0" still gets "+0分".
        if (TextUtils.isEmpty(price) && (TextUtils.isEmpty(cents) || "0".equals(cents))) return;

        StringBuilder priceStrBuilder = new StringBuilder(price == null ? "" : price);
        if (!TextUtils.isEmpty(cents)) {
            if (!TextUtils.isEmpty(priceStrBuilder)) priceStrBuilder.append("+");
            // Examples: price "12.5" with cents "30" gives "¥12.5+30分". An empty price with cents
            // "30" gives "¥30分", with no "+".
            priceStrBuilder.append(cents).append("分");
        }
        if (!headGone) {
            // The sign is inserted last, so it always comes before the whole string, cents
            // included.
            priceStrBuilder.insert(0, "¥");
        }
        setText(priceStrBuilder);
    }
}
