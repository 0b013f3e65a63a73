/*
 * Describes one shop group in the cart as read by fastjson: shop and seller ids, name, discount
 * text, the shop's cart lines as ItemCartModel entries, and its full-cut and full-free promotions.
 * isEdit and isShopSel are flags with no JSON key mapping, for edit mode and whole-shop selection.
 * Equality and hashing use the shop id together with the seller id, so groups with the same two
 * ids compare equal regardless of their items.
 */
package com.jalnelix.transaction.vap.cart.model;

import android.text.TextUtils;

import com.alibaba.fastjson.annotation.JSONField;
import com.facebook.common.util.HashCodeUtil;
import com.jalnelix.vap.android.BaseRequest;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 店铺详细信息
 */
public class ShopItemModel extends BaseRequest implements Serializable{
    @JSONField(name = "shop_id")
    public String shopId;
    @JSONField(name = "shop_name")
    public String shopName;
    @JSONField(name = "discount_desc")
    public String shopDiscountDes;
    /**
     * Stays null when the JSON has no items key.
     */
    @JSONField(name = "items")
    public ArrayList<ItemCartModel> shopItems;
    @JSONField(name = "display_coupon")
    public int shopCoupon;
    @JSONField(name = "seller_id")
    public String sellerId;
    @JSONField(name = "f_seller_id")
    public String fSellerId;
    @JSONField(name = "sup_id")
    public String supId;
    @JSONField(name = "full_cut")
    public ShopPromotionModel shopFullCut;
    @JSONField(name = "full_free")
    public ShopPromotionModel shopFullFree;
    // 是否为编辑模式
    public boolean isEdit;
    // shop是否全被选中
    public boolean isShopSel;
    // 是否为海外商家
    @JSONField(name = "is_overseas_supplier")
    public String isOverseaSupplier;
    // 海外商家仓库地址
    @JSONField(name = "overseas_supply_address")
    public String overseaSupplyAddress;


    public ArrayList<ItemCartModel> getShopItems() {
        return shopItems;
    }

    public void setShopItems(ArrayList<ItemCartModel> shopItems) {
        this.shopItems = shopItems;
    }

    public String getShopId() {
        return shopId;
    }

    public void setShopId(String shopId) {
        this.shopId = shopId;
    }

    public String getShopName() {
        return shopName;
    }

    public void setShopName(String shopName) {
        this.shopName = shopName;
    }

    public String getShopDiscountDes() {
        return shopDiscountDes;
    }

    public void setShopDiscountDes(String shopDiscountDes) {
        this.shopDiscountDes = shopDiscountDes;
    }

    public int getShopCoupon() {
        return shopCoupon;
    }

    public void setShopCoupon(int shopCoupon) {
        this.shopCoupon = shopCoupon;
    }

    public String getSellerId() {
        return sellerId;
    }

    public void setSellerId(String sellerId) {
        this.sellerId = sellerId;
    }

    public String getfSellerId() {
        return fSellerId;
    }

    public void setfSellerId(String fSellerId) {
        this.fSellerId = fSellerId;
    }

    public String getSupId() {
        return supId;
    }

    public void setSupId(String supId) {
        this.supId = supId;
    }

    public ShopPromotionModel getShopFullCut() {
        return shopFullCut;
    }

    public void setShopFullCut(ShopPromotionModel shopFullCut) {
        this.shopFullCut = shopFullCut;
    }

    public ShopPromotionModel getShopFullFree() {
        return shopFullFree;
    }

    public void setShopFullFree(ShopPromotionModel shopFullFree) {
        this.shopFullFree = shopFullFree;
    }

    public boolean isEdit() {
        return isEdit;
    }

    public void setEdit(boolean edit) {
        isEdit = edit;
    }

    public boolean isShopSel() {
        return isShopSel;
    }

    public void setShopSel(boolean shopSel) {
        isShopSel = shopSel;
    }

    public String getIsOverseaSupplier() {
        return isOverseaSupplier;
    }

    public void setIsOverseaSupplier(String isOverseaSupplier) {
        this.isOverseaSupplier = isOverseaSupplier;
    }

    public String getOverseaSupplyAddress() {
        return overseaSupplyAddress;
    }

    public void setOverseaSupplyAddress(String overseaSupplyAddress) {
        this.overseaSupplyAddress = overseaSupplyAddress;
    }


    /**
     * Override equals
     */
    @Override
    public boolean equals(Object obj) {
        // These locals shadow the fields of the same names, which is why the comparison below
        // reaches the fields through this.
        String shopId = null;
        String sellerId = null;
        if (obj == null || !(obj instanceof ShopItemModel)) {
            return false;
        }
        shopId = ((ShopItemModel)obj).getShopId();
        // The other object's shop id and seller id must both be non-empty. Either one null or
        // empty returns false before any comparison, whatever this object holds.
        if (TextUtils.isEmpty(shopId)) {
            return false;
        }
        sellerId = ((ShopItemModel)obj).getSellerId();
        if (TextUtils.isEmpty(sellerId)) {
            return false;
        }
        // Both ids must match. Example: shop "s1" with seller "u1" equals shop "s1" with seller
        // "u1", but not shop "s1" with seller "u2".
        if (!shopId.equals(this.shopId) || !sellerId.equals(this.sellerId)) {
            return false;
        }
        return true;
    }

    /**
     * Override hashCode
     */
    @Override
    public int hashCode() {
        // Combines the same two ids that equals compares, so equal groups get equal hashes.
        return HashCodeUtil.hashCode(shopId, sellerId);
    }

}
