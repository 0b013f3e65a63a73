/*
 * Turns confirm-order ShopInfo models into per-shop request objects for the reconfirm and
 * create-order calls. The WithDiscounts builders assemble each shop's items through one fixed
 * pipeline. First attachExtend stamps extend on the shop's items, then addChangePurchaseItems adds
 * selected add-on items, mergeItemLists appends the gifts in sendItems, and addMustbuyItems adds
 * selected must-buy items. collectShopDiscounts returns discounts keyed by list index, and both
 * WithDiscounts builders read them back by the same index, so the shop list must keep its order
 * between the calls. The reconfirm builder writes shopInfo.sendItems, while the create builder
 * only reads that field.
 */
package com.jalnelix.transaction.util;

import android.text.TextUtils;
import android.util.SparseArray;

import androidx.collection.SimpleArrayMap;

import com.fenvolin.lib.utils.CollectionUtil;
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.transaction.vap.buy.model.CreateOrderReqItemModel;
import com.jalnelix.transaction.vap.buy.model.CreateOrderReqShopInfo;
import com.jalnelix.transaction.vap.buy.model.Express;
import com.jalnelix.transaction.vap.buy.model.ExpressTypeData;
import com.jalnelix.transaction.vap.buy.model.InvalidItemInfo;
import com.jalnelix.transaction.vap.buy.model.ItemDiscount;
import com.jalnelix.transaction.vap.buy.model.ItemOrderModel;
import com.jalnelix.transaction.vap.buy.model.Option;
import com.jalnelix.transaction.vap.buy.model.PromotionCommodityItem;
import com.jalnelix.transaction.vap.buy.model.ReConfirmOrderReqShopInfo;
import com.jalnelix.transaction.vap.buy.model.ShopBase;
import com.jalnelix.transaction.vap.buy.model.ShopDiscount;
import com.jalnelix.transaction.vap.buy.model.ShopInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 建立订单统一处理工具类
 */
public class OrderRequestBuilder {


    //region 建立订单参数组装

    /**
     * 取已选中且可选的物流类型
     *
     * @param shopInfo 店铺信息
     * @return 物流类型，没有时返回 ""
     */
    private static String getSelectedExpressType(ShopInfo shopInfo) {
        // Returns the first type flagged both selected and selectable. For example, [{type 2,
        // selected 1, can_select 0}, {type 3, selected 1, can_select 1}] yields "3"; with no match
        // the result is "".
        if (shopInfo != null && shopInfo.express_types != null && !CollectionUtil.isEmpty(shopInfo.express_types.type_list)) {
            for (ExpressTypeData.ExpressType expressType : shopInfo.express_types.type_list) {
                if (expressType.selected == 1 && expressType.can_select == 1) {
                    return String.valueOf(expressType.type);
                }
            }
        }
        return "";
    }

    /**
     * 删除 invalidItemList 中 itemType 为 3 的商品
     */
    private static ArrayList<InvalidItemInfo> removeVirtualInvalidItems(ArrayList<InvalidItemInfo> invalidItemInfoList) {
        // Null or empty input is handed back as the same reference, not as a new list.
        if (invalidItemInfoList == null || invalidItemInfoList.size() == 0) {
            return invalidItemInfoList;
        }
        ArrayList<InvalidItemInfo> invalidItemList = new ArrayList<>();
        for (int i = 0; i < invalidItemInfoList.size(); i++) {
            // Entries with itemType 3 are dropped, and the rest keep their order.
            if (invalidItemInfoList.get(i).getItemType() != 3) {
                invalidItemList.add(invalidItemInfoList.get(i));
            }
        }
        return invalidItemList;
    }

    /**
     * 给每个ItemOrderModel增加extend字段
     */
    private static List<ItemOrderModel> attachExtend(List<ItemOrderModel> itemInfoList, Object extend) {
        // Null or empty input comes back unchanged. Otherwise the new list holds the same model
        // objects, and setExtend changes them in place, so the ShopInfo's own items also carry
        // extend afterwards.
        if (itemInfoList == null || itemInfoList.isEmpty()) {
            return itemInfoList;
        }

        List<ItemOrderModel> list = new ArrayList<>(itemInfoList.size());

        for (ItemOrderModel itemInfoModel : itemInfoList) {
            list.add(itemInfoModel);

            itemInfoModel.setExtend(extend);
        }

        return list;
    }

    /**
     * 将加价购中选中的商品作为独立商品加入商品列表
     *
     * @param itemInfoList
     * @param changePurchase
     * @param requestConfirmOrder 为 true 时跳过 isValid 为 0 的商品
     * @return
     */
    private static List<ItemOrderModel> addChangePurchaseItems(List<ItemOrderModel> itemInfoList, ShopInfo.ChangePurchase changePurchase, boolean requestConfirmOrder) {
        // With no add-on entries the input list itself is returned, not a copy.
        if (changePurchase == null || changePurchase.changePurchaseItemList == null || changePurchase.changePurchaseItemList.size() <= 0) {
            return itemInfoList;
        }
        List<PromotionCommodityItem> list = changePurchase.changePurchaseItemList;
        List<ItemOrderModel> listNew = new ArrayList<>();
        // Copies into a new list so the ShopInfo's item list is not lengthened by the add-ons.
        listNew.addAll(itemInfoList);
        for (int j = 0; j < list.size(); j++) {
            PromotionCommodityItem item = list.get(j);
            if (item == null) {
                continue;
            }
            //未选中的跳过
            if (item.isSelect == 0) {
                continue;
            }

            // The create path passes true and drops add-ons with isValid 0. The reconfirm path
            // passes false, so those add-ons are still sent for the server to judge.
            if (requestConfirmOrder && item.isValid == 0) {
                continue;
            }
            //设置加购商品的数量为1
            ItemOrderModel orderModel = new ItemOrderModel();
            orderModel.itemId = item.itemId;
            orderModel.itemSkuId = item.itemSkuId;
            orderModel.quantity = 1;
            orderModel.priceType = "1";
            // The activity id comes from the item itself, and itemType is not copied. The must-buy
            // path differs on both points.
            orderModel.activityId = item.activityId;
            orderModel.price = item.price;
            orderModel.oriPrice = item.oriPrice;

            listNew.add(orderModel);
        }
        return listNew;
    }

    /**
     * 将两个列表合并
     */
    private static List<ItemOrderModel> mergeItemLists(List<ItemOrderModel> list1, List<ItemOrderModel> list2) {
        // Null arguments are skipped, and a new list is always returned, empty when both are null.
        List<ItemOrderModel> list = new ArrayList<>();
        if (list1 != null) {
            list.addAll(list1);
        }
        if (list2 != null) {
            list.addAll(list2);
        }
        return list;
    }

    /**
     * 将必买区中选中的商品加入商品列表
     */
    private static List<ItemOrderModel> addMustbuyItems(List<ItemOrderModel> itemInfoList, ShopInfo.MustbuyArea mustbuyArea) {
        List<ItemOrderModel> list = new ArrayList<>();
        // itemInfoList must be non-null here, and every rule below must have a non-null itemList,
        // because neither is checked.
        list.addAll(itemInfoList);
        if (mustbuyArea == null) {
            return list;
        }
        List<ShopInfo.Rule> ruleList = mustbuyArea.ruleList;
        if (ruleList == null) {
            return list;
        }
        for (int i = 0; i < ruleList.size(); i++) {
            ShopInfo.Rule rule = ruleList.get(i);
            for (int j = 0; j < rule.itemList.size(); j++) {
                PromotionCommodityItem item = rule.itemList.get(j);
                //选中
                if (item.isSelect == 1) {
                    ItemOrderModel orderModel = new ItemOrderModel();
                    orderModel.itemId = item.itemId;
                    orderModel.itemSkuId = item.itemSkuId;
                    orderModel.quantity = 1;
                    orderModel.priceType = "1";
                    // Must-buy entries take the rule's activity id rather than the item's, with
                    // quantity fixed at 1 and priceType "1".
                    orderModel.activityId = rule.activityId;
                    orderModel.price = item.price;
                    orderModel.oriPrice = item.oriPrice;
                    orderModel.itemType = item.itemType;

                    list.add(orderModel);
                }
            }
        }

        return list;
    }

    /** 转化赠品列表为赠品的itemOrderModel列表，isSelect=1 表示选中*/
    private static List<ItemOrderModel> toSendItemModels(List<PromotionCommodityItem> itemInfoList) {
        // Unlike add-on and must-buy entries, gifts keep their own quantity, priceType, bizKey and
        // needVerify. Unselected gifts are skipped, and the input list must be non-null.
        List<ItemOrderModel> list = new ArrayList<>();
        for (int i = 0; i < itemInfoList.size(); i++) {
            if(itemInfoList.get(i).isSelect==1) {
                PromotionCommodityItem item = itemInfoList.get(i);
                ItemOrderModel itemModel = new ItemOrderModel();
                itemModel.itemType = item.itemType;
                itemModel.itemId = item.itemId;
                itemModel.quantity = item.quantity;
                itemModel.itemSkuId = item.itemSkuId;
                itemModel.oriPrice = item.oriPrice;
                itemModel.price = item.price;
                itemModel.priceType = item.priceType;
                itemModel.activityId = item.activityId;
                itemModel.bizKey = item.bizKey;
                itemModel.needVerify = item.needVerify;
                list.add(itemModel);
            }
        }
        return list;
    }

    //endregion


    /**
     * @Title buildReConfirmShopInfos
     * @Description 创造重新确认订单 传递的店铺对象列表
     * @param shopInfos
     * @param orderType
     * @return
     */
    public static List<ReConfirmOrderReqShopInfo> buildReConfirmShopInfos(List<ShopInfo> shopInfos, int orderType) {
        // Plain variant that forwards each shop's item and invalid-item lists unchanged, with no
        // add-ons, gifts or discounts. Null or empty input gives an empty list, and every ShopInfo
        // must have a shop base.
        List<ReConfirmOrderReqShopInfo> shopInfoList = new ArrayList<ReConfirmOrderReqShopInfo>();
        if (shopInfos != null && shopInfos.size() > 0) {
            for (ShopInfo shopInfo : shopInfos) {
                ReConfirmOrderReqShopInfo item = new ReConfirmOrderReqShopInfo();
                item.setShopId(shopInfo.getShopBase().getShopId()); // 商铺ID
                item.setfShopId(shopInfo.getShopBase().getFShopId());
                item.setSupId(shopInfo.getShopBase().getSupId());
                item.setOrderType(orderType); // 订单类型
                item.setItemInfoList(shopInfo.getItemInfoList());
                item.setInvalidItemInfoList(shopInfo.getInvalidItemInfoList());
                shopInfoList.add(item);
            }
        }
        return shopInfoList;
    }

    /**
     * @param shopInfos 参与创单的店铺列表
     * @param tag       订单备注
     * @Title buildCreateOrderShopInfos
     * @Description 创造创建订单 传递的店铺对象列表
     * @return
     */
    public static List<CreateOrderReqShopInfo> buildCreateOrderShopInfos(List<ShopInfo> shopInfos, String idCard, int orderType, String tag) {
        List<CreateOrderReqShopInfo> shopInfoList = new ArrayList<CreateOrderReqShopInfo>();
        if (shopInfos != null && shopInfos.size() > 0) {
            for (ShopInfo shopInfo : shopInfos) {
                CreateOrderReqShopInfo item = new CreateOrderReqShopInfo();

                ShopBase shopBase = shopInfo.getShopBase();
                item.setShopId(shopBase.getShopId()); // 商铺ID
                item.setfShopId(shopBase.getFShopId());

                //需要身份证时才设置 setIdCard
                if (!TextUtils.isEmpty(shopInfo.getNeedIdCard()) && TextUtils.equals("1", shopInfo.getNeedIdCard())) {
                    item.setIdCard(idCard);
                }

                item.setSupId(shopBase.getSupId());
                item.setPrice(shopInfo.getTotalPayPrice());
                item.setOriPrice(shopInfo.getOriTotalPrice());
                //设置快递费。expressList 为空时快递费为0，否则取第一个快递费
                if (shopInfo.getExpressList() != null && !shopInfo.getExpressList().isEmpty()) {
                    item.setExpressFee(((Express) shopInfo.getExpressList().get(0)).getExpressFee());
                } else {
                    item.setExpressFee("0.00");
                }
                item.setOrderType(orderType); // 订单类型
                item.setNote(tag);

                List<CreateOrderReqItemModel> itemInfoList = new ArrayList<CreateOrderReqItemModel>();
                // Sends the shop's items as they are, without the add-on, gift and must-buy
                // pipeline. getItemInfoList must be non-null.
                for (ItemOrderModel itemInfoModel : shopInfo.getItemInfoList()) {

                    CreateOrderReqItemModel itemInfoReq = new CreateOrderReqItemModel();
                    // Quantity goes out as a string, so 2 becomes "2".
                    itemInfoReq.setQuantity(itemInfoModel.getQuantity() + ""); // 数量
                    itemInfoReq.setItemId(itemInfoModel.getItemId()); // 商品ID
                    itemInfoReq.setItemSkuId(itemInfoModel.getItemSkuId()); // 商品SKU
                    itemInfoReq.setPrice(itemInfoModel.getPrice());
                    itemInfoReq.setDiscountList(itemInfoModel.getDiscountList());
                    itemInfoReq.item_convey_info = itemInfoModel.getItemConveyInfo();

                    itemInfoReq.priceType = itemInfoModel.priceType;
                    itemInfoReq.vjifen = itemInfoModel.vjifen;

                    itemInfoReq.activityId = itemInfoModel.activityId;
                    itemInfoReq.itemType = itemInfoModel.itemType;
                    itemInfoReq.bizKey = itemInfoModel.bizKey;

                    itemInfoList.add(itemInfoReq);
                }
                item.setItemInfoList(itemInfoList);
                shopInfoList.add(item);
            }
        }
        return shopInfoList;
    }

    /**
     * @Title collectShopDiscounts
     * @Description 收集本次使用的店铺优惠券
     * @param shopInfoList
     * @return
     */
    public static SparseArray<List<ItemDiscount>> collectShopDiscounts(List<ShopInfo> shopInfoList) {
        // Builds one discount list per shop, keyed by its position in shopInfoList.
        SparseArray<List<ItemDiscount>> discountMap = new SparseArray<>();
        if (shopInfoList != null && shopInfoList.size() > 0) {
            for (int i = 0; i < shopInfoList.size(); i++) {
                ShopInfo shopInfo = shopInfoList.get(i);
                List<ItemDiscount> itemList = new ArrayList<ItemDiscount>();
                // getDiscountList must be non-null. From each ShopDiscount only the first checked
                // option is taken, because of the break. For example, options [x unchecked, y
                // checked, z checked] contribute only y.
                for (ShopDiscount shopInfoDiscountModel : shopInfo.getDiscountList()) {
                    if (shopInfoDiscountModel.getOptionList() == null) {
                        continue;
                    }
                    for (Option option : shopInfoDiscountModel.getOptionList()) {
                        if (option.getIsChecked() == 1) {
                            ItemDiscount item = new ItemDiscount();
                            item.setLogo(shopInfoDiscountModel.getLogo());
                            item.setId(option.getId());
                            item.setIsChecked(option.getIsChecked());
                            item.setTitle(option.getTitle());
                            item.setExtend(option.getExtend());
                            itemList.add(item);
                            break;
                        }
                    }
                }

                if(shopInfo != null && shopInfo.hiddenShopDiscounts!=null){
                    // Hidden shop discounts are appended after the checked options, unchanged.
                    itemList.addAll(shopInfo.hiddenShopDiscounts);
                }

                // Every index from 0 to size-1 gets an entry, even when its list is empty.
                discountMap.put(i, itemList);
            }
        }
        return discountMap;
    }

    /**
     * @Title buildReConfirmShopInfosWithDiscounts
     * @Description 修改重新确认订单接口，递内部封装对象并且携带使用的店铺优惠
     * @param shopInfoList
     * @param extend
     * @param deliveryType
     * @param oderTypeMap
     * @param discountMap
     * @return
     */
    public static List<ReConfirmOrderReqShopInfo> buildReConfirmShopInfosWithDiscounts(List<ShopInfo> shopInfoList, Object extend, int deliveryType, SimpleArrayMap<String, Integer> oderTypeMap, SparseArray<List<ItemDiscount>> discountMap) {
        List<ReConfirmOrderReqShopInfo> shopInfoReqs = new ArrayList<>();
        if (shopInfoList != null && shopInfoList.size() > 0) {
            for (int i = 0; i < shopInfoList.size(); i++) {
                ShopInfo shopInfo = shopInfoList.get(i);
                ReConfirmOrderReqShopInfo reConfirmReqInfo = new ReConfirmOrderReqShopInfo();
                // extend is set on the shop request here and also stamped on each item by
                // attachExtend below.
                reConfirmReqInfo.setExtend(extend);
                reConfirmReqInfo.setShopId(shopInfo.getShopBase().getShopId());
                reConfirmReqInfo.setfShopId(shopInfo.getShopBase().getFShopId());
                reConfirmReqInfo.setSupId(shopInfo.getShopBase().getSupId());

                reConfirmReqInfo.setCurrentPresentInfo(shopInfo.currentPresentInfo);

                String shopKey = shopInfo.getShopBase().getShopId();
                // oderTypeMap must be non-null. When it has no entry for the shop id, the order
                // type keeps the request object's default.
                if (oderTypeMap.containsKey(shopKey))
                    reConfirmReqInfo.setOrderType(oderTypeMap.get(shopKey)); // 订单类型

                //有赠品区时，将选中的赠品转为 sendItems
                if(shopInfo.presentArea!=null && shopInfo.presentArea.presentItemList!=null && shopInfo.presentArea.presentItemList.size()>0){
                    // Replaces sendItems on the ShopInfo itself, and the create builder later
                    // reads this value. Without a present area, any earlier sendItems is reused as
                    // it is.
                    shopInfo.sendItems = toSendItemModels(shopInfo.presentArea.presentItemList);
                }
                //商品、加价购商品、赠品、必买区商品
                List<ItemOrderModel> itemList = addMustbuyItems(mergeItemLists(addChangePurchaseItems(attachExtend(shopInfo.getItemInfoList(), extend),
                        shopInfo.getChangePurchase(), false),shopInfo.sendItems), shopInfo.mustbuyArea);

                reConfirmReqInfo.setItemInfoList(itemList);

                //有赠品区时，去除 itemType 为 3 的失效商品
                if(shopInfo.presentArea!=null && shopInfo.presentArea.presentItemList!=null && shopInfo.presentArea.presentItemList.size()>0){
                    // Only when the shop has a present area are invalid items with itemType 3
                    // removed before sending.
                    reConfirmReqInfo.setInvalidItemInfoList(removeVirtualInvalidItems(shopInfo.getInvalidItemInfoList()));
                }else{
                    reConfirmReqInfo.setInvalidItemInfoList(shopInfo.getInvalidItemInfoList());
                }

                // discountMap must be non-null and indexed like shopInfoList; SparseArray.get
                // returns null for a missing index.
                List<ItemDiscount> items = discountMap.get(i);
                reConfirmReqInfo.setDiscountList(items);

                // Always set here, "" when no type is selected. The create builder sets it only
                // when express_types exists.
                reConfirmReqInfo.express_type = getSelectedExpressType(shopInfo);
                //deliveryType 为 1 时第一个店铺使用自提预约时间
                if (deliveryType == 1) {
                    if (i == 0) {
                        reConfirmReqInfo.setExpectDeliveryTime(shopInfo.selfDeliveryExpectTime);//自提预约时间
                    } else {
                        reConfirmReqInfo.setExpectDeliveryTime(shopInfo.waiMaiExpectTime);//店铺配送
                    }
                } else {
                    reConfirmReqInfo.setExpectDeliveryTime(shopInfo.waiMaiExpectTime);
                }

                shopInfoReqs.add(reConfirmReqInfo);
            }
        }
        return shopInfoReqs;
    }

    /**
     * @Title buildCreateOrderShopInfosWithDiscounts
     * @Description 修改创建订单接口，递内部封装对象并且携带使用的店铺优惠
     * @param shopInfoList
     * @param idCard
     * @param deliveryType
     * @param extend
     * @param oderTypeMap
     * @param discountMap
     * @return
     */
    public static List<CreateOrderReqShopInfo> buildCreateOrderShopInfosWithDiscounts(List<ShopInfo> shopInfoList, String idCard, int deliveryType, Object extend, SimpleArrayMap<String, Integer> oderTypeMap, SparseArray<List<ItemDiscount>> discountMap) {
        List<CreateOrderReqShopInfo> shopInfoReqs = new ArrayList<>();
        // A null shop list gives size 0 and so an empty result.
        int size = shopInfoList != null ? shopInfoList.size() : 0;
        for (int i = 0; i < size; i++) {
            ShopInfo shopInfo = shopInfoList.get(i);
            CreateOrderReqShopInfo createReqInfo = new CreateOrderReqShopInfo();

            //deliveryType 为 1 时第一个店铺使用自提预约时间
            if (deliveryType == 1) {
                if (i == 0) {
                    createReqInfo.setExpectDeliveryTime(shopInfo.selfDeliveryExpectTime);//自提预约时间
                } else {
                    createReqInfo.setExpectDeliveryTime(shopInfo.waiMaiExpectTime);//店铺配送
                }
            } else {
                createReqInfo.setExpectDeliveryTime(shopInfo.waiMaiExpectTime);
            }
            //periodExpectTime 不为空时优先使用
            if(!TextUtils.isEmpty(shopInfo.periodExpectTime)){
                createReqInfo.setExpectDeliveryTime(shopInfo.periodExpectTime);
            }

            ShopBase shopBase = shopInfo.getShopBase();
            // bizKey is sent only on create requests, not on reconfirm requests.
            createReqInfo.setBizKey(shopInfo.bizKey);
            createReqInfo.setShopId(shopBase.getShopId());//商铺ID
            createReqInfo.setfShopId(shopBase.getFShopId());

            //需要身份证时才设置 setIdCard
            if (!TextUtils.isEmpty(shopInfo.getNeedIdCard()) && TextUtils.equals("1", shopInfo.getNeedIdCard())) {
                createReqInfo.setIdCard(idCard);
            }

            createReqInfo.setSupId(shopBase.getSupId());

            //确认价和原价
            createReqInfo.setPrice(shopInfo.getTotalPayPrice()); //确认需要支付的价格
            createReqInfo.setOriPrice(shopInfo.getOriTotalPrice());//原价

            //设置快递费。expressList 为空时快递费为0，否则取第一个快递费
            if (shopInfo.getExpressList() != null && !shopInfo.getExpressList().isEmpty()) {
                createReqInfo.setExpressFee(((Express) shopInfo.getExpressList().get(0)).getExpressFee());
            } else {
                createReqInfo.setExpressFee("0.00");
            }

            // When express_types is null, express_type is left unset rather than sent as "".
            if (shopInfo.express_types != null) {
                createReqInfo.express_type = getSelectedExpressType(shopInfo);
            }

            String shopKey = shopBase.getShopId();
            if (oderTypeMap.containsKey(shopKey))
                createReqInfo.setOrderType(oderTypeMap.get(shopKey)); // 订单类型

            // Passing true drops add-ons with isValid 0. Gifts come from sendItems as last
            // written, for example by the reconfirm builder, and are not rebuilt from the present
            // area here.
            List<ItemOrderModel> itemInfoList = addMustbuyItems(mergeItemLists(addChangePurchaseItems(
                    attachExtend(shopInfo.getItemInfoList(), extend),
                    shopInfo.getChangePurchase(), true),shopInfo.sendItems), shopInfo.mustbuyArea);

            List<CreateOrderReqItemModel> itemInfoReqList = new ArrayList<CreateOrderReqItemModel>();
            for (ItemOrderModel itemInfoModel : itemInfoList) {
                CreateOrderReqItemModel itemInfoReq = new CreateOrderReqItemModel();
                itemInfoReq.setQuantity(itemInfoModel.getQuantity() + ""); // 数量
                itemInfoReq.setItemId(itemInfoModel.getItemId()); // 商品ID
                itemInfoReq.setItemSkuId(itemInfoModel.getItemSkuId()); // 商品SKU
                itemInfoReq.setPrice(itemInfoModel.getPrice()); // 实际成交单价
                itemInfoReq.setDiscountList(itemInfoModel.getDiscountList());
                // The create path also sets extend on every request item, including the add-on,
                // gift and must-buy entries that attachExtend never touched.
                itemInfoReq.setExtend(extend);
                itemInfoReq.item_convey_info = itemInfoModel.getItemConveyInfo();

                itemInfoReq.priceType = itemInfoModel.priceType;
                itemInfoReq.vjifen = itemInfoModel.vjifen;

                itemInfoReq.activityId = itemInfoModel.activityId;
                itemInfoReq.itemType = itemInfoModel.itemType;
                itemInfoReq.bizKey = itemInfoModel.bizKey;

                // 有积分但 priceType 为空时，取 priceTypes 中选中的类型，并上报埋点
                try {
                    // When points are set but priceType is empty, priceType is filled from a
                    // priceTypes entry with isChecked 1; the loop does not break, so the last
                    // checked entry wins. For example, [{type "1", checked 0}, {type "2", checked
                    // 1}] gives "2". An event is reported with the model string and each
                    // priceTypes entry.
                    if (!TextUtils.isEmpty(itemInfoReq.vjifen) && TextUtils.isEmpty(itemInfoReq.priceType)) {
                        Map<String, String> eventParams = new HashMap<>();
                        eventParams.put("orderModel", "" + itemInfoModel.toString());
                        if (!CollectionUtil.isEmpty(itemInfoModel.priceTypes)) {
                            for (int index = 0; index < itemInfoModel.priceTypes.size(); index++) {
                                eventParams.put("priceTypes" + index, "" + itemInfoModel.priceTypes.get(index));
                                if (itemInfoModel.priceTypes.get(index) != null && itemInfoModel.priceTypes.get(index).isChecked == 1) {
                                    itemInfoReq.priceType = itemInfoModel.priceTypes.get(index).type;
                                }
                            }
                        }
                        WDUT.commitClickEvent("trade_jifen_price_type_bug", eventParams);
                    }
                } catch (Exception e) {
                }

                itemInfoReqList.add(itemInfoReq);
            }
            createReqInfo.setItemInfoList(itemInfoReqList);

            // Read by the same index collectShopDiscounts used, so both calls need the shop list
            // in the same order.
            List<ItemDiscount> items = discountMap.get(i);
            createReqInfo.setDiscountList(items);

            shopInfoReqs.add(createReqInfo);
        }
        return shopInfoReqs;
    }

}
