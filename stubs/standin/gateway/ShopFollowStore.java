// Stand-in gateway (the app's API gateway can't be had): the catalogue's shops each buyer follows.
package standin.gateway;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

/**
 * A signed-in buyer follows a shop of the catalogue (join.collectGroup, into group "0" unless a
 * group is named; the same call with originalGroupId moves a followed shop) and unfollows it
 * (my.deleteCollectShop). The buyer makes groups of shops (collect.createGroup, named; my.updateCollectGroup changes
 * one; collect.followShopGroups lists them with their shops, a page at a time when a page is asked, and
 * collect.recommendTagName suggests names: the shop's
 * categories of goods that no group of the buyer's bears yet); a shop goes only into group "0" or one of the buyer's
 * own groups. collect.shopList pages the followed shops, last followed first (page
 * from 1), each with its news (shop.getShopUpdates' goods) as its new goods; collect.conditionShopList pages those
 * of one filter: "special" (collect.specialCollectShop marks them) and none for "often", "new" and "promotion", as
 * the stand-in keeps no visits and its catalogue never changes. collect.recommendShop 2.0 pages the catalogue's shops the buyer does not
 * follow (1.0, for a group's page, answers them at once). The buyer follows no users here (user.getFollowUser,
 * collect.specialCollectUser, archer isFollowed) and no groups of
 * others (my.favoriteFollowShops, collect.getFailureCollect: none of them deleted or made private).
 */
public final class ShopFollowStore {
    static final class Followed {
        String groupId;
        boolean special;
        boolean shield;
    }

    private final Map<String, LinkedHashMap<String, Followed>> followed = new HashMap<>();
    private final Map<String, LinkedHashMap<String, JSONObject>> groups = new HashMap<>();
    private int nextGroupId = 100;
    private final CatalogStore catalog;

    public ShopFollowStore(CatalogStore catalog) {
        this.catalog = catalog;
    }

    public void registerWith(GatewayServer server) {
        registerGroupPages(server);
        server.register("ares", "join.collectGroup", "1.0", this::follow);
        server.register("ares", "my.deleteCollectShop", "1.0", this::unfollow);
        server.register("ares", "collect.specialCollectShop", "1.0", call -> special(call, true));
        server.register("ares", "collect.cancelSpecialCollectShop", "1.0", call -> special(call, false));
        server.register("ares", "collect.shopList", "1.0", call -> list(call, null));
        server.register("ares", "collect.conditionShopList", "1.0", call -> list(call, call.param().getString("type")));
        server.register("ares", "collect.recommendShop", "2.0", this::recommend);
        server.register("ares", "collect.recommendShop", "1.0", call -> {
            JSONObject result = new JSONObject();
            result.put("shops", recommended(call));
            result.put("lastPage", true);
            return result;
        });
        server.register("ares", "collect.shopUpdateNotice", "1.0", call -> {
            of(call);
            JSONObject result = new JSONObject();
            result.put("shopList", new JSONArray());
            result.put("number", 0);
            return result;
        });
        server.register("ares", "collect.createGroup", "1.0", this::createGroup);
        server.register("ares", "my.updateCollectGroup", "1.0", this::updateGroup);
        server.register("ares", "collect.followShopGroups", "1.0", this::listGroups);
        server.register("ares", "collect.recommendTagName", "1.0", this::suggestNames);
        server.register("ares", "my.favoriteFollowShops", "1.0", call -> {
            of(call);
            JSONObject result = new JSONObject();
            result.put("groups", new JSONArray());
            return result;
        });
        server.register("ares", "collect.getFailureCollect", "1.0", call -> {
            of(call);
            JSONObject result = new JSONObject();
            result.put("num", 0);
            result.put("groupList", new JSONArray());
            return result;
        });
        server.register("ares", "collect.delFailureCollectGroup", "1.0", call -> {
            of(call);
            JSONObject result = new JSONObject();
            result.put("success", true);
            return result;
        });
        server.register("ares", "user.getFollowUser", "1.0", this::noUsers);
        server.register("ares", "collect.specialCollectUser", "1.0", this::noUsers);
        server.register("archer", "isFollowed", "1.0", call -> {
            of(call);
            JSONObject result = new JSONObject();
            result.put("followed", false);
            return result;
        });
    }

    private synchronized LinkedHashMap<String, Followed> of(ApiCall call) throws ApiError {
        String buyer = call.userId();
        if (buyer == null) {
            throw new ApiError(2, "not login", "请先登录");
        }
        return followed.computeIfAbsent(buyer, b -> new LinkedHashMap<>());
    }

    /** How many shops the buyer follows. */
    synchronized int count(String buyer) {
        return followed.containsKey(buyer) ? followed.get(buyer).size() : 0;
    }

    /** The catalogue's shops, in the order their first goods were added. */
    private List<CatalogStore.Shop> shops() {
        LinkedHashSet<CatalogStore.Shop> shops = new LinkedHashSet<>();
        for (CatalogStore.Good good : catalog.goods()) {
            shops.add(good.shop);
        }
        return new ArrayList<>(shops);
    }

    private synchronized Object follow(ApiCall call) throws ApiError {
        LinkedHashMap<String, Followed> shops = of(call);
        JSONObject param = call.param();
        String shopId = param.getString("shopId");
        if (catalog.shop(shopId) == null) {
            throw new ApiError(404, "shop not found", "店铺不存在");
        }
        String groupId = param.getString("groupId") == null ? "0" : param.getString("groupId");
        boolean move = param.getString("originalGroupId") != null;
        if (!"0".equals(groupId) && !groupsOf(call).containsKey(groupId)) {
            throw new ApiError(404, "group not found", "店集不存在");
        }
        JSONObject result = new JSONObject();
        Followed shop = shops.get(shopId);
        if (shop != null && !move) {
            result.put("hasCollect", true);
            result.put("success", false);
            return result;
        }
        if (shop == null) {
            shop = new Followed();
            shops.put(shopId, shop);
        }
        shop.groupId = groupId;
        result.put("hasCollect", false);
        result.put("success", true);
        result.put("groupId", Long.parseLong(groupId));
        return result;
    }

    private synchronized LinkedHashMap<String, JSONObject> groupsOf(ApiCall call) throws ApiError {
        of(call);
        return groups.computeIfAbsent(call.userId(), b -> new LinkedHashMap<>());
    }

    private synchronized Object createGroup(ApiCall call) throws ApiError {
        JSONObject param = call.param();
        String name = param.getString("groupName");
        if (name == null || name.trim().isEmpty()) {
            throw new ApiError(400, "no group name", "请填写店集名称~");
        }
        String groupId = String.valueOf(nextGroupId++);
        JSONObject group = new JSONObject();
        group.put("groupId", groupId);
        group.put("groupName", name);
        group.put("groupImage", param.getString("groupImage"));
        group.put("groupDescription", param.getString("groupDescription"));
        group.put("groupPublicVisual", param.getIntValue("groupPublicVisual"));
        groupsOf(call).put(groupId, group);
        JSONObject result = new JSONObject();
        result.put("groupId", groupId);
        result.put("isSuccess", true);
        return result;
    }

    private synchronized Object updateGroup(ApiCall call) throws ApiError {
        JSONObject param = call.param();
        JSONObject group = groupsOf(call).get(param.getString("groupId"));
        if (group == null) {
            throw new ApiError(404, "group not found", "店集不存在");
        }
        for (String key : new String[]{"groupName", "groupImage", "groupDescription"}) {
            if (param.getString(key) != null) {
                group.put(key, param.getString(key));
            }
        }
        JSONObject result = new JSONObject();
        result.put("success", true);
        return result;
    }

    private synchronized Object listGroups(ApiCall call) throws ApiError {
        LinkedHashMap<String, Followed> mine = of(call);
        JSONArray list = new JSONArray();
        for (JSONObject group : groupsOf(call).values()) {
            JSONArray shops = new JSONArray();
            for (Map.Entry<String, Followed> entry : mine.entrySet()) {
                if (group.getString("groupId").equals(entry.getValue().groupId)) {
                    JSONObject shop = new JSONObject();
                    shop.put("shopId", entry.getKey());
                    shop.put("shopName", catalog.shop(entry.getKey()).name);
                    shops.add(shop);
                }
            }
            JSONObject item = new JSONObject();
            item.put("groupId", group.getString("groupId"));
            item.put("groupName", group.getString("groupName"));
            item.put("eleNum", shops.size());
            item.put("hide", group.getIntValue("groupPublicVisual") == 0 ? 1 : 0);
            item.put("shops", shops);
            list.add(item);
        }
        int page = call.param().getIntValue("page");
        if (page > 0) {
            int limit = call.param().getIntValue("limit") > 0 ? call.param().getIntValue("limit") : 20;
            int from = Math.min(list.size(), (page - 1) * limit);
            list = new JSONArray(list.subList(from, Math.min(list.size(), from + limit)));
        }
        JSONObject result = new JSONObject();
        result.put("groups", list);
        return result;
    }

    private synchronized Object suggestNames(ApiCall call) throws ApiError {
        LinkedHashSet<String> names = new LinkedHashSet<>();
        String shopId = call.param().getString("shopId");
        for (CatalogStore.Good good : catalog.goods()) {
            if (good.shop.id.equals(shopId)) {
                names.add(good.category);
            }
        }
        for (JSONObject group : groupsOf(call).values()) {
            names.remove(group.getString("groupName"));
        }
        JSONObject result = new JSONObject();
        result.put("collectNameList", new ArrayList<>(names));
        return result;
    }

    private synchronized Object unfollow(ApiCall call) throws ApiError {
        boolean removed = of(call).remove(call.param().getString("shopId")) != null;
        JSONObject result = new JSONObject();
        result.put("success", removed);
        return result;
    }

    private synchronized Object special(ApiCall call, boolean special) throws ApiError {
        Followed shop = of(call).get(call.param().getString("shopId"));
        if (shop == null) {
            return false;
        }
        shop.special = special;
        return true;
    }

    private synchronized Object list(ApiCall call, String type) throws ApiError {
        List<Map.Entry<String, Followed>> shown = new ArrayList<>();
        for (Map.Entry<String, Followed> entry : of(call).entrySet()) {
            if (type == null || "all".equals(type) || ("special".equals(type) && entry.getValue().special)) {
                shown.add(0, entry);
            }
        }
        JSONObject param = call.param();
        int page = Math.max(1, param.getIntValue("page"));
        int limit = param.getIntValue("limit") > 0 ? param.getIntValue("limit") : 20;
        int from = Math.min(shown.size(), (page - 1) * limit);
        int to = Math.min(shown.size(), from + limit);
        JSONArray list = new JSONArray();
        for (Map.Entry<String, Followed> entry : shown.subList(from, to)) {
            CatalogStore.Shop shop = catalog.shop(entry.getKey());
            JSONObject base = new JSONObject();
            base.put("shopId", shop.id);
            base.put("sellerId", shop.id);
            base.put("shopName", shop.name);
            base.put("collectCount", String.valueOf(shop.favorites));
            JSONObject card = new JSONObject();
            card.put("baseShop", base);
            card.put("isCollect", true);
            card.put("specialCollect", entry.getValue().special);
            card.put("feedShield", entry.getValue().shield);
            List<CatalogStore.Good> news = catalog.news(shop, System.currentTimeMillis(), 0);
            JSONArray items = new JSONArray();
            for (CatalogStore.Good good : news) {
                JSONObject item = new JSONObject();
                item.put("itemId", good.id);
                item.put("itemMainPic", "");
                items.add(item);
            }
            card.put("shopUpdate", !news.isEmpty());
            card.put("itemList", items);
            card.put("number", news.size());
            list.add(card);
        }
        JSONObject result = new JSONObject();
        result.put("shopList", list);
        result.put("lastPage", to >= shown.size());
        result.put("bottomAdType", 0);
        return result;
    }

    private synchronized Object recommend(ApiCall call) throws ApiError {
        JSONArray list = recommended(call);
        int page = Math.max(1, call.param().getIntValue("page"));
        JSONObject result = new JSONObject();
        result.put("shopItemList", page == 1 ? list : new JSONArray());
        result.put("lastPage", true);
        return result;
    }

    /** The catalogue's shops the buyer does not follow, each with up to four of its goods. */
    private synchronized JSONArray recommended(ApiCall call) throws ApiError {
        LinkedHashMap<String, Followed> mine = of(call);
        JSONArray list = new JSONArray();
        for (CatalogStore.Shop shop : shops()) {
            if (mine.containsKey(shop.id)) {
                continue;
            }
            JSONObject item = new JSONObject();
            item.put("shopId", shop.id);
            item.put("shopName", shop.name);
            item.put("hasFavorite", false);
            JSONArray hot = new JSONArray();
            for (CatalogStore.Good good : catalog.goods()) {
                if (good.shop == shop && hot.size() < 4) {
                    JSONObject product = new JSONObject();
                    product.put("itemId", good.id);
                    product.put("itemName", good.name);
                    product.put("itemPrice", good.priceCents);
                    hot.add(product);
                }
            }
            item.put("hotSaleItems", hot);
            list.add(item);
        }
        return list;
    }

    private Object noUsers(ApiCall call) throws ApiError {
        of(call);
        JSONObject result = new JSONObject();
        result.put("feedDataList", new JSONArray());
        result.put("lastPage", true);
        return result;
    }

    /**
     * A group's page: my.getFollowShopByGroup pages the signed-in buyer's shops of one group (groupId "0": the shops
     * in no group of theirs), last followed first, the one topShopId names (or collect.topGroupShop put on top) first
     * of all, with the group's header; collect.guestFollowShopByGroup does the same for the group of the user userId
     * names, its header as groupInfo. A group that its owner does not have answers as deleted, with no shops.
     */
    private void registerGroupPages(GatewayServer server) {
        server.register("ares", "my.getFollowShopByGroup", "1.0", call -> groupPage(call.userId(), call));
        server.register("ares", "collect.guestFollowShopByGroup", "1.0", call -> {
            JSONObject page = groupPage(call.param().getString("userId"), call);
            JSONObject result = new JSONObject();
            result.put("shopList", page.remove("shops"));
            result.put("lastPage", page.get("lastPage"));
            result.put("groupInfo", page);
            return result;
        });
        server.register("ares", "collect.topGroupShop", "1.0", call -> {
            LinkedHashMap<String, Followed> mine = of(call);
            synchronized (this) {
                Followed shop = mine.remove(call.param().getString("shopId"));
                if (shop != null) {
                    mine.put(call.param().getString("shopId"), shop);
                }
                JSONObject result = new JSONObject();
                result.put("success", shop != null);
                return result;
            }
        });
    }

    private synchronized JSONObject groupPage(String owner, ApiCall call) throws ApiError {
        if (owner == null) {
            throw new ApiError(2, "not login", "请先登录");
        }
        JSONObject param = call.param();
        String groupId = param.getString("groupId") == null ? "0" : param.getString("groupId");
        JSONObject group = groups.computeIfAbsent(owner, b -> new LinkedHashMap<>()).get(groupId);
        List<String> shown = new ArrayList<>();
        if (group != null || "0".equals(groupId)) {
            for (Map.Entry<String, Followed> entry : followed.computeIfAbsent(owner, b -> new LinkedHashMap<>()).entrySet()) {
                if (groupId.equals(entry.getValue().groupId)) {
                    shown.add(0, entry.getKey());
                }
            }
        }
        String top = param.getString("topShopId");
        if (top != null && shown.remove(top)) {
            shown.add(0, top);
        }
        int page = Math.max(1, param.getIntValue("page"));
        int limit = param.getIntValue("limit") > 0 ? param.getIntValue("limit") : 20;
        int from = Math.min(shown.size(), (page - 1) * limit);
        int to = Math.min(shown.size(), from + limit);
        JSONArray shops = new JSONArray();
        for (String shopId : shown.subList(from, to)) {
            CatalogStore.Shop shop = catalog.shop(shopId);
            Followed state = followed.get(owner).get(shopId);
            JSONObject item = new JSONObject();
            item.put("type", 0);
            item.put("shopId", shop.id);
            item.put("shopName", shop.name);
            item.put("collectCount", shop.favorites);
            item.put("placeName", shop.city);
            item.put("hasFavorite", followed.getOrDefault(String.valueOf(call.userId()), new LinkedHashMap<>()).containsKey(shopId));
            item.put("specialCollect", state.special);
            item.put("feedShield", state.shield);
            JSONArray hot = new JSONArray();
            for (CatalogStore.Good good : catalog.goods()) {
                if (good.shop == shop && hot.size() < 4) {
                    JSONObject product = new JSONObject();
                    product.put("itemId", good.id);
                    product.put("itemName", good.name);
                    product.put("itemPrice", good.priceCents);
                    hot.add(product);
                }
            }
            item.put("hotSaleItems", hot);
            shops.add(item);
        }
        JSONObject creator = new JSONObject();
        creator.put("userId", owner);
        JSONObject result = new JSONObject();
        result.put("creator", creator);
        result.put("groupName", group != null ? group.getString("groupName") : "未分类店铺");
        result.put("groupRemark", group != null ? group.getString("groupDescription") : null);
        result.put("flShopGroupBackgroud", group != null ? group.getString("groupImage") : null);
        result.put("hide", group != null && group.getIntValue("groupPublicVisual") == 0 ? "1" : "0");
        result.put("delete", group == null && !"0".equals(groupId));
        result.put("shops", shops);
        result.put("lastPage", to >= shown.size());
        return result;
    }
}
