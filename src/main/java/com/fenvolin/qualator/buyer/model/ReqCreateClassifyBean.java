/*
 * Serializable request with the buyer id and the name, image, visibility flag and description for
 * creating a group.
 */
package com.fenvolin.qualator.buyer.model;

import java.io.Serializable;

public class ReqCreateClassifyBean implements Serializable {

    public String userId;//买家ID
    public String groupName;//分组名称
    public String groupImage;//分组图片
    public int groupPublicVisual;//分组可见性
    public String groupDescription;//分组简介
}
