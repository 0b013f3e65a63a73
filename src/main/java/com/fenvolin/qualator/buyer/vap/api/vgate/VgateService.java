package com.fenvolin.qualator.buyer.vap.api.vgate;

import com.fenvolin.qualator.buyer.model.feed.HomeVgateData;
import com.fenvolin.qualator.buyer.request.feed.HomeVgateRequest;
import com.jalnelix.vap.android.Api;
import com.jalnelix.vap.android.AppId;
import com.jalnelix.vap.android.LiveEnvProvider;

/**
 * vgate相关服务
 */
@AppId("YOUR_APP_ID")
public interface VgateService {

    /**
     * TabHome的数据获取
     */
    @Api(name = "batchGetThemeData", version = "1.0", scope = "vgate")
    public void batchGetThemeData(HomeVgateRequest request, LiveEnvProvider<HomeVgateData> liveEnvProvider);

}
