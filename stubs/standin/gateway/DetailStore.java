// Stand-in gateway (the app's API gateway can't be had): the goods detail page's item and its description.
package standin.gateway;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.Locale;

/**
 * The goods detail APIs (scope "detailmjb"): the item (getItemInfo) and its description
 * (getDetailDesc), both read from the catalogue. Each good of the catalogue is put on sale in the
 * cart store, so the detail page's cart and buy buttons reach the cart and checkout; the stock the
 * item shows is the cart store's, which sales take down.
 */
public final class DetailStore {
    public static final String SCOPE = "detailmjb";
    /** Stock each good of the catalogue goes on sale with. */
    static final int STOCK = 50;

    private final CatalogStore catalog;
    private final CartStore carts;
    private final CouponStore coupons;
    /** Where a signed-in buyer's view of an item is kept as a footprint. */
    FootprintStore footprints;

    public DetailStore(CatalogStore catalog, CartStore carts, CouponStore coupons) {
        this.catalog = catalog;
        this.carts = carts;
        this.coupons = coupons;
        for (CatalogStore.Good good : catalog.goods()) {
            carts.offer(good.id, null, good.name, null, good.priceCents, STOCK, good.shop.id, good.shop.name);
        }
    }

    public void registerWith(GatewayServer server) {
        server.register(SCOPE, "getItemInfo", "1.4", this::itemInfo);
        server.register(SCOPE, "getDetailDesc", "1.0", this::description);
        server.register("commonserver", "item.getItemInfo", "1.0", this::skuInfo);
    }

    private CatalogStore.Good find(ApiCall call) throws ApiError {
        CatalogStore.Good good = catalog.good(call.param().getString("itemId"));
        if (good == null) {
            throw new ApiError(404, "item not found", "商品不存在");
        }
        return good;
    }

    private static String yuan(long cents) {
        return String.format(Locale.ROOT, "%d.%02d", cents / 100, cents % 100);
    }

    private Object itemInfo(ApiCall call) throws ApiError {
        CatalogStore.Good good = find(call);
        footprints.viewed(call.userId(), good);
        CartStore.Good onSale = carts.good(good.id, "");
        long stock = onSale == null ? 0 : onSale.stock;
        JSONObject item = new JSONObject();
        item.put("itemId", good.id);
        item.put("shopId", good.shop.id);
        item.put("itemName", good.name);
        item.put("itemPrice", yuan(good.priceCents));
        item.put("itemLowPrice", good.priceCents);
        item.put("itemHighPrice", good.priceCents);
        item.put("sold", String.valueOf(good.sold));
        item.put("stock", stock);
        item.put("showCart", true);
        item.put("blockSuccess", true);
        JSONObject flag = new JSONObject();
        flag.put("isCanCart", stock > 0);
        item.put("flag", flag);
        item.put("allowBuy", stock > 0);
        item.put("imgs", new JSONArray());
        JSONObject shop = new JSONObject();
        shop.put("shopId", good.shop.id);
        shop.put("shopName", good.shop.name);
        JSONObject model = new JSONObject();
        model.put("itemInfo", item);
        model.put("shopInfo", shop);
        JSONObject promotion = new JSONObject();
        promotion.put("unFetchedCoupons", new JSONArray());
        model.put("promotionInfo", promotion);
        JSONObject delivery = new JSONObject();
        delivery.put("blockSuccess", true);
        JSONObject from = new JSONObject();
        from.put("city", good.shop.city);
        delivery.put("deliveryAddress", from);
        model.put("deliveryInfo", delivery);
        JSONObject result = new JSONObject();
        result.put("defaultModel", model);
        return result;
    }

    /**
     * The item as the sku chooser shows it: its price, the stock on sale and no skus of its own.
     */
    private Object skuInfo(ApiCall call) throws ApiError {
        CatalogStore.Good good = find(call);
        CartStore.Good onSale = carts.good(good.id, "");
        JSONObject result = new JSONObject();
        result.put("itemId", good.id);
        result.put("itemPrice", yuan(good.priceCents));
        result.put("itemStock", String.valueOf(onSale == null ? 0 : onSale.stock));
        result.put("skuList", new JSONArray());
        return result;
    }

    /**
     * The description: the item's name and shop as text, the shop's coupon when it has one, a
     * divider, and its category as a tag.
     */
    private Object description(ApiCall call) throws ApiError {
        CatalogStore.Good good = find(call);
        JSONArray contents = new JSONArray();
        JSONObject text = new JSONObject();
        text.put("type", 1);
        text.put("text", good.name + "，" + good.shop.city + good.shop.name + "发货");
        contents.add(text);
        JSONObject coupon = coupons.descriptionCoupon(good.shop.id, call.userId());
        if (coupon != null) {
            JSONObject entry = new JSONObject();
            entry.put("type", 7);
            entry.put("coupon", coupon);
            contents.add(entry);
        }
        JSONObject divider = new JSONObject();
        divider.put("type", 5);
        contents.add(divider);
        JSONArray cates = new JSONArray();
        if (good.category != null) {
            JSONObject cate = new JSONObject();
            cate.put("cateId", good.shop.id + "-" + good.category);
            cate.put("cateName", good.category);
            cates.add(cate);
        }
        JSONObject detail = new JSONObject();
        detail.put("itemContents", contents);
        detail.put("itemCates", cates);
        JSONObject result = new JSONObject();
        result.put("itemDetail", detail);
        return result;
    }
}
