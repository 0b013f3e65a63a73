package com.fenvolin.qualator.buyer.fragment.search;

import android.view.View;

import com.fenvolin.qualator.buyer.util.AppUtil;
import com.fenvolin.qualator.buyer.vap.api.commserver.CommonService;
import com.jalnelix.android.lib.ut.WDUT;

/**
 * The footprint button of {@link SearchShopResultFragment}: opens the footprint page, after the
 * sign-in when the user is not signed in yet.
 */
final class FootButtonClickListener implements View.OnClickListener {
    private final SearchShopResultFragment fragment;

    FootButtonClickListener(SearchShopResultFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        WDUT.commitClickEvent("SS_results_myfoot");
        if (!AppUtil.checkLogin(fragment.getActivity(), null)) {
            fragment.waitingForLogin = true;
            return;
        }
        CommonService.redirect(fragment.getActivity(), fragment.footprintUrl);
    }
}
