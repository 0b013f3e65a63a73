/*
 * Holds one SKU's data as bound by fastjson. The @JSONField renames map payload keys such as id,
 * img, originalPrice, stock, seckill_count and title onto sku-prefixed fields, and fields without
 * an annotation bind under their own names. Many values come in plain and point-prefixed pairs,
 * kept as separate fields. getSkuDes turns isDigitalCollectible and skuTitle into a styled "已选："
 * selection label.
 */
package com.jalnelix.transaction.vap.cart.model;

import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;

import com.alibaba.fastjson.annotation.JSONField;
import com.jalnelix.transaction.vap.commonserver.model.GetItemInfoInstallment;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SkuModel implements Serializable {

	@JSONField(name = "id")
	public String skuId;
	
	@JSONField(name = "img")
	public String skuImg;
	
	/**
	 * Filled from the payload key originalPrice, so getSkuPrice returns that value, while the
	 * discounted price arrives separately in discountPrice.
	 */
	@JSONField(name = "originalPrice")
	public String skuPrice;
	
	@JSONField(name = "stock")
	public String skuStock;
	
	/**
	 * Bound from seckill_count; as a primitive int it stays 0 when the key is absent.
	 */
	@JSONField(name = "seckill_count")
	public int skuRestrictionCount;

	@JSONField(name = "title")
	public String skuTitle;

	public String limitNumText;

	public int limitCount;

	public int saleFloorLimit;

	public int minimumLimit;

    public String discountPrice;

	public GetItemInfoInstallment instalmentInfo;

	public GetItemInfoInstallment pointInstalmentInfo;

	public int priceType;

	public String itemBuyButtonUpText; //购买按钮上文案

	public String itemBuyButtonDownText;//购买按钮下文案

	public String activityId; //活动ID

	public int defaultPayType; //默认支付方式

	/**
	 * Point-prefixed fields parallel the plain ones (limitNumText, limitCount, button texts,
	 * promotions), but they are stored and filled independently.
	 */
	public String pointLimitNumText;

	public int pointLimitCount;

	public String pointItemBuyButtonUpText; //购买按钮上文案

	public String pointItemBuyButtonDownText;//购买按钮下文案

	/**
	 * Starts false, and getSkuDes builds its two-part highlighted label only when this is true.
	 */
	public boolean isDigitalCollectible = false;

	public String skuPromotion;

	public String skuPromotionTip;

	public String skuPromotionUrl;

	public String pointSkuPromotion;

	public String pointSkuPromotionTip;

	public String pointSkuPromotionUrl;

	public String buyButtonText;

	public String pointBuyButtonText;

	/**
	 * Boxed, so it is null when the key is missing, and callers must check it before unboxing.
	 */
	public Long mainPrice;//主价格

	public Long postCouponPrice;//优惠券后价格

	public Long pointPostCouponPrice;

	public String promotionName;//优惠名称

	public String promotionIcon;//营销活动icon

	public List<UnFetchedCoupon> unfetchedCoupons;

	public List<UnFetchedCoupon> pointUnfetchedCoupons;

	public String taxFee;

	public ArrayList<PromotionTag> promotionTagInfos;//活动标签

	/**
	 * 降价提醒
	 **/
	public boolean isArriveRemind;

	public String preMainPromotionTips;

	public String sufMainPromotionTips;

	public LimitDiscountInfo limitDiscountInfo;

	public boolean pointRequestDate;

	public String point;

	public String pointDeductTitle;

	public boolean lastShowPoint;

	public boolean requestDate;

	public Long formulaPrice;

	public String pointPrice;

	public String localItemMainImgUrl;

	public ArrayList<PromotionTag> discountPriceFormula;

	public Float earnestMoney;

	public Integer bestDiscount;  //最佳分期相关
	public String bestDiscountTip;

    public boolean priceMore;

	public Integer pointBestDiscount; //最佳分期相关
	public String pointBestDiscountTip;

    public ItemQuantifySkuInfo itemQuantifySkuInfo;

	public List<SkuTag> skuTagList;


	public List<SkuTag> getSkuTagList() {
		return skuTagList;
	}

	public void setSkuTagList(List<SkuTag> skuTagList) {
		this.skuTagList = skuTagList;
	}

	public String getSkuId() {
		return skuId;
	}

	public void setSkuId(String skuId) {
		this.skuId = skuId;
	}

	public String getSkuTitle() {
		return skuTitle;
	}

	public void setSkuTitle(String skuTitle) {
		this.skuTitle = skuTitle;
	}

	public String getSkuPrice() {
		return skuPrice;
	}

	public void setSkuPrice(String skuPrice) {
		this.skuPrice = skuPrice;
	}

	public String getSkuStock() {
		return skuStock;
	}

	public void setSkuStock(String skuStock) {
		this.skuStock = skuStock;
	}

	public int getSkuRestrictionCount() {
		return skuRestrictionCount;
	}

    public void setSkuRestrictionCount(int skuRestrictionCount) {
        this.skuRestrictionCount = skuRestrictionCount;
    }

    public String getSkuImg() {
		return skuImg;
	}

	public void setSkuImg(String skuImg) {
		this.skuImg = skuImg;
	}

	public String getDiscountPrice() {
        return discountPrice;
    }

    public void setDiscountPrice(String discountPrice) {
        this.discountPrice = discountPrice;
    }

    public int getSaleFloorLimit() {
        return saleFloorLimit;
    }

    public void setSaleFloorLimit(int saleFloorLimit) {
        this.saleFloorLimit = saleFloorLimit;
    }

    /**
     * Builds the selection label for this SKU; both branches start with the 3-character prefix
     * "已选：" and color the whole text #333333.
     */
    public CharSequence getSkuDes() {
        if(isDigitalCollectible) {
            SpannableStringBuilder skuDes = new SpannableStringBuilder();
            // Fixed offsets: the prefix fills indices 0–2, "含数字凭证" fills 3–7, the separator sits
            // at 8 and the title starts at 9, so changing any of these strings shifts the red
            // range below; a null title adds nothing.
            skuDes.append("已选：").append("含数字凭证").append("；").append(skuTitle == null ? "" : skuTitle);
            // The gray span is set first over the full length, and the red span set next covers
            // the end-exclusive range 3 to 8, which is exactly the five label characters.
            skuDes.setSpan(new ForegroundColorSpan(Color.parseColor("#333333")), 0, skuDes.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            // highlight the digital-certificate label
            skuDes.setSpan(new ForegroundColorSpan(Color.RED), 3, 8, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            return skuDes;
        } else{
            // Plain case: the prefix plus the title, styled by a single gray span.
            SpannableStringBuilder skuDes = new SpannableStringBuilder("已选：" + skuTitle);
            skuDes.setSpan(new ForegroundColorSpan(Color.parseColor("#333333")), 0, skuDes.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            return skuDes;
        }
	}
}
