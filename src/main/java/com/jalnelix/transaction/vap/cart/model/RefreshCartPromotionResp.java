/*
 * Describes the result of refreshing cart promotions: settlement texts and totals, per-shop
 * promotion groups keyed by groupId, and cross activities kept out of linkage. Each
 * RefreshShopPromotion carries shop-level activities, custom and exchange-purchase views,
 * item-level promotion texts matched by itemId and skuId, and partition data. ChangePurchaseView
 * mixes server data with display flags that have preset defaults, and the nested item classes
 * describe selected and selectable exchange items.
 */
package com.jalnelix.transaction.vap.cart.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class RefreshCartPromotionResp implements Serializable {
    public String settlementTitle; //结算标题
    public String settlementDesc; //结算描述
    public String settlementButtonText; //结算等待文案
    public CartSettlementDetail cartSettlementDetail; //合计

    public List<RefreshShopPromotion> refreshShopPromotions;

    /**
     * Primitive boolean, so a missing key reads as false.
     */
    public boolean isNeedRefresh; //决定是否走正常刷新购物车列表的逻辑

    public CrossAct crossAct;//不参与联动的活动

    /**
     * 商品级
     */
    public static class ItemPromotion implements Serializable{
        public String itemId;
        public String skuId;
        public String promotionDesc;
    }

    public static class RefreshShopPromotion implements Serializable {
        public String groupId;
        public ArrayList<ShopPromotionModel2> shopActs; //联动标签（在凑单区，显示凑单文案）
        public List<CustomPromotionView> customPromotionViews;
        public List<ChangePurchaseView> changePurchaseViews;
        public boolean showCoupon;
        public List<ItemPromotion> itemPromotions;
        public List<PartitionItem> partitionItems;
        public List<PartitionActsHolder> partitionActs;

        {
            shopActs = new ArrayList<>();
        }
    }

    public static class ChangePurchaseView implements Serializable {
        public String actId; //换购活动唯一标识
        public String actLabel; //这个换购活动标签如  换购：
        public String actText; //这个换购活动文本注释 如 满200换购

        public String canNotSelectMsg; // 凑单不可选时显示的文案
        public ActButton actButton;
        /**
         * A three-state int rather than a boolean; a missing key leaves 0, which reads as not
         * selectable, not as the -1 case.
         */
        public int canSelect; //0凑单不可选 1凑单可选 -1不是凑单
        public List<SelectedItem> selectedItems;
        public List<SelectableItem> selectableItems;
        /**
         * Display defaults: the whole view starts shown, the selected items hidden and the divider
         * off.
         */
        public boolean isChangePurchaseViewShow = true;//整个view是否显示
        public boolean isSelectedItemShow = false;//已选商品是否显示flag
        public boolean showDivideLine = false;//是否显示分割线
    }

    public static class ActButton implements Serializable{
        /**
         * button文案，动态展示，如“去凑单”
         */
        public String content;
        public String url;
        public boolean ifNewTab;
    }
    public static class SelectedItem implements Serializable{
        public String id;
        /**
         * 商品id
         */
        public String itemId;
        /**
         * 商品mainId
         */
        public String skuId;
        /**
         * Prices here are strings as sent; the quantity field below is a boxed Integer and can be
         * null.
         */
        public String price;
        public String oriPrice;
        public String picture;
        public String label;
        /**
         * 用来乘的时候的系数
         */
        public Integer quantity;
        public String name;
        public String activityId;
        public String spec;
        //1,商品，2，优惠券
        public int type;
    }

    public static class SelectableItem implements Serializable{
        public String itemId;
        public String skuId;
        public String price;
        public String oriPrice;
        public String picture;
        /**
         * Front-end selection state kept next to the server fields; hasSku is an int flag.
         */
        public boolean isSelected;//前端用的选中态
        public String tag;//tag是标签字段。
        public String name;
        public int hasSku;
    }

    public static class CartSettlementDetail implements Serializable {
        public String totalDiscountFee;//总优惠
        public String totalPoint;//总印花数
        public String promotionPrice;
        public String totalPrice;
        public List<UnFetchedCoupon> unfetchedCoupons;
        public List<CartSettlementPromotionView> cartSettlementPromotionViews;
    }

    public static class CartSettlementPromotionView implements Serializable {
        public String name;
        public String discountFee;
        /**
         * type is an int code, with no meaning fixed in this class.
         */
        public int type;
    }

    public static class PartitionActsHolder implements Serializable {
        public String partitionId;
        public PartitionAct partitionAct;
        /**
         * Primitive, so it stays false until code or data sets it.
         */
        public boolean isCheck; //默认false
    }

    public static class PartitionItem implements Serializable {
        public String partitionId;
        public List<Item> itemList;
    }



    /**
     * Pairs itemId and skuId with a tip; PartitionItem groups these per partition.
     */
    public static class Item  implements Serializable{
        public String itemId;
        public String skuId;
        public String tips;
    }

}
