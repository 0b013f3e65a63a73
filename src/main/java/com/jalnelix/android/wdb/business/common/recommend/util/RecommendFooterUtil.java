package com.jalnelix.android.wdb.business.common.recommend.util;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

/** The line at the end of a recommend list that says there is nothing more. */
public final class RecommendFooterUtil {
    private RecommendFooterUtil() {}

    public static TextView createFooterView(Context context) {
        TextView footer = new TextView(context);
        int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48, context.getResources().getDisplayMetrics());
        footer.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
        footer.setGravity(Gravity.CENTER);
        footer.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        footer.setTextColor(0xFF999999);
        footer.setText("没有更多了");
        return footer;
    }
}
