package com.fenvolin.qualator.buyer.view.group;

import android.view.View;

import com.jalnelix.android.wdb.route.WDBRoute;

/**
 * A tap on "find more groups" opens the community's group discovery.
 */
class FindMoreClickListener implements View.OnClickListener {
    private final HomeGroupFindBtnView view;

    FindMoreClickListener(HomeGroupFindBtnView view) {
        this.view = view;
    }

    @Override
    public void onClick(View v) {
        WDBRoute.discoverGroup(view.getContext());
    }
}
