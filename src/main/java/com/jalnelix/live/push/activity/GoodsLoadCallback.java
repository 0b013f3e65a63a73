package com.jalnelix.live.push.activity;

import android.app.Activity;
import android.view.View;
import com.jalnelix.live.push.bean.result.GoodsBean;
import com.jalnelix.vap.android.Status;
import com.qualator.network.vap.core.VapCallback;

/**
 * The first page of the anchor's goods fills the list (a word when there are none); the next page asked is 2.
 */
final class GoodsLoadCallback extends VapCallback<GoodsBean> {
    private final ChooseGoodsActivity activity;
    private final Activity host;

    GoodsLoadCallback(ChooseGoodsActivity activity, Activity host) {
        super(GoodsBean.class);
        this.activity = activity;
        this.host = host;
    }

    @Override
    public void onResponse(GoodsBean response) {
        if (host.isFinishing()) {
            return;
        }
        activity.mShowType = ChooseGoodsActivity.ShowType.LOAD_DATA;
        if (response == null || response.data == null || response.data.isEmpty()) {
            activity.mGoodsAdapter.setData(null);
            activity.mLoadingLayout.showText("还没有商品");
            return;
        }
        activity.mLoadingLayout.hide();
        activity.mBottomBar.setVisibility(View.VISIBLE);
        activity.mGoodsAdapter.setData(response.data);
        activity.mCurrentPage = 2;
    }

    @Override
    public void onError(Status status) {
        if (!host.isFinishing()) {
            activity.mLoadingLayout.showRetry();
        }
    }
}
