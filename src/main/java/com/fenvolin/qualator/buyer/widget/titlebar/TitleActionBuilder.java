package com.fenvolin.qualator.buyer.widget.titlebar;

import android.content.Context;

import com.fenvolin.qualator.buyer.widget.menu.MenuItem2;

/**
 * Builds a title-bar action: a menu item whose text is a string resource.
 */
public class TitleActionBuilder extends MenuItem2.MenuItemBuilder {

    public TitleActionBuilder(Context context) {
        super(context);
    }

    public TitleActionBuilder setTextRes(int textRes) {
        setTitle(textRes);
        return this;
    }
}
