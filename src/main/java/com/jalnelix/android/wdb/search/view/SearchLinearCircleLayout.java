package com.jalnelix.android.wdb.search.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.LinearLayout;

import com.jalnelix.android.wdb.search.model.response.productsearch.SayingAuthor;
import com.qualator.wdimage.imagelib.view.WdImageView;

import java.util.List;

/**
 * The heads of up to three returning buyers, in a row, each overlapping the one before.
 */
public class SearchLinearCircleLayout extends LinearLayout {

    private static final int MAX_HEADS = 3;

    public SearchLinearCircleLayout(Context context) {
        this(context, null);
    }

    public SearchLinearCircleLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void setData(List<SayingAuthor> authors) {
        removeAllViews();
        if (authors == null) {
            return;
        }
        int size = dp(18);
        int overlap = dp(5);
        for (int i = 0; i < authors.size() && i < MAX_HEADS; i++) {
            SayingAuthor author = authors.get(i);
            if (author == null) {
                continue;
            }
            WdImageView head = new WdImageView(getContext());
            LayoutParams params = new LayoutParams(size, size);
            if (getChildCount() > 0) {
                params.leftMargin = -overlap;
            }
            head.load(author.headUrl);
            addView(head, params);
        }
    }

    private int dp(int value) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                getResources().getDisplayMetrics()));
    }
}
