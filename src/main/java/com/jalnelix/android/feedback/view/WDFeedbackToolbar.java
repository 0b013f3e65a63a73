/*
 * Tints a toolbar's navigation icon with a color read from the Lib_Feedback styleable, defaulting
 * to a library white. The tint runs once, at the end of each constructor. It therefore covers an
 * icon the superclass already set from the layout or style, but not one set later through
 * setNavigationIcon.
 */
package com.jalnelix.android.feedback.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import androidx.appcompat.widget.Toolbar;
import android.util.AttributeSet;

import com.jalnelix.android.feedback.R;

public class WDFeedbackToolbar extends Toolbar{


    public WDFeedbackToolbar(Context context) {
        super(context);
        applyNavigationIconColor(context, null, 0);
    }

    public WDFeedbackToolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyNavigationIconColor(context, attrs, 0);
    }

    public WDFeedbackToolbar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyNavigationIconColor(context, attrs, defStyleAttr);
    }

    private void applyNavigationIconColor(Context context, AttributeSet attrs, int defStyleAttr){

        // If the attribute lookup throws, color stays 0, which is transparent; SRC_ATOP then
        // leaves the icon as drawn.
        int color = 0;

        try {
            TypedArray attributes = context.getTheme().obtainStyledAttributes(attrs,
                    R.styleable.Lib_Feedback, defStyleAttr, 0);
            if (attributes != null) {
                color = attributes.getColor(R.styleable.Lib_Feedback_wdfeedback_toolbar_navigation_icon_color,
                        getResources().getColor(R.color.wdfeedback_white));
                attributes.recycle();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            Drawable navigationIcon = getNavigationIcon();
            // With no navigation icon there is nothing to tint; otherwise the filtered drawable is
            // handed back to the toolbar.
            if (navigationIcon != null) {
                navigationIcon.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
                setNavigationIcon(navigationIcon);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
