/*
 * Three flags say whether the user may write, comment on or like sayings.
 */
package com.fenvolin.qualator.buyer.backuser.bean;

import java.io.Serializable;

/**
 * 获取用户点赞评论说说权限的响应体
 */
public class BackUserPermissionResponse implements Serializable {
    public boolean canWriteSaying;//是否可以进行写说说
    public boolean canAddComment;//是否可以进行评论说说
    public boolean canAddFavour;//是否可以进行点赞说说
}
