package com.jalnelix.android.wdb.search.adapter.holder.item.price;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.jalnelix.android.wdb.search.model.response.productsearch.SearchItemDO;

/**
 * Price and description of a good in the shop card's goods row.
 */
public final class PriceFormatter {

    private PriceFormatter() {
    }

    /** A price in cents as yuan text with the yuan sign, such as "¥19.9". */
    public static String formatPrice(long priceInCents) {
        return "\u00a5" + com.jalnelix.android.wdb.search.util.PriceFormatter.format(priceInCents / 100.0);
    }

    /** The good's recommend reason, else its name; hidden when both are empty. */
    public static void bindDescription(SearchItemDO item, TextView view) {
        if (view == null) {
            return;
        }
        String text = item == null ? null
                : (!TextUtils.isEmpty(item.recommendReason) ? item.recommendReason : item.itemName);
        view.setText(text);
        view.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
    }
}
