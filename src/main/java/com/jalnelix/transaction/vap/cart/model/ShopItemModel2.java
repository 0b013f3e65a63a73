/*
 * Models one shop group in the cart: shop identity and branding, linkage and non-linkage
 * activities, item partitions, custom and exchange-purchase views and display switches, plus
 * client-only selection and edit state excluded from serialization. A shop is identified by
 * groupId alone, which both equals and hashCode use.
 */
package com.jalnelix.transaction.vap.cart.model;

import android.text.TextUtils;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ShopItemModel2 implements Serializable {
    public ArrayList<ShopPromotionModel2> acts; //联动标签   普通版特有的
    public ArrayList<CrossAct> crossActs; //不参与联动     普通版特有的
    public String groupId; //店铺分组ID
    public ResourcePos resourcePos;
    public String shopId; //微店ID
    public String shopLogo; //微店logo
    public String shopName; //微店名称
    public String shopUrl; //微店介绍链接
    public String purpleLogo; //紫色等级图ICON
    public int isFx; //是否是分销微店
    public String overseasSupplyAddr;       //跨境供应商归属地
    public int isOverseasSupplier;   //是否是跨境供应商，取值：{0:"否", 1:"是"}

    @JSONField(serialize = false)
    public boolean isOther; //是否是别人商品                                      普通版特有的

    public List<ItemPartitionDetail> partitions;

    public List<CustomPromotionView> customPromotionViews; //定制活动标签
    public List<RefreshCartPromotionResp.ChangePurchaseView> changePurchaseViews; //换购活动集合
    /**
     * 店铺级别的换购
     */
    public List<RefreshCartPromotionResp.ChangePurchaseView> refreshChangePurchaseViews;

    /**
     * 店铺的展示开关
     * 1展示,0不展示
     */
    public int isDisplayCoupon;

    @JSONField(serialize = false)
    public boolean canSel; // 此商家是否可选
    @JSONField(serialize = false)
    public boolean isShopSel; // 本地逻辑的字段

    @JSONField(serialize = false)
    public int      editMode;   //商家编辑模式的处理

    public int isDisplayMall;//商城标签展示开启 {0:”不展示”,1:”展示"}

    /**
     * Starts acts and crossActs as empty lists, so they can be iterated or filled before any data
     * arrives.
     */
    public ShopItemModel2() {
        acts = new ArrayList<>();
        crossActs = new ArrayList<>();
    }

    @Override
    public boolean equals(Object o) {
        if (o == null || !(o instanceof ShopItemModel2)) {
            return false;
        }

        ShopItemModel2 other = (ShopItemModel2) o;
        // Another shop with a null or empty groupId is never equal; otherwise the two groupIds
        // must match, and every other field is ignored.
        if (TextUtils.isEmpty(other.groupId)) {
            return false;
        }
        return other.groupId.equals(groupId);
    }


    @Override
    public int hashCode() {
        int result = 0;
        // A null groupId hashes as 0, giving 31 after getHashCode; groupId "a" hashes to 97,
        // giving 128.
        int result1 = groupId == null ? 0 : groupId.hashCode();
        result = getHashCode(result1);

        return result;
    }

    private static int getHashCode(int result1) {
        int result;
        result = 31 + result1;
        return result;
    }
}
