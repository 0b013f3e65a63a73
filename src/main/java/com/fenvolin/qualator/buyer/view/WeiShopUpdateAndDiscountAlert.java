/*
 * Banner that reports how many items are new and how many are discounted. setCounts turns each
 * count into text, capped at '99+', and picks one of three layouts. Either both counts appear side
 * by side, or a single count appears with a sign text naming which kind it is.
 */
package com.fenvolin.qualator.buyer.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvolin.qualator.buyer.R;

public class WeiShopUpdateAndDiscountAlert extends LinearLayout {
    private TextView updateCount;
    private TextView discountCount;
    private TextView signText;

    public WeiShopUpdateAndDiscountAlert(Context context) {
        super(context);
        initViews();
    }

    public WeiShopUpdateAndDiscountAlert(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    /**
     * Public, but the constructors already call it; each call inflates another copy of the layout
     * into this view.
     */
    public void initViews() {
        setOrientation(VERTICAL);
        setBackgroundResource(R.drawable.wdb_update_and_discount_bg);
        // Padding is applied at the top and bottom only, from a dimension resource.
        int padding = getResources().getDimensionPixelSize(R.dimen.wdb_update_discount_feed_alert_padding);
        setPadding(0, padding, 0, padding);
        View.inflate(getContext(), R.layout.wdb_update_and_discount_alert, this);
        updateCount = findViewById(R.id.wdb_update_count);
        discountCount = findViewById(R.id.wdb_discount_count);
        signText = findViewById(R.id.wdb_update_and_discount_sign);
    }

    /**
     * When neither count is positive, none of the branches runs and the views keep the state of
     * the previous call or of the layout.
     */
    public void setCounts(int newItemCount, int discountItemCount) {
        String newCountStr;
        String discountCountStr;
        // Counts above 99 read '99+': 150 gives '99+', while 99 gives '99'.
        if (newItemCount > 99) {
           newCountStr = "99+";
        } else {
            newCountStr = newItemCount + "";
        }
        if (discountItemCount > 99) {
            discountCountStr = "99+";
        } else {
            discountCountStr = discountItemCount + "";
        }
        // Both positive: the sign text is hidden and both counts are formatted into their strings.
        if (newItemCount > 0 && discountItemCount > 0) {
            if (signText.getVisibility() != View.GONE) {
                signText.setVisibility(View.GONE);
            }
            if (updateCount.getVisibility() != View.VISIBLE) {
                updateCount.setVisibility(View.VISIBLE);
            }
            if (discountCount.getVisibility() != View.VISIBLE) {
                discountCount.setVisibility(View.VISIBLE);
            }
            updateCount.setText(this.getResources().getString(R.string.wdb_new_count, newCountStr));
            discountCount.setText(this.getResources().getString(R.string.wdb_discount_count, discountCountStr));
        } else if (newItemCount > 0 && discountItemCount <= 0) {
            // Only new items: the sign shows the new-items sign text beside the new count, and the
            // discount count is hidden.
            if (signText.getVisibility() != View.VISIBLE) {
                signText.setVisibility(View.VISIBLE);
            }
            if (updateCount.getVisibility() != View.VISIBLE) {
                updateCount.setVisibility(View.VISIBLE);
            }
            if (discountCount.getVisibility() != View.GONE) {
                discountCount.setVisibility(View.GONE);
            }
            signText.setText(this.getResources().getText(R.string.wdb_new_count_sign));
            updateCount.setText(this.getResources().getString(R.string.wdb_new_count, newCountStr));
        } else if (discountItemCount > 0 && newItemCount <= 0) {
            // Only discounts: the mirror case, showing the discount sign and the discount count
            // while the new count is hidden.
            if (signText.getVisibility() != View.VISIBLE) {
                signText.setVisibility(View.VISIBLE);
            }
            if (updateCount.getVisibility() != View.GONE) {
                updateCount.setVisibility(View.GONE);
            }
            if (discountCount.getVisibility() != View.VISIBLE) {
                discountCount.setVisibility(View.VISIBLE);
            }
            signText.setText(this.getResources().getText(R.string.wdb_discount_count_sign));
            discountCount.setText(this.getResources().getString(R.string.wdb_discount_count, discountCountStr));
        }
    }
}
