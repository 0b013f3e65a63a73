package com.fenvolin.qualator.buyer.fragment.search;

import android.view.View;

import com.fenvolin.qualator.buyer.util.AppUtil;
import com.fenvolin.qualator.buyer.vap.api.commserver.CommonService;

/**
 * The footprint button of {@link SearchProductResultFragment}: opens the footprint page once the
 * user is signed in (the sign-in opens first otherwise).
 */
final class FootPrintClickListener implements View.OnClickListener {
    private final SearchProductResultFragment fragment;

    FootPrintClickListener(SearchProductResultFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        if (AppUtil.checkLogin(fragment.getActivity(), null)) {
            CommonService.redirect(fragment.getActivity(), fragment.footPrintUrl);
        }
    }
}
