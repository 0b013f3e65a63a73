package com.jalnelix.live.pull.api;

import com.jalnelix.live.pull.bean.req.EmptyRequest;
import com.jalnelix.live.pull.bean.req.ReqLiveForecastBean;
import com.jalnelix.live.pull.bean.req.ReqLiveInfoBean;
import com.jalnelix.live.pull.bean.result.LiveForecastBean;
import com.jalnelix.live.pull.bean.result.LiveInfoBean;
import com.jalnelix.live.pull.bean.result.LiveMainDataBean;
import com.jalnelix.live.pull.bean.result.LiveRecommendBean;
import com.jalnelix.vap.android.Api;
import com.qualator.network.vap.core.VapCallback;

/**
 * The live server's viewer calls on the gateway (scope "live").
 */
interface LiveService {

    @Api(scope = "live", name = "live.getLiveInfo", version = "1.0")
    void getLiveInfo(ReqLiveInfoBean request, VapCallback<LiveInfoBean> callback);

    @Api(scope = "live", name = "live.getForecastList", version = "1.0")
    void getLiveForecast(ReqLiveForecastBean request, VapCallback<LiveForecastBean> callback);

    @Api(scope = "live", name = "live.getMainData", version = "1.0")
    void getLiveMainData(EmptyRequest request, VapCallback<LiveMainDataBean> callback);

    @Api(scope = "live", name = "live.getRecommends", version = "1.0")
    void getRecommends(EmptyRequest request, VapCallback<LiveRecommendBean> callback);
}
