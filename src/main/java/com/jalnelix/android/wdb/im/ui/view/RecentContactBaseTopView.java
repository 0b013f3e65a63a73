package com.jalnelix.android.wdb.im.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * 会话列表顶部视图的基类
 */

public abstract class RecentContactBaseTopView extends LinearLayout {

    public RecentContactBaseTopView(Context context) {
        super(context);
    }

    public RecentContactBaseTopView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RecentContactBaseTopView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * 刷新当前视图内容
     */
    public abstract void refresh();
}
