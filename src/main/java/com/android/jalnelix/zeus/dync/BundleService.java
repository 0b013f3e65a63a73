package com.android.jalnelix.zeus.dync;

import com.jalnelix.android.lib.protocol.thor.ThorApi;
import com.jalnelix.android.lib.protocol.thor.ThorCallback;

/**
 * 查询可部署的插件版本。
 */
public interface BundleService {
    @ThorApi(name = "zeus.getBundleInfo", version = "1.0", scope = "houtu")
    void getBundleInfo(ThorCallback<BundleResponse> callback);
}
