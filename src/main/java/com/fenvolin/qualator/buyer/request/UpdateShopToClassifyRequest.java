/*
 * Serializable request marked with the Export annotation that moves a shop between classification
 * groups and carries remark, tagName, actionId and adsk. groupId starts as "0", so a request that
 * never sets it falls into the zero case described on that field.
 */
package com.fenvolin.qualator.buyer.request;

import com.qualator.framework.annotation.Export;

import java.io.Serializable;

@Export
public class UpdateShopToClassifyRequest implements Serializable{
    /**
     * 目标的店铺分类组id，可以为“0“
     * 当groupId为”0“时，如果原本店铺‘没有’加入分类，则表示‘给店铺加入一个默认分类进行置顶操作’；
     * 当groupId为”0“时，如果原本店铺‘已经’加入了分类，则表示‘将店铺从它所在的分类中移除’。
     */
    public String groupId = "0";
    public String shopId;
    /**
     * 原店铺所属组id 只在更改分类时使用
     */
    public String originalGroupId;
    /**
     * 自定义备注
     */
    public String remark;
    /**
     * 服务端备注
     */
    public String tagName;
    /**
     * 0-收藏  1-取消收藏
     */
    public String actionId;
    public String adsk;

    @Override
    public String toString() {
        // Includes only groupId, shopId, originalGroupId and remark. tagName, actionId and adsk
        // are left out of the text.
        return "UpdateShopToClassifyRequest{" +
                "groupId='" + groupId + '\'' +
                ", shopId='" + shopId + '\'' +
                ", originalGroupId='" + originalGroupId + '\'' +
                ", remark='" + remark + '\'' +
                '}';
    }
}
