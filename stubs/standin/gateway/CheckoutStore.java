// Stand-in gateway (the app's API gateway can't be had): the order confirm page and order creation.
package standin.gateway;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The checkout APIs (scope "vbuy"). ConfirmOrder prices the goods the cart hands on (its
 * "items" text: itemId_count_skuId_..., comma separated) from the {@link CartStore}'s catalogue,
 * one block a shop (with the coupon entry where the {@link CouponStore} holds the shop's coupons, sent by free express), shipped to the address named or the buyer's default one; CreateOrder checks the shops' goods again, places one unpaid order a shop in
 * the {@link OrderStore} (less the buyer's coupon a shop's discount_list checks, when it applies), all paid together,
 * and answers with the cashier's address.
 */
public final class CheckoutStore {
    public static final String SCOPE = "vbuy";

    private final CartStore carts;
    private final OrderStore orders;
    private final AddressStore addresses;
    private final CouponStore coupons;
    private long sequence = 9000;

    // The one way the stand-in delivers: express (the confirm page's delivery type 4), free of charge.
    static final int EXPRESS = 4;
    static final String EXPRESS_NAME = "快递";
    static final long EXPRESS_CENTS = 0;

    public CheckoutStore(CartStore carts, OrderStore orders, AddressStore addresses, CouponStore coupons) {
        this.carts = carts;
        this.orders = orders;
        this.addresses = addresses;
        this.coupons = coupons;
    }

    public void registerWith(GatewayServer server) {
        server.register(SCOPE, "ConfirmOrder", "1.0", this::confirm);
        server.register(SCOPE, "CreateOrder", "1.0", this::create);
    }

    private static String buyer(ApiCall call) throws ApiError {
        String buyer = call.userId();
        if (buyer == null) {
            throw new ApiError(2, "not login", "请先登录");
        }
        return buyer;
    }

    private CartStore.Good available(String itemId, String skuId, int count) throws ApiError {
        CartStore.Good good = carts.good(itemId, skuId);
        if (good == null) {
            throw new ApiError(1001, "item not found", "商品不存在或已下架");
        }
        if (count < 1) {
            throw new ApiError(1002, "bad count", "购买数量至少为1件");
        }
        if (count > good.stock) {
            throw new ApiError(1003, "understock", good.title + " 库存不足");
        }
        return good;
    }

    private synchronized Object confirm(ApiCall call) throws ApiError {
        String buyer = buyer(call);
        String items = call.param().getString("items");
        if (items == null || items.trim().isEmpty()) {
            throw new ApiError(1004, "nothing chosen", "请选择要结算的商品");
        }
        Map<String, JSONObject> shops = new LinkedHashMap<>();
        Map<String, Long> shopTotals = new LinkedHashMap<>();
        long total = 0;
        for (String entry : items.split(",")) {
            String[] parts = entry.split("_", -1);
            int count = parts.length > 1 ? parseInt(parts[1]) : 0;
            String skuId = parts.length > 2 ? parts[2] : "";
            CartStore.Good good = available(parts[0], skuId, count);
            JSONObject shop = shops.get(good.shopId);
            if (shop == null) {
                shop = new JSONObject();
                JSONObject base = new JSONObject();
                base.put("shopId", good.shopId);
                base.put("shopName", good.shopName);
                // One way to pay: the ordinary order, paid online.
                JSONObject orderType = new JSONObject();
                orderType.put("orderType", 0);
                orderType.put("isDefault", 1);
                JSONArray orderTypes = new JSONArray();
                orderTypes.add(orderType);
                base.put("orderTypeList", orderTypes);
                shop.put("shop", base);
                shop.put("display_fetch_coupon", !coupons.goodsPageCoupons(good.shopId).isEmpty());
                shop.put("item_list", new JSONArray());
                JSONObject express = new JSONObject();
                express.put("expressFee", OrderStore.yuan(EXPRESS_CENTS));
                express.put("expressName", EXPRESS_NAME);
                JSONArray expressList = new JSONArray();
                expressList.add(express);
                shop.put("express_list", expressList);
                shop.put("express_types", expressTypes());
                shops.put(good.shopId, shop);
                shopTotals.put(good.shopId, EXPRESS_CENTS);
                total += EXPRESS_CENTS;
            }
            JSONObject item = new JSONObject();
            item.put("item_id", good.itemId);
            item.put("item_sku_id", good.skuId);
            item.put("item_name", good.title);
            item.put("item_head_img", good.image);
            item.put("price", OrderStore.yuan(good.priceCents));
            item.put("ori_price", OrderStore.yuan(good.priceCents));
            item.put("quantity", count);
            shop.getJSONArray("item_list").add(item);
            long line = good.priceCents * count;
            shopTotals.put(good.shopId, shopTotals.get(good.shopId) + line);
            total += line;
        }
        JSONArray shopList = new JSONArray();
        for (Map.Entry<String, JSONObject> shop : shops.entrySet()) {
            String sum = OrderStore.yuan(shopTotals.get(shop.getKey()));
            shop.getValue().put("total_price", sum);
            shop.getValue().put("ori_total_price", sum);
            shop.getValue().put("total_pay_price", sum);
            shopList.add(shop.getValue());
        }
        JSONObject result = new JSONObject();
        JSONObject shipTo = addresses.shipTo(buyer, call.param().getString("addressId"));
        result.put("buyer_address", shipTo == null ? new JSONObject() : shipTo);
        result.put("shop_list", shopList);
        result.put("express_types", expressTypes());
        result.put("total_pay_price", OrderStore.yuan(total));
        result.put("total_price_no_item_pro", OrderStore.yuan(total));
        result.put("access_time", System.currentTimeMillis());
        return result;
    }

    /** The delivery types of an order, express alone, chosen. */
    private static JSONObject expressTypes() {
        JSONObject type = new JSONObject();
        type.put("type", EXPRESS);
        type.put("desc", EXPRESS_NAME);
        type.put("selected", 1);
        type.put("can_select", 1);
        JSONArray types = new JSONArray();
        types.add(type);
        JSONObject expressTypes = new JSONObject();
        expressTypes.put("type_list", types);
        return expressTypes;
    }

    private synchronized Object create(ApiCall call) throws ApiError {
        String buyer = buyer(call);
        JSONArray shopList = call.param().getJSONArray("shop_list");
        if (shopList == null || shopList.isEmpty()) {
            throw new ApiError(1004, "nothing chosen", "请选择要结算的商品");
        }
        // Every good is checked before anything is placed, so a failed check places nothing.
        List<List<Object[]>> shops = new ArrayList<>();
        List<JSONArray> discounts = new ArrayList<>();
        for (int i = 0; i < shopList.size(); i++) {
            JSONArray itemList = shopList.getJSONObject(i).getJSONArray("item_list");
            List<Object[]> bought = new ArrayList<>();
            for (int j = 0; itemList != null && j < itemList.size(); j++) {
                JSONObject item = itemList.getJSONObject(j);
                int count = parseInt(item.getString("quantity"));
                bought.add(new Object[]{available(item.getString("itemId"), item.getString("itemSkuId"), count), count});
            }
            if (!bought.isEmpty()) {
                shops.add(bought);
                discounts.add(shopList.getJSONObject(i).getJSONArray("discount_list"));
            }
        }
        if (shops.isEmpty()) {
            throw new ApiError(1004, "nothing chosen", "请选择要结算的商品");
        }
        String payGroup = "T" + (++sequence);
        List<String> orderIds = new ArrayList<>();
        long total = 0;
        for (int s = 0; s < shops.size(); s++) {
            List<Object[]> bought = shops.get(s);
            List<OrderStore.Item> items = new ArrayList<>();
            CartStore.Good first = (CartStore.Good) bought.get(0)[0];
            long goodsCents = 0;
            for (Object[] each : bought) {
                CartStore.Good good = (CartStore.Good) each[0];
                int count = (Integer) each[1];
                items.add(new OrderStore.Item(good.itemId, good.title, good.image, good.skuId, good.priceCents, count));
                goodsCents += good.priceCents * count;
                carts.sold(buyer, good, count);
            }
            total += goodsCents + EXPRESS_CENTS;
            String orderId = orders.place(buyer, first.shopId, first.shopName, items, EXPRESS_CENTS, payGroup);
            for (int j = 0; discounts.get(s) != null && j < discounts.get(s).size(); j++) {
                JSONObject discount = discounts.get(s).getJSONObject(j);
                CouponStore.Coupon coupon = discount.getIntValue("isChecked") == 1
                        ? coupons.applicable(buyer, discount.getString("id"), first.shopId, goodsCents) : null;
                if (coupon != null) {
                    coupons.use(buyer, coupon, orderId);
                    orders.takeOff(orderId, coupon.reduce);
                    total -= coupon.reduce;
                    break;
                }
            }
            orderIds.add(orderId);
        }
        JSONObject result = new JSONObject();
        result.put("orderIds", orderIds);
        result.put("tradeNo", payGroup);
        result.put("payUrl", orders.cashierUrl(orderIds));
        result.put("totalPayPrice", OrderStore.yuan(total));
        return result;
    }

    private static int parseInt(String value) {
        try {
            return value == null ? 0 : Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
