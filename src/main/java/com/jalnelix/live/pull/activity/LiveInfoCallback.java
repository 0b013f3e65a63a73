package com.jalnelix.live.pull.activity;

import android.app.Activity;
import android.widget.Toast;

import com.jalnelix.live.pull.bean.result.LiveInfoBean;
import com.jalnelix.vap.android.Status;
import com.qualator.network.vap.core.VapCallback;

/**
 * The live room's info: the anchor's picture, the title, how many watch and like, and its goods.
 */
final class LiveInfoCallback extends VapCallback<LiveInfoBean> {
    private final PullStreamActivity activity;
    private final Activity host;

    LiveInfoCallback(PullStreamActivity activity, Activity host) {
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
        activity.liveTitleText = data.title;
        activity.liveTitle.setText(data.title);
        activity.liveInfo.setText(activity.formatCount(data.accessNum) + "人观看");
        activity.favourNum.setText(activity.formatCount(data.favourNum));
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
