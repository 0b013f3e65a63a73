// Stand-in gateway (the app's API gateway can't be had): the community's dynamics, their likes and comments.
package standin.gateway;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The dynamics (feeds) shops post: a dynamic's detail card (feedserver feed.getDetail, a picture
 * and text card, frontType 0, or for a video dynamic a video card, frontType 61, with its video's
 * vid, url and cover and status 1, passed review; with the viewer's like), its comments (ares
 * feed.getComment, newest first, a page at a time), a new comment or reply (feed.addComment) and the viewer's like
 * (feed.like: status 1 likes, 0 takes the like back). Likes and comments are kept per dynamic.
 * The older comment page asks for the card alone (ares feed.getFeedDetail; a published shop
 * activity's card comes from ShopActivityStore) and a comment's
 * replies, oldest first (feed.getSubComment). A seller's new
 * dynamic links goods of its shop: ares feed.getFeedItems pages them (limit from wdOffset; the shop sells no one
 * else's goods, so fxOffset stays), item.checkItemRisk finds a risk in a good that is not the shop's; ares
 * search.searchItemInShop finds the shop's goods by a keyword.
 */
public final class FeedStore {
    static final class Feed {
        final long id;
        final CatalogStore.Shop shop;
        final String content;
        final String video;
        final Set<String> likers = new HashSet<>();
        final List<JSONObject> comments = new ArrayList<>();

        Feed(long id, CatalogStore.Shop shop, String content) {
            this(id, shop, content, null);
        }

        Feed(long id, CatalogStore.Shop shop, String content, String video) {
            this.id = id;
            this.shop = shop;
            this.content = content;
            this.video = video;
        }
    }

    private final AccountStore accounts;
    private final CatalogStore catalog;
    private final ShopActivityStore shopActivities;
    private final Map<Long, Feed> feeds = new LinkedHashMap<>();
    private long nextCommentId = 9001;

    public FeedStore(AccountStore accounts, CatalogStore catalog, ShopActivityStore shopActivities) {
        this.accounts = accounts;
        this.catalog = catalog;
        this.shopActivities = shopActivities;
        add(new Feed(7001, catalog.shop("1001"), "今天的蓝莓到货了，颗颗饱满"));
        add(new Feed(7002, catalog.shop("1002"), "新压的普洱茶饼，欢迎来尝"));
        add(new Feed(7003, catalog.shop("1002"), "看看普洱茶饼是怎么压成的", "v7003"));
        feeds.get(7001L).likers.add("guest-fan");
        comment(feeds.get(7001L), "guest-fan", "老顾客", "上周买的很甜", 0);
    }

    private void add(Feed feed) {
        feeds.put(feed.id, feed);
    }

    public void registerWith(GatewayServer server) {
        server.register("feedserver", "feed.getDetail", "1.0", this::detail);
        server.register("ares", "feed.getFeedDetail", "1.0", this::card);
        server.register("ares", "feed.getSubComment", "1.0", this::replies);
        server.register("ares", "feed.getComment", "2.0", this::comments);
        server.register("ares", "feed.addComment", "1.0", this::addComment);
        server.register("ares", "feed.like", "1.1", this::like);
        server.register("ares", "feed.getFeedItems", "1.0", this::shopItems);
        server.register("ares", "item.checkItemRisk", "1.0", this::itemRisk);
        server.register("ares", "search.searchItemInShop", "1.0", this::searchInShop);
    }

    private Feed feed(JSONObject param) throws ApiError {
        Feed feed = feeds.get(param.getLongValue("feedId"));
        if (feed == null) {
            throw new ApiError(404, "no such feed", "动态不存在");
        }
        return feed;
    }

    private static String signedIn(ApiCall call) throws ApiError {
        String uid = call.userId();
        if (uid == null) {
            throw new ApiError(2, "not login", "请先登录");
        }
        return uid;
    }

    private Object detail(ApiCall call) throws ApiError {
        JSONObject result = new JSONObject();
        result.put("feedCard", card(call));
        return result;
    }

    private synchronized JSONObject card(ApiCall call) throws ApiError {
        JSONObject activity = shopActivities.card(call.param());
        if (activity != null) {
            return activity;
        }
        Feed feed = feed(call.param());
        String uid = call.userId();
        JSONObject content = new JSONObject();
        content.put("feedId", feed.id);
        content.put("feedContent", feed.content);
        content.put("likeNum", feed.likers.size());
        content.put("commentNum", feed.comments.size());
        content.put("feedImg", new JSONArray());
        if (feed.video != null) {
            content.put("vid", feed.video);
            content.put("url", "https://video.shop.example/" + feed.video + ".mp4");
            content.put("thumbnail", "https://img.shop.example/" + feed.video + "-cover.jpg");
            content.put("status", 1);
        }
        JSONObject author = new JSONObject();
        author.put("authorId", feed.shop.id);
        author.put("shopId", feed.shop.id);
        author.put("authorName", feed.shop.name);
        JSONObject viewer = new JSONObject();
        viewer.put("isLike", uid != null && feed.likers.contains(uid) ? 1 : 0);
        viewer.put("canComment", uid != null);
        JSONObject card = new JSONObject();
        card.put("frontType", feed.video != null ? 61 : 0);
        card.put("feed", content);
        card.put("authorInfo", author);
        card.put("currentUserInfo", viewer);
        return card;
    }

    private synchronized Object replies(ApiCall call) throws ApiError {
        JSONObject param = call.param();
        int limit = param.getIntValue("limit") > 0 ? param.getIntValue("limit") : 10;
        int page = Math.max(1, param.getIntValue("page"));
        for (Feed feed : feeds.values()) {
            for (JSONObject comment : feed.comments) {
                if (comment.getLongValue("id") == param.getLongValue("commentId")) {
                    JSONArray all = comment.getJSONArray("subCommentList");
                    JSONArray list = new JSONArray();
                    for (int i = (page - 1) * limit; i < all.size() && list.size() < limit; i++) {
                        list.add(all.get(i));
                    }
                    JSONObject result = new JSONObject();
                    result.put("comments", list);
                    result.put("totalNum", all.size());
                    return result;
                }
            }
        }
        throw new ApiError(404, "no such comment", "评论不存在");
    }

    private synchronized Object comments(ApiCall call) throws ApiError {
        JSONObject param = call.param();
        Feed feed = feed(param);
        int limit = Math.max(1, param.getIntValue("limit") > 0 ? param.getIntValue("limit") : 10);
        int page = Math.max(1, param.getIntValue("page"));
        JSONArray list = new JSONArray();
        for (int i = (page - 1) * limit; i < feed.comments.size() && list.size() < limit; i++) {
            list.add(feed.comments.get(i));
        }
        JSONObject result = new JSONObject();
        result.put("comments", list);
        result.put("totalNum", feed.comments.size());
        result.put("requestTime", param.getLongValue("lastReqTime") > 0 ? param.getLongValue("lastReqTime")
                : System.currentTimeMillis());
        return result;
    }

    private synchronized Object addComment(ApiCall call) throws ApiError {
        String uid = signedIn(call);
        JSONObject param = call.param();
        Feed feed = feed(param);
        String text = param.getString("content");
        if (text == null || text.trim().isEmpty()) {
            throw new ApiError(400, "empty comment", "请输入评论内容");
        }
        long id = comment(feed, uid, accounts.nickname(uid), text.trim(), param.getLongValue("parentId"));
        JSONObject result = new JSONObject();
        result.put("commentId", id);
        return result;
    }

    private long comment(Feed feed, String uid, String name, String text, long parentId) {
        long id = nextCommentId++;
        JSONObject author = new JSONObject();
        author.put("userId", uid);
        author.put("userNickName", name);
        JSONObject comment = new JSONObject();
        comment.put("id", id);
        comment.put("feedId", feed.id);
        comment.put("content", text);
        comment.put("parentId", parentId);
        comment.put("createTime", System.currentTimeMillis());
        comment.put("commentTime", System.currentTimeMillis());
        comment.put("authorInfo", author);
        comment.put("subCommentList", new JSONArray());
        comment.put("subCommentNum", 0);
        for (JSONObject parent : feed.comments) {
            if (parentId != 0 && parent.getLongValue("id") == parentId) {
                parent.getJSONArray("subCommentList").add(comment);
                parent.put("subCommentNum", parent.getIntValue("subCommentNum") + 1);
                return id;
            }
        }
        feed.comments.add(0, comment);
        return id;
    }

    private synchronized Object like(ApiCall call) throws ApiError {
        String uid = signedIn(call);
        JSONObject param = call.param();
        Feed feed = feed(param);
        boolean like = "1".equals(param.getString("status"));
        if (like) {
            feed.likers.add(uid);
        } else {
            feed.likers.remove(uid);
        }
        JSONObject result = new JSONObject();
        result.put("isLike", feed.likers.contains(uid) ? 1 : 0);
        return result;
    }

    private Object shopItems(ApiCall call) throws ApiError {
        String shopId = accounts.shopOf(call);
        if (shopId == null) {
            throw new ApiError(2, "not a seller", "请登录开店账号");
        }
        JSONObject param = call.param();
        int limit = param.getIntValue("limit") > 0 ? param.getIntValue("limit") : 20;
        int wdOffset = param.getIntValue("wdOffset");
        JSONArray items = new JSONArray();
        int seen = 0;
        for (CatalogStore.Good good : catalog.goods()) {
            if (good.shop.id.equals(shopId) && seen++ >= wdOffset && items.size() < limit) {
                JSONObject item = new JSONObject();
                item.put("itemId", good.id);
                item.put("itemName", good.name);
                item.put("itemPrice", good.priceCents);
                item.put("itemMainPic", "");
                item.put("isFx", false);
                items.add(item);
            }
        }
        JSONObject offset = new JSONObject();
        offset.put("wdOffset", wdOffset + items.size());
        offset.put("fxOffset", param.getIntValue("fxOffset"));
        JSONObject result = new JSONObject();
        result.put("items", items);
        result.put("offset", offset);
        return result;
    }

    /** The goods of the shops in shopIdList whose name or category holds keyWord, a page of limit at a time. */
    private Object searchInShop(ApiCall call) {
        JSONObject param = call.param();
        JSONArray shopIds = param.getJSONArray("shopIdList");
        List<CatalogStore.Good> found = new ArrayList<>();
        for (CatalogStore.Good good : catalog.goods()) {
            if (shopIds != null && shopIds.contains(good.shop.id)
                    && CatalogStore.matches(param.getString("keyWord"), good.name, good.category)) {
                found.add(good);
            }
        }
        JSONArray items = new JSONArray();
        for (CatalogStore.Good good : CatalogStore.page(found, param)) {
            JSONObject item = new JSONObject();
            item.put("itemId", good.id);
            item.put("itemName", good.name);
            item.put("itemPrice", good.priceCents);
            item.put("itemMainPic", "");
            items.add(item);
        }
        JSONObject result = new JSONObject();
        result.put("items", items);
        return result;
    }

    private Object itemRisk(ApiCall call) {
        JSONObject param = call.param();
        CatalogStore.Good good = catalog.good(param.getString("itemId"));
        JSONObject result = new JSONObject();
        result.put("risk", good == null || !good.shop.id.equals(param.getString("shopId")));
        return result;
    }
}
