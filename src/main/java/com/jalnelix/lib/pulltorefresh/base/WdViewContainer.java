package com.jalnelix.lib.pulltorefresh.base;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * Pull to refresh around any one view: the child given in the layout becomes the content that
 * is pulled down (a web page, for one). Subclasses say when the content may be pulled.
 */
public class WdViewContainer extends WdPullToRefreshBase<View> {

    public WdViewContainer(Context context) {
        super(context);
    }

    public WdViewContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WdViewContainer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void createContentView(ViewGroup contentViewContainer) {
        ptrFrameLayout = new WdPtrFramLayout(getContext());
        contentViewContainer.addView(ptrFrameLayout, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child != ptrFrameLayout) {
                addContentView(child);
                break;
            }
        }
    }

    /** Moves the view into the pulled frame as its content. */
    @Override
    public void addContentView(View childView) {
        if (childView == null || childView == contentView) {
            return;
        }
        ViewGroup.LayoutParams params = childView.getLayoutParams();
        if (childView.getParent() instanceof ViewGroup) {
            ((ViewGroup) childView.getParent()).removeView(childView);
        }
        contentView = childView;
        ptrFrameLayout.addView(childView, params != null ? params
                : new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        ptrFrameLayout.onFinishInflate();
    }

    @Override
    public void handChildAttrs(TypedArray a) {
        // The single child needs no attributes of its own.
    }
}
