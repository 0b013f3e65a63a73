package com.jalnelix.android.wdb.order.thor.service;

import com.jalnelix.android.lib.protocol.thor.ThorApi;
import com.jalnelix.android.lib.protocol.thor.ThorCallback;
import com.jalnelix.android.wdb.order.model.request.ItemBadgeQueryParam;
import com.jalnelix.android.wdb.order.model.response.ItemBadgeQueryResponse;

/**
 * @Title: 新品标、限时购标记服务
 */
public interface RulaiService {
    /**
     * 获取角标信息
     */
    @ThorApi(name = "itemBadge.query",scope = "rulai",version = "3.0")
    void itemBadgeQuery(ItemBadgeQueryParam param, ThorCallback<ItemBadgeQueryResponse> callback);
}
