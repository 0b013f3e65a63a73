package com.jalnelix.android.wdb.share;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 分享框的渠道格子，与 com.qualator.share.GridLayout 相同。
 */
public class GridLayout extends com.qualator.share.GridLayout {

    public GridLayout(Context context) {
        super(context);
    }

    public GridLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
