package com.jalnelix.live.push.activity;

import android.app.Activity;
import com.jalnelix.live.push.bean.result.GoodsBean;
import com.jalnelix.vap.android.Status;
import com.qualator.network.vap.core.VapCallback;

/**
 * A next page of goods is added to the list, and the page after it is asked next.
 */
final class GoodsLoadMoreCallback extends VapCallback<GoodsBean> {
    private final ChooseGoodsActivity activity;
    private final Activity host;

    GoodsLoadMoreCallback(ChooseGoodsActivity activity, Activity host) {
        super(GoodsBean.class);
        this.activity = activity;
        this.host = host;
    }

    @Override
    public void onResponse(GoodsBean response) {
        activity.mLoadingMore = false;
        if (host.isFinishing() || response == null || response.data == null
                || response.data.isEmpty()) {
            return;
        }
        activity.mGoodsAdapter.addData(response.data);
        activity.mCurrentPage++;
    }

    @Override
    public void onError(Status status) {
        activity.mLoadingMore = false;
    }
}
