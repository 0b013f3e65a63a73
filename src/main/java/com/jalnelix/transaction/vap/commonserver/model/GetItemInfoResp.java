/*
 * Carries an item's detail response as bound by fastjson, with item-wide prices, limits,
 * instalment data and flags, plus the per-SKU entries in skuList. Several fields share names with
 * SkuModel fields (limitCount, saleFloorLimit, instalmentInfo, defaultPayType, earnestMoney), so
 * the item-level value and each SKU's value are separate fields filled from different parts of the
 * payload. Accessors exist for only some fields, and the rest are used directly as public fields.
 */
package com.jalnelix.transaction.vap.commonserver.model;

import com.alibaba.fastjson.annotation.JSONField;
import com.jalnelix.transaction.vap.cart.model.ItemQuantifySkuInfo;
import com.jalnelix.transaction.vap.cart.model.SkuAttrInfoModel;
import com.jalnelix.transaction.vap.cart.model.SkuAttrValueModel;
import com.jalnelix.transaction.vap.cart.model.SkuModel;
import com.jalnelix.transaction.vap.cart.model.SkuTag;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

public class GetItemInfoResp implements Serializable{

	/**
	 * Read from the key itemPromotionStatus; the field name does not match the payload key.
	 */
	@JSONField(name = "itemPromotionStatus")
	public String seckillOrDiscount;
    public String itemPrice; //当前商品的价格
	/**
	 * itemLowPrice and itemHighPrice come from the itemDiscount keys, so they hold the discounted
	 * range, while itemOriginalLowPrice and itemOriginalHighPrice bind under their own names for
	 * the original range.
	 */
	@JSONField(name = "itemDiscountLowPrice")
	public String itemLowPrice; //商品的最低价格
	@JSONField(name = "itemDiscountHighPrice")
	public String itemHighPrice; //商品的最高价格
	public String itemOriginalLowPrice; //商品的原价最低价格
	public String itemOriginalHighPrice; //商品的原价最高价格
    public String itemStock; //商品在当前规格下的库存
	public String itemMainPic; //商品主图
	public String promotionText; //促销内容
	public Map<String, String> instalmentExtMap; //微点分期扩展属性
	/**
	 * Payload key sku; each element is parsed into a SkuModel using that class's own key mappings.
	 */
	@JSONField(name = "sku")
	public List<SkuModel> skuList; //商品的sku列表
	public int pointLimitCount;
	public int limitCount;
	public int saleFloorLimit;
	public String limitNumText;
	public String pointLimitNumText;
	public String itemPointLowPrice;
	public String itemPointHighPrice;
	/**
	 * A byte that defaults to 0 when the key is absent; it has no accessor.
	 */
	public byte isPointPrice = 0;
	public String highPoint;
	public String lowPoint;
	public List<SkuAttrInfoModel> skuInfos; //sku组合列表
	public GetItemSaleModel sale;
	public List<SkuAttrValueModel> attrList; //商品属性
	public boolean sellerCloseInstallment; //卖家是否关闭分期
	public GetItemInfoInstallment instalmentInfo;
	public GetItemInfoInstallment pointInstalmentInfo;
	public boolean instalmentShop; //是否是分期小店
	public String shopId;
	public int defaultPayType; //商品默认支付方式
	/**
	 * Boxed Float, so it is null when absent rather than 0.
	 */
	public Float earnestMoney; //定金
	public List<SkuTag> itemTagList; //商品标签
	public String highTaxFee; //最高税费
	public String lowTaxFee; //最低税费
	public String itemPromotionName;
	public String itemPromotionIcon;
	/**
	 * Null when the payload omits it, not an empty array.
	 */
	public String[] payMethods;
	public boolean hideStock;
	public GetItemInfoFlag flag;
    public String crowdfundedText;
    public boolean purpleShop;
    public boolean purpleCardLimit;
    public ItemQuantifySkuInfo itemQuantifyInfo;
	public boolean periodItem;
	/**
	 * Bound from the key spelled itemOrignalPrice; the annotation must keep the payload's
	 * spelling, or the field stays null.
	 */
	@JSONField(name = "itemOrignalPrice")
	public String itemOriginalPrice;
	public int pictureMode;

	/**
	 * Accessors cover only a subset of fields, and the others are reached through the public
	 * fields directly.
	 */
	public int getLimitCount() {
		return limitCount;
	}

	public void setLimitCount(int limitCount) {
		this.limitCount = limitCount;
	}

	public String getSeckillOrDiscount() {
		return seckillOrDiscount;
	}

	public void setSeckillOrDiscount(String seckillOrDiscount) {
		this.seckillOrDiscount = seckillOrDiscount;
	}

	public String getItemPrice() {
		return itemPrice;
	}

	public void setItemPrice(String itemPrice) {
		this.itemPrice = itemPrice;
	}

	public String getItemOriginalPrice() {
		return itemOriginalPrice;
	}

	public void setItemOriginalPrice(String itemOriginalPrice) {
		this.itemOriginalPrice = itemOriginalPrice;
	}

	public String getItemStock() {
		return itemStock;
	}

	public void setItemStock(String itemStock) {
		this.itemStock = itemStock;
	}

	public String getItemMainPic() {
		return itemMainPic;
	}

	public void setItemMainPic(String itemMainPic) {
		this.itemMainPic = itemMainPic;
	}

	public List<SkuModel> getSkuList() {
		return skuList;
	}

	public void setSkuList(List<SkuModel> skuList) {
		this.skuList = skuList;
	}

	public GetItemSaleModel getSale() {
		return sale;
	}

	public void setSale(GetItemSaleModel sale) {
		this.sale = sale;
	}

	public List<SkuAttrInfoModel> getSkuInfos() {
		return skuInfos;
	}

	public void setSkuInfos(List<SkuAttrInfoModel> skuInfos) {
		this.skuInfos = skuInfos;
	}

	public List<SkuAttrValueModel> getAttrList() {
		return attrList;
	}

	public void setAttrList(List<SkuAttrValueModel> attrList) {
		this.attrList = attrList;
	}

	public String getItemOriginalHighPrice() {
		return itemOriginalHighPrice;
	}

	public void setItemOriginalHighPrice(String itemOriginalHighPrice) {
		this.itemOriginalHighPrice = itemOriginalHighPrice;
	}

	public String getItemOriginalLowPrice() {
		return itemOriginalLowPrice;
	}

	public void setItemOriginalLowPrice(String itemOriginalLowPrice) {
		this.itemOriginalLowPrice = itemOriginalLowPrice;
	}

	public String getItemHighPrice() {
		return itemHighPrice;
	}

	public void setItemHighPrice(String itemHighPrice) {
		this.itemHighPrice = itemHighPrice;
	}

	public String getItemLowPrice() {
		return itemLowPrice;
	}

	public void setItemLowPrice(String itemLowPrice) {
		this.itemLowPrice = itemLowPrice;
	}
}
