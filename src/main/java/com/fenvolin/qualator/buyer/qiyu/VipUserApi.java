package com.fenvolin.qualator.buyer.qiyu;

import com.jalnelix.android.lib.protocol.thor.ThorApi;
import com.jalnelix.android.lib.protocol.thor.ThorCallback;

/**
 * VIP用户ApiService
 */
public interface VipUserApi {

    /**
     * 判断是否为VIP用户
     */
    @ThorApi(name = "user.judgeVipUser", scope = "imsearch", version = "1.0")
    void judgeVipUser(ThorCallback<JudgeUserResponseDto> callback);
}
