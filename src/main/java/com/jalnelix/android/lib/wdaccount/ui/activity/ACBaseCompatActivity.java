/*
 * Base activity that builds each subclass page from one template. onCreate inflates
 * ac_activity_base, gets the page body from the abstract onCreateContentView, gives it a scrolling
 * behavior and adds it to the PageLayout. When isNeedAppbar returns true, onCreateAppBar supplies
 * an AppBarLayout. Its topbar child becomes the support action bar and sends navigation clicks to
 * onClickNavigation, which by default acts like back. getTopbar returns null until onCreate has
 * found that topbar, and it stays null when there is no app bar.
 */
package com.jalnelix.android.lib.wdaccount.ui.activity;

import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.appbar.AppBarLayout;
import com.fenvolin.compat.permission.FontBaseActivity;
import com.fenvolin.lib.design.utils.page.PageLayout;
import com.fenvolin.lib.design.widget.appbar.Topbar;
import com.jalnelix.android.lib.wdaccount.ui.R;

/**
 * 结构：Activity > PageLayout > (contentView, AppBarLayout(Topbar))
 */
public abstract class ACBaseCompatActivity extends FontBaseActivity {

    private Topbar mTopbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 创建 rootView
        LayoutInflater inflater = getLayoutInflater();
        View contentView;
        // The template is inflated without a parent and only set with setContentView at the end.
        // Because the content view is added first, it comes before the app bar among PageLayout's
        // children.
        View rootView = inflater.inflate(R.layout.ac_activity_base, null, false);
        PageLayout pageLayout = rootView.findViewById(R.id.page_layout);
        // 插入 layout
        contentView = onCreateContentView(inflater, pageLayout, savedInstanceState);
        setLayoutParamsBehavior(contentView);
        pageLayout.addView(contentView);

        // extra view
        if (isNeedAppbar()) {
            AppBarLayout appBar = onCreateAppBar(inflater, pageLayout, savedInstanceState, contentView);
            if (appBar != null) {
                // An overriding onCreateAppBar may return a bar that is already attached. Adding a
                // view that has a parent throws, so only a detached bar is added.
                if (appBar.getParent() == null) {
                    pageLayout.addView(appBar);
                }

                mTopbar = appBar.findViewById(R.id.topbar);
                if (mTopbar != null) {
                    setSupportActionBar(mTopbar);

                    mTopbar.setNavigationOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            onClickNavigation();
                        }
                    });
                }

            }
        }

        // The content view is set last, so the whole tree, including the action bar wiring, is
        // built before it is shown.
        setContentView(rootView);
    }

    protected AppBarLayout onCreateAppBar(LayoutInflater inflater, ViewGroup pageLayout, Bundle savedInstanceState, View contentView) {

        TypedValue value = new TypedValue();
        // A resourceId of 0 means the theme does not set ac_appbar_layout, so the default
        // ac_layout_appbar is used. The cast throws if the chosen layout's root is not an
        // AppBarLayout.
        getTheme().resolveAttribute(R.attr.ac_appbar_layout, value, true);
        int layoutId = value.resourceId;
        return (AppBarLayout) inflater.inflate(layoutId == 0 ? R.layout.ac_layout_appbar : layoutId, pageLayout, false);
    }

    /**
     * 为 layoutParams 设置 behavior，以实现布局跟随
     * @param childView 需要设置 behavior 的 view
     */
    protected void setLayoutParamsBehavior(View childView){
        if(childView == null)
            return;
        // Existing params are assumed to be CoordinatorLayout params, and the cast fails
        // otherwise. A view without params gets params converted by PageLayout. A behavior that is
        // already set is kept.
        CoordinatorLayout.LayoutParams lp = (CoordinatorLayout.LayoutParams) childView.getLayoutParams();
        if(lp == null){
            lp = PageLayout.toCoordinatorParams(childView);
            childView.setLayoutParams(lp);
        }
        if(lp.getBehavior() == null)
            lp.setBehavior(new AppBarLayout.ScrollingViewBehavior());
    }

    protected Topbar getTopbar() {
        return mTopbar;
    }

    /**
     * 创建 Activity 的 contentview
     */
    protected abstract View onCreateContentView(LayoutInflater inflater, ViewGroup pageLayout, Bundle savedInstanceState);

    protected boolean isNeedAppbar() {
        return true;
    }

    protected void onClickNavigation() {
        onBackPressed();
    }
}
