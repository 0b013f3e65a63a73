/*
 * Declares a RelativeLayout subclass that adds no behaviour; each of its four constructors passes
 * its arguments straight to the matching RelativeLayout constructor, so layouts and code can use
 * it under its own type name.
 */
package com.jalnelix.android.wdb.my.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;

public class MineShopSlideTab extends RelativeLayout {

    public MineShopSlideTab(Context context) {
        super(context);
    }

    public MineShopSlideTab(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public MineShopSlideTab(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public MineShopSlideTab(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

}
