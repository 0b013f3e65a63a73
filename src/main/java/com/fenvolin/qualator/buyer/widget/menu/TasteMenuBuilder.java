package com.fenvolin.qualator.buyer.widget.menu;

import android.content.Context;

import com.jalnelix.android.wdb.business.ui.floatmenu.MenuItem;

/**
 * Builds a title bar menu item shown on the bar itself: its order is its place among the bar's items.
 */
public class TasteMenuBuilder extends MenuItem.Builder {

    public TasteMenuBuilder(Context context) {
        super(context);
    }

    @Override
    public TasteMenuBuilder setId(int id) {
        super.setId(id);
        return this;
    }

    public TasteMenuBuilder setOrder(int order) {
        setPosition(order);
        return this;
    }

    public TasteMenuBuilder setIcon(int iconRes) {
        setIconResId(iconRes);
        return this;
    }
}
