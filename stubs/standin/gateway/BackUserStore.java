// Stand-in gateway (the app's API gateway can't be had): what a shop's returning customers say about it (sayings).
package standin.gateway;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * A signed-in buyer writes a saying on a shop of the catalogue (huitouke.writeSaying: text, the goods it names);
 * huitouke.getSayingList pages a shop's sayings newest first (page from 1) with the shop's card, and
 * huitouke.getListPopularItems pages the shop's goods, best sold first, and huitouke.getListBuyItems lists the goods
 * the buyer has paid for in the shop, with the shop's card. huitouke.getSayingDetail gives one saying with the goods it
 * names and its shop's card, huitouke.getCommentList pages its comments oldest first, huitouke.addComment comments on
 * it (or replies to a comment) and huitouke.cancelComment deletes the buyer's own comment. The goods page's shop card
 * shows how many sayings its shop has and the newest (detailmjb getRegularCustomerSaying).
 */
public final class BackUserStore {
    private final List<JSONObject> sayings = new ArrayList<>();
    private final List<JSONObject> comments = new ArrayList<>();
    private final CatalogStore catalog;
    private final AccountStore accounts;
    private final OrderStore orders;
    private long nextId = 1;
    private long nextCommentId = 1;

    public BackUserStore(CatalogStore catalog, AccountStore accounts, OrderStore orders) {
        this.catalog = catalog;
        this.accounts = accounts;
        this.orders = orders;
    }

    public void registerWith(GatewayServer server) {
        server.register("ares", "huitouke.writeSaying", "1.0", this::write);
        server.register("ares", "huitouke.getSayingList", "1.0", this::list);
        server.register("ares", "huitouke.getListPopularItems", "1.0", this::popular);
        server.register("ares", "huitouke.getListBuyItems", "1.0", this::bought);
        server.register("ares", "huitouke.getSayingDetail", "1.0", this::detail);
        server.register("ares", "huitouke.getCommentList", "1.0", this::commentList);
        server.register("ares", "huitouke.addComment", "1.0", this::addComment);
        server.register("ares", "huitouke.cancelComment", "1.0", this::cancelComment);
        server.register("detailmjb", "getRegularCustomerSaying", "1.0", this::newestSaying);
    }

    private List<CatalogStore.Good> goodsOf(String shopId) throws ApiError {
        List<CatalogStore.Good> goods = new ArrayList<>();
        for (CatalogStore.Good good : catalog.goods()) {
            if (good.shop.id.equals(shopId)) {
                goods.add(good);
            }
        }
        if (goods.isEmpty()) {
            throw new ApiError(404, "shop not found", "店铺不存在");
        }
        return goods;
    }

    private synchronized Object write(ApiCall call) throws ApiError {
        String buyer = call.userId();
        if (buyer == null) {
            throw new ApiError(2, "not login", "请先登录");
        }
        JSONObject param = call.param();
        String shopId = param.getString("shopId");
        goodsOf(shopId);
        String text = param.getString("text");
        if (text == null || text.trim().isEmpty()) {
            throw new ApiError(3, "empty saying", "说点什么吧");
        }
        JSONObject author = new JSONObject();
        author.put("userId", buyer);
        author.put("userNickName", accounts.nickname(buyer));
        JSONArray items = new JSONArray();
        JSONArray ids = param.getJSONArray("itemIdList");
        for (int i = 0; ids != null && i < ids.size(); i++) {
            CatalogStore.Good good = catalog.good(ids.getString(i));
            if (good != null && good.shop.id.equals(shopId)) {
                JSONObject item = new JSONObject();
                item.put("itemId", good.id);
                item.put("itemName", good.name);
                item.put("itemPrice", good.priceCents);
                items.add(item);
            }
        }
        JSONObject saying = new JSONObject();
        saying.put("id", nextId++);
        saying.put("shopId", shopId);
        saying.put("text", text.trim());
        saying.put("authorInfo", author);
        saying.put("items", items);
        saying.put("createTime", System.currentTimeMillis());
        sayings.add(saying);
        JSONObject result = new JSONObject();
        result.put("id", saying.getLongValue("id"));
        result.put("success", true);
        return result;
    }

    private synchronized Object list(ApiCall call) throws ApiError {
        JSONObject param = call.param();
        String shopId = param.getString("shopId");
        CatalogStore.Shop shop = goodsOf(shopId).get(0).shop;
        List<JSONObject> ofShop = new ArrayList<>();
        for (int i = sayings.size() - 1; i >= 0; i--) {
            if (shopId.equals(sayings.get(i).getString("shopId"))) {
                ofShop.add(sayings.get(i));
            }
        }
        int limit = param.getIntValue("limit") > 0 ? param.getIntValue("limit") : 10;
        int from = (Math.max(1, param.getIntValue("page")) - 1) * limit;
        JSONArray page = new JSONArray();
        for (int i = from; i < Math.min(ofShop.size(), from + limit); i++) {
            page.add(ofShop.get(i));
        }
        JSONObject shopInfo = new JSONObject();
        shopInfo.put("shopId", shop.id);
        shopInfo.put("shopName", shop.name);
        JSONObject result = new JSONObject();
        result.put("sayings", page);
        result.put("shopInfo", shopInfo);
        result.put("totalCount", ofShop.size());
        result.put("moreCount", Math.max(0, ofShop.size() - from - page.size()));
        result.put("canWriteSaying", call.userId() != null);
        result.put("canAddFavour", call.userId() != null);
        result.put("canAddComment", call.userId() != null);
        return result;
    }

    private synchronized Object newestSaying(ApiCall call) {
        String shopId = call.param().getString("shopId");
        JSONObject result = new JSONObject();
        int count = 0;
        for (JSONObject saying : sayings) {
            if (saying.getString("shopId").equals(shopId)) {
                count++;
                JSONObject author = new JSONObject();
                author.put("nickName", saying.getJSONObject("authorInfo").getString("userNickName"));
                JSONObject shown = new JSONObject();
                shown.put("sayingId", saying.getString("id"));
                shown.put("content", saying.getString("text"));
                shown.put("sayingAuthor", author);
                result.put("saying", shown);
            }
        }
        result.put("sayingNum", count);
        return result;
    }

    private synchronized Object popular(ApiCall call) throws ApiError {
        JSONObject param = call.param();
        List<CatalogStore.Good> goods = goodsOf(param.getString("shopId"));
        goods.sort(Comparator.comparingLong((CatalogStore.Good g) -> g.sold).reversed());
        int limit = param.getIntValue("limit") > 0 ? param.getIntValue("limit") : 20;
        int from = (Math.max(1, param.getIntValue("page")) - 1) * limit;
        JSONArray items = new JSONArray();
        for (int i = from; i < Math.min(goods.size(), from + limit); i++) {
            CatalogStore.Good good = goods.get(i);
            JSONObject item = new JSONObject();
            item.put("type", 1);
            item.put("itemId", good.id);
            item.put("itemName", good.name);
            item.put("itemPrice", good.priceCents);
            item.put("itemOriginalPrice", good.priceCents);
            items.add(item);
        }
        JSONObject result = new JSONObject();
        result.put("items", items);
        return result;
    }

    private Object bought(ApiCall call) throws ApiError {
        String buyer = call.userId();
        if (buyer == null) {
            throw new ApiError(2, "not login", "请先登录");
        }
        String shopId = call.param().getString("shopId");
        CatalogStore.Shop shop = goodsOf(shopId).get(0).shop;
        JSONArray items = new JSONArray();
        for (OrderStore.Item bought : orders.bought(buyer, shopId)) {
            JSONObject item = new JSONObject();
            item.put("itemId", bought.itemId);
            item.put("itemName", bought.title);
            item.put("itemMainPic", bought.image);
            item.put("itemPrice", bought.priceCents);
            item.put("itemStatus", catalog.good(bought.itemId) == null ? 1 : 0);
            items.add(item);
        }
        JSONObject shopInfo = new JSONObject();
        shopInfo.put("shopId", shop.id);
        shopInfo.put("shopName", shop.name);
        JSONObject result = new JSONObject();
        result.put("items", items);
        result.put("shopInfo", shopInfo);
        result.put("itemDesc", items.isEmpty() ? "" : "买过的" + items.size() + "件商品");
        return result;
    }

    private JSONObject saying(long id) throws ApiError {
        for (JSONObject saying : sayings) {
            if (saying.getLongValue("id") == id) {
                return saying;
            }
        }
        throw new ApiError(8004, "saying not found", "说说已被删除");
    }

    private List<JSONObject> commentsOf(long sayingId) {
        List<JSONObject> of = new ArrayList<>();
        for (JSONObject comment : comments) {
            if (comment.getLongValue("sayingId") == sayingId) {
                of.add(comment);
            }
        }
        return of;
    }

    private JSONObject shown(JSONObject comment, String viewer) {
        JSONObject copy = (JSONObject) comment.clone();
        copy.put("canDelete", comment.getJSONObject("authorInfo").getString("userId").equals(viewer));
        return copy;
    }

    private synchronized Object detail(ApiCall call) throws ApiError {
        JSONObject stored = saying(call.param().getLongValue("sayingId"));
        CatalogStore.Shop shop = goodsOf(stored.getString("shopId")).get(0).shop;
        JSONObject saying = (JSONObject) stored.clone();
        JSONArray recItems = new JSONArray();
        for (Object named : stored.getJSONArray("items")) {
            CatalogStore.Good good = catalog.good(((JSONObject) named).getString("itemId"));
            JSONObject item = (JSONObject) ((JSONObject) named).clone();
            item.put("itemPrice", good == null ? 0 : good.priceCents);
            item.put("itemStatus", good == null ? 1 : 0);
            recItems.add(item);
        }
        saying.put("recItems", recItems);
        saying.put("favours", new JSONArray());
        saying.put("CommentNum", commentsOf(stored.getLongValue("id")).size());
        JSONObject shopInfo = new JSONObject();
        shopInfo.put("shopId", shop.id);
        shopInfo.put("shopName", shop.name);
        JSONObject result = new JSONObject();
        result.put("saying", saying);
        result.put("shopInfo", shopInfo);
        result.put("canAddFavour", call.userId() != null);
        result.put("canAddComment", call.userId() != null);
        return result;
    }

    private synchronized Object commentList(ApiCall call) throws ApiError {
        JSONObject param = call.param();
        List<JSONObject> of = commentsOf(saying(param.getLongValue("sayingId")).getLongValue("id"));
        int limit = param.getIntValue("limit") > 0 ? param.getIntValue("limit") : 20;
        int from = (Math.max(1, param.getIntValue("page")) - 1) * limit;
        JSONArray page = new JSONArray();
        for (int i = from; i < Math.min(of.size(), from + limit); i++) {
            page.add(shown(of.get(i), call.userId()));
        }
        JSONObject result = new JSONObject();
        result.put("comments", page);
        result.put("totalNum", of.size());
        return result;
    }

    private synchronized Object addComment(ApiCall call) throws ApiError {
        String buyer = call.userId();
        if (buyer == null) {
            throw new ApiError(2, "not login", "请先登录");
        }
        JSONObject param = call.param();
        long sayingId = saying(param.getLongValue("sayingId")).getLongValue("id");
        String content = param.getString("content");
        if (content == null || content.trim().isEmpty()) {
            throw new ApiError(3, "empty comment", "说点什么吧");
        }
        JSONObject author = new JSONObject();
        author.put("userId", buyer);
        author.put("userNickName", accounts.nickname(buyer));
        JSONObject replyUser = new JSONObject();
        long replyId = param.getLongValue("replyId");
        for (JSONObject replied : commentsOf(sayingId)) {
            if (replied.getLongValue("id") == replyId) {
                replyUser = replied.getJSONObject("authorInfo");
            }
        }
        JSONObject comment = new JSONObject();
        comment.put("id", nextCommentId++);
        comment.put("sayingId", sayingId);
        comment.put("content", content.trim());
        comment.put("createTime", System.currentTimeMillis());
        comment.put("authorInfo", author);
        comment.put("replyId", replyId);
        comment.put("replyUserInfo", replyUser);
        comments.add(comment);
        JSONObject result = new JSONObject();
        result.put("comment", shown(comment, buyer));
        return result;
    }

    private synchronized Object cancelComment(ApiCall call) throws ApiError {
        long id = call.param().getLongValue("commentId");
        for (JSONObject comment : comments) {
            if (comment.getLongValue("id") == id) {
                if (!comment.getJSONObject("authorInfo").getString("userId").equals(call.userId())) {
                    throw new ApiError(403, "not yours", "只能删除自己的评论");
                }
                comments.remove(comment);
                return new JSONObject();
            }
        }
        throw new ApiError(404, "comment not found", "评论不存在");
    }
}
