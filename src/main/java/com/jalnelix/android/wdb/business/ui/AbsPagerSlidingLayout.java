/*
 * A RelativeLayout base that passes selection changes to subclasses: the final setSelected calls
 * setLayoutSelect before the normal selection update, so subclasses restyle through that hook.
 */
package com.jalnelix.android.wdb.business.ui;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public abstract class AbsPagerSlidingLayout extends RelativeLayout{
    public AbsPagerSlidingLayout(Context context) {
        super(context);
    }

    public AbsPagerSlidingLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public AbsPagerSlidingLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public final void setSelected(boolean selected) {
        this.setLayoutSelect(selected);
        super.setSelected(selected);
    }

    /**
     * Package-private, so only subclasses in this package can implement it.
     */
    abstract void setLayoutSelect(boolean isSelect);
}
