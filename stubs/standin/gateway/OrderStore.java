// Stand-in gateway (the app's API gateway can't be had): the buyer's orders and their trade APIs.
package standin.gateway;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The orders of each buyer, newest first, and the APIs of the order pages (scope "ordertrade"):
 * list by status, counts, search, detail, close, pay (orders placed together are paid together),
 * confirm receipt, delete, remind. Orders come in through {@link #place}, which the cart's order
 * creation calls, and become paid through {@link #markPaid}.
 */
public final class OrderStore {
    public static final String SCOPE = "ordertrade";

    // Statuses; 1 to 4 are the order center's tabs.
    public static final int UNPAID = 1;
    public static final int UNDELIVERED = 2;
    public static final int UNACCEPTED = 3;
    public static final int UNCOMMENT = 4;
    public static final int CLOSED = 5;

    // How long an unpaid order may be paid after it was placed (the reminders count down to its end).
    static final long PAY_WINDOW_MS = 30 * 60 * 1000L;

    // Button types shared with the app's order cards.
    static final int BUTTON_CLOSE = 1;
    static final int BUTTON_PAY = 2;
    static final int BUTTON_REMIND = 3;
    static final int BUTTON_CONFIRM = 6;
    static final int BUTTON_DELETE = 8;

    /**
     * One good of an order; prices in cents.
     */
    public static final class Item {
        public final String itemId;
        public final String title;
        public final String image;
        public final String sku;
        public final long priceCents;
        public final int quantity;

        public Item(String itemId, String title, String image, String sku, long priceCents, int quantity) {
            this.itemId = itemId;
            this.title = title;
            this.image = image;
            this.sku = sku;
            this.priceCents = priceCents;
            this.quantity = quantity;
        }
    }

    static final class Order {
        String id;
        String buyer;
        String shopId;
        String shopName;
        String payGroup;
        List<Item> items;
        long expressCents;
        /** What a coupon took off. */
        long couponCents;
        int status;
        String closeReason;
        long createTime;
        long payTime;
        boolean deleted;

        long totalCents() {
            long total = expressCents - couponCents;
            for (Item item : items) {
                total += item.priceCents * item.quantity;
            }
            return total;
        }
    }

    // Reasons a buyer may give when closing an unpaid order, by code.
    private static final Map<String, String> CLOSE_REASONS = new LinkedHashMap<>();

    static {
        CLOSE_REASONS.put("1", "不想买了");
        CLOSE_REASONS.put("2", "信息填写错误");
        CLOSE_REASONS.put("3", "其他原因");
    }

    private final Map<String, Order> orders = new LinkedHashMap<>();
    // The WeChat contact a shop gives its buyers (displayName, remark, weChatLogo, weChat), by shop id.
    private final Map<String, JSONObject> sellerWeChats = new LinkedHashMap<>();
    private final PayStore pays;
    private long sequence = 1000;
    private String cashierBase = "http://127.0.0.1/cashier";

    public OrderStore(PayStore pays) {
        this.pays = pays;
        pays.onPaid(this::markPaid);
    }

    public synchronized void setCashierBase(String cashierBase) {
        this.cashierBase = cashierBase;
    }

    /** The cashier's page of a new pay order of these orders (one buyer's, unpaid). */
    synchronized String cashierUrl(List<String> orderIds) {
        long cents = 0;
        String buyer = null;
        for (String id : orderIds) {
            Order order = orders.get(id);
            cents += order.totalCents();
            buyer = order.buyer;
        }
        return pays.open(buyer, orderIds, cents, cashierBase);
    }

    /**
     * Registers the order APIs with the gateway.
     */
    public void registerWith(GatewayServer server) {
        server.register(SCOPE, "getBuyerOrderList", "1.0", this::list);
        server.register(SCOPE, "getOrderStatusCount", "1.0", this::counts);
        server.register(SCOPE, "searchBuyerOrder", "1.0", this::search);
        server.register(SCOPE, "getBuyerOrderDetail", "1.0", this::detail);
        server.register(SCOPE, "closeOrder", "1.0", this::close);
        server.register(SCOPE, "getPayUrl", "1.0", this::payUrl);
        server.register(SCOPE, "confirmOrder", "1.0", this::confirm);
        server.register(SCOPE, "deleteOrder", "1.0", this::delete);
        server.register(SCOPE, "remindDeliver", "1.0", this::remind);
        server.register(SCOPE, "getEvaluatedBuyerOrder", "1.0", this::waitingComment);
        // The stand-in has no recommendation engine: it recommends nothing.
        server.register(SCOPE, "guessYouLikeNewest", "1.0", this::noRecommendation);
        server.register("ares", "pay.success", "1.0", this::paySuccess);
        server.register("ares", "remind.payToast", "1.0", this::remindPayToast);
        server.register("ares", "remind.payBar", "1.0", this::remindPayBar);
        server.register("ares", "order.payUrl", "1.0", this::payUrl);
        server.register("tradeview", "buyer.pay.success.query", "1.0", this::paySuccessQuery);
    }

    /**
     * Adds an unpaid order for a buyer; orders placed in one checkout share a pay group and are
     * paid together. Returns the order id.
     */
    public synchronized String place(String buyer, String shopId, String shopName, List<Item> items,
                                     long expressCents, String payGroup) {
        Order order = new Order();
        order.id = String.valueOf(++sequence);
        order.buyer = buyer;
        order.shopId = shopId;
        order.shopName = shopName;
        order.items = new ArrayList<>(items);
        order.expressCents = expressCents;
        order.payGroup = payGroup == null ? order.id : payGroup;
        order.status = UNPAID;
        order.createTime = System.currentTimeMillis();
        orders.put(order.id, order);
        return order.id;
    }

    /** A coupon takes cents off the order. */
    synchronized void takeOff(String orderId, long cents) {
        orders.get(orderId).couponCents += cents;
    }

    /** A shop gives its buyers a WeChat contact; its orders' detail pages show it. */
    public synchronized void setSellerWeChat(String shopId, String displayName, String remark, String weChat) {
        JSONObject info = new JSONObject();
        info.put("displayName", displayName);
        info.put("remark", remark);
        info.put("weChat", weChat);
        sellerWeChats.put(shopId, info);
    }

    /**
     * Marks unpaid orders paid (the cashier's answer); they then wait for shipping.
     */
    public synchronized void markPaid(List<String> orderIds) {
        for (String id : orderIds) {
            Order order = orders.get(id);
            if (order != null && order.status == UNPAID) {
                order.status = UNDELIVERED;
                order.payTime = System.currentTimeMillis();
            }
        }
    }

    /**
     * The seller ships a paid order.
     */
    public synchronized void ship(String orderId) {
        Order order = orders.get(orderId);
        if (order != null && order.status == UNDELIVERED) {
            order.status = UNACCEPTED;
        }
    }

    public synchronized int status(String orderId) {
        Order order = orders.get(orderId);
        return order == null ? 0 : order.status;
    }

    /**
     * The goods a buyer has paid for in a shop (orders neither unpaid nor closed), newest first, each once.
     */
    public synchronized List<Item> bought(String buyer, String shopId) {
        Map<String, Item> byId = new LinkedHashMap<>();
        List<Order> list = new ArrayList<>(orders.values());
        for (int i = list.size() - 1; i >= 0; i--) {
            Order order = list.get(i);
            if (buyer.equals(order.buyer) && shopId.equals(order.shopId) && order.status != UNPAID
                    && order.status != CLOSED) {
                for (Item item : order.items) {
                    byId.putIfAbsent(item.itemId, item);
                }
            }
        }
        return new ArrayList<>(byId.values());
    }

    private List<Order> visible(ApiCall call) throws ApiError {
        String buyer = call.userId();
        if (buyer == null) {
            throw new ApiError(2, "not login", "请先登录");
        }
        List<Order> list = new ArrayList<>();
        for (Order order : orders.values()) {
            if (!order.deleted && buyer.equals(order.buyer)) {
                list.add(0, order);
            }
        }
        return list;
    }

    private Order own(ApiCall call, String orderId) throws ApiError {
        for (Order order : visible(call)) {
            if (order.id.equals(orderId)) {
                return order;
            }
        }
        throw new ApiError(404, "order not found", "订单不存在");
    }

    private synchronized Object list(ApiCall call) throws ApiError {
        JSONObject param = call.param();
        int type = param.getIntValue("type");
        List<Order> matching = new ArrayList<>();
        for (Order order : visible(call)) {
            if (type == 0 || order.status == type) {
                matching.add(order);
            }
        }
        return page(matching, param.getIntValue("page_no"), param.getIntValue("page_size"), true);
    }

    private synchronized Object search(ApiCall call) throws ApiError {
        JSONObject param = call.param();
        String keyword = param.getString("keyword");
        if (keyword == null || keyword.trim().isEmpty()) {
            throw new ApiError(1001, "empty keyword", "请输入搜索内容");
        }
        String key = keyword.trim().toLowerCase(Locale.ROOT);
        List<Order> matching = new ArrayList<>();
        for (Order order : visible(call)) {
            boolean hit = order.id.contains(key) || (order.shopName != null && order.shopName.toLowerCase(Locale.ROOT).contains(key));
            for (Item item : order.items) {
                hit |= item.title != null && item.title.toLowerCase(Locale.ROOT).contains(key);
            }
            if (hit) {
                matching.add(order);
            }
        }
        return page(matching, param.getIntValue("page_no"), param.getIntValue("page_size"), false);
    }

    private JSONObject page(List<Order> matching, int pageNo, int pageSize, boolean withFlag) {
        int size = pageSize <= 0 ? 15 : pageSize;
        int from = Math.max(0, (Math.max(pageNo, 1) - 1) * size);
        JSONArray list = new JSONArray();
        for (int i = from; i < matching.size() && i < from + size; i++) {
            list.add(card(matching.get(i)));
        }
        JSONObject result = new JSONObject();
        result.put("listRespDTOList", list);
        if (withFlag) {
            result.put("lastPage", from + size >= matching.size());
            result.put("statusOrderId", list.isEmpty() ? null : ((JSONObject) list.get(list.size() - 1)).getString("order_id"));
        } else {
            result.put("sortList", new JSONArray());
        }
        return result;
    }

    /**
     * One page of the received orders that wait for the buyer's comment.
     */
    private synchronized Object waitingComment(ApiCall call) throws ApiError {
        JSONObject param = call.param();
        int size = param.getIntValue("pageSize") <= 0 ? 15 : param.getIntValue("pageSize");
        int from = Math.max(0, (Math.max(param.getIntValue("pageNum"), 1) - 1) * size);
        List<Order> matching = new ArrayList<>();
        for (Order order : visible(call)) {
            if (order.status == UNCOMMENT) {
                matching.add(order);
            }
        }
        JSONArray list = new JSONArray();
        for (int i = from; i < matching.size() && i < from + size; i++) {
            Order order = matching.get(i);
            JSONObject row = new JSONObject();
            row.put("orderId", order.id);
            row.put("shopId", order.shopId);
            row.put("shopName", order.shopName);
            row.put("itemCount", count(order));
            JSONArray items = new JSONArray();
            for (Item item : order.items) {
                JSONObject commentItem = new JSONObject();
                commentItem.put("itemId", item.itemId);
                commentItem.put("itemTitle", item.title);
                commentItem.put("imgHead", item.image);
                items.add(commentItem);
            }
            row.put("items", items);
            list.add(row);
        }
        JSONObject result = new JSONObject();
        result.put("commentOrders", list);
        result.put("lastPage", from + size >= matching.size());
        return result;
    }

    private Object noRecommendation(ApiCall call) {
        JSONObject result = new JSONObject();
        result.put("items", new JSONArray());
        result.put("lastPage", true);
        return result;
    }

    synchronized Object counts(ApiCall call) throws ApiError {
        Map<String, Integer> counts = new LinkedHashMap<>();
        for (int status = UNPAID; status <= UNCOMMENT; status++) {
            counts.put(String.valueOf(status), 0);
        }
        for (Order order : visible(call)) {
            String key = String.valueOf(order.status);
            if (counts.containsKey(key)) {
                counts.put(key, counts.get(key) + 1);
            }
        }
        JSONObject result = new JSONObject();
        result.put("statusCounts", counts);
        return result;
    }

    private synchronized Object detail(ApiCall call) throws ApiError {
        Order order = own(call, call.param().getString("orderId"));
        JSONObject result = new JSONObject();
        result.put("orderId", order.id);
        JSONObject basic = new JSONObject();
        basic.put("addTime", time(order.createTime));
        if (order.payTime > 0) {
            basic.put("payTime", time(order.payTime));
        }
        JSONObject state = new JSONObject();
        state.put("title", statusText(order.status));
        state.put("desc", order.status == CLOSED && order.closeReason != null ? order.closeReason : "");
        basic.put("statusDetailDesc", state);
        result.put("orderBasicInfo", basic);
        JSONObject bill = new JSONObject();
        bill.put("totalPrice", price("商品总价", order.totalCents() - order.expressCents + order.couponCents));
        bill.put("payment", price(order.status == UNPAID || order.status == CLOSED ? "需付款" : "实付款", order.totalCents()));
        JSONArray rows = new JSONArray();
        rows.add(price("运费", order.expressCents));
        if (order.couponCents > 0) {
            rows.add(price("优惠券", -order.couponCents));
        }
        bill.put("price", rows);
        result.put("normalOrderBillInfo", bill);
        JSONArray items = new JSONArray();
        for (Item item : order.items) {
            JSONObject row = new JSONObject();
            row.put("itemId", item.itemId);
            row.put("itemName", item.title);
            row.put("img", item.image);
            row.put("itemSkuTitle", item.sku);
            row.put("price", yuan(item.priceCents));
            row.put("quantity", item.quantity);
            row.put("totalPrice", yuan(item.priceCents * item.quantity));
            items.add(row);
        }
        result.put("itemInfo", items);
        JSONObject seller = new JSONObject();
        seller.put("shopId", order.shopId);
        seller.put("shopName", order.shopName);
        result.put("sellerInfo", seller);
        result.put("weChatInfo", sellerWeChats.get(order.shopId));
        result.put("buttons", buttons(order));
        return result;
    }

    private synchronized Object close(ApiCall call) throws ApiError {
        Order order = own(call, call.param().getString("order_id"));
        if (order.status != UNPAID) {
            throw new ApiError(1002, "order can't be closed", "订单当前状态不能关闭");
        }
        String reason = call.param().getString("reason");
        if (reason == null || !CLOSE_REASONS.containsKey(reason)) {
            throw new ApiError(1001, "unknown reason", "请选择取消订单的原因");
        }
        order.status = CLOSED;
        order.closeReason = CLOSE_REASONS.get(reason);
        return answer(order, "订单已关闭");
    }

    private synchronized Object confirm(ApiCall call) throws ApiError {
        Order order = own(call, call.param().getString("order_id"));
        if (order.status != UNACCEPTED) {
            throw new ApiError(1002, "order not shipped", "订单当前状态不能确认收货");
        }
        order.status = UNCOMMENT;
        return answer(order, "已确认收货");
    }

    private synchronized Object delete(ApiCall call) throws ApiError {
        Order order = own(call, call.param().getString("order_id"));
        if (order.status != CLOSED && order.status != UNCOMMENT) {
            throw new ApiError(1002, "order in progress", "进行中的订单不能删除");
        }
        order.deleted = true;
        return Boolean.TRUE;
    }

    private synchronized Object remind(ApiCall call) throws ApiError {
        Order order = own(call, call.param().getString("order_id"));
        if (order.status != UNDELIVERED) {
            throw new ApiError(1002, "order not waiting", "订单当前状态不能提醒发货");
        }
        JSONObject result = new JSONObject();
        result.put("message", "已提醒卖家尽快发货");
        return result;
    }

    /**
     * Orders of one checkout are paid together: asking for part of a group answers with the whole
     * group to confirm (mergerOrder); an order that is no longer unpaid makes the merge fail.
     */
    private synchronized Object payUrl(ApiCall call) throws ApiError {
        JSONArray ids = call.param().getJSONArray("order_ids");
        if (ids == null || ids.isEmpty()) {
            throw new ApiError(1001, "no order", "请选择要付款的订单");
        }
        List<Order> asked = new ArrayList<>();
        for (Object id : ids) {
            asked.add(own(call, String.valueOf(id)));
        }
        List<Order> needed = new ArrayList<>();
        for (Order order : asked) {
            for (Order other : visible(call)) {
                if (other.payGroup.equals(order.payGroup) && other.status == UNPAID && !needed.contains(other)) {
                    needed.add(other);
                }
            }
        }
        boolean allUnpaid = true;
        for (Order order : asked) {
            allUnpaid &= order.status == UNPAID;
        }
        JSONObject result = new JSONObject();
        if (!allUnpaid || needed.size() > asked.size()) {
            result.put("mergerOrder", true);
            result.put("mergerSuccess", allUnpaid);
            JSONArray list = new JSONArray();
            for (Order order : allUnpaid ? needed : asked) {
                JSONObject row = new JSONObject();
                row.put("order_id", order.id);
                row.put("shop_name", order.shopName);
                row.put("total_items", count(order));
                row.put("total_price", yuan(order.totalCents()));
                if (order.status != UNPAID) {
                    row.put("desc", statusText(order.status));
                }
                list.add(row);
            }
            result.put("order_list", list);
            return result;
        }
        List<String> orderIds = new ArrayList<>();
        for (Order order : asked) {
            orderIds.add(order.id);
        }
        result.put("operation_type", 1);
        result.put("cashier_url", cashierUrl(orderIds));
        return result;
    }

    private JSONObject answer(Order order, String message) {
        JSONObject result = new JSONObject();
        result.put("order", card(order));
        result.put("message", message);
        return result;
    }

    private JSONObject card(Order order) {
        JSONObject card = new JSONObject();
        card.put("order_id", order.id);
        card.put("shop_id", parseLong(order.shopId));
        card.put("shop_name", order.shopName);
        card.put("status_desc", statusText(order.status));
        card.put("total_price", yuan(order.totalCents()));
        card.put("express_price", yuan(order.expressCents));
        card.put("item_count", count(order));
        card.put("order_detail_url", "weidianbuyer://wdb/order_detail?orderId=" + order.id);
        if (order.payTime > 0) {
            card.put("pay_time", time(order.payTime));
        }
        JSONArray subOrders = new JSONArray();
        for (Item item : order.items) {
            JSONObject sub = new JSONObject();
            sub.put("item_id", item.itemId);
            sub.put("item_title", item.title);
            sub.put("img_head", item.image);
            sub.put("item_sku_title", item.sku);
            sub.put("price", yuan(item.priceCents));
            sub.put("quantity", item.quantity);
            subOrders.add(sub);
        }
        card.put("sub_orders", subOrders);
        card.put("buttons", buttons(order));
        return card;
    }

    private JSONArray buttons(Order order) {
        JSONArray buttons = new JSONArray();
        switch (order.status) {
            case UNPAID:
                JSONObject close = button("取消订单", BUTTON_CLOSE, 0);
                JSONArray reasons = new JSONArray();
                for (Map.Entry<String, String> entry : CLOSE_REASONS.entrySet()) {
                    reasons.add(reason(entry.getKey(), entry.getValue()));
                }
                close.put("select_list", reasons);
                buttons.add(close);
                buttons.add(button("付款", BUTTON_PAY, 1));
                break;
            case UNDELIVERED:
                buttons.add(button("提醒发货", BUTTON_REMIND, 0));
                break;
            case UNACCEPTED:
                JSONObject confirm = button("确认收货", BUTTON_CONFIRM, 1);
                confirm.put("confirm_message", "确认已收到货物？");
                buttons.add(confirm);
                break;
            default:
                buttons.add(button("删除订单", BUTTON_DELETE, 0));
                break;
        }
        return buttons;
    }

    private static JSONObject button(String text, int type, int highLight) {
        JSONObject button = new JSONObject();
        button.put("text", text);
        button.put("type", type);
        button.put("highLight", highLight);
        return button;
    }

    private static JSONObject reason(String code, String message) {
        JSONObject reason = new JSONObject();
        reason.put("code", code);
        reason.put("message", message);
        return reason;
    }

    private static JSONObject price(String name, long cents) {
        JSONObject price = new JSONObject();
        price.put("name", name);
        price.put("amount", "¥" + yuan(cents));
        return price;
    }

    private static int count(Order order) {
        int count = 0;
        for (Item item : order.items) {
            count += item.quantity;
        }
        return count;
    }

    static String statusText(int status) {
        switch (status) {
            case UNPAID:
                return "待付款";
            case UNDELIVERED:
                return "待发货";
            case UNACCEPTED:
                return "待收货";
            case UNCOMMENT:
                return "交易成功";
            default:
                return "交易关闭";
        }
    }

    /** A time as the order pages show it, "yyyy-MM-dd HH:mm:ss". */
    static String time(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT).format(new Date(millis));
    }

    static String yuan(long cents) {
        return String.format(Locale.ROOT, "%d.%02d", cents / 100, Math.abs(cents % 100));
    }

    private static long parseLong(String value) {
        try {
            return value == null ? 0 : Long.parseLong(value);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * The buyer's orders of the pay success page (by order id, or by the trade number of the pay
     * order that paid them), each paid; an unpaid one has no success page.
     */
    private List<Order> paid(ApiCall call, List<String> ids) throws ApiError {
        List<String> orderIds = new ArrayList<>();
        for (String id : ids) {
            orderIds.addAll(orders.containsKey(id.trim()) ? Collections.singletonList(id.trim()) : pays.orderIds(id.trim()));
        }
        List<Order> list = new ArrayList<>();
        for (String id : orderIds) {
            Order order = own(call, id);
            if (order.status == UNPAID || order.status == CLOSED) {
                throw new ApiError(1002, "order not paid", "订单尚未支付");
            }
            list.add(order);
        }
        if (list.isEmpty()) {
            throw new ApiError(404, "order not found", "订单不存在");
        }
        return list;
    }

    /**
     * The pay success page of paid orders: their shops to follow, their goods (the context of the
     * page's recommendations) and, for one order, its detail page as where its button leads.
     */
    private synchronized Object paySuccess(ApiCall call) throws ApiError {
        String ids = call.param().getString("encodeOrderIds");
        List<Order> list = paid(call, ids == null ? new ArrayList<>() : Arrays.asList(ids.split(",")));
        JSONArray shopIds = new JSONArray();
        JSONArray itemIds = new JSONArray();
        for (Order order : list) {
            if (!shopIds.contains(order.shopId)) {
                shopIds.add(order.shopId);
            }
            for (Item item : order.items) {
                itemIds.add(item.itemId);
            }
        }
        JSONObject follow = new JSONObject();
        follow.put("type", "followShop");
        follow.put("shopIds", shopIds);
        JSONObject recItems = new JSONObject();
        recItems.put("type", "recItems");
        recItems.put("itemIds", itemIds);
        JSONArray modules = new JSONArray();
        modules.add(follow);
        modules.add(recItems);
        JSONObject result = new JSONObject();
        result.put("moduleList", modules);
        if (list.size() == 1) {
            result.put("redirectUrl", "weidianbuyer://wdb/order_detail?orderId=" + list.get(0).id);
        }
        return result;
    }

    /** The paid orders' state for the success page: the stand-in's orders are all sent, none picked up. */
    private synchronized Object paySuccessQuery(ApiCall call) throws ApiError {
        JSONArray ids = call.param().getJSONArray("encode_order_ids");
        paid(call, ids == null ? new ArrayList<>() : ids.toJavaList(String.class));
        JSONObject result = new JSONObject();
        result.put("is_self_delivery", 0);
        return result;
    }

    /** The buyer's newest unpaid order still in its pay window (one seller's when sellerId is set), or null. */
    private synchronized Order toRemind(ApiCall call) throws ApiError {
        String seller = call.param().getString("sellerId");
        for (Order order : visible(call)) {
            if (order.status == UNPAID && leftTime(order) > 0 && (seller == null || seller.equals(order.shopId))) {
                return order;
            }
        }
        return null;
    }

    private static long leftTime(Order order) {
        return order.createTime + PAY_WINDOW_MS - System.currentTimeMillis();
    }

    /** The reminder dialog of the order to remind: its first good, total and time left; paid through a cashier URL. */
    private Object remindPayToast(ApiCall call) throws ApiError {
        Order order = toRemind(call);
        JSONObject result = new JSONObject();
        if (order == null) {
            return result;
        }
        int quantity = 0;
        for (Item item : order.items) {
            quantity += item.quantity;
        }
        JSONObject first = new JSONObject();
        first.put("imgHead", order.items.get(0).image);
        first.put("itemTitle", order.items.get(0).title);
        JSONObject info = new JSONObject();
        info.put("orderId", order.id);
        info.put("totalPrice", yuan(order.totalCents()));
        info.put("quantity", quantity);
        info.put("itemInfos", Collections.singletonList(first));
        result.put("titleText", "订单待付款");
        result.put("leftText", "在");
        result.put("middleText", order.shopName);
        result.put("rightText", "的订单超时将自动关闭");
        result.put("leftTime", leftTime(order));
        result.put("payType", 2);
        result.put("jumpUrl", "weidianbuyer://wdb/order_detail?orderId=" + order.id);
        result.put("orderInfo", info);
        return result;
    }

    /** The bar over the cart about the order to remind, leading to its detail page. */
    private Object remindPayBar(ApiCall call) throws ApiError {
        Order order = toRemind(call);
        JSONObject result = new JSONObject();
        if (order != null) {
            result.put("text", order.shopName + "的订单待付款 ¥" + yuan(order.totalCents()));
            result.put("leftTime", leftTime(order));
            result.put("jumpUrl", "weidianbuyer://wdb/order_detail?orderId=" + order.id);
        }
        return result;
    }
}
