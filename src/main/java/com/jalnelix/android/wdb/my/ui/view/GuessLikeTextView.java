/*
 * A text view that shows a price built from a main amount and an optional tail amount. The two are
 * joined by "+", the tail gets the suffix "分", and "¥" is prefixed unless the XML attribute hides
 * it. The XML attributes are read only by the constructors that receive an AttributeSet.
 */
package com.jalnelix.android.wdb.my.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.jalnelix.android.wdb.my.R;

public class GuessLikeTextView extends AppCompatTextView {

    private boolean priceHeadGone;

    /**
     * The XML value is read as a dimension in pixels, with 11 as the fallback.
     */
    private int priceHeadSize = 11;

    private int priceTailSize = 11;

    public GuessLikeTextView(Context context) {
        super(context);
    }

    public GuessLikeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(attrs);
    }

    public GuessLikeTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttributes(attrs);
    }

    private void readAttributes(AttributeSet attrs) {
        if (attrs ==null) {
            return;
        }
        TypedArray ta = getContext().obtainStyledAttributes(attrs, R.styleable.wdb_my_GuessLikeTextView);
        priceHeadGone = ta.getBoolean(R.styleable.wdb_my_GuessLikeTextView_wdb_my_guessLikePriceTextViewHeadGone, false);
        priceHeadSize = ta.getDimensionPixelSize(R.styleable.wdb_my_GuessLikeTextView_wdb_my_guessLikePriceTextViewHeadSize, 11);
        priceTailSize = ta.getDimensionPixelSize(R.styleable.wdb_my_GuessLikeTextView_wdb_my_guessLikePriceTextViewTailSize, 11);
        ta.recycle();
    }

    /**
     * Sets the price text, prefixed with "¥" unless the head is hidden.
     * @param price main price text
     */
    public void setPrice(String price) {
        setPriceWithTail(price ,null);
    }

    public void setPriceWithTail(String mainPrice ,String tailPrice) {
        // Leaves the current text untouched when there is nothing to show. For example, main ""
        // with tail "0" returns, while main "3" with tail "0" gives "¥3+0分".
        if (TextUtils.isEmpty(mainPrice) && (TextUtils.isEmpty(tailPrice) || "0".equals(tailPrice))) {
            return;
        }

        StringBuilder priceString = new StringBuilder(mainPrice == null ? "" : mainPrice);
        // Worked case: "12.5" with "300" gives "¥12.5+300分", and "" with "5" gives "¥5分" because
        // there is no "+" without a main part.
        if (!TextUtils.isEmpty(tailPrice)) {
            if (!TextUtils.isEmpty(priceString)) {
                priceString.append("+");
            }
            priceString.append(tailPrice);
            priceString.append("分");
        }

        if (!priceHeadGone) {
            priceString.insert(0, "¥");
        }
        setText(priceString);
    }
}
