package com.jalnelix.android.wdb.im.thor.model;

/**
 * 群工具配置请求：群、圈子与分页
 */
public class ResConfigReq {
    public long groupId;
    public String circleId;
    public int page;
    public int limit;
}
