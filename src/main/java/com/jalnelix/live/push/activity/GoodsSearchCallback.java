package com.jalnelix.live.push.activity;

import android.app.Activity;
import android.widget.Toast;
import com.jalnelix.live.push.bean.result.GoodsBean;
import com.jalnelix.vap.android.Status;
import com.qualator.network.vap.core.VapCallback;

/**
 * The goods found for a keyword replace the list (a word when none are found).
 */
final class GoodsSearchCallback extends VapCallback<GoodsBean> {
    private final ChooseGoodsActivity activity;
    private final Activity host;

    GoodsSearchCallback(ChooseGoodsActivity activity, Activity host) {
        super(GoodsBean.class);
        this.activity = activity;
        this.host = host;
    }

    @Override
    public void onResponse(GoodsBean response) {
        if (host.isFinishing()) {
            return;
        }
        activity.mShowType = ChooseGoodsActivity.ShowType.SEARCH;
        if (response == null || response.data == null || response.data.isEmpty()) {
            activity.mGoodsAdapter.setData(null);
            activity.mLoadingLayout.showText("没有找到相关商品");
            return;
        }
        activity.mLoadingLayout.hide();
        activity.mGoodsAdapter.setData(response.data);
    }

    @Override
    public void onError(Status status) {
        if (!host.isFinishing()) {
            Toast.makeText(host, "搜索失败", Toast.LENGTH_SHORT).show();
        }
    }
}
