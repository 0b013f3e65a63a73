package com.jalnelix.android.wdb.share;

import com.jalnelix.android.lib.protocol.thor.ThorApi;
import com.jalnelix.android.lib.protocol.thor.ThorCallback;
import com.jalnelix.android.wdb.share.bean.response.GetShareUrlResponse;
import com.jalnelix.android.wdb.share.model.PassPhaseResponse;

import java.util.Map;

/**
 * Thor 远程调用：分享短链和分享口令。
 */
public interface ShareUrlService {

    /** 参数 url 或 shareUrl：原始分享链接，结果为改写后的链接 */
    @ThorApi(scope = "wdbuyer", name = "share.getShareUrl", version = "1.0")
    void getShareUrl(Map<String, String> params, ThorCallback<GetShareUrlResponse> callback);

    @ThorApi(scope = "wdbuyer", name = "share.getShareUrl", version = "1.0")
    void requestShareUrl(Map<String, String> params, ThorCallback<GetShareUrlResponse> callback);

    /** 参数为扩展信息中的 passPhase，结果为口令 */
    @ThorApi(scope = "wdbuyer", name = "share.getPassPhase", version = "1.0")
    void getPassPhase(Map<String, Object> params, ThorCallback<PassPhaseResponse> callback);

    @ThorApi(scope = "wdbuyer", name = "share.getPassPhase", version = "1.0")
    void fetchPassPhrase(Map<String, Object> params, ThorCallback<PassPhaseResponse> callback);

    @ThorApi(scope = "wdbuyer", name = "share.getPassPhase", version = "1.0")
    void requestPassPhase(Map<String, Object> params, ThorCallback<PassPhaseResponse> callback);
}
