package com.jalnelix.android.wdb.search.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

import com.jalnelix.android.wdb.search.R;
import com.jalnelix.android.wdb.search.model.response.shop.Shop;

/**
 * The shop's city under a good, after a location mark; hidden when the city is unknown.
 */
public class LocationView extends TextView {

    public LocationView(Context context) {
        this(context, null);
    }

    public LocationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER_VERTICAL);
        setTextSize(11);
        setTextColor(0xFF999999);
        setMaxLines(1);
        setCompoundDrawablesWithIntrinsicBounds(R.drawable.wdb_search_location, 0, 0, 0);
        setCompoundDrawablePadding(4);
    }

    public void setData(Shop shop) {
        if (shop == null || TextUtils.isEmpty(shop.city)) {
            setVisibility(GONE);
            return;
        }
        setText(shop.city);
        setVisibility(VISIBLE);
    }
}
