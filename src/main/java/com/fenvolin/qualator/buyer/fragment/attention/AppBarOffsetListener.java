package com.fenvolin.qualator.buyer.fragment.attention;

import android.view.View;

import com.google.android.material.appbar.AppBarLayout;

/**
 * Of the page's two tab strips, the top one shows only while the app bar is fully collapsed (the
 * other has scrolled away with it); the offset is handed on to what holds the page.
 */
class AppBarOffsetListener implements AppBarLayout.OnOffsetChangedListener {
    private final HomeAttentionFragment page;

    AppBarOffsetListener(HomeAttentionFragment page) {
        this.page = page;
    }

    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
        if (page.topTabStrip != null) {
            boolean collapsed = appBarLayout.getTotalScrollRange() > 0
                    && -verticalOffset >= appBarLayout.getTotalScrollRange();
            page.topTabStrip.setVisibility(collapsed ? View.VISIBLE : View.INVISIBLE);
        }
    }
}
