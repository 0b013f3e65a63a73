package com.fenvolin.qualator.buyer.backuser.bean;

import java.io.Serializable;

/**
 * 回头客点赞用户的头像展示
 */
public class BackUserHeadIconInfo implements Serializable {
}
