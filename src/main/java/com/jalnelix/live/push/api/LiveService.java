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
import com.jalnelix.vap.android.Api;
import com.qualator.network.vap.core.VapCallback;

/**
 * The live server's anchor calls on the gateway (scope "live").
 */
interface LiveService {

    @Api(scope = "live", name = "anchor.checkPermission", version = "1.0")
    void checkPermission(ReqCheckPermissionBean request, VapCallback<PermissionBean> callback);

    @Api(scope = "live", name = "anchor.getMyLives", version = "1.0")
    void queryMyLives(ReqMyLiveBean request, VapCallback<MyLiveBean> callback);

    @Api(scope = "live", name = "anchor.createLive", version = "1.0")
    void createLive(ReqCreateLiveBean request, VapCallback<CreateLiveBean> callback);

    @Api(scope = "live", name = "anchor.getGoods", version = "1.0")
    void queryGoods(ReqGoodsBean request, VapCallback<GoodsBean> callback);

    @Api(scope = "live", name = "live.getLiveInfo", version = "1.0")
    void getLiveInfo(ReqLiveInfoBean request, VapCallback<LiveInfoBean> callback);

    @Api(scope = "live", name = "anchor.startLive", version = "1.0")
    void startLive(ReqStartLiveBean request, VapCallback<StartLiveBean> callback);

    @Api(scope = "live", name = "anchor.endLive", version = "1.0")
    void endLive(ReqEndLiveBean request, VapCallback<EndLiveBean> callback);
}
