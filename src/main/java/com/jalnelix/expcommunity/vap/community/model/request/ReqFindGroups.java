/*
 * Paged query request holding a label id string, a page number and a page size.
 */
package com.jalnelix.expcommunity.vap.community.model.request;

import com.jalnelix.vap.android.BaseRequest;

public class ReqFindGroups extends BaseRequest {
    public String tagId;//标签id
    public int page;//分页页数
    public int pageSize;//分页条数
}
