// Stand-in gateway (the app's API gateway can't be had): the goods detail page's item and its description.
package standin.gateway;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The goods detail APIs (scope "detailmjb"): the item (getItemInfo) with its share link and text,
 * its description (getDetailDesc) and the goods recommended beside it (getRecommendItems), all read
 * from the catalogue; and the share path's link (wdbuyer share.getShareUrl). Each good of the catalogue is put on sale in the
 * cart store (a good with skus, {@link #SKUS}, one sku each), so the detail page's cart and buy
 * buttons reach the cart and checkout; the stock the item shows is the cart store's, which sales
 * take down. A good's picture (no goods photos can be had) is a plain placeholder square (good.png), kept in the
 * stand-in's files.
 */
public final class DetailStore {
    public static final String SCOPE = "detailmjb";
    /** Stock each good of the catalogue goes on sale with. */
    static final int STOCK = 50;
    /** The goods sold in skus: item id, sku id, sku title, price in cents. */
    static final Object[][] SKUS = {
            {"2006", "20061", "小罐 50g", 3900L},
            {"2006", "20062", "大罐 100g", 6900L},
    };

    private final CatalogStore catalog;
    private final CartStore carts;
    private final CouponStore coupons;
    /** Where a signed-in buyer's view of an item is kept as a footprint. */
    FootprintStore footprints;
    /** The file key of the goods' picture, once kept. */
    private String pictureKey;
    private GatewayServer server;

    public DetailStore(CatalogStore catalog, CartStore carts, CouponStore coupons) {
        this.catalog = catalog;
        this.carts = carts;
        this.coupons = coupons;
        for (CatalogStore.Good good : catalog.goods()) {
            if (skus(good).isEmpty()) {
                carts.offer(good.id, null, good.name, null, good.priceCents, STOCK, good.shop.id, good.shop.name);
            }
            for (Object[] sku : skus(good)) {
                carts.offer(good.id, (String) sku[1], good.name, null, (Long) sku[3], STOCK, good.shop.id, good.shop.name);
            }
        }
    }

    public void registerWith(GatewayServer server) {
        this.server = server;
        server.register(SCOPE, "getItemInfo", "1.4", this::itemInfo);
        server.register(SCOPE, "getDetailDesc", "1.0", this::description);
        server.register("commonserver", "item.getItemInfo", "1.0", this::skuInfo);
        server.register(SCOPE, "getRecommendItems", "1.3", this::recommendations);
        server.register("wdbuyer", "share.getShareUrl", "1.0", DetailStore::shareUrl);
    }

    private CatalogStore.Good find(ApiCall call) throws ApiError {
        CatalogStore.Good good = catalog.good(call.param().getString("itemId"));
        if (good == null) {
            throw new ApiError(404, "item not found", "商品不存在");
        }
        return good;
    }

    private static List<Object[]> skus(CatalogStore.Good good) {
        List<Object[]> list = new ArrayList<>();
        for (Object[] sku : SKUS) {
            if (sku[0].equals(good.id)) {
                list.add(sku);
            }
        }
        return list;
    }

    /** What is on sale of the good: of each of its skus, or of the good itself. */
    private long stock(CatalogStore.Good good) {
        long stock = 0;
        for (Object[] sku : skus(good)) {
            CartStore.Good onSale = carts.good(good.id, (String) sku[1]);
            stock += onSale == null ? 0 : onSale.stock;
        }
        CartStore.Good onSale = carts.good(good.id, "");
        return stock + (onSale == null ? 0 : onSale.stock);
    }

    /** The address of the goods' picture (good.png, a plain placeholder), kept in the files the first time it is asked for. */
    private synchronized String picture() {
        if (pictureKey == null) {
            try (InputStream in = DetailStore.class.getResourceAsStream("good.png")) {
                pictureKey = server.files.put("good.png", "image/png", in.readAllBytes()).key;
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        return server.baseUrl() + "/files/" + pictureKey;
    }

    private static String yuan(long cents) {
        return String.format(Locale.ROOT, "%d.%02d", cents / 100, cents % 100);
    }

    private Object itemInfo(ApiCall call) throws ApiError {
        CatalogStore.Good good = find(call);
        footprints.viewed(call.userId(), good);
        long stock = stock(good);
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
        flag.put("isCrowdfunded", good.crowdfunded);
        item.put("flag", flag);
        item.put("allowBuy", stock > 0);
        JSONArray imgs = new JSONArray();
        imgs.add(picture());
        item.put("imgs", imgs);
        // Shared, the good is its page's app link (no web host serves goods here), as the app's routes build it.
        item.put("itemShareUrl", "weidianbuyer://wdb/goods_detail?product_id=" + good.id);
        item.put("itemOriginalShareUrl", item.getString("itemShareUrl"));
        item.put("itemShareDesc", good.shop.name + "的" + good.name + "，¥" + yuan(good.priceCents));
        JSONObject shop = new JSONObject();
        shop.put("shopId", good.shop.id);
        shop.put("shopName", good.shop.name);
        JSONObject model = new JSONObject();
        model.put("itemInfo", item);
        model.put("shopInfo", shop);
        if (!skus(good).isEmpty()) {
            JSONArray list = new JSONArray();
            for (Object[] sku : skus(good)) {
                JSONObject each = new JSONObject();
                each.put("id", sku[1]);
                each.put("title", sku[2]);
                list.add(each);
            }
            JSONObject properties = new JSONObject();
            properties.put("sku", list);
            properties.put("skuShowName", "规格");
            properties.put("skuCount", list.size());
            model.put("skuProperties", properties);
        }
        JSONObject promotion = new JSONObject();
        promotion.put("unFetchedCoupons", new JSONArray());
        JSONArray shopCoupons = coupons.goodsPageCoupons(good.shop.id);
        if (!shopCoupons.isEmpty()) {
            // The coupon row shows one tag a coupon and opens the coupon dialog.
            JSONArray tags = new JSONArray();
            for (int i = 0; i < shopCoupons.size(); i++) {
                JSONObject tag = new JSONObject();
                tag.put("promotionDesc", "满" + shopCoupons.getJSONObject(i).getString("full") + "减"
                        + shopCoupons.getJSONObject(i).getString("reduce"));
                tag.put("couponId", shopCoupons.getJSONObject(i).getString("couponId"));
                tags.add(tag);
            }
            promotion.put("coupons", shopCoupons);
            promotion.put("promotionTagInfos", tags);
        }
        model.put("promotionInfo", promotion);
        JSONObject delivery = new JSONObject();
        delivery.put("blockSuccess", true);
        JSONObject from = new JSONObject();
        from.put("city", good.shop.city);
        delivery.put("deliveryAddress", from);
        delivery.put("deliveryServices", deliveryServices(good.shop));
        // The checkout charges no express fee (its orders carry none): the freight row says so.
        delivery.put("expressPostageDesc", "快递 免运费");
        JSONObject postage = new JSONObject();
        postage.put("deliveryTitle", "快递");
        postage.put("deliveryDes", "由" + good.shop.city + "发货，全国包邮");
        JSONArray postages = new JSONArray();
        postages.add(postage);
        delivery.put("postageInfosNew", postages);
        model.put("deliveryInfo", delivery);
        model.put("servicePromise", servicePromise(good.shop));
        model.put("bgCategoryProperty", parameters(good));
        JSONObject result = new JSONObject();
        result.put("defaultModel", model);
        return result;
    }

    /** How the shop's goods reach the buyer: by express from its city, or picked up at the shop. */
    private static JSONArray deliveryServices(CatalogStore.Shop shop) {
        JSONObject express = new JSONObject();
        express.put("type", 1);
        express.put("desc", "快递");
        JSONArray services = new JSONArray();
        services.add(shop.city + "发货");
        express.put("services", services);
        JSONObject site = new JSONObject();
        site.put("siteName", shop.name);
        site.put("addressDetail", shop.city);
        site.put("businessHour", "09:00-21:00");
        JSONArray sites = new JSONArray();
        sites.add(site);
        JSONObject pickUp = new JSONObject();
        pickUp.put("type", 3);
        pickUp.put("desc", "门店自提");
        pickUp.put("addressList", sites);
        JSONArray list = new JSONArray();
        list.add(express);
        list.add(pickUp);
        return list;
    }

    /** What the shop promises: the free express the checkout gives and the pick-up at the shop. */
    private static JSONObject servicePromise(CatalogStore.Shop shop) {
        String[][] promises = {{"全国包邮", "所有地区免运费"}, {"门店自提", "可到" + shop.name + "（" + shop.city + "）自提"}};
        JSONArray list = new JSONArray();
        for (String[] promise : promises) {
            JSONObject each = new JSONObject();
            each.put("promiseName", promise[0]);
            each.put("promiseDesc", promise[1]);
            list.add(each);
        }
        JSONObject servicePromise = new JSONObject();
        servicePromise.put("supportPromises", list);
        return servicePromise;
    }

    /** The good's parameters: where it is sent from, and its category when it has one. */
    private static JSONObject parameters(CatalogStore.Good good) {
        JSONArray list = new JSONArray();
        String[][] pairs = {{"产地", good.shop.city}, {"品类", good.category}};
        for (String[] pair : pairs) {
            if (pair[1] != null) {
                JSONObject each = new JSONObject();
                each.put("propertyName", pair[0]);
                each.put("propertyValue", pair[1]);
                list.add(each);
            }
        }
        JSONObject property = new JSONObject();
        property.put("propertyList", list);
        return property;
    }

    /**
     * The item as the sku chooser shows it: its price, the stock on sale and its skus, each with
     * its own price and stock.
     */
    private Object skuInfo(ApiCall call) throws ApiError {
        CatalogStore.Good good = find(call);
        JSONArray list = new JSONArray();
        for (Object[] sku : skus(good)) {
            CartStore.Good onSale = carts.good(good.id, (String) sku[1]);
            JSONObject each = new JSONObject();
            each.put("id", sku[1]);
            each.put("title", sku[2]);
            each.put("originalPrice", yuan((Long) sku[3]));
            each.put("stock", String.valueOf(onSale == null ? 0 : onSale.stock));
            list.add(each);
        }
        JSONObject result = new JSONObject();
        result.put("itemId", good.id);
        result.put("itemPrice", yuan(list.isEmpty() ? good.priceCents : (Long) skus(good).get(0)[3]));
        result.put("itemStock", String.valueOf(stock(good)));
        result.put("sku", list);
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

    /**
     * What buyers like beside the good ("大家都喜欢", recommendType 2): the catalogue's other goods,
     * best sold first, each with the stock on sale.
     */
    private Object recommendations(ApiCall call) {
        List<CatalogStore.Good> others = new ArrayList<>(catalog.goods());
        others.removeIf(good -> good.id.equals(call.param().getString("itemId")));
        others.sort((a, b) -> Long.compare(b.sold, a.sold));
        JSONArray list = new JSONArray();
        for (CatalogStore.Good good : others) {
            JSONObject each = new JSONObject();
            each.put("itemId", good.id);
            each.put("itemName", good.name);
            each.put("itemPrice", good.priceCents);
            each.put("itemOriginalPrice", good.priceCents);
            each.put("itemSoldout", good.sold);
            each.put("itemStock", String.valueOf(stock(good)));
            list.add(each);
        }
        JSONObject result = new JSONObject();
        result.put("recommendType", 2);
        result.put("recItemList", list);
        return result;
    }

    /** The link a share sends ("url", or "shareUrl"): no short-link host is served here, so the link itself. */
    private static Object shareUrl(ApiCall call) throws ApiError {
        JSONObject param = call.param();
        String url = param.containsKey("url") ? param.getString("url") : param.getString("shareUrl");
        if (url == null || url.isEmpty()) {
            throw new ApiError(3, "no url", "分享链接为空");
        }
        JSONObject result = new JSONObject();
        result.put("success", true);
        result.put("shareUrl", url);
        return result;
    }
}
