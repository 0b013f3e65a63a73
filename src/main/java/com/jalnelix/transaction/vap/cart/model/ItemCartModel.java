/*
 * Describes one cart line as read from JSON by fastjson, with snake_case keys mapped onto the
 * fields. It also holds selection flags with no key mapping. Count, price, original price, stock
 * and countdown are all kept as strings. Equality is decided by item id plus SKU id, and hashing
 * by item id alone, so two entries for the same item and SKU compare equal whatever their other
 * fields hold.
 */
package com.jalnelix.transaction.vap.cart.model;

import android.text.TextUtils;

import com.alibaba.fastjson.annotation.JSONField;
import com.facebook.common.util.HashCodeUtil;

import java.io.Serializable;

/**
 * 购物车明细信息
 */
public class ItemCartModel implements Serializable {
	@JSONField(name = "id")
	public String id;
	@JSONField(name = "shop_id")
	public String shopId;
	@JSONField(name = "can_order")
	public int canOrder;
	@JSONField(name = "cant_order_reason")
	public String cantOrderReason;
	public String app;
	@JSONField(name = "item_id")
	public String itemId;
	//折扣描述
	@JSONField(name = "discount_desc")
	public String discountDes;
	@JSONField(name = "free_delivery")
	public String freeDelivery;
	@JSONField(name = "remote_free_delivery")
	public String remoteFreeDelivery;
	@JSONField(name = "count")
	public String itemCount;
	@JSONField(name = "item_name")
	public String itemName;
	public String price;
	@JSONField(name = "original_price")
	public String originalPrice;
	@JSONField(name = "stock")
	public String itemStock;
	// 商品图片
	@JSONField(name = "img")
	public String itemImg;
	@JSONField(name = "sku_info")
	public SkuModel itemSku;
	// 秒杀专用字段，标识是否是秒杀商品，及有购买限制
	@JSONField(name = "seckill_count")
	public String restrictionCount = "";
	// 预告秒杀专用，标识秒杀倒计时
	@JSONField(name = "future_sold_countdown")
	public String futureSoldCountdown;
	// 是否被选中
	public boolean isItemSel;
	// 是否可被选中
	public boolean isCanBeSel = true;
	public String prompt;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getShopId() {
		return shopId;
	}

	public void setShopId(String shopId) {
		this.shopId = shopId;
	}

	public int getCanOrder() {
		return canOrder;
	}

	public void setCanOrder(int canOrder) {
		this.canOrder = canOrder;
	}

	public String getCantOrderReason() {
		return cantOrderReason;
	}

	public void setCantOrderReason(String cantOrderReason) {
		this.cantOrderReason = cantOrderReason;
	}

	public String getApp() {
		return app;
	}

	public void setApp(String app) {
		this.app = app;
	}

	public String getItemId() {
		return itemId;
	}

	public void setItemId(String itemId) {
		this.itemId = itemId;
	}

	public String getDiscountDes() {
		return discountDes;
	}

	public void setDiscountDes(String discountDes) {
		this.discountDes = discountDes;
	}

	public String getFreeDelivery() {
		return freeDelivery;
	}

	public void setFreeDelivery(String freeDelivery) {
		this.freeDelivery = freeDelivery;
	}

	public String getRemoteFreeDelivery() {
		return remoteFreeDelivery;
	}

	public void setRemoteFreeDelivery(String remoteFreeDelivery) {
		this.remoteFreeDelivery = remoteFreeDelivery;
	}

	public String getItemCount() {
		return itemCount;
	}

	public void setItemCount(String itemCount) {
		this.itemCount = itemCount;
	}

	public String getItemName() {
		return itemName;
	}

	public void setItemName(String itemName) {
		this.itemName = itemName;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getOriginalPrice() {
		return originalPrice;
	}

	public void setOriginalPrice(String originalPrice) {
		this.originalPrice = originalPrice;
	}

	public String getItemStock() {
		return itemStock;
	}

	public void setItemStock(String itemStock) {
		this.itemStock = itemStock;
	}

	public String getItemImg() {
		return itemImg;
	}

	public void setItemImg(String itemImg) {
		this.itemImg = itemImg;
	}

	public SkuModel getItemSku() {
		return itemSku;
	}

	public void setItemSku(SkuModel itemSku) {
		this.itemSku = itemSku;
	}

	public String getRestrictionCount() {
		return restrictionCount;
	}

	public void setRestrictionCount(String restrictionCount) {
		this.restrictionCount = restrictionCount;
	}

	public String getFutureSoldCountdown() {
		return futureSoldCountdown;
	}

	public void setFutureSoldCountdown(String futureSoldCountdown) {
		this.futureSoldCountdown = futureSoldCountdown;
	}

	public boolean isItemSel() {
		return isItemSel;
	}

	public void setItemSel(boolean itemSel) {
		isItemSel = itemSel;
	}

	public boolean isCanBeSel() {
		return isCanBeSel;
	}

	public void setCanBeSel(boolean canBeSel) {
		isCanBeSel = canBeSel;
	}

	/**
	 * Override equals
	 */
	@Override
	public boolean equals(Object obj) {
		// Stays false unless one of the SKU branches below sets it, so any pairing those branches
		// do not cover returns false.
		boolean isEqual = false;
		if (obj == null || !(obj instanceof ItemCartModel)) {
			return false;
		}
		ItemCartModel cartItem = (ItemCartModel)obj;
		// Only the other object's item id is tested for emptiness; when it is non-empty and equal,
		// this object's id is non-empty too. A null or empty id on the other side always gives
		// false.
		if (TextUtils.isEmpty(cartItem.getItemId()) || (!cartItem.getItemId().equals(itemId))) {
			return false;
		}

		// 商品ID相同时，再比较sku：都没有sku或skuId都为空视为相同
		if (itemSku == null && cartItem.getItemSku() == null) {
			isEqual = true;
		} else if (itemSku != null && cartItem.getItemSku() != null) {
			String skuId = itemSku.getSkuId();
			String otherSkuId = cartItem.getItemSku().getSkuId();
			if (TextUtils.isEmpty(skuId) && TextUtils.isEmpty(otherSkuId)) {
				isEqual = true;
			} else if (!TextUtils.isEmpty(skuId) && !TextUtils.isEmpty(otherSkuId)) {
				isEqual = skuId.equals(otherSkuId);
			}
		}
		return isEqual;
	}

	/**
	 * Override hashCode
	 */
	@Override
	public int hashCode() {
		// Hashes only itemId, which equal objects always share. Items that differ only by SKU land
		// in the same bucket but stay unequal.
		return HashCodeUtil.hashCode(itemId);
	}

}
