package com.jalnelix.expcommunity.adapter.community;

import android.content.Context;
import android.widget.Toast;

import com.jalnelix.android.wdb.business.common.network.callback.BaseVapCallback;
import com.jalnelix.expcommunity.utils.ToastUtils2;
import com.jalnelix.expcommunity.vap.community.CommunityService;
import com.jalnelix.expcommunity.vap.community.model.request.TopicLikeRequest;
import com.jalnelix.expcommunity.vap.community.model.response.HybridContentData;
import com.jalnelix.login.WdLogin;
import com.jalnelix.vap.android.Status;
import com.qualator.network.vap.core.VapClient;

/**
 * The content rows' praise (community likeTopic). A praise asked before signing in opens the
 * sign-in page and is sent once the user has signed in (onLogin).
 */
public class CommunityDataSource {

    private HybridContentData.HybridItem pending;
    private Runnable pendingChanged;

    /** Praises or takes back the praise of a row; changed runs when the row's state changes. */
    public void praise(Context context, HybridContentData.HybridItem item, Runnable changed) {
        if (!WdLogin.getInstance().isLogin()) {
            pending = item;
            pendingChanged = changed;
            ToastUtils2.toLogin(context);
            return;
        }
        send(item, changed);
    }

    public void onLogin() {
        if (pending != null && !pending.inFavour) {
            send(pending, pendingChanged);
        }
        pending = null;
        pendingChanged = null;
    }

    private void send(final HybridContentData.HybridItem item, final Runnable changed) {
        toggle(item);
        changed.run();
        TopicLikeRequest request = new TopicLikeRequest();
        request.setTopicId(item.id);
        request.setLikeStatus(item.inFavour ? 1 : -1);
        VapClient.getInstance().getService(CommunityService.class).likeTopic(request, new BaseVapCallback<Object>() {
            @Override
            public void onResponse(Object data) {
            }

            @Override
            public void onError(Status status) {
                // 请求失败，回滚点赞状态
                toggle(item);
                changed.run();
                ToastUtils2.showToast(ToastUtils2.getAppContext(), status.getDescription() + "", Toast.LENGTH_SHORT);
            }
        });
    }

    private static void toggle(HybridContentData.HybridItem item) {
        item.inFavour = !item.inFavour;
        item.praiseCount += item.inFavour ? 1 : -1;
    }
}
