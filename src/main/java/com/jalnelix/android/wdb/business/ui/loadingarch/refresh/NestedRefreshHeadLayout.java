package com.jalnelix.android.wdb.business.ui.loadingarch.refresh;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

/** The header of a pull to refresh: says "pull", "release" or "refreshing". */
public class NestedRefreshHeadLayout extends LinearLayout {
    public static final int STATE_PULL = 0;
    public static final int STATE_RELEASE = 1;
    public static final int STATE_REFRESHING = 2;

    private final TextView textView;

    public NestedRefreshHeadLayout(Context context) {
        this(context, null);
    }

    public NestedRefreshHeadLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics());
        setPadding(0, padding, 0, padding);
        textView = new TextView(context);
        textView.setTextColor(0xFF999999);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        addView(textView);
        setState(STATE_PULL);
    }

    public void setState(int state) {
        textView.setText(state == STATE_REFRESHING ? "正在刷新..." : state == STATE_RELEASE ? "松开刷新" : "下拉刷新");
    }
}
