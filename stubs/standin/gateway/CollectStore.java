// Stand-in gateway (the app's API gateway can't be had): the goods each buyer collected (favourites).
package standin.gateway;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A signed-in buyer collects goods of the catalogue (collect.collectItem) and takes them out again
 * (collect.cancelCollectItem, a list of item ids); collect.itemList (and the older collections' collect.getCollectItems,
 * with the count) pages them, last collected first (page from 1).
 * The catalogue's prices do not change, so no collected good is ever cheaper (collect.priceReduceItems) and the
 * collected goods' shops post no news (collect.countItemFeed).
 */
public final class CollectStore {
    private final Map<String, LinkedHashMap<String, Long>> collected = new HashMap<>();
    private final CatalogStore catalog;

    public CollectStore(CatalogStore catalog) {
        this.catalog = catalog;
    }

    public void registerWith(GatewayServer server) {
        server.register("ares", "collect.collectItem", "1.0", this::collect);
        server.register("ares", "collect.cancelCollectItem", "1.0", this::cancel);
        server.register("ares", "collect.itemList", "1.0", this::list);
        server.register("ares", "collect.getCollectItems", "1.0", this::list);
        server.register("ares", "collect.priceReduceItems", "1.0", call -> {
            of(call);
            JSONObject result = new JSONObject();
            result.put("item", new JSONArray());
            return result;
        });
        server.register("ares", "collect.countItemFeed", "1.0", call -> {
            of(call);
            JSONObject result = new JSONObject();
            result.put("feedCount", 0);
            result.put("itemList", new JSONArray());
            return result;
        });
    }

    private synchronized LinkedHashMap<String, Long> of(ApiCall call) throws ApiError {
        String buyer = call.userId();
        if (buyer == null) {
            throw new ApiError(2, "not login", "请先登录");
        }
        return collected.computeIfAbsent(buyer, b -> new LinkedHashMap<>());
    }

    /** How many goods the buyer collected. */
    synchronized int count(String buyer) {
        return collected.containsKey(buyer) ? collected.get(buyer).size() : 0;
    }

    /** The ids of the goods the buyer collected, last collected first. */
    synchronized List<String> collected(String buyer) {
        List<String> ids = new ArrayList<>(collected.getOrDefault(buyer, new LinkedHashMap<>()).keySet());
        Collections.reverse(ids);
        return ids;
    }

    private synchronized Object collect(ApiCall call) throws ApiError {
        LinkedHashMap<String, Long> goods = of(call);
        String itemId = call.param().getString("itemId");
        if (catalog.good(itemId) == null) {
            throw new ApiError(404, "item not found", "商品不存在");
        }
        goods.remove(itemId);
        goods.put(itemId, System.currentTimeMillis());
        JSONObject result = new JSONObject();
        result.put("success", true);
        result.put("hasFavorite", true);
        result.put("productId", itemId);
        result.put("userId", call.userId());
        result.put("status", 1);
        result.put("finish", 1);
        result.put("systemTime", System.currentTimeMillis());
        return result;
    }

    private synchronized Object cancel(ApiCall call) throws ApiError {
        LinkedHashMap<String, Long> goods = of(call);
        JSONArray ids = call.param().getJSONArray("itemId");
        boolean removed = false;
        for (int i = 0; ids != null && i < ids.size(); i++) {
            removed |= goods.remove(ids.getString(i)) != null;
        }
        JSONObject result = new JSONObject();
        result.put("success", removed);
        result.put("hasFavorite", false);
        result.put("status", 0);
        result.put("finish", 1);
        return result;
    }

    private synchronized Object list(ApiCall call) throws ApiError {
        LinkedHashMap<String, Long> goods = of(call);
        JSONObject param = call.param();
        List<String> ids = new ArrayList<>(goods.keySet());
        int limit = param.getIntValue("limit") > 0 ? param.getIntValue("limit") : 30;
        int from = (Math.max(1, param.getIntValue("page")) - 1) * limit;
        JSONArray items = new JSONArray();
        for (int i = ids.size() - 1 - from; i >= 0 && items.size() < limit; i--) {
            CatalogStore.Good good = catalog.good(ids.get(i));
            JSONObject item = new JSONObject();
            item.put("itemId", good.id);
            item.put("shopId", good.shop.id);
            item.put("itemName", good.name);
            item.put("itemPrice", good.priceCents);
            item.put("itemOriginalPrice", good.priceCents);
            item.put("collectTime", goods.get(good.id));
            item.put("itemStatus", 1);
            items.add(item);
        }
        JSONObject result = new JSONObject();
        result.put("item", items);
        result.put("lastPage", from + items.size() >= ids.size());
        result.put("collectItemCount", ids.size());
        return result;
    }
}
