package com.jalnelix.live.pull.activity;

import android.app.Activity;
import android.widget.Toast;

import com.jalnelix.live.pull.bean.result.LiveInfoBean;
import com.jalnelix.vap.android.Status;
import com.qualator.network.vap.core.VapCallback;

/**
 * The played-back live's info: the anchor's picture, the title, how many watched, and its goods.
 */
final class VideoInfoCallback extends VapCallback<LiveInfoBean> {
    private final PlayVideoActivity activity;
    private final Activity host;

    VideoInfoCallback(PlayVideoActivity activity, Activity host) {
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
        activity.liveTitle.setText(data.title);
        activity.liveInfo.setText(data.accessNum + "人看过");
        activity.goodsAdapter.setData(data.items);
        activity.allGoodsButton.setText("全部商品(" + data.items.size() + ")");
    }

    @Override
    public void onError(Status status) {
        if (!host.isFinishing() && status != null) {
            Toast.makeText(host, String.valueOf(status.getDescription()), Toast.LENGTH_SHORT).show();
        }
    }
}
