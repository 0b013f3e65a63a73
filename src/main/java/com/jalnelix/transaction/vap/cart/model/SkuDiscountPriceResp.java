package com.jalnelix.transaction.vap.cart.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 从服务端获取的sku的价格信息
 */
public class SkuDiscountPriceResp implements Serializable {

    /**
     * Server price result for one SKU.
     */
    public String  itemId;//itemId

    public String  skuId;//skuId

    //促销公式列表
    public ArrayList<PromotionTag> discountPriceFormula;

    public ArrayList<PromotionTag> promotionTagInfos;//不参与计价的优惠信息

    //最终的促销价  如果不能计算出最终价格，则用mainPrice
    public Long discountPrice;

    //用于跳转商品详情的mainPrice
    public Long mainPrice;

    // 按照Tag拼装之后的价格
    public Long formulaPrice;

    /**
     * 商品购买的明细文案
     */
    public String itemBuyButtonUpText;

    public String itemBuyButtonDownText;

    /**
     * Null when the SKU has no timed offer.
     */
    public LimitDiscountInfo limitDiscountInfo;

    public String buyButtonText;

    public String preMainPromotionTips;//明显处的市场价

    public String sufMainPromotionTips;//较小的提示    e.g.约200分享后0元拿

    /**
     * Primitive, so a missing key reads false.
     */
    public boolean priceMore;//是否显示‘多买多优惠’

    /*预拉取优惠券*/
    public List<UnFetchedCoupon> unfetchedCoupons;

    /**
     * 活动信息
     */
    public String skuPromotion;//活动文案
    public String skuPromotionTip;//活动文案二
    public String skuPromotionUrl;//活动链接
    /**
     * Boxed, so an absent value is null, not 0.
     */
    public Integer bestDiscount;//最优惠 0不选中 1优惠
    public String bestDiscountTip;//最优惠文案
}
