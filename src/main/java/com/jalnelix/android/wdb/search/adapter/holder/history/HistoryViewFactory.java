/*
 * Static helpers for the history section: one builds a rounded light-grey tag label, the other
 * computes the screen width left after a 21dp margin on each side.
 */
package com.jalnelix.android.wdb.search.adapter.holder.history;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.widget.TextView;

import com.fenvolin.lib.utils.ScreenUtils;
import com.jalnelix.android.wdb.business.tool.AppUtil;
import com.jalnelix.android.wdb.search.util.DrawableFactory;

public final class HistoryViewFactory {

    public static TextView createTagView(Context context, float height) {
        TextView textView = new TextView(context);
        textView.setGravity(Gravity.CENTER);
        int paddingDp = AppUtil.DensityUtil.dip2px(context, 12);
        textView.setPadding(paddingDp, 0, paddingDp, 0);
        // height is given in dp and converted to pixels. The text size of 14 is in sp, the
        // TextView default unit.
        textView.setHeight(AppUtil.DensityUtil.dip2px(context, height));
        textView.setTextSize(14);
        textView.setTextColor(Color.parseColor("#333333"));
        Drawable tagBg = DrawableFactory.createRoundDrawable(context, Color.parseColor("#F8F8F8"), AppUtil.DensityUtil.dip2px(context, 15));
        textView.setBackground(tagBg);
        return textView;
    }

    public static final int getContentWidth(Context context) {
        // The doubled margin is truncated once, after doubling. At density 2.75, 21dp is 57.75px,
        // doubled to 115.5 and cast to 115, so a 1080px screen gives 965.
        int width = AppUtil.getScreenWidth(context) - (int) (ScreenUtils
                .dpToPx(context, 21f) * 2);
        return width;
    }
}
