package com.jalnelix.live.push.api;

import com.jalnelix.live.push.bean.req.ReqCheckPermissionBean;
import com.jalnelix.live.push.bean.req.ReqCreateLiveBean;
import com.jalnelix.live.push.bean.req.ReqEndLiveBean;
import com.jalnelix.live.push.bean.req.ReqGoodsBean;
import com.jalnelix.live.push.bean.req.ReqLiveInfoBean;
import com.jalnelix.live.push.bean.req.ReqMyLiveBean;
import com.jalnelix.live.push.bean.req.ReqStartLiveBean;
import com.jalnelix.live.push.bean.result.CreateLiveBean;
import com.jalnelix.live.push.bean.result.EndLiveBean;
import com.jalnelix.live.push.bean.result.GoodsBean;
import com.jalnelix.live.push.bean.result.LiveInfoBean;
import com.jalnelix.live.push.bean.result.MyLiveBean;
import com.jalnelix.live.push.bean.result.PermissionBean;
import com.jalnelix.live.push.bean.result.StartLiveBean;
import com.qualator.network.vap.core.VapCallback;
import com.qualator.network.vap.core.VapClient;

/**
 * The anchor screens' requests to the live server, sent through the app's gateway client; each
 * answer comes to its callback on the main thread.
 */
public final class LiveApi {

    private static final LiveApi INSTANCE = new LiveApi();

    private LiveApi() {
    }

    public static LiveApi getInstance() {
        return INSTANCE;
    }

    private static LiveService service() {
        return VapClient.getInstance().getService(LiveService.class);
    }

    /** Whether the user may stream lives. */
    public void checkPermission(ReqCheckPermissionBean request, VapCallback<PermissionBean> callback) {
        service().checkPermission(request, callback);
    }

    /** A page of the anchor's lives. */
    public void queryMyLives(ReqMyLiveBean request, VapCallback<MyLiveBean> callback) {
        service().queryMyLives(request, callback);
    }

    /** Creates a live, or updates the one of the request's id. */
    public void createLive(ReqCreateLiveBean request, VapCallback<CreateLiveBean> callback) {
        service().createLive(request, callback);
    }

    /** A page of the anchor's goods (by keyword when one is given). */
    public void queryGoods(ReqGoodsBean request, VapCallback<GoodsBean> callback) {
        service().queryGoods(request, callback);
    }

    /** One live's info: title, anchor, goods, counts. */
    public void getLiveInfo(ReqLiveInfoBean request, VapCallback<LiveInfoBean> callback) {
        service().getLiveInfo(request, callback);
    }

    /** Marks the live as streaming. */
    public void startLive(ReqStartLiveBean request, VapCallback<StartLiveBean> callback) {
        service().startLive(request, callback);
    }

    /** Ends the live. */
    public void endLive(ReqEndLiveBean request, VapCallback<EndLiveBean> callback) {
        service().endLive(request, callback);
    }
}
