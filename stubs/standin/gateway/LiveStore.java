// Stand-in gateway (the app's API gateway can't be had): the live rooms the catalogue's shops broadcast from.
package standin.gateway;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BiConsumer;

/**
 * Live rooms (scope "live"): whether a room can be watched (live.canWatchLive; an unknown room cannot), the
 * viewer's identity (liveAdmin.checkIdentity), the room with its shop (live.index, which a viewer entering the room
 * loads, so it counts the view), the room's views (live.realTimeData) and goods (item.getItemsForBuyer: the
 * shop's goods); a room's comments (scope "livemessage": liveUser.permissionToSend checks one, sendMessage keeps
 * what was sent, historyMessage hands them back from an index on); the paid (purple V) room's gifts (live.gift.list
 * with the viewer's balances, live.gift.send paying for one from them) and the shop's paid membership
 * (vserver purplev.queryPayMembership); a shop's lives as its pages show them (live.fluoroscopyShopLives: one on air,
 * else its forecast) and a buyer's reminder of a forecast (live.subscription); and the server's clock. Balances and
 * memberships are bought: every viewer's are empty until a test's own call sets them (credit, join). The room's
 * messaging over the long link: im.initInfo signs the viewer in (uid, usersig); each message kept in a room
 * (sent through the gateway or the link, or a viewer's {@link #comment}) goes to the listeners (the stand-in link
 * publishes it to the room).
 */
public final class LiveStore {
    static final String SCOPE = "live";

    static final class Room {
        final String id;
        final CatalogStore.Shop shop;
        final String title;
        /** A paid (purple V, "artist") room: liveRoomType 1, with gifts. */
        final boolean paid;
        /** When a forecast room starts (ms); 0 for a room on air. */
        long startTime;
        /** Buyers reminded when a forecast starts. */
        final Set<String> subscribers = ConcurrentHashMap.newKeySet();
        /** Gifts sent in the room: "userId:giftId", in order. */
        final List<String> gifts = new ArrayList<>();
        final List<CatalogStore.Good> goods = new ArrayList<>();
        final Set<String> viewers = ConcurrentHashMap.newKeySet();
        final AtomicInteger views = new AtomicInteger();
        /** What was sent in the room, as sent (the url-encoded message). */
        final List<String> messages = new ArrayList<>();

        Room(String id, CatalogStore.Shop shop, String title, boolean paid) {
            this.id = id;
            this.shop = shop;
            this.title = title;
            this.paid = paid;
        }
    }

    /** A gift of the paid rooms: type 1 paid in V-electric, 2 members' free gift (dailyLimit a day), 3 paid in V-coins (price in cents). */
    static final class Gift {
        final String id;
        final String name;
        final int type;
        final int unitPrice;
        final String displayPrice;
        final int dailyLimit;

        Gift(String id, String name, int type, int unitPrice, String displayPrice, int dailyLimit) {
            this.id = id;
            this.name = name;
            this.type = type;
            this.unitPrice = unitPrice;
            this.displayPrice = displayPrice;
            this.dailyLimit = dailyLimit;
        }
    }

    private static final List<Gift> GIFTS = java.util.Arrays.asList(
            new Gift("8101", "荧光棒", 1, 10, "10V电", 0),
            new Gift("8102", "会员爱心", 2, 0, "免费", 3),
            new Gift("8103", "烟花", 3, 3000, "30V币", 0));

    /** Per viewer: [V-coins, V-electric]. */
    private final Map<String, long[]> balances = new ConcurrentHashMap<>();
    /** Paid members: "shopId:userId". */
    private final Set<String> members = ConcurrentHashMap.newKeySet();
    /** Members' free gifts sent: "userId:giftId:day" to count. */
    private final Map<String, Integer> freeSent = new ConcurrentHashMap<>();

    private final Map<String, Room> rooms = new LinkedHashMap<>();
    /** Hear each message kept: the room's id and the message as sent. */
    private final List<BiConsumer<String, String>> listeners = new CopyOnWriteArrayList<>();

    public LiveStore(CatalogStore catalog) {
        for (CatalogStore.Good good : catalog.goods()) {
            String id = "90" + good.shop.id.substring(2);
            Room room = rooms.get(id);
            if (room == null) {
                room = new Room(id, good.shop, good.shop.name + "直播间", false);
                rooms.put(id, room);
            }
            room.goods.add(good);
        }
        // The last shop's room is a forecast: it goes on air tomorrow at 20:00.
        Room last = null;
        for (Room room : rooms.values()) {
            last = room;
        }
        java.util.Calendar start = java.util.Calendar.getInstance();
        start.add(java.util.Calendar.DAY_OF_MONTH, 1);
        start.set(java.util.Calendar.HOUR_OF_DAY, 20);
        start.set(java.util.Calendar.MINUTE, 0);
        start.set(java.util.Calendar.SECOND, 0);
        start.set(java.util.Calendar.MILLISECOND, 0);
        last.startTime = start.getTimeInMillis();
        // The first shop also broadcasts a paid room with its goods.
        Room first = rooms.values().iterator().next();
        Room paid = new Room("91" + first.id.substring(2), first.shop, first.shop.name + "紫V专场", true);
        paid.goods.addAll(first.goods);
        rooms.put(paid.id, paid);
    }

    /** Where the gift icons are asked for (the stand-in's files; it holds no art, so they show blank). */
    private GatewayServer server;

    public void registerWith(GatewayServer server) {
        this.server = server;
        server.register(SCOPE, "live.canWatchLive", "1.0", this::canWatch);
        server.register(SCOPE, "liveAdmin.checkIdentity", "1.0", call -> new JSONObject());
        server.register(SCOPE, "live.index", "4.0", this::index);
        server.register(SCOPE, "live.realTimeData", "1.0", this::realTimeData);
        server.register(SCOPE, "item.getItemsForBuyer", "1.0", this::goods);
        server.register(SCOPE, "liveAdmin.check", "1.0", call -> new JSONObject());
        server.register("livemessage", "liveUser.permissionToSend", "1.0", this::permissionToSend);
        server.register("livemessage", "livemessage.sendMessage", "1.0", this::sendMessage);
        server.register("livemessage", "livemessage.historyMessage", "1.0", this::history);
        server.register(SCOPE, "live.fluoroscopyShopLives", "1.0", this::shopLives);
        server.register(SCOPE, "live.subscription", "1.0", this::subscribe);
        server.register(SCOPE, "live.gift.list", "2.0", this::giftList);
        server.register(SCOPE, "live.gift.send", "2.0", this::sendGift);
        server.register("vserver", "purplev.queryPayMembership", "1.0", this::membership);
        server.register(SCOPE, "im.initInfo", "1.0", this::initInfo);
        server.register("pbserver", "system.time", "1.0", call -> {
            JSONObject result = new JSONObject();
            result.put("time", System.currentTimeMillis());
            return result;
        });
    }

    private Room room(ApiCall call) throws ApiError {
        String id = call.param().getString("id");
        Room room = rooms.get(id != null ? id : call.param().getString("liveId"));
        if (room == null) {
            throw new ApiError(404, "live not found", "直播不存在");
        }
        return room;
    }

    private Object canWatch(ApiCall call) {
        JSONObject result = new JSONObject();
        result.put("canWatch", rooms.containsKey(call.param().getString("id")));
        return result;
    }

    /** The room; each signed-in viewer counts once, a viewer the gateway can't tell apart at each entry. */
    private Object index(ApiCall call) throws ApiError {
        Room room = room(call);
        if (call.userId() == null || room.viewers.add(call.userId())) {
            room.views.incrementAndGet();
        }
        JSONObject shop = new JSONObject();
        shop.put("shopId", room.shop.id);
        shop.put("shopName", room.shop.name);
        JSONObject info = new JSONObject();
        info.put("id", Integer.parseInt(room.id));
        info.put("liveId", room.id);
        info.put("liveTitle", room.title);
        info.put("shopId", room.shop.id);
        info.put("groupid", room.id);
        info.put("liveStatus", room.startTime == 0 ? 1 : 0);
        info.put("liveNewStatus", room.startTime == 0 ? 100 : 200);
        // The stream of a room on air (the stand-in player plays any address; no stream is served, as with the
        // app's own websocket hosts).
        info.put("playurl", "rtmp://live.invalid/live/" + room.id);
        info.put("flvPlayurl", "http://live.invalid/live/" + room.id + ".flv");
        info.put("startTime", room.startTime);
        info.put("liveRoomType", room.paid ? 1 : 0);
        info.put("pv", room.views.get());
        info.put("nowTime", System.currentTimeMillis());
        JSONObject result = new JSONObject();
        result.put("shopInfo", shop);
        result.put("liveInfo", info);
        result.put("itemTotalAmount", room.goods.size());
        return result;
    }

    /** The room a message goes to, by its group (the room's id). */
    private Room group(String groupId) throws ApiError {
        Room room = groupId == null ? null : rooms.get(groupId);
        if (room == null) {
            throw new ApiError(404, "group not found", "直播不存在");
        }
        return room;
    }

    /** A signed-in viewer may say something in a room that exists; an empty comment is refused. */
    private Object permissionToSend(ApiCall call) throws ApiError {
        group(call.param().getString("groupId"));
        if (call.userId() == null) {
            throw new ApiError(401, "not logged in", "请先登录");
        }
        String content = call.param().getString("content");
        if (content == null || content.trim().isEmpty()) {
            throw new ApiError(400, "empty content", "评论内容不能为空");
        }
        return new JSONObject();
    }

    private Object sendMessage(ApiCall call) throws ApiError {
        Room room = group(call.param().getString("liveRoomId"));
        String data = call.param().getString("msgData");
        if (data == null || data.isEmpty()) {
            throw new ApiError(400, "empty message", "消息发送失败");
        }
        keep(room.id, data);
        return "ok";
    }

    /** live im.initInfo: the signed-in viewer's identity on the room's long link, with its signature. */
    private Object initInfo(ApiCall call) throws ApiError {
        if (call.userId() == null) {
            throw new ApiError(401, "not logged in", "请先登录");
        }
        JSONObject result = new JSONObject();
        result.put("uid", call.userId());
        result.put("usersig", Integer.toHexString(("live:" + call.userId()).hashCode()));
        return result;
    }

    public void onMessage(BiConsumer<String, String> listener) {
        listeners.add(listener);
    }

    /** Keeps a message (url-encoded, as sent) in the room and hands it to the listeners; false for no such room. */
    public boolean keep(String roomId, String data) {
        Room room = roomId == null ? null : rooms.get(roomId);
        if (room == null || data == null || data.isEmpty()) {
            return false;
        }
        synchronized (room.messages) {
            room.messages.add(data);
        }
        for (BiConsumer<String, String> listener : listeners) {
            listener.accept(roomId, data);
        }
        return true;
    }

    /** A viewer's comment in the room (a type 1 message as the app builds one), kept; answers it as sent. */
    public String comment(String roomId, String userId, String userName, String text) {
        JSONObject content = new JSONObject();
        content.put("text", text);
        JSONObject msg = new JSONObject();
        long now = System.currentTimeMillis();
        msg.put("groupid", roomId);
        msg.put("content", content.toJSONString());
        msg.put("type", 1);
        msg.put("timeStamp", String.valueOf(now));
        msg.put("fromUserId", userId);
        msg.put("fromUserName", userName);
        msg.put("msgId", userId + "-" + now);
        try {
            String data = java.net.URLEncoder.encode(msg.toJSONString(), "UTF-8").replace("+", "%20");
            return keep(roomId, data) ? data : null;
        } catch (java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The room's messages after nextPageIndex (from the first when empty), at most limit of them. */
    private Object history(ApiCall call) throws ApiError {
        Room room = group(call.param().getString("groupId"));
        String next = call.param().getString("nextPageIndex");
        int from = next == null || next.isEmpty() ? 0 : Integer.parseInt(next);
        int limit = call.param().getIntValue("limit") <= 0 ? 10 : call.param().getIntValue("limit");
        JSONArray list = new JSONArray();
        synchronized (room.messages) {
            for (int i = from; i < Math.min(room.messages.size(), from + limit); i++) {
                JSONObject content = new JSONObject();
                content.put("cont", room.messages.get(i));
                content.put("msgIndex", String.valueOf(i + 1));
                list.add(content);
            }
        }
        JSONObject result = new JSONObject();
        result.put("dataList", list);
        return result;
    }

    /** What was sent in the room with this id, as sent. */
    public List<String> messages(String roomId) {
        Room room = rooms.get(roomId);
        if (room == null) {
            return new ArrayList<>();
        }
        synchronized (room.messages) {
            return new ArrayList<>(room.messages);
        }
    }

    private Object realTimeData(ApiCall call) throws ApiError {
        Room room = room(call);
        JSONObject result = new JSONObject();
        result.put("pv", room.views.get());
        return result;
    }

    /** The goods on sale in the room, a page at a time; the first is the one on screen. */
    private Object goods(ApiCall call) throws ApiError {
        Room room = room(call);
        JSONObject page = call.param().getJSONObject("page");
        int current = page == null ? 1 : Math.max(1, page.getIntValue("currentPage"));
        int size = page == null || page.getIntValue("pageSize") <= 0 ? 20 : page.getIntValue("pageSize");
        JSONArray items = new JSONArray();
        for (int i = (current - 1) * size; i < Math.min(room.goods.size(), current * size); i++) {
            CatalogStore.Good good = room.goods.get(i);
            JSONObject item = new JSONObject();
            item.put("liveId", room.id);
            item.put("itemId", good.id);
            item.put("shopId", Long.parseLong(good.shop.id));
            item.put("itemName", good.name);
            item.put("price", good.priceCents);
            item.put("minPrice", good.priceCents);
            item.put("maxPrice", good.priceCents);
            items.add(item);
        }
        JSONObject result = new JSONObject();
        result.put("total", room.goods.size());
        result.put("liveItems", items);
        if (!items.isEmpty() && current == 1) {
            JSONArray screen = new JSONArray();
            screen.add(items.get(0));
            result.put("screenItems", screen);
        }
        return result;
    }

    private Room paidRoom(String id) throws ApiError {
        Room room = id == null ? null : rooms.get(id);
        if (room == null || !room.paid) {
            throw new ApiError(404, "no gifts", "礼物列表获取失败");
        }
        return room;
    }

    private long[] balance(String userId) {
        return balances.computeIfAbsent(userId == null ? "" : userId, k -> new long[2]);
    }

    private boolean member(Room room, String userId) {
        return userId != null && members.contains(room.shop.id + ":" + userId);
    }

    /** The room's gifts as the viewer sees them (members' free gifts left today), with the viewer's balances. */
    private Object giftList(ApiCall call) throws ApiError {
        Room room = paidRoom(call.param().getString("liveId"));
        String user = call.userId();
        JSONArray gifts = new JSONArray();
        int order = 0;
        for (Gift gift : GIFTS) {
            JSONObject item = new JSONObject();
            item.put("giftId", gift.id);
            item.put("giftName", gift.name);
            item.put("giftImage", server.baseUrl() + "/files/gift-" + gift.id + ".png");
            item.put("giftType", gift.type);
            item.put("unitPrice", gift.unitPrice);
            item.put("displayPrice", gift.displayPrice);
            item.put("dailyLimit", gift.dailyLimit);
            item.put("sortOrder", ++order);
            item.put("totalSendCount", count(room, gift.id));
            if (gift.type == 2) {
                item.put("userRemainCount", member(room, user) ? gift.dailyLimit - freeSent.getOrDefault(freeKey(user, gift), 0) : 0);
            }
            gifts.add(item);
        }
        long[] balance = balance(user);
        JSONObject config = new JSONObject();
        config.put("vTokenBalance", balance[0]);
        config.put("vCoinBalance", balance[1]);
        JSONObject result = new JSONObject();
        result.put("gifts", gifts);
        result.put("balanceConfig", config);
        return result;
    }

    private static String freeKey(String user, Gift gift) {
        return user + ":" + gift.id + ":" + java.time.LocalDate.now();
    }

    private int count(Room room, String giftId) {
        int n = 0;
        synchronized (room.gifts) {
            for (String sent : room.gifts) {
                if (sent.endsWith(":" + giftId)) {
                    n++;
                }
            }
        }
        return n;
    }

    /** A signed-in viewer sends a gift, paid from the balance its type takes; refused (success false) when it can't be paid. */
    private Object sendGift(ApiCall call) throws ApiError {
        Room room = paidRoom(call.param().getString("liveRoomId"));
        String user = call.userId();
        if (user == null) {
            throw new ApiError(401, "not logged in", "请先登录");
        }
        Gift gift = null;
        for (Gift g : GIFTS) {
            if (g.id.equals(call.param().getString("giftId"))) {
                gift = g;
            }
        }
        if (gift == null) {
            throw new ApiError(404, "gift not found", "礼物不存在");
        }
        JSONObject result = new JSONObject();
        long[] balance = balance(user);
        int remain = 0;
        synchronized (balance) {
            boolean paidFor;
            if (gift.type == 1) {
                paidFor = balance[1] >= gift.unitPrice;
                if (paidFor) {
                    balance[1] -= gift.unitPrice;
                }
            } else if (gift.type == 2) {
                int sent = freeSent.getOrDefault(freeKey(user, gift), 0);
                paidFor = member(room, user) && sent < gift.dailyLimit;
                if (paidFor) {
                    freeSent.put(freeKey(user, gift), sent + 1);
                    remain = gift.dailyLimit - sent - 1;
                }
            } else {
                paidFor = balance[0] * 100 >= gift.unitPrice;
                if (paidFor) {
                    balance[0] -= gift.unitPrice / 100;
                }
            }
            if (!paidFor) {
                result.put("success", false);
                return result;
            }
        }
        synchronized (room.gifts) {
            room.gifts.add(user + ":" + gift.id);
        }
        result.put("success", true);
        result.put("remainCount", remain);
        return result;
    }

    /** The viewer's paid membership of the shop (pvShopId). */
    private Object membership(ApiCall call) {
        String shopId = call.param().getString("pvShopId");
        JSONObject result = new JSONObject();
        result.put("pvId", shopId == null ? 0 : Long.parseLong(shopId));
        result.put("pvUserId", call.userId());
        result.put("isValid", call.userId() != null && members.contains(shopId + ":" + call.userId()));
        return result;
    }

    /** A test's own purchase: the viewer's V-coins and V-electric grow by these. */
    public void credit(String userId, long vCoins, long vElectric) {
        long[] balance = balance(userId);
        synchronized (balance) {
            balance[0] += vCoins;
            balance[1] += vElectric;
        }
    }

    /** A test's own purchase of the shop's paid membership. */
    public void join(String shopId, String userId) {
        members.add(shopId + ":" + userId);
    }

    /** The viewer's balances [V-coins, V-electric]. */
    public long[] balanceOf(String userId) {
        long[] balance = balance(userId);
        synchronized (balance) {
            return balance.clone();
        }
    }

    /** Gifts sent in the room, "userId:giftId", in order. */
    public List<String> gifts(String roomId) {
        Room room = rooms.get(roomId);
        if (room == null) {
            return new ArrayList<>();
        }
        synchronized (room.gifts) {
            return new ArrayList<>(room.gifts);
        }
    }

    /** The shop's lives: living 1 with its rooms on air, else 2 with its forecasts (and whether the buyer is reminded), else 0. */
    private Object shopLives(ApiCall call) {
        String shopId = call.param().getString("shopId");
        JSONArray onAir = new JSONArray();
        JSONArray forecasts = new JSONArray();
        for (Room room : rooms.values()) {
            if (!room.shop.id.equals(shopId)) {
                continue;
            }
            JSONObject live = new JSONObject();
            live.put("id", Long.parseLong(room.id));
            live.put("liveTitle", room.title);
            live.put("startTime", room.startTime);
            if (room.startTime == 0) {
                live.put("liveUrl", "weidianbuyer://wdb/video_live?id=" + room.id);
                onAir.add(live);
            } else {
                live.put("subscribed", call.userId() != null && room.subscribers.contains(call.userId()) ? 1 : 0);
                forecasts.add(live);
            }
        }
        JSONObject result = new JSONObject();
        result.put("living", !onAir.isEmpty() ? 1 : forecasts.isEmpty() ? 0 : 2);
        result.put("liveList", !onAir.isEmpty() ? onAir : forecasts);
        return result;
    }

    /** A signed-in buyer asks to be reminded when a forecast goes on air. */
    private Object subscribe(ApiCall call) throws ApiError {
        Room room = room(call);
        if (call.userId() == null) {
            throw new ApiError(401, "not logged in", "请先登录");
        }
        if (room.startTime == 0) {
            throw new ApiError(400, "already on air", "直播已开始");
        }
        room.subscribers.add(call.userId());
        return true;
    }

    /** Who asked to be reminded of the forecast room. */
    public Set<String> subscribers(String roomId) {
        Room room = rooms.get(roomId);
        return room == null ? new java.util.HashSet<String>() : new java.util.HashSet<>(room.subscribers);
    }
}
