/*
 * Resolves theme attributes to resource ids for the payment dialog styles. Each getter passes one
 * attribute to resolveAttrResourceId, which reads it from the theme. The result is 0 when the
 * theme is null or the attribute holds no resource.
 */
package com.fenvolin.payment.util;

import android.content.res.Resources;
import android.content.res.TypedArray;

import com.fenvolin.payment.R;

public class ThemeUtils {
    public static int resolveAttrResourceId(Resources.Theme theme, int attr) {
        if (theme != null) {
            TypedArray ta = theme.obtainStyledAttributes(new int[]{attr});
            if (ta != null) {
                // Index 0 matches the single requested attribute. The read has to come before
                // recycle, because a recycled TypedArray must not be used.
                int resourceId = ta.getResourceId(0, 0);
                ta.recycle();
                return resourceId;
            }
        }
        return 0;
    }

    public static int getLoadingDialogStyle(Resources.Theme theme) {
        return resolveAttrResourceId(theme, R.attr.PayLoadingDialogStyleAttr);
    }

    public static int getNormalDialogStyle(Resources.Theme theme) {
        return resolveAttrResourceId(theme, R.attr.PayNormalDialogStyleAttr);
    }

    public static int getDialogStyle(Resources.Theme theme) {
        return resolveAttrResourceId(theme, R.attr.PayDialogStyleAttr);
    }

    public static int getPickDialogStyle(Resources.Theme theme) {
        return resolveAttrResourceId(theme, R.attr.PayPickDialogStyleAttr);
    }
}
