// Stand-in gateway (the app's API gateway can't be had): a seller's shop activities and the dynamics that publish them.
package standin.gateway;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The signed-in seller's shop activities, from the catalogue: a discount on all its goods (ares
 * feed.getDiscountActivity), a full-cut rule over the whole shop (feed.getReduceActivity) and a
 * groupon of each good at 80% of its price (feed.getGroupActivity), a page at a time. A seller
 * publishes one of its own as a dynamic (feed.addDiscount, feed.addFullCut, feed.addGroupon); the
 * dynamics are kept and answered with their id and page. A published one is shown as a card (ares
 * feed.getFeedDetail, through FeedStore): frontType 40 for a discount, 41 a full cut, 42 a groupon,
 * with its goods a page at a time (a discount or full cut covers all the shop's goods).
 */
public final class ShopActivityStore {
    private final AccountStore accounts;
    private final CatalogStore catalog;
    private final List<JSONObject> posts = new ArrayList<>();
    private long nextFeedId = 41001;

    public ShopActivityStore(AccountStore accounts, CatalogStore catalog) {
        this.accounts = accounts;
        this.catalog = catalog;
    }

    public void registerWith(GatewayServer server) {
        server.register("ares", "feed.getDiscountActivity", "1.0", call -> page(call.param(), "discount_list", discounts(seller(call))));
        server.register("ares", "feed.getReduceActivity", "1.0", call -> page(call.param(), "fullCutList", fullCuts(seller(call))));
        server.register("ares", "feed.getGroupActivity", "1.0", call -> page(call.param(), "grouponList", groupons(seller(call))));
        server.register("ares", "feed.addDiscount", "1.0", call -> publish(call, "discount", call.param().getString("activityId"),
                discounts(seller(call)), "id"));
        server.register("ares", "feed.addFullCut", "1.0", call -> publish(call, "fullCut", call.param().getString("fullCutId"),
                fullCuts(seller(call)), null));
        server.register("ares", "feed.addGroupon", "1.0", this::publishGroupon);
    }

    /** The dynamics published, oldest first. */
    public synchronized List<JSONObject> posts() {
        return new ArrayList<>(posts);
    }

    /** The card of a published dynamic, or null when none has the id. */
    public synchronized JSONObject card(JSONObject param) {
        for (JSONObject post : posts) {
            if (post.getLongValue("feedId") != param.getLongValue("feedId")) {
                continue;
            }
            String kind = post.getString("kind");
            String shopId = post.getString("shopId");
            JSONArray goods = new JSONArray();
            if (kind.equals("groupon")) {
                goods.addAll(post.getJSONArray("activities"));
            } else {
                for (CatalogStore.Good good : goodsOf(shopId)) {
                    JSONObject item = new JSONObject();
                    item.put("itemId", good.id);
                    item.put("itemName", good.name);
                    goods.add(item);
                }
            }
            JSONObject feed = page(param, "items", goods);
            feed.put("feedId", post.getLongValue("feedId"));
            feed.put("content", post.getString("content"));
            feed.put("itemCnt", goods.size());
            feed.put("activityStatus", 2);
            if (kind.equals("fullCut")) {
                JSONObject fullCut = post.getJSONArray("activities").getJSONObject(0);
                feed.put("fullCutType", fullCut.getJSONObject("fullCutInfo").getIntValue("type"));
                feed.put("fullCutDetail", fullCut.getJSONArray("detail"));
            }
            JSONObject author = new JSONObject();
            author.put("authorId", shopId);
            author.put("authorName", catalog.shop(shopId).name);
            JSONObject card = new JSONObject();
            card.put("frontType", kind.equals("discount") ? 40 : kind.equals("fullCut") ? 41 : 42);
            card.put("feed", feed);
            card.put("authorInfo", author);
            return card;
        }
        return null;
    }

    private String seller(ApiCall call) throws ApiError {
        String shopId = accounts.shopOf(call);
        if (shopId == null) {
            throw new ApiError(2, "not a seller", "请登录开店账号");
        }
        return shopId;
    }

    private List<CatalogStore.Good> goodsOf(String shopId) {
        List<CatalogStore.Good> found = new ArrayList<>();
        for (CatalogStore.Good good : catalog.goods()) {
            if (good.shop.id.equals(shopId)) {
                found.add(good);
            }
        }
        return found;
    }

    private JSONArray discounts(String shopId) {
        JSONArray images = new JSONArray();
        for (CatalogStore.Good good : goodsOf(shopId)) {
            JSONObject item = new JSONObject();
            item.put("img", "");
            images.add(item);
        }
        JSONObject discount = new JSONObject();
        discount.put("id", "d" + shopId);
        discount.put("activity_name", catalog.shop(shopId).name + "全店折扣");
        discount.put("seller_id", shopId);
        discount.put("items", images);
        discount.put("items_cnt", String.valueOf(images.size()));
        discount.put("activity_status", 2);
        JSONArray list = new JSONArray();
        list.add(discount);
        return list;
    }

    private JSONArray fullCuts(String shopId) {
        JSONObject info = new JSONObject();
        info.put("id", Long.parseLong(shopId) * 10 + 1);
        info.put("type", 1);
        info.put("title", "全店满减");
        info.put("status", 2);
        JSONObject rule = new JSONObject();
        rule.put("fullPrice", "10000");
        rule.put("cutPrice", "1000");
        JSONArray detail = new JSONArray();
        detail.add(rule);
        JSONObject fullCut = new JSONObject();
        fullCut.put("fullCutInfo", info);
        fullCut.put("detail", detail);
        JSONArray list = new JSONArray();
        list.add(fullCut);
        return list;
    }

    private JSONArray groupons(String shopId) {
        JSONArray list = new JSONArray();
        for (CatalogStore.Good good : goodsOf(shopId)) {
            JSONObject item = new JSONObject();
            item.put("detailId", Integer.parseInt(good.id) + 50000);
            item.put("itemId", good.id);
            item.put("itemName", good.name);
            item.put("itemMainPic", "");
            item.put("itemOriginPrice", String.valueOf(good.priceCents));
            item.put("promotionPrice", String.valueOf(good.priceCents * 8 / 10));
            item.put("maxJoinCount", 3);
            item.put("status", 2);
            list.add(item);
        }
        return list;
    }

    private static JSONObject page(JSONObject param, String key, JSONArray all) {
        int limit = param.getIntValue("limit") > 0 ? param.getIntValue("limit") : 20;
        int from = (Math.max(1, param.getIntValue("page")) - 1) * limit;
        JSONArray list = new JSONArray();
        for (int i = from; i < all.size() && list.size() < limit; i++) {
            list.add(all.get(i));
        }
        JSONObject result = new JSONObject();
        result.put(key, list);
        return result;
    }

    private synchronized JSONObject publish(ApiCall call, String kind, String activityId, JSONArray own, String idKey)
            throws ApiError {
        for (int i = 0; i < own.size(); i++) {
            JSONObject activity = own.getJSONObject(i);
            Object id = idKey != null ? activity.get(idKey) : activity.getJSONObject("fullCutInfo").get("id");
            if (String.valueOf(id).equals(activityId)) {
                JSONArray activities = new JSONArray();
                activities.add(activity);
                return keep(call, kind, activities);
            }
        }
        throw new ApiError(404, "no such activity", "活动不存在");
    }

    private synchronized Object publishGroupon(ApiCall call) throws ApiError {
        JSONArray ids = call.param().getJSONArray("detailIds");
        JSONArray chosen = new JSONArray();
        for (Object item : groupons(seller(call))) {
            if (ids != null && ids.contains(((JSONObject) item).getIntValue("detailId"))) {
                chosen.add(item);
            }
        }
        if (chosen.isEmpty()) {
            throw new ApiError(404, "no such activity", "活动不存在");
        }
        return keep(call, "groupon", chosen);
    }

    private JSONObject keep(ApiCall call, String kind, JSONArray activities) throws ApiError {
        JSONObject param = call.param();
        long feedId = nextFeedId++;
        JSONObject post = new JSONObject(true);
        post.put("feedId", feedId);
        post.put("shopId", seller(call));
        post.put("kind", kind);
        post.put("content", param.getString("content"));
        post.put("tag", param.getString("tag"));
        post.put("activities", activities);
        posts.add(post);
        JSONObject result = new JSONObject();
        result.put("feedId", String.valueOf(feedId));
        result.put("headUrl", "");
        result.put("html5Url", "https://feed.example/" + feedId);
        return result;
    }
}
