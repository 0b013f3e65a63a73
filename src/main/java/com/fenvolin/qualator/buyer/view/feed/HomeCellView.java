/*
 * Shows a product cell's original price as the wdb_rmb string followed by the amount, struck
 * through, or hides the view when there is no price.
 */
package com.fenvolin.qualator.buyer.view.feed;

import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.StrikethroughSpan;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvolin.qualator.buyer.R;

/**
 * 发现流-商品cell
 */
public class HomeCellView extends LinearLayout {
    private TextView originalPriceView;

    /**
     * An empty or null price hides the view; otherwise the strike covers the whole text, prefix
     * included, so 9.90 shows as the wdb_rmb string and 9.90, all crossed out.
     */
    private void setOriginalPrice(String formatOriginalPrice) {
        if (!TextUtils.isEmpty(formatOriginalPrice)) {
            originalPriceView.setVisibility(VISIBLE);
            originalPriceView.setText("");
            SpannableStringBuilder spanBuilder = new SpannableStringBuilder();
            StrikethroughSpan strikethroughSpan = new StrikethroughSpan();
            spanBuilder.append(getContext().getString(R.string.wdb_rmb)).append(formatOriginalPrice);
            spanBuilder.setSpan(strikethroughSpan, 0, spanBuilder.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            originalPriceView.setText(spanBuilder);
        } else {
            originalPriceView.setVisibility(GONE);
        }
    }

    protected HomeCellView() {
        super(null);
    }
}
