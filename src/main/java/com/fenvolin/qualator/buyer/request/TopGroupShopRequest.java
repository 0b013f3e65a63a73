/*
 * Serializable request pairing a shop id with a group id, whose zero and non-zero meanings the
 * field comment gives.
 */
package com.fenvolin.qualator.buyer.request;

import java.io.Serializable;

public class TopGroupShopRequest implements Serializable{

    /**
     * groupId 当GroupId 等于0 取消对应店铺在全部分组中的置顶，否则置顶该店铺在相应分组中的位置
     */
    public String groupId;
    /**
     * 店铺id
     */
    public String shopId;

}
