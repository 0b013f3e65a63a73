package com.jalnelix.expcommunity.vap.community.model.request;

import com.jalnelix.vap.android.BaseRequest;

/**
 * Request of the recommend page's mixed content list; a channel page's request adds its circle id.
 */
public class ReqRecommendPageHybridContent extends BaseRequest {
    public int page;//分页页数
    public int pageSize;//分页条数
}
