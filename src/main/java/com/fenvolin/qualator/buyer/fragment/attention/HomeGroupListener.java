package com.fenvolin.qualator.buyer.fragment.attention;

import com.fenvolin.qualator.buyer.util.PreferenceHelper;

/**
 * Told by the group tab when it is shown: its dot on the home page goes, for good
 * ("home_group_red_point").
 */
class HomeGroupListener {
    private final HomeAttentionFragment page;

    HomeGroupListener(HomeAttentionFragment page) {
        this.page = page;
    }

    void onGroupShown() {
        PreferenceHelper.putBoolean(page.getContext(), "home_group_red_point", false);
        page.setTabDot(false, 2);
    }
}
