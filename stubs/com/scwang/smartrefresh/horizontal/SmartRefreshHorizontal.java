// Stand-in for SmartRefreshLayout (com.scwang.smartrefresh), not served: the same layout pulled sideways.
package com.scwang.smartrefresh.horizontal;

import android.content.Context;
import android.util.AttributeSet;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;

public class SmartRefreshHorizontal extends SmartRefreshLayout {
    public SmartRefreshHorizontal(Context context) {
        this(context, null);
    }

    public SmartRefreshHorizontal(Context context, AttributeSet attrs) {
        super(context, attrs, true);
    }
}
