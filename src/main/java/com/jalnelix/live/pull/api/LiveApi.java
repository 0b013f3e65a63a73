package com.jalnelix.live.pull.api;

import com.jalnelix.live.pull.bean.req.EmptyRequest;
import com.jalnelix.live.pull.bean.req.ReqLiveForecastBean;
import com.jalnelix.live.pull.bean.req.ReqLiveInfoBean;
import com.jalnelix.live.pull.bean.result.LiveForecastBean;
import com.jalnelix.live.pull.bean.result.LiveInfoBean;
import com.jalnelix.live.pull.bean.result.LiveMainDataBean;
import com.jalnelix.live.pull.bean.result.LiveRecommendBean;
import com.qualator.network.vap.core.VapClient;
import com.qualator.network.vap.core.VapCallback;

/**
 * The viewer screens' requests to the live server, sent through the app's gateway client; each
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

    /** One live room: its anchor, title, state, stream and goods. */
    public void getLiveInfo(ReqLiveInfoBean request, VapCallback<LiveInfoBean> callback) {
        service().getLiveInfo(request, callback);
    }

    /** A page of the lives announced to come. */
    public void getLiveForecast(ReqLiveForecastBean request, VapCallback<LiveForecastBean> callback) {
        service().getLiveForecast(request, callback);
    }

    /** The live home page: banners, forecasts, lives playing and played back. */
    public void getLiveMainData(EmptyRequest request, VapCallback<LiveMainDataBean> callback) {
        service().getLiveMainData(request, callback);
    }

    /** The lives recommended when one ends. */
    public void getRecommends(EmptyRequest request, VapCallback<LiveRecommendBean> callback) {
        service().getRecommends(request, callback);
    }
}
