package com.jalnelix.android.wdb.im.thor.model;

/**
 * 群活动列表请求
 */
public class ActivityListReq {
    public long groupId;
}
