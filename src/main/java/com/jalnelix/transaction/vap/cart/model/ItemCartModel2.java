/*
 * Represents one cart line item bound from JSON, with stock, limit, price, promotion and display
 * fields, plus client-only fields excluded from serialization. Identity is the itemId and skuId
 * pair: equals and hashCode use only those two, so lists and hash sets treat two entries for the
 * same SKU as one, whatever their other fields hold. Sorting with compareTo uses createTime alone,
 * putting newer entries first and entries without a time last.
 */
package com.jalnelix.transaction.vap.cart.model;

import android.text.TextUtils;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ItemCartModel2 implements Serializable, Comparable<ItemCartModel2> {

    public static final String SECRET_DISCOUNT_ID_KEY = "secret_discount_id";

    public String id;

    public String itemImg;

    public String isFx;

    //活动id
    public String activityId;
    public String itemName;
    public String oriPrice;
    public String price;
    private String priceDesc;
    private String secondItemPrice;
    public String isNeedIdno;
    public String cashCouponText;
    /**
     * Private int, so a missing pointItemLimitCount key leaves 0.
     */
    @JSONField(name = "pointItemLimitCount")
    private int    pointItemLimitCount;

    @JSONField(serialize = false)
    private String toastPriceDesc;


    @Deprecated
    public ArrayList<String> actDescArray; //活动
    public String  buyerId; //买家ID
    /**
     * canOrder, canShowLimitFlag, hasSku and hideStock are int flags; missing keys leave them at
     * 0.
     */
    public int    canOrder; //是否可下单
    public int    canShowLimitFlag; //0不展示限购，1展示限购
    public int    count; //购买数量
    public int     hasSku; //是否有sku
    public int hideStock; //是否隐藏库存描述
    //补充商品信息模块
    public List<ItemDescDTO> itemDescs;
    public String  itemId; //商品ID
    public String  itemType; //商品类型
    public String limitCount; //限购数量
    public String limitDesc;
    public int     limitType; //是否限购
    public String  minimumLimit; //最少限购数量
    public String  app; // app
    public boolean selectStateChecked; //商品的选取状态（勾选/未勾选）
    /**
     * Fields marked serialize = false, such as this one, lastSkuCount, shopId and isOther, are not
     * written out when fastjson serializes the item.
     */
    @JSONField(serialize = false)
    public boolean isItemSel; // 本地字段
    @JSONField(serialize = false)
    public int      lastSkuCount; //上次sku总数量
    public String partitionId;  //分类ID
    public String payType;
    public String point;
    public String pricePrefix;
    public String priceType; //priceTypeList 价格标签
    public String priceTypeText; //未登录佣金标签投放
    public List<String> labels;
    public List<ResourcePos> resourcePos;
    @JSONField(serialize = false)
    public String shopId; //商家ID
    public String shopMemberIcon;
    @JSONField(serialize = false)
    public boolean          isOther;
    public int      presellItem;
    public String  skuId; //商品 skuId
    public String  createTime;  //创建时间，用于按时间先后排序
    public String  bizKey;
    public boolean exposed;
    public String days7BuyNumText; //七日购买
    public String             freeDelivery; //是否包邮
    public CartExperience experience;
    public String futureSoldTime;
    @Deprecated
    public String futureSoldCountdown;//先后时间

    public String promotionItemTips;//赠品提示

    public String crossTaxDesc;//跨境

    public String taxFee;

    public String tips;

    public String isSelect;

    public String skuName; //sku title

    public String downPrice;//降价提醒

    public String invalidReason;//失效原因
    public String status;
    public String stock;//库存
    public ArrayList<String> icons; //买过的
    public String promotionInvalidText;
    public String promotionInvalidTimeText;

    public Map<String, Object> ext;//购物车和下单页数据透传

    public String itemPromotionItemDesc;//商品级别促销标签文案

    @Override
    public boolean equals(Object o) {
        // Any object that is not an ItemCartModel2, null included, is unequal.
        if (o == null || !(o instanceof ItemCartModel2)) {
            return false;
        }
        ItemCartModel2 other = (ItemCartModel2) o;

        // TextUtils.equals treats two nulls as equal, so two items that both lack itemId and skuId
        // are equal; id, count and all other fields are ignored.
        if (!TextUtils.equals(itemId, other.itemId)) {
            return false;
        }
        if (!TextUtils.equals(skuId, other.skuId)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        int result = 0;
        // Mixes itemId and skuId with a nulls-to-0 rule; id stays out, as it does in equals.
        int result1 = 0;
        // Null ids hash to 0, which matches TextUtils.equals treating two nulls as equal, so equal
        // items share a hash.
        int result2 = itemId == null ? 0 : itemId.hashCode();
        int result3 = skuId == null ? 0 : skuId.hashCode();

        result = getHashCode(result1, result2, result3);

        return result;
    }

    /**
     * Folds the values with a multiplier of 31; result1 is always 0 here, so with both ids null
     * the steps give 31, then 961, then 29791.
     */
    private static int getHashCode(int result1, int result2, int result3) {
        int result;
        result = 31 + result1;
        result = 31 * result + result2;
        result = 31 * result + result3;
        return result;
    }

    /**
     * 根据购物车项添加时间比较，添加时间越晚越靠前，没有添加时间的排在后面
     * @param other
     * @return
     */
    @Override
    public int compareTo(ItemCartModel2 other) {
        // A null or empty createTime sorts after any non-empty one, and two empty times compare as
        // 0.
        if (TextUtils.isEmpty(this.createTime)) {
            return TextUtils.isEmpty(other.createTime) ? 0 : 1;
        } else {
            if (TextUtils.isEmpty(other.createTime)) {
                return -1;
            }
        }

        // Non-empty times compare as strings in reverse order, so "20" comes before "19"; the
        // comparison is by character, not by numeric value, so "100" sorts after "99".
        if (createTime.compareTo(other.createTime) > 0) {
            return -1;
        } else if (this.createTime.compareTo(other.createTime) == 0) {
            return 0;
        } else {
            return 1;
        }
    }

}
