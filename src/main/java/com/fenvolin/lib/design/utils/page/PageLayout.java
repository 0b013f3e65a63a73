/*
 * Arranges a page in a CoordinatorLayout from three replaceable children: a content view, a
 * PageOverlayLayout and an AppBarLayout. Each setter delegates to its WithParams variant, which
 * normalises the layout params, removes the previously set child of that kind and remembers the
 * new one. Content and overlay get AppBarLayout.ScrollingViewBehavior unless a behavior is already
 * set, so they are positioned relative to the app bar.
 */
package com.fenvolin.lib.design.utils.page;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.appbar.AppBarLayout;

public class PageLayout extends CoordinatorLayout {
    private View contentView;
    private PageOverlayLayout pageOverlayLayout;
    private AppBarLayout appBarLayout;

    public PageLayout(Context context) {
        this(context, null);
    }

    public PageLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PageLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * A view without params gets new MATCH_PARENT by MATCH_PARENT params; a view already holding
     * CoordinatorLayout params gets that same object back, so setting a behavior later changes the
     * view's own params; other params are copied into new CoordinatorLayout params.
     */
    public static LayoutParams toCoordinatorParams(View view) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (params == null) {
            return new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        }
        return params instanceof LayoutParams ? (LayoutParams) params : new LayoutParams(params);
    }

    public void setContentView(View contentView) {
        setContentViewWithParams(contentView, null);
    }

    public void setContentViewWithParams(View contentView, CoordinatorLayout.LayoutParams params) {
        // contentView must be non-null, since its params are read here.
        if (params == null && contentView.getLayoutParams() != null && !(contentView.getLayoutParams() instanceof LayoutParams)) {
            params = new LayoutParams(contentView.getLayoutParams());
        }
        if (params == null) {
            params = toCoordinatorParams(contentView);
        }
        // A caller-supplied behavior is kept; only a missing one is filled in.
        if (params.getBehavior() == null) {
            params.setBehavior(new AppBarLayout.ScrollingViewBehavior());
        }
        // The old content is removed only while still a child of this layout, so one already moved
        // elsewhere is left alone.
        if (this.contentView != null && this.contentView.getParent() == this) {
            removeView(this.contentView);
        }
        // Index 0 puts content first in drawing order, behind overlay and app bar even if they
        // were added earlier.
        addView(contentView, 0, params);
        this.contentView = contentView;
    }

    public View getContentView(){
        return contentView;
    }

    public void setPageOverlayLayout(PageOverlayLayout pageOverlayLayout) {
        setPageOverlayLayoutWithParams(pageOverlayLayout, null);
    }

    public void setPageOverlayLayoutWithParams(PageOverlayLayout pageOverlayLayout, LayoutParams params) {
        if (params == null && pageOverlayLayout.getLayoutParams() != null && !(pageOverlayLayout.getLayoutParams() instanceof LayoutParams)) {
            params = new LayoutParams(pageOverlayLayout.getLayoutParams());
        }
        if (params == null) {
            params = toCoordinatorParams(pageOverlayLayout);
        }
        if (params.getBehavior() == null) {
            params.setBehavior(new AppBarLayout.ScrollingViewBehavior());
        }
        if (this.pageOverlayLayout != null && this.pageOverlayLayout.getParent() == this) {
            removeView(this.pageOverlayLayout);
        }
        // Appended, so the overlay draws above the content and any earlier child.
        addView(pageOverlayLayout, params);
        this.pageOverlayLayout = pageOverlayLayout;
    }

    public PageOverlayLayout getPageOverlayLayout() {
        return pageOverlayLayout;
    }

    public void setAppBarLayout(AppBarLayout appBarLayout) {
        setAppBarLayoutWithParams(appBarLayout, null);
    }

    public void setAppBarLayoutWithParams(AppBarLayout appBarLayout, LayoutParams layoutParams) {
        // Unlike content and overlay, no behavior is added here.
        if (layoutParams == null) {
            layoutParams = toCoordinatorParams(appBarLayout);
        }
        if (this.appBarLayout != null && this.appBarLayout.getParent() == this) {
            removeView(this.appBarLayout);
        }
        addView(appBarLayout, layoutParams);
        this.appBarLayout = appBarLayout;
    }

    public AppBarLayout getAppBarLayout() {
        return appBarLayout;
    }
}
