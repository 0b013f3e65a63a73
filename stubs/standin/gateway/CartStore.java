// Stand-in gateway (the app's API gateway can't be had): the goods on sale and each buyer's cart.
package standin.gateway;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The cart APIs (scope "vcart"): query, add, change count, delete, its tabs. Goods come in through
 * {@link #offer}; a cart line holds a good of the catalogue and its count, which stays between 1
 * and the good's stock. The {@link CheckoutStore} sells from the same catalogue and takes
 * bought goods out of the cart.
 */
public final class CartStore {
    public static final String SCOPE = "vcart";

    /**
     * A good on sale; price in cents.
     */
    static final class Good {
        String itemId;
        String skuId;
        String title;
        String image;
        long priceCents;
        int stock;
        String shopId;
        String shopName;
    }

    static final class Line {
        String id;
        String buyer;
        Good good;
        int count;
        long createTime;
    }

    private final Map<String, Good> goods = new LinkedHashMap<>();
    private final Map<String, Line> lines = new LinkedHashMap<>();
    private long sequence = 5000;

    public void registerWith(GatewayServer server) {
        server.register(SCOPE, "queryCart", "1.0", this::query);
        server.register(SCOPE, "addCart", "1.0", this::add);
        server.register(SCOPE, "editCart", "1.0", this::edit);
        server.register(SCOPE, "deleteCart", "1.0", this::delete);
        server.register(SCOPE, "getCartTabs", "1.0", this::tabs);
    }

    /**
     * Puts a good (or one sku of it) on sale.
     */
    public synchronized void offer(String itemId, String skuId, String title, String image, long priceCents, int stock,
                                   String shopId, String shopName) {
        Good good = new Good();
        good.itemId = itemId;
        good.skuId = skuId == null ? "" : skuId;
        good.title = title;
        good.image = image;
        good.priceCents = priceCents;
        good.stock = stock;
        good.shopId = shopId;
        good.shopName = shopName;
        goods.put(goodKey(itemId, good.skuId), good);
    }

    /**
     * The good on sale under this item and sku, or null.
     */
    synchronized Good good(String itemId, String skuId) {
        return goods.get(goodKey(itemId, skuId));
    }

    /**
     * Takes a bought count off a good's stock, and the buyer's cart lines of that good out of the
     * cart.
     */
    synchronized void sold(String buyer, Good good, int count) {
        good.stock -= count;
        lines.values().removeIf(line -> line.buyer.equals(buyer) && line.good == good);
    }

    /** How many lines the buyer's cart holds. */
    synchronized int count(String buyer) {
        return (int) lines.values().stream().filter(line -> line.buyer.equals(buyer)).count();
    }

    private static String goodKey(String itemId, String skuId) {
        return itemId + "#" + (skuId == null ? "" : skuId);
    }

    private static String buyer(ApiCall call) throws ApiError {
        String buyer = call.userId();
        if (buyer == null) {
            throw new ApiError(2, "not login", "请先登录");
        }
        return buyer;
    }

    private Line own(String buyer, String id) throws ApiError {
        Line line = lines.get(id);
        if (line == null || !line.buyer.equals(buyer)) {
            throw new ApiError(404, "cart item not found", "购物车中没有该商品");
        }
        return line;
    }

    private synchronized Object add(ApiCall call) throws ApiError {
        String buyer = buyer(call);
        JSONObject param = call.param();
        Good good = goods.get(goodKey(param.getString("itemId"), param.getString("skuId")));
        if (good == null) {
            throw new ApiError(1001, "item not found", "商品不存在或已下架");
        }
        int count = param.getIntValue("count");
        if (count < 1) {
            throw new ApiError(1002, "bad count", "购买数量至少为1件");
        }
        Line line = null;
        for (Line each : lines.values()) {
            if (each.buyer.equals(buyer) && each.good == good) {
                line = each;
            }
        }
        int total = count + (line == null ? 0 : line.count);
        if (total > good.stock) {
            throw new ApiError(1003, "understock", "库存不足");
        }
        if (line == null) {
            line = new Line();
            line.id = String.valueOf(++sequence);
            line.buyer = buyer;
            line.good = good;
            line.createTime = System.currentTimeMillis();
            lines.put(line.id, line);
        }
        line.count = total;
        JSONObject result = new JSONObject();
        result.put("cartId", line.id);
        result.put("count", cartCount(buyer));
        return result;
    }

    private synchronized Object edit(ApiCall call) throws ApiError {
        String buyer = buyer(call);
        JSONObject param = call.param();
        Line line = own(buyer, param.getString("id"));
        int count = param.getIntValue("count");
        if (count < 1) {
            throw new ApiError(1002, "bad count", "购买数量至少为1件");
        }
        if (count > line.good.stock) {
            throw new ApiError(1003, "understock", "库存不足，最多可买" + line.good.stock + "件");
        }
        line.count = count;
        long total = 0;
        for (Line each : lines.values()) {
            if (each.buyer.equals(buyer)) {
                total += each.good.priceCents * each.count;
            }
        }
        JSONObject result = new JSONObject();
        result.put("priceDesc", OrderStore.yuan(total));
        result.put("shopsOnlyVmp", new JSONArray());
        return result;
    }

    private synchronized Object delete(ApiCall call) throws ApiError {
        String buyer = buyer(call);
        JSONArray ids = call.param().getJSONArray("idList");
        if (ids == null || ids.isEmpty()) {
            throw new ApiError(1004, "nothing chosen", "请选择要删除的商品");
        }
        for (int i = 0; i < ids.size(); i++) {
            own(buyer, ids.getString(i));
        }
        for (int i = 0; i < ids.size(); i++) {
            lines.remove(ids.getString(i));
        }
        return Boolean.TRUE;
    }

    private int cartCount(String buyer) {
        int count = 0;
        for (Line line : lines.values()) {
            if (line.buyer.equals(buyer)) {
                count += line.count;
            }
        }
        return count;
    }

    /**
     * The cart's tabs: the stand-in filters nothing, so the whole cart ("all") is its one tab, with its lines' count.
     */
    private synchronized Object tabs(ApiCall call) throws ApiError {
        JSONObject tab = new JSONObject();
        tab.put("tabKey", "all");
        tab.put("tabName", "全部");
        tab.put("count", count(buyer(call)));
        tab.put("selected", true);
        JSONArray tabs = new JSONArray();
        tabs.add(tab);
        JSONObject result = new JSONObject();
        result.put("cartTabList", tabs);
        return result;
    }

    /**
     * The buyer's cart, newest line first, one group a shop.
     */
    private synchronized Object query(ApiCall call) throws ApiError {
        String buyer = buyer(call);
        Map<String, JSONObject> shops = new LinkedHashMap<>();
        List<Line> own = new ArrayList<>();
        for (Line line : lines.values()) {
            if (line.buyer.equals(buyer)) {
                own.add(0, line);
            }
        }
        for (Line line : own) {
            JSONObject shop = shops.get(line.good.shopId);
            if (shop == null) {
                shop = new JSONObject();
                shop.put("shopId", line.good.shopId);
                shop.put("shopName", line.good.shopName);
                shop.put("canSel", true);
                JSONObject partition = new JSONObject();
                partition.put("itemList", new JSONArray());
                JSONArray partitions = new JSONArray();
                partitions.add(partition);
                shop.put("partitions", partitions);
                shops.put(line.good.shopId, shop);
            }
            JSONObject item = new JSONObject();
            item.put("id", line.id);
            item.put("itemId", line.good.itemId);
            item.put("skuId", line.good.skuId);
            item.put("itemName", line.good.title);
            item.put("itemImg", line.good.image);
            item.put("price", OrderStore.yuan(line.good.priceCents));
            item.put("count", line.count);
            item.put("stock", String.valueOf(line.good.stock));
            item.put("shopId", line.good.shopId);
            item.put("buyerId", buyer);
            item.put("canOrder", line.count <= line.good.stock ? 1 : 0);
            item.put("createTime", String.valueOf(line.createTime));
            shop.getJSONArray("partitions").getJSONObject(0).getJSONArray("itemList").add(item);
        }
        JSONObject result = new JSONObject();
        result.put("shops", new JSONArray(new ArrayList<Object>(shops.values())));
        result.put("invalidItems", new JSONArray());
        return result;
    }
}
