package com.jalnelix.android.wdb.footprint.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

/** The empty state of the footprint lists. */
public class NoFootprintView extends TextView {

    public NoFootprintView(Context context) {
        this(context, null);
    }

    public NoFootprintView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        int padding = Math.round(80 * context.getResources().getDisplayMetrics().density);
        setPadding(0, padding, 0, padding);
        setGravity(Gravity.CENTER);
        setText("暂无浏览记录");
        setTextColor(Color.parseColor("#FF999999"));
        setTextSize(14);
    }
}
