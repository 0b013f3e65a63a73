package com.jalnelix.live.push.activity;

import android.app.Activity;
import android.widget.Toast;
import com.jalnelix.live.push.bean.result.LiveInfoBean;
import com.jalnelix.vap.android.Status;
import com.qualator.network.vap.core.VapCallback;

/**
 * The live's info: the anchor's picture, title, viewers and goods.
 */
final class LiveInfoCallback extends VapCallback<LiveInfoBean> {
    private final PushStreamActivity activity;
    private final Activity host;

    LiveInfoCallback(PushStreamActivity activity, Activity host) {
        super(LiveInfoBean.class);
        this.activity = activity;
        this.host = host;
    }

    @Override
    public void onResponse(LiveInfoBean response) {
        if (host.isFinishing() || response == null || response.data == null) {
            return;
        }
        LiveInfoBean.LiveInfoData data = response.data;
        activity.headerPhoto.load(String.valueOf(data.anchorPic));
        activity.titleText.setText(data.title);
        activity.infoText.setText(data.accessNum + "人观看");
        activity.goodsAdapter.setData(data.items);
        activity.allGoodsText.setText("全部商品(" + data.items.size() + ")");
    }

    @Override
    public void onError(Status status) {
        if (!host.isFinishing() && status != null) {
            Toast.makeText(host, String.valueOf(status.getDescription()), Toast.LENGTH_SHORT).show();
        }
    }
}
