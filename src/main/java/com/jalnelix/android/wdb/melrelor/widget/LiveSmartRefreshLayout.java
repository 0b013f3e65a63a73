/*
 * Pull-to-refresh layout that turns off over-scroll. While WdUtils.isLiveLandscape is true for its
 * context, it neither intercepts nor handles touches, so those events go to other views.
 */
package com.jalnelix.android.wdb.melrelor.widget;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import melrelor.admin.WdUtils;

public class LiveSmartRefreshLayout extends SmartRefreshLayout {

    private Context context = null;

    public LiveSmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        setOverScrollMode(OVER_SCROLL_NEVER);
    }

    public LiveSmartRefreshLayout(Context context) {
        this(context, null);
        this.context = context;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // The context is cast to Activity on every touch, so the view must be built with an
        // Activity context.
        if(WdUtils.isLiveLandscape((Activity)context)) {
            return false;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        if(WdUtils.isLiveLandscape((Activity)context)) {
            return false;
        }
        return super.onTouchEvent(e);
    }
}
