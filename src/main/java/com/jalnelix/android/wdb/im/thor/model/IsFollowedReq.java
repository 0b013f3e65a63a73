package com.jalnelix.android.wdb.im.thor.model;

/**
 * 查询是否已关注某个用户
 */
public class IsFollowedReq {
    public String userId;
}
