package com.fenvolin.qualator.buyer.fragment.attention;

import com.fenvolin.qualator.buyer.widget.guideview.GuideBuilder;

/**
 * The guide hides the follow tab under its highlighted copy; the tab comes back when the guide goes.
 */
class GuideListener implements GuideBuilder.OnVisibilityChangedListener {
    private final HomeAttentionFragment page;

    GuideListener(HomeAttentionFragment page) {
        this.page = page;
    }

    @Override
    public void onShown() {
    }

    @Override
    public void onDismiss() {
        page.setAttentionTabVisible(true);
    }
}
