// Stand-in gateway (the app's API gateway can't be had): the shops like a shop (相似好店).
package standin.gateway;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * ordertrade getSimilarShopList (shopId, page from 1, limit): the shop of the catalogue, the goods of it the signed-in
 * buyer bought (orders paid, tagged 买过) or collected (收藏), each once, and a page of the other shops of its kind
 * (their category, as 找相似 takes goods of a good's kind), most collected first, each with its goods, best sold
 * first. An unknown shop is an error. Prices in cents.
 */
public final class SimilarShopStore {
    private final CatalogStore catalog;
    private final CollectStore collects;
    private final OrderStore orders;

    public SimilarShopStore(CatalogStore catalog, CollectStore collects, OrderStore orders) {
        this.catalog = catalog;
        this.collects = collects;
        this.orders = orders;
    }

    public void registerWith(GatewayServer server) {
        server.register(OrderStore.SCOPE, "getSimilarShopList", "1.0", this::similarShops);
    }

    Object similarShops(ApiCall call) throws ApiError {
        JSONObject param = call.param();
        CatalogStore.Shop asked = catalog.shop(param.getString("shopId"));
        if (asked == null) {
            throw new ApiError(404, "shop not found", "店铺不存在");
        }
        Map<String, JSONObject> liked = new LinkedHashMap<>();
        String buyer = call.userId();
        if (buyer != null) {
            for (OrderStore.Item bought : orders.bought(buyer, asked.id)) {
                liked.put(bought.itemId, item(bought.itemId, bought.title, bought.priceCents, "买过"));
            }
            for (String itemId : collects.collected(buyer)) {
                CatalogStore.Good good = catalog.good(itemId);
                if (good.shop == asked) {
                    liked.putIfAbsent(itemId, item(good.id, good.name, good.priceCents, "收藏"));
                }
            }
        }
        List<CatalogStore.Shop> similar = new ArrayList<>();
        for (CatalogStore.Good good : catalog.goods()) {
            if (good.shop != asked && good.shop.categoryType == asked.categoryType && !similar.contains(good.shop)) {
                similar.add(good.shop);
            }
        }
        similar.sort(Comparator.comparingInt((CatalogStore.Shop s) -> s.favorites).reversed());
        JSONArray shops = new JSONArray();
        for (CatalogStore.Shop shop : CatalogStore.page(similar, param)) {
            List<CatalogStore.Good> goods = new ArrayList<>();
            for (CatalogStore.Good good : catalog.goods()) {
                if (good.shop == shop) {
                    goods.add(good);
                }
            }
            goods.sort(Comparator.comparingLong((CatalogStore.Good g) -> g.sold).reversed());
            JSONArray items = new JSONArray();
            for (CatalogStore.Good good : goods) {
                items.add(item(good.id, good.name, good.priceCents, null));
            }
            JSONObject info = shop(shop);
            info.put("items", items);
            shops.add(info);
        }
        JSONObject result = new JSONObject();
        result.put("pageTitle", "相似好店");
        result.put("shopInfo", shop(asked));
        result.put("itemListTitle", "我喜欢的");
        result.put("myFavouriteItems", new JSONArray(new ArrayList<>(liked.values())));
        result.put("shopListTitle", "和「" + asked.name + "」相似的店");
        result.put("shopListSubTitle", "同类好店**" + similar.size() + "**家，收藏多的在前");
        result.put("similarShopList", shops);
        return result;
    }

    private static JSONObject shop(CatalogStore.Shop shop) {
        JSONObject info = new JSONObject();
        info.put("shopId", shop.id);
        info.put("shopName", shop.name);
        info.put("shopLogo", "");
        info.put("syveVanNum", shop.favorites);
        return info;
    }

    private static JSONObject item(String id, String name, long priceCents, String tag) {
        JSONObject item = new JSONObject();
        item.put("itemId", id);
        item.put("itemTitle", name);
        item.put("itemMainPic", "");
        item.put("itemPrice", priceCents);
        if (tag != null) {
            JSONObject itemTag = new JSONObject();
            itemTag.put("name", tag);
            item.put("tag", itemTag);
        }
        return item;
    }
}
