/*
 * Text view that writes a price and optional points as one string, prefixed with a yuan sign
 * unless an XML attribute turns the sign off. Only the constructors that receive an AttributeSet
 * read attributes, so the context-only constructor keeps the defaults.
 */
package com.fenvolin.qualator.buyer.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.fenvolin.qualator.buyer.R;

public class GuessLikeTextView extends AppCompatTextView {

    private boolean hideYuanSign;
    /**
     * Both default to 11 pixels and are replaced by the second and third styleable attributes when
     * an AttributeSet is given.
     */
    private int startSpacing = 11, endSpacing = 11;

    public GuessLikeTextView(Context context) {
        super(context);
    }

    public GuessLikeTextView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        readAttributes(attrs);
    }

    public GuessLikeTextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttributes(attrs);
    }


    private void readAttributes(@Nullable AttributeSet attrs) {
        if (attrs != null) {
            TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.wdb_GuessLikeTextView);
            // Indices 0 to 2 are positions in the wdb_GuessLikeTextView styleable array, so the
            // attribute order there must match.
            hideYuanSign = typedArray.getBoolean(0, false);
            startSpacing = typedArray.getDimensionPixelSize(1, 11);
            endSpacing = typedArray.getDimensionPixelSize(2, 11);
            typedArray.recycle();
        }
    }

    public void setPrice(String price) {
        setPriceWithPoints(price, null);
    }

    public void setPriceWithPoints(String price, String point) {
        // With no price and the points empty or "0" the text is cleared. Otherwise the earlier
        // text is replaced.
        if (TextUtils.isEmpty(price) && (TextUtils.isEmpty(point) || "0".equals(point))) {
            setText("");
            return;
        }
        StringBuilder sb = new StringBuilder(price == null ? "" : price);
        // For example, price "9.9" with points "100" gives "¥9.9+100分", and an empty price with
        // "100" gives "¥100分". Price "5" with points "0" still gives "¥5+0分", because "0" counts
        // as no points only when the price is empty.
        if (!TextUtils.isEmpty(point)) {
            if (!TextUtils.isEmpty(sb)) {
                sb.append("+");
            }
            sb.append(point).append("分");
        }
        if (!hideYuanSign) {
            sb.insert(0, "¥");
        }
        this.setText(sb);
    }
}
