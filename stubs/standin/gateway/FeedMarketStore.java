// Stand-in gateway (the app's API gateway can't be had): the market cards of a seller's published shop activities.
package standin.gateway;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A shop activity that a seller published as a dynamic (ShopActivityStore) is a market: its detail with its goods a
 * page at a time (ares feed.getMultiItemActivityDetail: rows of frontType 1016) and the shop's other markets (ares
 * feed.listShopActivities: cards of frontType 1015), with the activity's type: 1 a discount, 2 a full cut, 5 a
 * groupon.
 */
public final class FeedMarketStore {
    private final CatalogStore catalog;
    private final ShopActivityStore shopActivities;

    public FeedMarketStore(CatalogStore catalog, ShopActivityStore shopActivities) {
        this.catalog = catalog;
        this.shopActivities = shopActivities;
    }

    public void registerWith(GatewayServer server) {
        server.register("ares", "feed.getMultiItemActivityDetail", "1.0", this::detail);
        server.register("ares", "feed.listShopActivities", "1.0", this::otherMarkets);
    }

    private Object detail(ApiCall call) throws ApiError {
        JSONObject param = call.param();
        JSONObject post = post(param.getLongValue("feedId"));
        if (post == null) {
            throw new ApiError(404, "no such feed", "动态不存在");
        }
        int limit = param.getIntValue("limit") > 0 ? param.getIntValue("limit") : 10;
        int from = (Math.max(1, param.getIntValue("page")) - 1) * limit;
        JSONArray goods = goods(post);
        JSONArray page = new JSONArray();
        for (int i = from; i < goods.size() && page.size() < limit; i++) {
            JSONObject row = new JSONObject(goods.getJSONObject(i));
            row.put("frontType", 1016);
            page.add(row);
        }
        String shopId = post.getString("shopId");
        JSONObject shop = new JSONObject();
        shop.put("shopId", shopId);
        shop.put("shopName", catalog.shop(shopId).name);
        JSONObject result = new JSONObject();
        result.put("activityInfo", activityInfo(post, page, goods.size()));
        result.put("shopInfo", shop);
        return result;
    }

    private Object otherMarkets(ApiCall call) {
        JSONObject param = call.param();
        String shopId = param.getString("shopId");
        int limit = param.getIntValue("limit") > 0 ? param.getIntValue("limit") : 10;
        int from = (Math.max(1, param.getIntValue("page")) - 1) * limit;
        List<JSONObject> others = new ArrayList<>();
        for (JSONObject post : postsOf(shopId)) {
            if (post.getLongValue("feedId") != param.getLongValue("excludeFeedId")) {
                others.add(post);
            }
        }
        JSONArray cards = new JSONArray();
        for (int i = from; i < others.size() && cards.size() < limit; i++) {
            JSONObject post = others.get(i);
            JSONArray goods = goods(post);
            JSONArray shown = new JSONArray();
            for (int j = 0; j < goods.size() && j < 3; j++) {
                shown.add(goods.get(j));
            }
            JSONObject feed = new JSONObject();
            feed.put("feedId", post.getLongValue("feedId"));
            feed.put("activityInfo", activityInfo(post, shown, goods.size()));
            JSONObject author = new JSONObject();
            author.put("authorId", shopId);
            author.put("shopId", shopId);
            JSONObject card = new JSONObject();
            card.put("frontType", 1015);
            card.put("feed", feed);
            card.put("authorInfo", author);
            cards.add(card);
        }
        JSONObject result = new JSONObject();
        result.put("shopActivities", cards);
        return result;
    }

    private JSONObject activityInfo(JSONObject post, JSONArray items, int count) {
        String kind = post.getString("kind");
        JSONObject activity = post.getJSONArray("activities").getJSONObject(0);
        JSONObject info = new JSONObject();
        info.put("activityId", post.getLongValue("feedId"));
        info.put("newType", type(post));
        info.put("desc", kind.equals("discount") ? activity.getString("activity_name")
                : kind.equals("fullCut") ? activity.getJSONObject("fullCutInfo").getString("title") : "拼团");
        info.put("itemDesc", post.getString("content"));
        info.put("itemCount", count);
        info.put("itemList", items);
        info.put("shopActivity", !kind.equals("groupon"));
        return info;
    }

    private static int type(JSONObject post) {
        String kind = post.getString("kind");
        return kind.equals("discount") ? 1 : kind.equals("fullCut") ? 2 : 5;
    }

    private JSONObject post(long feedId) {
        for (JSONObject post : shopActivities.posts()) {
            if (post.getLongValue("feedId") == feedId) {
                return post;
            }
        }
        return null;
    }

    private List<JSONObject> postsOf(String shopId) {
        List<JSONObject> own = new ArrayList<>();
        for (JSONObject post : shopActivities.posts()) {
            if (post.getString("shopId").equals(shopId)) {
                own.add(post);
            }
        }
        return own;
    }

    /** The activity's goods: a groupon's own, else all the shop's, at the groupon's or the shop's price. */
    private JSONArray goods(JSONObject post) {
        JSONArray goods = new JSONArray();
        if (post.getString("kind").equals("groupon")) {
            for (Object each : post.getJSONArray("activities")) {
                JSONObject groupon = (JSONObject) each;
                goods.add(good(catalog.good(groupon.getString("itemId")), groupon.getLongValue("promotionPrice")));
            }
            return goods;
        }
        for (CatalogStore.Good good : catalog.goods()) {
            if (good.shop.id.equals(post.getString("shopId"))) {
                goods.add(good(good, good.priceCents));
            }
        }
        return goods;
    }

    private static JSONObject good(CatalogStore.Good good, long priceCents) {
        JSONObject item = new JSONObject();
        item.put("itemId", good.id);
        item.put("itemName", good.name);
        item.put("itemMainPic", "");
        item.put("itemPrice", priceCents);
        item.put("itemOriginalPrice", good.priceCents);
        item.put("sellerId", good.shop.id);
        return item;
    }
}
