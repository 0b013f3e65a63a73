// Stand-in gateway (the app's API gateway can't be had): the Mine tab's header, from the buyer's orders, collections and groups.
package standin.gateway;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.List;
import java.util.Map;

/**
 * The Mine tab's header, from the other stores: ares buyer.myInfo answers the signed-in buyer's counts (the orders of
 * each state as the order list counts them, collected goods, followed shops, footprints, fetched coupons, cart lines
 * and the likes of the buyer's community topics) with the pages they open; the stand-in keeps no followed users, so
 * the buyer has no fans, and no member levels (level 0). user.getUserInfo answers the asked users the accounts hold
 * (none confirmed the settings agreement, which the stand-in does not keep); circle.listJoined pages the community
 * groups the buyer is a member of (page from 1). It sends no entrance to create one: with one, the Mine tab failed
 * in the circles' list's layout (its adapter takes the entrance, its header, out and back in on each answer).
 */
public final class MineStore {
    private final AccountStore accounts;
    private final OrderStore orders;
    private final CollectStore collects;
    private final ShopFollowStore follows;
    private final FootprintStore footprints;
    private final CouponStore coupons;
    private final CartStore carts;
    private final CommunityStore community;

    public MineStore(AccountStore accounts, OrderStore orders, CollectStore collects, ShopFollowStore follows,
                     FootprintStore footprints, CouponStore coupons, CartStore carts, CommunityStore community) {
        this.accounts = accounts;
        this.orders = orders;
        this.collects = collects;
        this.follows = follows;
        this.footprints = footprints;
        this.coupons = coupons;
        this.carts = carts;
        this.community = community;
    }

    public void registerWith(GatewayServer server) {
        server.register("ares", "buyer.myInfo", "1.0", this::myInfo);
        server.register("ares", "user.getUserInfo", "1.0", this::users);
        server.register("ares", "circle.listJoined", "1.0", this::joinedCircles);
    }

    private static String buyer(ApiCall call) throws ApiError {
        String buyer = call.userId();
        if (buyer == null) {
            throw new ApiError(2, "not login", "请先登录");
        }
        return buyer;
    }

    private static JSONObject entry(String content, String page, int num) {
        JSONObject entry = new JSONObject();
        entry.put("content", content);
        entry.put("redirectUrl", "weidianbuyer://wdb/" + page);
        entry.put("num", String.valueOf(num));
        return entry;
    }

    private Object myInfo(ApiCall call) throws ApiError {
        String buyer = buyer(call);
        JSONArray orderNum = new JSONArray();
        @SuppressWarnings("unchecked")
        Map<String, Integer> counts = (Map<String, Integer>) ((JSONObject) orders.counts(call)).get("statusCounts");
        for (Map.Entry<String, Integer> count : counts.entrySet()) {
            JSONObject order = new JSONObject();
            order.put("type", count.getKey());
            order.put("num", count.getValue());
            orderNum.add(order);
        }
        long liked = 0;
        for (JSONObject topic : community.topicsBy(buyer)) {
            liked += topic.getIntValue("topicLikeNum");
        }
        JSONObject member = new JSONObject();
        member.put("level", 0);
        JSONObject info = new JSONObject();
        info.put("userID", buyer);
        info.put("orderNum", orderNum);
        info.put("collectItemInfo", entry("收藏", "product_collect", collects.count(buyer)));
        info.put("collectShopInfo", entry("关注", "my_collect_shop", follows.count(buyer)));
        info.put("footer", entry("浏览记录", "wdb_footprint", footprints.count(buyer)));
        info.put("cardBag", entry("卡券包", "my_coupons", coupons.count(buyer)));
        info.put("cartNum", carts.count(buyer));
        info.put("likedNum", liked);
        info.put("fansNum", 0);
        info.put("memberInfo", member);
        return info;
    }

    private Object users(ApiCall call) {
        JSONArray users = new JSONArray();
        String ids = call.param().getString("userIds");
        for (String uid : ids == null ? new String[0] : ids.split(",")) {
            if (accounts.nickname(uid.trim()) != null) {
                JSONObject user = new JSONObject();
                user.put("userId", uid.trim());
                user.put("checkAgreement", false);
                users.add(user);
            }
        }
        JSONObject result = new JSONObject();
        result.put("users", users);
        return result;
    }

    private Object joinedCircles(ApiCall call) throws ApiError {
        String buyer = buyer(call);
        JSONObject param = call.param();
        int limit = param.getIntValue("limit") > 0 ? param.getIntValue("limit") : 20;
        int page = Math.max(1, param.getIntValue("page"));
        List<JSONObject> groups = community.groupsOf(buyer);
        JSONArray circles = new JSONArray();
        for (int i = (page - 1) * limit; i < groups.size() && circles.size() < limit; i++) {
            JSONObject group = groups.get(i);
            JSONObject circle = new JSONObject();
            circle.put("id", group.getIntValue("id"));
            circle.put("name", group.getString("name"));
            circle.put("logo", group.getString("logo"));
            circle.put("detailPage", "weidianbuyer://wdb/group_detail?groupId=" + group.getIntValue("id"));
            circles.add(circle);
        }
        JSONObject more = new JSONObject();
        more.put("text", "发现圈子");
        more.put("url", "weidianbuyer://wdb/group_discover");
        JSONObject result = new JSONObject();
        result.put("title", "我的圈子");
        result.put("circlePage", more);
        result.put("circleList", circles);
        return result;
    }
}
