package com.jalnelix.live.pull.widget;

import com.jalnelix.live.pull.bean.result.LiveRecommendBean;
import com.jalnelix.vap.android.Status;
import com.qualator.network.vap.core.VapCallback;

/**
 * The lives recommended at a live's end fill the end page's list under the ended live's title.
 */
final class RecommendLoadCallback extends VapCallback<LiveRecommendBean> {
    private final LiveEndLayout layout;
    private final String title;

    RecommendLoadCallback(LiveEndLayout layout, String title) {
        super(LiveRecommendBean.class);
        this.layout = layout;
        this.title = title;
    }

    @Override
    public void onResponse(LiveRecommendBean response) {
        layout.setTitle(title);
        if (response != null) {
            layout.adapter.setData(response.data);
        }
    }

    @Override
    public void onError(Status status) {
        layout.setTitle(title);
    }
}
