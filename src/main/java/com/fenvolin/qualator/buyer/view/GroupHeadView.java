/*
 * A bare View subclass with no drawing or state of its own. Its two constructors only pass the
 * context, attributes and default style on to View.
 */
package com.fenvolin.qualator.buyer.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

public class GroupHeadView extends View {
    public GroupHeadView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

    }

    public GroupHeadView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
