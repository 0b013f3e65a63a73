package com.jalnelix.expcommunity.vap.community.model.request;

import com.jalnelix.vap.android.BaseRequest;

/**
 * Description 获取专题列表 请求参数
 */
public class ReqTopicList extends BaseRequest {
    public int pageSize;//分页大小
    /**
     * Start offset rather than page index: with pageSize 20, firstRow 40 skips 40 rows.
     */
    public int firstRow;//起始位置
    public int circleId;//频道id
}
