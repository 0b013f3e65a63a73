/*
 * Asks for a user's saying permissions within one shop.
 */
package com.fenvolin.qualator.buyer.backuser.bean;

import java.io.Serializable;

/**
 * 获取用户点赞评论说说权限的请求体
 */
public class BackUserPermissionRequest implements Serializable {
    public long shopId; //店铺id
}
