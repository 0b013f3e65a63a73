package com.fenvolin.qualator.buyer.fragment.attention;

/**
 * Told by the follow tab when it has loaded its newest dynamics: the home page's dot on that tab
 * goes.
 */
class AttentionListListener {
    private final HomeAttentionFragment page;

    AttentionListListener(HomeAttentionFragment page) {
        this.page = page;
    }

    void onFeedRefreshed() {
        page.setTabDot(false, 1);
    }
}
