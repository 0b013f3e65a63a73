/*
 * Holds badge records in two lists, itemBadgesV2 and itemBadgesV3, which have different element
 * types. findItemBadgeQueryChildMap indexes only the V2 records against the caller's SKU, item and
 * shop id lists. openSerial reads a flag from a record's render data. The other nested classes are
 * plain Serializable field holders.
 */
package com.jalnelix.android.wdb.order.model.response;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 根据订单商品标识查询商品身份圈标
 */

public class ItemBadgeQueryResponse implements Serializable {

    public List<ItemBadgeQueryChild> itemBadgesV2;
    public List<MagazineItemInfo> itemBadgesV3;

    /**
     * Builds a map from matched id to V2 record. For each record it tries the SKU id, then the
     * item id, then the shop id, and keys the record by whichever matched first; records that
     * match none are left out. Example: a record with skuId "s1" not in skuIdList and itemId "i1"
     * in itemIdList is stored under "i1". All three id kinds share one key space, and a later
     * record with the same key replaces an earlier one.
     */
    public Map<String, ItemBadgeQueryChild> findItemBadgeQueryChildMap(List<String> itemIdList, List<String> skuIdList,
                                                                       List<String> shopIdList) {

        // Returns null, not an empty map, when there are no V2 records; if there are records but
        // none match, the result is an empty map.
        if (itemBadgesV2 == null || itemBadgesV2.isEmpty()) return null;

        Map<String, ItemBadgeQueryChild> modelMap = new HashMap<>();

        for (ItemBadgeQueryChild child : itemBadgesV2) {
            // 优先根据skuId进行匹配
            if (skuIdList != null && !skuIdList.isEmpty() && !TextUtils.isEmpty(child.skuId) && skuIdList.contains(child.skuId)) {
                modelMap.put(child.skuId, child);
            } else if (itemIdList != null && !itemIdList.isEmpty() && !TextUtils.isEmpty(child.itemId) && itemIdList.contains(child.itemId)) {
                // 其次根据itemId进行匹配
                modelMap.put(child.itemId, child);
            } else if (shopIdList != null && !shopIdList.isEmpty() && !TextUtils.isEmpty(child.shopId) && shopIdList.contains(child.shopId)) {
                // 最后根据shopId进行匹配
                modelMap.put(child.shopId, child);
            }
        }
        return modelMap;
    }

    public static class ItemBadgeQueryChild implements Serializable {

        // 下单商品id
        public String itemId;

        // 下单商品skuId
        public String skuId;

        // 下单商品店铺id
        public String shopId;

        // 昵称
        public String nickName;

        // 身份圈标
        public String renderImage;

        public ItemBadgeQueryRenderData renderDataJson;

        /**
         * True only when renderDataJson exists and its openSerialNumber is exactly "2"; a null
         * holder, a null value or any other string gives false.
         */
        public boolean openSerial() {

            if (renderDataJson != null && renderDataJson.openSerialNumber != null && renderDataJson.openSerialNumber.equals("2")) {
                return true;
            }

            return false;
        }

    }

    public static class ItemBadgeQueryRenderData implements Serializable {

        // 跳转链接
        public String forwardUrl;

        // 期数
        public Long serialNumber;

        // 为"2"时表示开启期数
        public String openSerialNumber;

        // 名称颜色
        public String nameColor;
    }

    public static class MagazineItemList implements Serializable {
        public List<MagazineItemInfo> userItemBadges;
    }

    public static class MagazineItemInfo implements Serializable {
        /** 商品Id */
        public String itemId;
        /** skuId */
        public String skuId;
        /** 店铺Id */
        public String shopId;

        /** 杂志封面 */
        public String poster;

        /** 标题 */
        public String title;

        /** 是否有期数 */
        public boolean hasNumber;

        /** 昵称 */
        public String nickName;

        /** 圈标对应的昵称 */
        public String itemBadgeNickName;

        /** 身份圈标 */
        public String renderImage;

        /** 名称颜色 */
        public String nameColor;

        /** 跳转地址 */
        public String forwardUrl;


        /** 期数 */
        public Integer serialNumber;

        public int audioTime;


        /** 物品的价格，单位：分 */
        public long price;

        /** 物品的数量 */
        public int count;

        /** 购买时间 */
        public long orderTime;


        public int awardType;

        public String awardData;

        /** 分享Url */
        public String shareUrl;

        /** 跳转标题 */
        public String forwardTitle;


        public ItemBadgeQueryRenderData renderDataJson;
    }
}
