/*
 * Serializable recommended-shop request naming the user and the shop group, with the group's name
 * and its combined background URL.
 */
package com.fenvolin.qualator.buyer.request;

import java.io.Serializable;

public class RecShopRequest implements Serializable{

    public String userId;
    //推荐店铺的分组id
    public String groupId;

    public String groupName;
    //推荐店铺的分组背景图图片前五张的拼接url
    public String flShopGroupBackgroud;
}
