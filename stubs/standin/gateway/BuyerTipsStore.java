// Stand-in gateway (the app's API gateway can't be had): buyer tips, what buyers wrote about the goods they bought.
package standin.gateway;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Buyer tips (scope "community", buyerExperience.*) on the catalogue's goods: whether a good has any
 * (validateItemPraise), a good's tips page by page with the good itself (recContentList), the tips on other goods
 * (contentCard), the tips home's tags (the goods' categories) and a tag's tips page by page (queryByTagLike), one tip read whole (read), praise and its cancel; and the search box's shadow word (faith search.hotRecShadowWord), the most
 * praised good's name.
 */
public final class BuyerTipsStore {
    static final String SCOPE = "community";

    static final class Tip {
        final long id;
        final CatalogStore.Good good;
        final String userId;
        final String nickName;
        final String description;
        final Set<String> praisedBy = ConcurrentHashMap.newKeySet();

        Tip(long id, CatalogStore.Good good, String userId, String nickName, String description) {
            this.id = id;
            this.good = good;
            this.userId = userId;
            this.nickName = nickName;
            this.description = description;
        }
    }

    private final CatalogStore catalog;
    private final List<Tip> tips = new ArrayList<>();

    public BuyerTipsStore(CatalogStore catalog) {
        this.catalog = catalog;
        add(5001, "2001", "u1", "小林", "蓝莓颗颗饱满，冷链到货还是凉的");
        add(5002, "2001", "u2", "阿青", "酸甜刚好，孩子一次吃了半盒");
        add(5003, "2001", "u3", "木木", "第二次买了，个头比上次还大");
        add(5004, "2001", "u4", "大橙子", "包装很用心，没有一颗压坏");
        add(5005, "2004", "u2", "阿青", "熟茶汤色红浓，越泡越甜");
        add(5006, "2007", "u5", "茉莉", "玫瑰味不冲，涂完不黏手");
    }

    private void add(long id, String goodId, String userId, String nickName, String description) {
        tips.add(new Tip(id, catalog.good(goodId), userId, nickName, description));
    }

    public void registerWith(GatewayServer server) {
        server.register(SCOPE, "buyerExperience.validateItemPraise", "1.0", this::validateItemPraise);
        server.register(SCOPE, "buyerExperience.recContentList", "1.0", this::recContentList);
        server.register(SCOPE, "buyerExperience.contentCard", "1.1", this::contentCard);
        server.register(SCOPE, "buyerExperience.read", "1.0", this::read);
        server.register(SCOPE, "buyerExperience.queryByTagLike", "1.0", this::queryByTagLike);
        server.register(SCOPE, "buyerExperience.praise", "1.0", call -> praise(call, true));
        server.register(SCOPE, "buyerExperience.cancelPraise", "1.0", call -> praise(call, false));
        server.register("faith", "search.hotRecShadowWord", "1.0", this::shadowWord);
    }

    private List<Tip> tipsOn(String goodId, boolean onIt) {
        List<Tip> found = new ArrayList<>();
        for (Tip tip : tips) {
            if (tip.good.id.equals(goodId) == onIt) {
                found.add(tip);
            }
        }
        return found;
    }

    /** hasPraise: whether any buyer has written a tip on the good. */
    private Object validateItemPraise(ApiCall call) throws ApiError {
        CatalogStore.Good good = catalog.good(call.param().getString("itemId"));
        if (good == null) {
            throw new ApiError(404, "item not found", "商品不存在");
        }
        JSONObject result = new JSONObject();
        result.put("hasPraise", !tipsOn(good.id, true).isEmpty());
        return result;
    }

    private static <T> List<T> page(List<T> all, JSONObject param) {
        int page = Math.max(1, param.getIntValue("page"));
        int size = param.getIntValue("pageSize") > 0 ? param.getIntValue("pageSize") : 10;
        int from = Math.min(all.size(), (page - 1) * size);
        return all.subList(from, Math.min(all.size(), from + size));
    }

    private JSONObject card(Tip tip, String userId) {
        JSONObject author = new JSONObject();
        author.put("userId", tip.userId);
        author.put("nickName", tip.nickName);
        JSONObject card = new JSONObject();
        card.put("id", tip.id);
        card.put("type", 1);
        card.put("sellerId", tip.good.shop.id);
        card.put("description", tip.description);
        card.put("creator", author);
        card.put("praiseCount", tip.praisedBy.size());
        card.put("praised", userId != null && tip.praisedBy.contains(userId));
        card.put("buyerExperienceItemInfo", item(tip.good));
        return card;
    }

    private static JSONObject item(CatalogStore.Good good) {
        JSONObject item = new JSONObject();
        item.put("itemId", good.id);
        item.put("itemName", good.name);
        item.put("itemPrice", good.priceCents);
        item.put("itemOriginPrice", good.priceCents);
        item.put("sellerId", good.shop.id);
        return item;
    }

    /** The good and its tips, a page at a time ("more" counts the tips after this page), and what sharing them sends. */
    private Object recContentList(ApiCall call) throws ApiError {
        JSONObject param = call.param();
        CatalogStore.Good good = catalog.good(param.getString("itemId"));
        if (good == null) {
            throw new ApiError(404, "item not found", "商品不存在");
        }
        List<Tip> all = tipsOn(good.id, true);
        List<Tip> page = page(all, param);
        JSONArray cards = new JSONArray();
        JSONArray users = new JSONArray();
        for (Tip tip : page) {
            cards.add(card(tip, call.userId()));
            JSONObject user = new JSONObject();
            user.put("userId", tip.userId);
            user.put("nickName", tip.nickName);
            users.add(user);
        }
        JSONObject result = new JSONObject();
        result.put("currentItemInfo", item(good));
        result.put("buyerExperienceCards", cards);
        result.put("recUserList", users);
        result.put("recExptotalNum", all.size());
        if (!all.isEmpty()) {
            JSONObject share = new JSONObject();
            share.put("title", all.size() + "位买家说" + good.name);
            share.put("desc", all.get(0).description);
            share.put("url", "http://" + call.headers.get("host") + "/buyer_tips_feed?itemId=" + good.id);
            result.put("shareInfo", share);
        }
        // A page past the end (the tips before it shown) leaves none more.
        int shown = page.isEmpty() ? all.size() : all.indexOf(page.get(page.size() - 1)) + 1;
        result.put("more", Math.max(0, all.size() - shown));
        return result;
    }

    /** Tips on the other goods, for the list under a good's own. */
    private Object contentCard(ApiCall call) {
        JSONArray cards = new JSONArray();
        for (Tip tip : page(tipsOn(call.param().getString("itemId"), false), call.param())) {
            cards.add(card(tip, call.userId()));
        }
        JSONObject result = new JSONObject();
        result.put("buyerExperienceCards", cards);
        return result;
    }

    /** The tips home: its tags, the categories of the goods with tips (ids from 1); with a tagId, that tag's tips (0: all). */
    private Object queryByTagLike(ApiCall call) {
        JSONObject param = call.param();
        List<String> tags = new ArrayList<>();
        for (Tip tip : tips) {
            if (!tags.contains(tip.good.category)) {
                tags.add(tip.good.category);
            }
        }
        JSONArray tagList = new JSONArray();
        for (int i = 0; i < tags.size(); i++) {
            JSONObject tag = new JSONObject();
            tag.put("id", i + 1);
            tag.put("name", tags.get(i));
            tagList.add(tag);
        }
        int tagId = param.getIntValue("tagId");
        List<Tip> onTag = new ArrayList<>();
        for (Tip tip : tips) {
            if (tagId <= 0 || (tagId <= tags.size() && tags.get(tagId - 1).equals(tip.good.category))) {
                onTag.add(tip);
            }
        }
        List<Tip> page = page(onTag, param);
        JSONArray list = new JSONArray();
        for (Tip tip : page) {
            JSONObject author = new JSONObject();
            author.put("userId", tip.userId);
            author.put("nickName", tip.nickName);
            JSONObject lite = new JSONObject();
            lite.put("id", tip.id);
            lite.put("itemId", tip.good.id);
            lite.put("description", tip.description);
            lite.put("author", author);
            lite.put("praiseCount", tip.praisedBy.size());
            lite.put("isPraised", call.userId() != null && tip.praisedBy.contains(call.userId()));
            JSONObject exp = new JSONObject();
            exp.put("itemType", 1);
            exp.put("buyerExperienceLite", lite);
            list.add(exp);
        }
        JSONObject result = new JSONObject();
        result.put("contentTagList", tagList);
        result.put("experienceLikeList", list);
        result.put("currentTime", System.currentTimeMillis());
        result.put("hasNext", onTag.indexOf(page.isEmpty() ? null : page.get(page.size() - 1)) + 1 < onTag.size());
        return result;
    }

    /** One tip with its good and writer; whetherSelf when the reader wrote it. An unknown tip is not found (1404). */
    private Object read(ApiCall call) throws ApiError {
        long id = call.param().getLongValue("id");
        for (Tip tip : tips) {
            if (tip.id == id) {
                JSONObject head = card(tip, call.userId());
                head.put("whetherSelf", tip.userId.equals(call.userId()));
                return head;
            }
        }
        throw new ApiError(1404, "experience not found", "该心得不存在");
    }

    private Object praise(ApiCall call, boolean praise) throws ApiError {
        if (call.userId() == null) {
            throw new ApiError(2, "not logged in", "请先登录");
        }
        long id = call.param().getLongValue("id");
        for (Tip tip : tips) {
            if (tip.id == id) {
                if (praise) {
                    tip.praisedBy.add(call.userId());
                } else {
                    tip.praisedBy.remove(call.userId());
                }
                JSONObject result = new JSONObject();
                result.put("result", true);
                return result;
            }
        }
        throw new ApiError(404, "tip not found", "内容不存在");
    }

    private Object shadowWord(ApiCall call) {
        Tip top = tips.get(0);
        for (Tip tip : tips) {
            if (tip.praisedBy.size() > top.praisedBy.size()) {
                top = tip;
            }
        }
        JSONObject result = new JSONObject();
        result.put("keyword", top.good.name);
        result.put("showKeyword", top.good.name);
        return result;
    }
}
