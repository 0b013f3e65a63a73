// Stand-in gateway (the app's API gateway can't be had): the goods, shops and topics that search and the category tab find.
package standin.gateway;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * A small catalogue of shops, their goods and topics, and the APIs that search it: goods search
 * (keyword, tag, price range, sort, pages; a page's goods show their tags; each word of the keyword matches, the
 * word 可用红包 keeps the goods of the shops whose coupons the buyer holds, and the buyer's red packets among the
 * results' shops show as its hint) with its suggestions, the box's shaded
 * word, its keyword redirects (none) and the topics and finds shown before a search,
 * shop search (each shop with its first goods), topic search,
 * the category tab (its tabs, the recommended shops and streets of each) and, in a shop, its
 * categories, a category's goods and search among its goods, the goods it recommends ("guess you like") and the
 * home feed (one goods card each), a tag's page (its shops with their goods of the tag), a shop's goods tabs
 * (all, best sellers, newest) and its news (its goods by the day they went on the shelf), and the recommended
 * shops (most collected first), and the goods similar to a good (找相似).
 * Prices are cents.
 */
public final class CatalogStore {
    static final int ITEM_VIEW_TYPE = 101;
    static final int SHOP_VIEW_TYPE = 119;
    static final int TAG_VIEW_TYPE = 106;

    static final class Shop {
        final String id;
        final String name;
        final String city;
        final int categoryType;
        final int favorites;

        Shop(String id, String name, String city, int categoryType, int favorites) {
            this.id = id;
            this.name = name;
            this.city = city;
            this.categoryType = categoryType;
            this.favorites = favorites;
        }
    }

    static final class Good {
        final String id;
        final String name;
        final Shop shop;
        final long priceCents;
        final long sold;
        final long onShelfTime;
        final String category;
        /** Crowdfunded: buyers charge it (充电) from its page. */
        boolean crowdfunded;

        Good(String id, String name, Shop shop, long priceCents, long sold, long onShelfTime, String category) {
            this.id = id;
            this.name = name;
            this.shop = shop;
            this.priceCents = priceCents;
            this.sold = sold;
            this.onShelfTime = onShelfTime;
            this.category = category;
        }
    }

    static final class Topic {
        final String id;
        final String title;
        final long viewCount;
        final long feedCount;

        Topic(String id, String title, long viewCount, long feedCount) {
            this.id = id;
            this.title = title;
            this.viewCount = viewCount;
            this.feedCount = feedCount;
        }
    }

    private final String[] categoryNames = {"水果生鲜", "美妆个护"};
    private final List<Shop> shops = new ArrayList<>();
    private final List<Good> goods = new ArrayList<>();
    private final List<Topic> topics = new ArrayList<>();
    /** The coupons buyers fetched, for the red packets of a goods search. */
    CouponStore coupons;

    public CatalogStore() {
        Shop fruit = addShop("1001", "山间果园", "昆明", 1, 3200);
        Shop tea = addShop("1002", "云上茶铺", "普洱", 1, 860);
        Shop beauty = addShop("1003", "花间美妆", "杭州", 2, 5400);
        addGood("2001", "云南蓝莓 125g 4盒", fruit, 5990, 1200, 5, "浆果");
        addGood("2002", "丑橘 5斤装", fruit, 3980, 860, 3, "柑橘");
        addGood("2003", "褚橙 礼盒 10斤", fruit, 12800, 430, 8, "柑橘");
        addGood("2004", "普洱熟茶 357g 茶饼", tea, 16800, 95, 2, "普洱");
        addGood("2005", "滇红 功夫红茶 250g", tea, 8800, 210, 7, "红茶").crowdfunded = true;
        addGood("2006", "玫瑰花茶 罐装", tea, 3900, 330, 6, "花茶");
        addGood("2007", "玫瑰精油 护手霜", beauty, 4500, 2100, 4, "护手");
        addGood("2008", "补水面膜 10片", beauty, 6900, 1800, 1, "面膜");
        topics.add(new Topic("3001", "蓝莓怎么挑", 5600, 42));
        topics.add(new Topic("3002", "普洱茶入门", 12000, 130));
        topics.add(new Topic("3003", "玫瑰花茶的泡法", 3100, 18));
    }

    /**
     * The catalogue's goods, in the order they were added.
     */
    List<Good> goods() {
        return goods;
    }

    /**
     * The good with this id, or null.
     */
    Good good(String id) {
        for (Good good : goods) {
            if (good.id.equals(id)) {
                return good;
            }
        }
        return null;
    }

    /**
     * The shop with this id, or null.
     */
    Shop shop(String id) {
        for (Shop shop : shops) {
            if (shop.id.equals(id)) {
                return shop;
            }
        }
        return null;
    }

    /** The name of the shop with this id, or null. */
    public String shopName(String id) {
        Shop shop = shop(id);
        return shop == null ? null : shop.name;
    }

    private Shop addShop(String id, String name, String city, int categoryType, int favorites) {
        Shop shop = new Shop(id, name, city, categoryType, favorites);
        shops.add(shop);
        return shop;
    }

    private Good addGood(String id, String name, Shop shop, long priceCents, long sold, long onShelfTime, String category) {
        Good good = new Good(id, name, shop, priceCents, sold, onShelfTime, category);
        goods.add(good);
        return good;
    }

    public void registerWith(GatewayServer server) {
        server.register("faith", "search.item", "2.6", this::searchItems);
        server.register("faith", "search.shop", "2.0", this::searchShops);
        server.register("faith", "search.topic", "1.0", this::searchTopics);
        server.register("faith", "search.taggedItem", "2.6", this::searchItems);
        server.register("faith", "search.item.predict", "1.0", this::suggestGoods);
        server.register("faith", "search.shop.predict", "1.0", this::suggestShops);
        server.register("faith", "search.getProcessTopics", "1.0", this::processTopics);
        server.register("ares", "search.shadeWord", "1.0", this::shadeWord);
        server.register("faith", "search.keyword.redirect", "1.0", this::keywordRedirects);
        server.register("ares", "category.info", "1.0", this::categoryInfo);
        server.register("decorate", "search.itemList", "1.0", this::searchInShop);
        server.register("decorate", "shopDetail.mjb.getCateTree", "1.0", this::shopCategories);
        server.register("decorate", "shopDetail.mjb.getCateItemList", "1.0", this::shopCategoryItems);
        server.register("warlock", "recommend.guessULike", "1.7", this::guessYouLike);
        server.register("ares", "recommend.guessULikeNewest", "1.0", this::guessYouLikeMine);
        server.register("warlock", "recommend.userPreferData", "1.0", this::preferredGoods);
        server.register("ares", "index.getIndexFeed", "1.1", this::homeFeed);
        server.register("ares", "index.getTabFeed", "1.0", this::homeFeed);
        server.register("ares", "search.shopSearchByTag", "1.6", this::shopsByTag);
        server.register("decorate", "shopDetail.mjb.getTabItemList", "1.0", this::shopTabItems);
        server.register("decorate", "shopDetail.baseInfo", "1.0", this::shopBaseInfo);
        server.register("ares", "shop.getShopUpdates", "1.0", this::shopUpdates);
        server.register("ares", "shop.getRecommendShopList", "1.0", this::recommendedShops);
        server.register("ares", "search.shopRelate", "1.0", this::shopRelate);
        server.register("pluto", "similarRecommend", "1.0", this::similarGoods);
    }

    static boolean matches(String keyword, String... texts) {
        if (keyword == null || keyword.trim().isEmpty()) {
            return true;
        }
        // A keyword's words (the app joins its chips by spaces) each match in one of the texts.
        for (String key : keyword.trim().toLowerCase(Locale.ROOT).split("\\s+")) {
            boolean found = false;
            for (String text : texts) {
                found |= text != null && text.toLowerCase(Locale.ROOT).contains(key);
            }
            if (!found) {
                return false;
            }
        }
        return true;
    }

    /**
     * The page (1-based) of the list, limit entries long.
     */
    static <T> List<T> page(List<T> all, JSONObject param) {
        int limit = parseInt(param.getString("limit"), 20);
        int page = Math.max(parseInt(param.getString("page"), 1), 1);
        int from = (page - 1) * limit;
        if (limit <= 0 || from >= all.size()) {
            return new ArrayList<>();
        }
        return new ArrayList<>(all.subList(from, Math.min(all.size(), from + limit)));
    }

    static int parseInt(String value, int fallback) {
        try {
            return value == null || value.isEmpty() ? fallback : Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    /**
     * "low-high" in yuan, "*" for no bound; whether the price in cents lies in it.
     */
    static boolean inPriceRange(String range, long priceCents) {
        if (range == null || !range.contains("-")) {
            return true;
        }
        String[] bounds = range.split("-", 2);
        try {
            if (!bounds[0].trim().isEmpty() && !"*".equals(bounds[0].trim())
                    && priceCents < Math.round(Double.parseDouble(bounds[0].trim()) * 100)) {
                return false;
            }
            return bounds[1].trim().isEmpty() || "*".equals(bounds[1].trim())
                    || priceCents <= Math.round(Double.parseDouble(bounds[1].trim()) * 100);
        } catch (NumberFormatException e) {
            return true;
        }
    }

    Object searchItems(ApiCall call) {
        JSONObject param = call.param();
        String keyword = param.getString("keyword");
        // The keyword chips come joined by spaces: the red packet tag keeps the shops of the buyer's coupons.
        StringBuilder words = new StringBuilder();
        Set<String> redPacketShops = null;
        for (String word : keyword == null ? new String[0] : keyword.trim().split("\\s+")) {
            if (CouponStore.RED_PACKET_WORD.equals(word)) {
                redPacketShops = coupons.redPacketShops(call.userId());
            } else {
                words.append(word).append(' ');
            }
        }
        List<Good> found = new ArrayList<>();
        for (Good good : goods) {
            if ((redPacketShops == null || redPacketShops.contains(good.shop.id))
                    && matches(words.toString(), good.name, good.shop.name)
                    && matches(param.getString("qualifier"), good.category, good.name)
                    && inPriceRange(param.getString("chosePrices"), good.priceCents)) {
                found.add(good);
            }
        }
        Comparator<Good> order = null;
        String sortKey = param.getString("sortKey");
        if ("price".equals(sortKey)) {
            order = Comparator.comparingLong(g -> g.priceCents);
        } else if ("soldout".equals(sortKey)) {
            order = Comparator.comparingLong(g -> g.sold);
        } else if ("onShelfTime".equals(sortKey)) {
            order = Comparator.comparingLong(g -> g.onShelfTime);
        }
        if (order != null) {
            found.sort("desc".equals(param.getString("order")) ? order.reversed() : order);
        }
        JSONArray container = new JSONArray();
        List<Good> shown = page(found, param);
        for (Good good : shown) {
            JSONObject entry = new JSONObject();
            entry.put("viewType", ITEM_VIEW_TYPE);
            JSONArray items = new JSONArray();
            items.add(item(good));
            entry.put("items", items);
            entry.put("shopInfo", shop(good.shop));
            container.add(entry);
        }
        JSONArray tags = new JSONArray();
        for (Topic topic : topics) {
            if (shown.stream().anyMatch(good -> tagged(good, topic.title))) {
                JSONObject tag = new JSONObject();
                tag.put("id", topic.id);
                tag.put("name", topic.title);
                tags.add(tag);
            }
        }
        if (!tags.isEmpty()) {
            JSONObject entry = new JSONObject();
            entry.put("viewType", TAG_VIEW_TYPE);
            entry.put("tagList", tags);
            container.add(entry);
        }
        JSONObject result = new JSONObject();
        result.put("viewContainer", container);
        Set<String> foundShops = new LinkedHashSet<>();
        for (Good good : found) {
            foundShops.add(good.shop.id);
        }
        JSONObject remindInfo = coupons.searchRemind(call.userId(), foundShops);
        if (remindInfo != null) {
            result.put("remindInfo", remindInfo);
        }
        return result;
    }

    /**
     * The shop's goods in its own order, or by sales, newness or price.
     */
    static Comparator<Good> order(String by, String direction) {
        Comparator<Good> order;
        if ("sold".equals(by)) {
            order = Comparator.comparingLong(g -> g.sold);
        } else if ("new".equals(by)) {
            order = Comparator.comparingLong(g -> g.onShelfTime);
        } else if ("price".equals(by)) {
            order = Comparator.comparingLong(g -> g.priceCents);
        } else {
            return null;
        }
        return "asc".equals(direction) ? order : order.reversed();
    }

    /**
     * The entries from offset on, limit of them.
     */
    static <T> List<T> window(List<T> all, int offset, int limit) {
        if (offset < 0 || limit <= 0 || offset >= all.size()) {
            return new ArrayList<>();
        }
        return new ArrayList<>(all.subList(offset, Math.min(all.size(), offset + limit)));
    }

    /**
     * "Guess you like": the goods not yet shown (params.itemList, ids joined by "_"), the seller's own first,
     * in pages of limit (1-based page).
     */
    Object guessYouLike(ApiCall call) {
        JSONObject param = call.param();
        JSONObject params = param.getJSONObject("params");
        String sellerId = params == null ? null : params.getString("sellerId");
        String shown = params == null || params.getString("itemList") == null ? "" : "_" + params.getString("itemList") + "_";
        List<Good> liked = new ArrayList<>();
        for (Good good : goods) {
            if (!shown.contains("_" + good.id + "_")) {
                liked.add(good);
            }
        }
        liked.sort(Comparator.comparing(g -> !g.shop.id.equals(sellerId)));
        List<Good> shownPage = page(liked, param);
        JSONObject result = new JSONObject();
        result.put("items", recommendItems(shownPage));
        result.put("lastPage", shownPage.isEmpty() || liked.indexOf(shownPage.get(shownPage.size() - 1)) == liked.size() - 1);
        return result;
    }

    static JSONArray recommendItems(List<Good> goods) {
        JSONArray items = new JSONArray();
        for (Good good : goods) {
            JSONObject item = new JSONObject();
            item.put("cardType", 0);
            item.put("itemId", good.id);
            item.put("sellerId", good.shop.id);
            item.put("itemName", good.name);
            item.put("itemMainPic", "");
            item.put("itemPrice", good.priceCents);
            item.put("bucketInfo", new JSONObject());
            items.add(item);
        }
        return items;
    }

    /**
     * The My page's "guess you like": the catalogue a page at a time; the first page brings the filter card,
     * whose words are the goods' categories.
     */
    Object guessYouLikeMine(ApiCall call) {
        JSONObject param = call.param();
        List<Good> shownPage = page(goods, param);
        JSONObject result = new JSONObject();
        result.put("items", recommendItems(shownPage));
        result.put("lastPage", shownPage.isEmpty() || goods.indexOf(shownPage.get(shownPage.size() - 1)) == goods.size() - 1);
        if (parseInt(param.getString("page"), 1) == 1) {
            JSONArray words = new JSONArray();
            List<String> categories = new ArrayList<>();
            for (Good good : goods) {
                if (!categories.contains(good.category)) {
                    categories.add(good.category);
                    JSONObject word = new JSONObject();
                    word.put("title", good.category);
                    words.add(word);
                }
            }
            JSONObject show = new JSONObject();
            show.put("listShow", true);
            show.put("listShowIdx", 2);
            JSONObject filter = new JSONObject();
            filter.put("filterList", words);
            filter.put("filterShowInfo", show);
            result.put("filterInfo", filter);
        }
        return result;
    }

    /**
     * The goods of the buyer's preferred word (userPreferKeyWord, in a good's name or category), a page at a time.
     */
    Object preferredGoods(ApiCall call) {
        JSONObject param = call.param();
        List<Good> found = new ArrayList<>();
        for (Good good : goods) {
            if (matches(param.getString("userPreferKeyWord"), good.name, good.category)) {
                found.add(good);
            }
        }
        JSONObject result = new JSONObject();
        result.put("items", recommendItems(page(found, param)));
        return result;
    }

    /**
     * A good as a shop's own lists show it: price in yuan, sales as text, and the time it went on the shelf.
     */
    private JSONObject shopItem(Good good) {
        JSONObject item = new JSONObject();
        item.put("itemId", good.id);
        item.put("itemName", good.name);
        item.put("price", String.format(Locale.ROOT, "%d.%02d", good.priceCents / 100, good.priceCents % 100));
        item.put("sold", String.valueOf(good.sold));
        item.put("addTime", shelvedAt(good, System.currentTimeMillis(), newestShelfTime()));
        return item;
    }

    static final int HOME_GOODS_CARD = 4096;

    /**
     * The home feed: a goods card for each good, newest on the shelf first, in pages of limit (1-based page).
     */
    Object homeFeed(ApiCall call) {
        List<Good> newest = new ArrayList<>(goods);
        newest.sort(Comparator.comparingLong((Good g) -> g.onShelfTime).reversed());
        JSONArray cards = new JSONArray();
        for (Good good : page(newest, call.param())) {
            JSONObject item = new JSONObject();
            item.put("itemId", good.id);
            item.put("itemName", good.name);
            item.put("itemShowPrice", good.priceCents);
            item.put("itemSoldout", good.sold);
            JSONArray topItems = new JSONArray();
            topItems.add(item);
            JSONObject feed = new JSONObject();
            feed.put("shopId", good.shop.id);
            feed.put("shopName", good.shop.name);
            feed.put("topItems", topItems);
            JSONObject card = new JSONObject();
            card.put("feedId", "home-" + good.id);
            card.put("frontType", HOME_GOODS_CARD);
            card.put("feed", feed);
            cards.add(card);
        }
        JSONObject result = new JSONObject();
        result.put("feedDatas", cards);
        return result;
    }

    static final int TAG_SHOP_CARD = 16;

    /**
     * Whether a good belongs to a tag (a topic's title): the title names the good's category, or starts with a
     * word of the good's name ("蓝莓怎么挑" and "云南蓝莓").
     */
    static boolean tagged(Good good, String tag) {
        return tag.contains(good.category) || (tag.length() >= 2 && good.name.contains(tag.substring(0, 2)));
    }

    /**
     * A tag's page: the tag (found by id, else by name), and a shop card for each shop with goods of the tag,
     * in pages of limit (1-based page).
     */
    Object shopsByTag(ApiCall call) throws ApiError {
        JSONObject param = call.param();
        Topic topic = null;
        for (Topic t : topics) {
            if (t.id.equals(param.getString("tagId")) || t.title.equals(param.getString("tagName"))) {
                topic = t;
                break;
            }
        }
        if (topic == null) {
            throw new ApiError(2, "tag not found", "标签不存在");
        }
        List<Shop> tagShops = new ArrayList<>();
        for (Good good : goods) {
            if (tagged(good, topic.title) && !tagShops.contains(good.shop)) {
                tagShops.add(good.shop);
            }
        }
        List<Shop> shown = page(tagShops, param);
        JSONArray cards = new JSONArray();
        for (Shop shop : shown) {
            JSONArray topItems = new JSONArray();
            for (Good good : goods) {
                if (good.shop == shop && tagged(good, topic.title)) {
                    JSONObject item = new JSONObject();
                    item.put("itemId", good.id);
                    item.put("itemName", good.name);
                    item.put("itemShowPrice", good.priceCents);
                    item.put("itemPrice", String.valueOf(good.priceCents));
                    topItems.add(item);
                }
            }
            JSONObject feed = new JSONObject();
            feed.put("shopId", shop.id);
            feed.put("shopName", shop.name);
            feed.put("shopCity", shop.city);
            feed.put("topItems", topItems);
            JSONObject user = new JSONObject();
            user.put("isCollectShop", 0);
            JSONObject card = new JSONObject();
            card.put("feedId", "tag-" + topic.id + "-" + shop.id);
            card.put("frontType", TAG_SHOP_CARD);
            card.put("feed", feed);
            card.put("currentUserInfo", user);
            cards.add(card);
        }
        JSONObject tagInfo = new JSONObject();
        tagInfo.put("tagId", topic.id);
        tagInfo.put("tag", topic.title);
        JSONObject result = new JSONObject();
        result.put("tagInfo", tagInfo);
        result.put("feedDatas", cards);
        result.put("hasNext", !shown.isEmpty() && tagShops.indexOf(shown.get(shown.size() - 1)) < tagShops.size() - 1);
        return result;
    }

    /**
     * The good-shop page: the shops most collected first, each with its goods, in pages of limit (1-based page).
     */
    Object recommendedShops(ApiCall call) {
        List<Shop> byFavorites = new ArrayList<>(shops);
        byFavorites.sort(Comparator.comparingInt((Shop s) -> s.favorites).reversed());
        JSONArray list = new JSONArray();
        for (Shop shop : page(byFavorites, call.param())) {
            JSONArray topItems = new JSONArray();
            for (Good good : goods) {
                if (good.shop == shop) {
                    JSONObject item = new JSONObject();
                    item.put("itemId", good.id);
                    topItems.add(item);
                }
            }
            JSONObject info = new JSONObject();
            info.put("shopId", shop.id);
            info.put("shopName", shop.name);
            info.put("shopFavor", shop.favorites);
            info.put("topItems", topItems);
            list.add(info);
        }
        JSONObject result = new JSONObject();
        result.put("shops", list);
        return result;
    }

    static final long DAY_MILLIS = 24L * 60 * 60 * 1000;

    /**
     * A shop's news (its goods as they went on the shelf, newest first): the newest good of the catalogue went on
     * the shelf today, each step of onShelfTime below it a day earlier. maxTime, when given, pages on from the time of
     * the last good shown; limit goods a page. No shop is followed here (collected false).
     */
    Object shopUpdates(ApiCall call) throws ApiError {
        JSONObject param = call.param();
        Shop shop = shop(param.getString("shopId"));
        if (shop == null) {
            throw new ApiError(2, "shop not found", "店铺不存在");
        }
        long now = System.currentTimeMillis();
        long newest = newestShelfTime();
        JSONArray data = new JSONArray();
        for (Good good : window(news(shop, now, param.getLongValue("maxTime")), 0, parseInt(param.getString("limit"), 20))) {
            JSONObject item = new JSONObject();
            item.put("itemId", good.id);
            item.put("itemName", good.name);
            item.put("itemPrice", good.priceCents);
            item.put("itemOriginalPrice", good.priceCents);
            item.put("itemSoldout", good.sold);
            item.put("time", shelvedAt(good, now, newest));
            data.add(item);
        }
        JSONObject result = new JSONObject();
        result.put("collected", false);
        result.put("shopInfo", shop(shop));
        result.put("data", data);
        result.put("systemTime", now);
        return result;
    }

    /** A shop's news: its goods newest on the shelf first, those shelved before maxTime when maxTime is given. */
    List<Good> news(Shop shop, long now, long maxTime) {
        long newest = newestShelfTime();
        List<Good> news = new ArrayList<>();
        for (Good good : goods) {
            if (good.shop == shop && (maxTime <= 0 || shelvedAt(good, now, newest) < maxTime)) {
                news.add(good);
            }
        }
        news.sort(Comparator.comparingLong((Good g) -> g.onShelfTime).reversed());
        return news;
    }

    private long newestShelfTime() {
        return goods.stream().mapToLong(g -> g.onShelfTime).max().orElse(0);
    }

    private static long shelvedAt(Good good, long now, long newest) {
        return now - (newest - good.onShelfTime) * DAY_MILLIS;
    }

    /**
     * A shop's goods tab: tabId 1 its best sellers, 2 its newest, else all of them (by price when sortOrder is
     * given); offset and limit page it.
     */
    Object shopTabItems(ApiCall call) {
        JSONObject param = call.param();
        String shopId = param.getString("shopId");
        List<Good> found = new ArrayList<>();
        for (Good good : goods) {
            if (good.shop.id.equals(shopId)) {
                found.add(good);
            }
        }
        int tabId = param.getIntValue("tabId");
        String sortOrder = param.getString("sortOrder");
        Comparator<Good> order = tabId == 1 ? order("sold", "desc") : tabId == 3 ? order("new", "desc")
                : sortOrder != null ? order("price", sortOrder) : null;
        if (order != null) {
            found.sort(order);
        }
        JSONArray items = new JSONArray();
        for (Good good : window(found, param.getIntValue("offset"), param.getIntValue("limit"))) {
            items.add(shopItem(good));
        }
        JSONObject result = new JSONObject();
        result.put("itemList", items);
        result.put("systemTime", System.currentTimeMillis());
        return result;
    }

    /**
     * Search in one shop: sortId 1 by sales, 2 by price (sortOrder), 3 by newness.
     */
    Object searchInShop(ApiCall call) {
        JSONObject param = call.param();
        String shopId = param.getString("shopId");
        List<Good> found = new ArrayList<>();
        for (Good good : goods) {
            if (good.shop.id.equals(shopId) && matches(param.getString("key"), good.name, good.category)) {
                found.add(good);
            }
        }
        int sortId = param.getIntValue("sortId");
        Comparator<Good> order = order(sortId == 1 ? "sold" : sortId == 2 ? "price" : sortId == 3 ? "new" : null,
                sortId == 2 ? param.getString("sortOrder") : "desc");
        if (order != null) {
            found.sort(order);
        }
        JSONArray items = new JSONArray();
        for (Good good : window(found, param.getIntValue("offset"), param.getIntValue("limit"))) {
            items.add(shopItem(good));
        }
        JSONObject result = new JSONObject();
        result.put("itemList", items);
        return result;
    }

    /**
     * A shop's goods that match keyWord, a page (from 1) of limit, with its head and the other shops'
     * goods that match as similar ones; an unknown shop is an error.
     */
    Object shopRelate(ApiCall call) throws ApiError {
        JSONObject param = call.param();
        Shop shop = shop(param.getString("sellerId"));
        if (shop == null) {
            throw new ApiError(2, "shop not found", "店铺不存在");
        }
        String keyword = param.getString("keyWord");
        List<Good> found = new ArrayList<>();
        JSONArray similar = new JSONArray();
        for (Good good : goods) {
            if (matches(keyword, good.name, good.category)) {
                if (good.shop == shop) {
                    found.add(good);
                } else {
                    similar.add(relateItem(good));
                }
            }
        }
        int limit = param.getIntValue("limit");
        JSONArray items = new JSONArray();
        for (Good good : window(found, (Math.max(param.getIntValue("page"), 1) - 1) * limit, limit)) {
            items.add(relateItem(good));
        }
        JSONObject base = new JSONObject();
        base.put("shopId", shop.id);
        base.put("shopName", shop.name);
        base.put("placeName", shop.city);
        JSONObject shopInfo = new JSONObject();
        shopInfo.put("shopBaseInfo", base);
        JSONObject result = new JSONObject();
        result.put("shopInfo", shopInfo);
        result.put("items", items);
        result.put("similarityItems", similar);
        return result;
    }

    /**
     * 找相似: the good asked about (itemId) and the other goods of its kind (their shops' category), those of
     * its own category first, a page (from 1) of limit; an unknown good is an error. Prices in yuan.
     */
    Object similarGoods(ApiCall call) throws ApiError {
        JSONObject param = call.param();
        Good asked = good(param.getString("itemId"));
        if (asked == null) {
            throw new ApiError(2, "item not found", "商品不存在");
        }
        List<Good> similar = new ArrayList<>();
        for (Good good : goods) {
            if (good != asked && good.shop.categoryType == asked.shop.categoryType) {
                similar.add(good);
            }
        }
        similar.sort(Comparator.comparing(g -> !g.category.equals(asked.category)));
        JSONArray items = new JSONArray();
        for (Good good : page(similar, param)) {
            items.add(similarItem(good));
        }
        JSONObject result = new JSONObject();
        result.put("currentItem", similarItem(asked));
        result.put("itemInfos", items);
        return result;
    }

    private static JSONObject similarItem(Good good) {
        JSONObject item = new JSONObject();
        item.put("itemId", good.id);
        item.put("itemName", good.name);
        item.put("itemMainPic", "");
        item.put("itemPrice", String.format(Locale.ROOT, "%d.%02d", good.priceCents / 100, good.priceCents % 100));
        item.put("itemSoldout", String.valueOf(good.sold));
        item.put("sellerId", good.shop.id);
        return item;
    }

    private static JSONObject relateItem(Good good) {
        JSONObject item = new JSONObject();
        item.put("itemId", good.id);
        item.put("itemName", good.name);
        item.put("itemPrice", good.priceCents);
        return item;
    }

    /**
     * The shop's categories, numbered from 1 in the order its goods name them.
     */
    private List<String> categoriesOf(String shopId) {
        List<String> names = new ArrayList<>();
        for (Good good : goods) {
            if (good.shop.id.equals(shopId) && !names.contains(good.category)) {
                names.add(good.category);
            }
        }
        return names;
    }

    /** A shop's detail head: its name (the seller goes by it too), city and followers (an unknown shop is an error). */
    Object shopBaseInfo(ApiCall call) throws ApiError {
        String shopId = call.param().getString("shopId");
        for (Shop shop : shops) {
            if (shop.id.equals(shopId)) {
                JSONObject info = new JSONObject();
                info.put("userId", shop.id);
                info.put("shopName", shop.name);
                info.put("userName", shop.name);
                info.put("shopLocation", shop.city);
                info.put("shopFansCount", shop.favorites);
                return info;
            }
        }
        throw new ApiError(2, "shop not found", "店铺不存在");
    }

    Object shopCategories(ApiCall call) {
        List<String> names = categoriesOf(call.param().getString("shopId"));
        JSONArray cates = new JSONArray();
        for (int i = 0; i < names.size(); i++) {
            JSONObject cate = new JSONObject();
            cate.put("cateId", i + 1);
            cate.put("cateName", names.get(i));
            cate.put("childCateList", new JSONArray());
            cates.add(cate);
        }
        JSONObject result = new JSONObject();
        result.put("cateList", cates);
        return result;
    }

    /**
     * A page of one category's goods (all the shop's goods without a category), sorted by
     * sortField ("price", "new", "sold"; "all" keeps the shop's order) and sortType.
     */
    Object shopCategoryItems(ApiCall call) {
        JSONObject param = call.param();
        String shopId = param.getString("shopId");
        List<String> names = categoriesOf(shopId);
        int cateId = parseInt(param.getString("cateId"), 0);
        String category = cateId >= 1 && cateId <= names.size() ? names.get(cateId - 1) : null;
        List<Good> found = new ArrayList<>();
        for (Good good : goods) {
            if (good.shop.id.equals(shopId) && (category == null || category.equals(good.category))) {
                found.add(good);
            }
        }
        Comparator<Good> order = order(param.getString("sortField"), param.getString("sortType"));
        if (order != null) {
            found.sort(order);
        }
        JSONArray items = new JSONArray();
        for (Good good : window(found, param.getIntValue("offset"), param.getIntValue("limit"))) {
            items.add(shopItem(good));
        }
        JSONObject result = new JSONObject();
        result.put("itemList", items);
        return result;
    }

    static final int MAX_SUGGESTIONS = 10;

    /**
     * Words to complete the keyword with: the names and categories of goods that hold it.
     */
    Object suggestGoods(ApiCall call) {
        List<String> words = new ArrayList<>();
        String keyword = call.param().getString("keyword");
        for (Good good : goods) {
            for (String word : new String[]{good.category, good.name}) {
                if (keyword != null && !keyword.trim().isEmpty() && matches(keyword, word) && !words.contains(word)) {
                    words.add(word);
                }
            }
        }
        return suggestions(words);
    }

    Object suggestShops(ApiCall call) {
        List<String> words = new ArrayList<>();
        String keyword = call.param().getString("keyword");
        for (Shop shop : shops) {
            if (keyword != null && !keyword.trim().isEmpty() && matches(keyword, shop.name)) {
                words.add(shop.name);
            }
        }
        return suggestions(words);
    }

    /**
     * The search box's shaded word: the category of the best-selling good, which a search for it finds.
     */
    Object shadeWord(ApiCall call) {
        JSONObject result = new JSONObject();
        goods.stream().max(Comparator.comparingLong((Good g) -> g.sold))
                .ifPresent(best -> result.put("showKeyword", best.category));
        return result;
    }

    /**
     * The keywords whose search opens a page of its own instead of the results: the catalogue holds none.
     */
    Object keywordRedirects(ApiCall call) {
        JSONObject result = new JSONObject();
        result.put("keyWordRedirectList", new JSONArray());
        return result;
    }

    private static JSONObject suggestions(List<String> words) {
        JSONArray suggests = new JSONArray();
        for (String word : words.subList(0, Math.min(words.size(), MAX_SUGGESTIONS))) {
            JSONObject suggest = new JSONObject();
            suggest.put("suggestName", word);
            suggests.add(suggest);
        }
        JSONObject result = new JSONObject();
        result.put("searchSuggests", suggests);
        return result;
    }

    /**
     * The search page before a search: topics on the buyer's recent keywords; without any, what
     * there is to discover (the best-selling goods' categories), shops and the most viewed topics.
     */
    Object processTopics(ApiCall call) {
        JSONArray recent = call.param().getJSONArray("recentKeywords");
        JSONArray related = new JSONArray();
        for (Topic topic : topics) {
            boolean hit = false;
            for (int i = 0; recent != null && i < recent.size(); i++) {
                String keyword = recent.getString(i);
                hit |= keyword != null && !keyword.trim().isEmpty() && matches(keyword, topic.title);
            }
            if (hit) {
                related.add(topicItem(topic));
            }
        }
        JSONObject result = new JSONObject();
        if (!related.isEmpty()) {
            result.put("topicList", related);
            return result;
        }
        List<Good> bestSelling = new ArrayList<>(goods);
        bestSelling.sort(Comparator.comparingLong((Good g) -> g.sold).reversed());
        JSONArray discover = new JSONArray();
        List<String> seen = new ArrayList<>();
        for (Good good : bestSelling) {
            if (!seen.contains(good.category)) {
                seen.add(good.category);
                JSONObject word = new JSONObject();
                word.put("title", good.category);
                discover.add(word);
            }
        }
        JSONObject found = new JSONObject();
        found.put("recommendTitle", "搜索发现");
        found.put("searchDiscover", discover);
        result.put("searchFound", found);
        JSONArray shopList = new JSONArray();
        for (Shop shop : shops) {
            JSONObject entry = new JSONObject();
            entry.put("shopId", shop.id);
            entry.put("shopName", shop.name);
            shopList.add(entry);
        }
        JSONObject shopRecommend = new JSONObject();
        shopRecommend.put("recommendTitle", "推荐店铺");
        shopRecommend.put("shopList", shopList);
        result.put("shopRecommend", shopRecommend);
        List<Topic> mostViewed = new ArrayList<>(topics);
        mostViewed.sort(Comparator.comparingLong((Topic t) -> t.viewCount).reversed());
        JSONArray topicList = new JSONArray();
        for (Topic topic : mostViewed) {
            topicList.add(topicItem(topic));
        }
        JSONObject topicRecommend = new JSONObject();
        topicRecommend.put("recommendTitle", "热门话题");
        topicRecommend.put("topicList", topicList);
        result.put("topicRecommend", topicRecommend);
        return result;
    }

    private static JSONObject topicItem(Topic topic) {
        JSONObject item = new JSONObject();
        item.put("tagId", topic.id);
        item.put("title", topic.title);
        item.put("viewCount", topic.viewCount);
        item.put("feedCount", topic.feedCount);
        return item;
    }

    Object searchShops(ApiCall call) {
        JSONObject param = call.param();
        String keyword = param.getString("keyword");
        List<Shop> found = new ArrayList<>();
        for (Shop shop : shops) {
            boolean hit = matches(keyword, shop.name, shop.city);
            for (Good good : goods) {
                hit |= good.shop == shop && matches(keyword, good.name);
            }
            if (hit) {
                found.add(shop);
            }
        }
        JSONArray container = new JSONArray();
        for (Shop shop : page(found, param)) {
            JSONObject entry = new JSONObject();
            entry.put("viewType", SHOP_VIEW_TYPE);
            entry.put("shopInfo", shop(shop));
            JSONArray hot = new JSONArray();
            for (Good good : goods) {
                if (good.shop == shop && hot.size() < 3) {
                    hot.add(item(good));
                }
            }
            entry.put("hotItems", hot);
            container.add(entry);
        }
        JSONObject result = new JSONObject();
        result.put("viewContainer", container);
        return result;
    }

    Object searchTopics(ApiCall call) {
        JSONObject param = call.param();
        List<Topic> found = new ArrayList<>();
        for (Topic topic : topics) {
            if (matches(param.getString("keyword"), topic.title)) {
                found.add(topic);
            }
        }
        JSONArray container = new JSONArray();
        for (Topic topic : page(found, param)) {
            JSONObject info = new JSONObject();
            info.put("id", topic.id);
            info.put("title", topic.title);
            info.put("viewCount", topic.viewCount);
            info.put("feedCount", topic.feedCount);
            JSONObject entry = new JSONObject();
            entry.put("topicInfo", info);
            container.add(entry);
        }
        JSONObject result = new JSONObject();
        result.put("viewContainer", container);
        return result;
    }

    /**
     * Type 0 is the recommend tab: the tab list, streets to like and every category's streets;
     * another type gives that category's streets and shops.
     */
    Object categoryInfo(ApiCall call) {
        int type = call.param().getIntValue("type");
        JSONObject result = new JSONObject();
        JSONArray categories = new JSONArray();
        JSONArray recCategories = new JSONArray();
        for (int i = 0; i < categoryNames.length; i++) {
            JSONObject category = new JSONObject();
            category.put("type", i + 1);
            category.put("categoryName", categoryNames[i]);
            category.put("sort", i);
            categories.add(category);
            JSONObject recCategory = new JSONObject();
            recCategory.put("type", i + 1);
            recCategory.put("categoryName", categoryNames[i]);
            recCategory.put("streets", streets(i + 1));
            recCategories.add(recCategory);
        }
        result.put("categories", categories);
        JSONArray recShops = new JSONArray();
        for (Shop shop : shops) {
            if (type != 0 && shop.categoryType != type) {
                continue;
            }
            JSONObject recShop = new JSONObject();
            recShop.put("shopId", shop.id);
            recShop.put("shopName", shop.name);
            recShop.put("shopNote", shop.city);
            recShop.put("favoriteCount", shop.favorites);
            JSONArray items = new JSONArray();
            for (Good good : goods) {
                if (good.shop == shop) {
                    JSONObject item = new JSONObject();
                    item.put("itemId", good.id);
                    items.add(item);
                }
            }
            recShop.put("items", items);
            recShops.add(recShop);
        }
        result.put("recShops", recShops);
        if (type == 0) {
            result.put("recCategories", recCategories);
            result.put("probablyLike", streets(1));
        } else {
            result.put("recStreets", streets(type));
        }
        return result;
    }

    /**
     * A category's street: its shops under the category's name.
     */
    private JSONArray streets(int type) {
        JSONArray streets = new JSONArray();
        if (type < 1 || type > categoryNames.length) {
            return streets;
        }
        int count = 0;
        int views = 0;
        for (Shop shop : shops) {
            if (shop.categoryType == type) {
                count++;
                views += shop.favorites;
            }
        }
        JSONObject street = new JSONObject();
        street.put("streetName", categoryNames[type - 1] + "街");
        street.put("streetDesc", "精选" + categoryNames[type - 1] + "好店");
        street.put("shopCount", count);
        street.put("viewCount", views);
        street.put("tag", type);
        streets.add(street);
        return streets;
    }

    private static JSONObject item(Good good) {
        JSONObject item = new JSONObject();
        item.put("itemId", good.id);
        item.put("itemName", good.name);
        item.put("itemPrice", good.priceCents);
        item.put("itemSoldout", good.sold);
        item.put("shopId", good.shop.id);
        return item;
    }

    private static JSONObject shop(Shop shop) {
        JSONObject info = new JSONObject();
        info.put("shopId", shop.id);
        info.put("shopName", shop.name);
        info.put("city", shop.city);
        return info;
    }
}
