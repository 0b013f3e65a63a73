package com.fenvolin.qualator.buyer.fragment;

import android.view.View;

import androidx.fragment.app.Fragment;

import com.fenvolin.qualator.buyer.model.citypage.RespGetCityWideResult;
import com.jalnelix.android.lib.protocol.thor.ThorCallback;
import com.jalnelix.android.lib.protocol.thor.ThorException;
import com.jalnelix.android.lib.protocol.thor.ThorStatus;
import com.jalnelix.vap.android.Status;

/**
 * The answer to the find page's city request: its panels fill the list and the header picture
 * loads; a failure shows the error page while the list is empty. Either way locating may start
 * again. Nothing is done once the owning page has left.
 */
class CityWideCallback extends ThorCallback<RespGetCityWideResult> {
    private final FindFragment fragment;
    private final Fragment owner;

    CityWideCallback(FindFragment fragment, Fragment owner) {
        this.fragment = fragment;
        this.owner = owner;
    }

    @Override
    public void onSuccess(ThorStatus status, RespGetCityWideResult result) {
        fragment.locating = false;
        if (owner.getActivity() == null) {
            return;
        }
        fragment.stopProgressAnimation();
        fragment.loadingInfoView.setVisibility(View.GONE);
        fragment.adapter.setData(result == null ? null : result.getData());
        fragment.loadHeaderImage();
    }

    @Override
    public void onFailure(ThorException e) {
        fragment.locating = false;
        if (owner.getActivity() == null) {
            return;
        }
        fragment.stopProgressAnimation();
        if (!fragment.hasData()) {
            fragment.loadingInfoView.setVisibility(View.VISIBLE);
            fragment.loadingInfoView.showErrorStatus(0, new Status(e.getCode(), e.getMessage(), e.getDescription()));
        }
    }
}
