package com.fenvolin.qualator.buyer.fragment;

import androidx.fragment.app.Fragment;

import com.fenvolin.qualator.buyer.model.commodity.FavProductBean;
import com.jalnelix.android.lib.protocol.thor.ThorCallback;
import com.jalnelix.android.lib.protocol.thor.ThorException;
import com.jalnelix.android.lib.protocol.thor.ThorStatus;
import com.jalnelix.vap.android.Status;

/**
 * The answer to a page of the collected goods, handed to the goods tab with the load's action
 * while its host is still added.
 */
final class FavProductCallback extends ThorCallback<FavProductBean> {
    private final BabyTabFragment fragment;
    private final Fragment host;
    private final int action;

    FavProductCallback(BabyTabFragment fragment, Fragment host, int action) {
        this.fragment = fragment;
        this.host = host;
        this.action = action;
    }

    @Override
    public void onSuccess(ThorStatus status, FavProductBean result) {
        if (!host.isAdded()) {
            return;
        }
        fragment.onLoadSuccess(action, result != null ? result : new FavProductBean());
    }

    @Override
    public void onFailure(ThorException e) {
        if (!host.isAdded()) {
            return;
        }
        fragment.onRequestFail(action, new Status(e.getCode(), e.getMessage(), e.getDescription()));
    }
}
