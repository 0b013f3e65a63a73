// Stand-in gateway (the app's API gateway can't be had): the shops' coupons and the ones buyers fetched.
package standin.gateway;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The shop coupons (coupon.getShopCoupons, and as the goods page's coupon dialog lists them,
 * buyerShopCoupon.queryTheoreticallyAvailableCoupon), fetching one (fetchShopCoupon) and the buyer's own (coupon.getBuyerCoupons). Each coupon takes
 * reduce off an order of at least full (cents) and a buyer may fetch it up to its limit while it is valid; a guest
 * fetches nothing. A fetched coupon is used once an order of its shop takes it ({@link #applicable}, {@link #use}),
 * expired once its end date passed (shops offer only the coupons not expired); each shows its shop's name as the
 * {@link CatalogStore} keeps it. The buyer's unused, unexpired ones are the red packets a goods search offers
 * ({@link #searchRemind}, {@link #redPacketShops}).
 */
public final class CouponStore {

    static final class Coupon {
        final long id;
        final String shopId;
        final long reduce;
        final long full;
        final int buyerLimit;
        /** Valid from when it was put out until endTime (ms). */
        final long startTime = System.currentTimeMillis();
        final long endTime;

        Coupon(long id, String shopId, long reduce, long full, int buyerLimit, long endTime) {
            this.id = id;
            this.shopId = shopId;
            this.reduce = reduce;
            this.full = full;
            this.buyerLimit = buyerLimit;
            this.endTime = endTime;
        }
    }

    /** The search word (the red packet tag) that keeps the goods of the shops whose coupons the buyer holds. */
    static final String RED_PACKET_WORD = "可用红包";

    private final List<Coupon> coupons = new ArrayList<>();
    /** Buyer and coupon id to how many that buyer fetched. */
    private final Map<String, Integer> fetched = new HashMap<>();
    /** Buyer and coupon id to the orders that used that buyer's fetched ones. */
    private final Map<String, List<String>> used = new HashMap<>();
    private final CatalogStore catalog;

    public CouponStore(CatalogStore catalog) {
        this.catalog = catalog;
        // Valid for thirty days from when the store opens.
        long end = System.currentTimeMillis() + 30L * 24 * 60 * 60 * 1000;
        coupons.add(new Coupon(5001, "1001", 500, 5000, 1, end));
        coupons.add(new Coupon(5002, "1001", 1000, 10000, 2, end));
        coupons.add(new Coupon(5003, "1002", 800, 6000, 1, end));
        coupons.add(new Coupon(5004, "1003", 2000, 20000, 1, end));
    }

    /** The shop puts out a coupon valid from now until endTime (ms); returns its id. */
    public synchronized long publish(String shopId, long reduce, long full, int buyerLimit, long endTime) {
        long id = coupons.get(coupons.size() - 1).id + 1;
        coupons.add(new Coupon(id, shopId, reduce, full, buyerLimit, endTime));
        return id;
    }

    /**
     * The buyer's fetched coupon with this id that an order of the shop's goods (goodsCents) may use: unused, not
     * expired, of that shop and with its full reached; or null.
     */
    synchronized Coupon applicable(String buyer, String couponId, String shopId, long goodsCents) {
        for (Coupon coupon : coupons) {
            if (String.valueOf(coupon.id).equals(couponId) && coupon.shopId.equals(shopId) && goodsCents >= coupon.full
                    && System.currentTimeMillis() <= coupon.endTime && usedCount(buyer, coupon) < count(buyer, coupon)) {
                return coupon;
            }
        }
        return null;
    }

    /** The order uses one of the buyer's fetched coupons. */
    synchronized void use(String buyer, Coupon coupon, String orderId) {
        used.computeIfAbsent(buyer + "/" + coupon.id, k -> new ArrayList<>()).add(orderId);
    }

    private int usedCount(String buyer, Coupon coupon) {
        List<String> orders = used.get(buyer + "/" + coupon.id);
        return orders == null ? 0 : orders.size();
    }

    /**
     * The buyer's fetched coupons that are unused and not expired, of the shops named (all shops with null), one entry
     * for each one held.
     */
    private List<Coupon> redPackets(String buyer, Collection<String> shopIds) {
        List<Coupon> held = new ArrayList<>();
        long now = System.currentTimeMillis();
        for (Coupon coupon : coupons) {
            if ((shopIds == null || shopIds.contains(coupon.shopId)) && now <= coupon.endTime) {
                for (int i = usedCount(buyer, coupon); i < count(buyer, coupon); i++) {
                    held.add(coupon);
                }
            }
        }
        return held;
    }

    /** The shops of which the buyer holds an unused coupon that is not expired (none for a guest). */
    synchronized Set<String> redPacketShops(String buyer) {
        Set<String> shops = new LinkedHashSet<>();
        for (Coupon coupon : redPackets(buyer, null)) {
            shops.add(coupon.shopId);
        }
        return shops;
    }

    /**
     * The red packet hint of a goods search whose results hold goods of these shops: how many unused, unexpired coupons
     * of them the buyer holds and the best one's amount (the highlight), the best one's shop, condition and amount,
     * and the tag that keeps the goods of those shops; or null when the buyer holds none.
     */
    synchronized JSONObject searchRemind(String buyer, Collection<String> shopIds) {
        List<Coupon> held = redPackets(buyer, shopIds);
        if (held.isEmpty()) {
            return null;
        }
        Coupon best = held.get(0);
        for (Coupon coupon : held) {
            if (coupon.reduce > best.reduce) {
                best = coupon;
            }
        }
        String amount = "¥" + best.reduce / 100;
        JSONObject remind = new JSONObject();
        remind.put("content", "你有" + held.size() + "个红包可用，最高减" + amount);
        remind.put("highlight", amount);
        JSONObject tipFrame = new JSONObject();
        tipFrame.put("title", catalog.shopName(best.shopId));
        tipFrame.put("subTitle", "满" + best.full / 100 + "元可用");
        tipFrame.put("priceTxt", amount);
        JSONObject activityTag = new JSONObject();
        activityTag.put("name", RED_PACKET_WORD);
        JSONObject remindInfo = new JSONObject();
        remindInfo.put("remind", remind);
        remindInfo.put("tipFrame", tipFrame);
        remindInfo.put("activityTag", activityTag);
        return remindInfo;
    }

    public void registerWith(GatewayServer server) {
        server.register("ares", "coupon.getShopCoupons", "1.1", this::shopCoupons);
        server.register("vmpcoupon", "fetchShopCoupon", "1.0", this::fetch);
        server.register("ares", "coupon.getBuyerCoupons", "1.0", this::buyerCoupons);
        server.register("vmpcoupon", "buyerShopCoupon.queryTheoreticallyAvailableCoupon", "1.0", this::dialogCoupons);
    }

    /**
     * The shop's coupons as the goods page shows them before the dialog: couponId, reduce and full
     * in yuan, one entry each.
     */
    synchronized JSONArray goodsPageCoupons(String shopId) {
        JSONArray list = new JSONArray();
        for (Coupon coupon : coupons) {
            if (coupon.shopId.equals(shopId) && System.currentTimeMillis() <= coupon.endTime) {
                JSONObject view = new JSONObject();
                view.put("couponId", String.valueOf(coupon.id));
                view.put("shopId", coupon.shopId);
                view.put("buyerLimit", coupon.buyerLimit);
                view.put("reduce", String.valueOf(coupon.reduce / 100));
                view.put("full", String.valueOf(coupon.full / 100));
                list.add(view);
            }
        }
        return list;
    }

    /**
     * The shop's coupons in the goods page's dialog: those the buyer has not fetched (status 0),
     * and those fetched (1 while more may be fetched, 2 at the limit).
     */
    private synchronized Object dialogCoupons(ApiCall call) {
        String shopId = call.param().getString("shopId");
        String buyer = call.userId();
        JSONArray unfetched = new JSONArray();
        JSONArray fetchedList = new JSONArray();
        for (Coupon coupon : coupons) {
            if (coupon.shopId.equals(shopId) && System.currentTimeMillis() <= coupon.endTime) {
                int n = count(buyer, coupon);
                JSONObject view = new JSONObject();
                view.put("couponId", coupon.id);
                view.put("shopId", coupon.shopId);
                view.put("bizType", 1);
                view.put("reduce", coupon.reduce / 100);
                view.put("full", coupon.full / 100);
                view.put("reduceText", String.valueOf(coupon.reduce / 100));
                view.put("leftPriceUnitText", "¥");
                view.put("thresholdText", "满" + coupon.full / 100 + "元可用");
                view.put("couponTypeText", "店铺券");
                view.put("buyerFetchStatus", n == 0 ? 0 : n < coupon.buyerLimit ? 1 : 2);
                (n == 0 ? unfetched : fetchedList).add(view);
            }
        }
        JSONObject result = new JSONObject();
        result.put("unFetchedBuyerCouponList", unfetched);
        result.put("alreadyFetchedBuyerCouponList", fetchedList);
        return result;
    }

    private int count(String buyer, Coupon coupon) {
        Integer n = buyer == null ? null : fetched.get(buyer + "/" + coupon.id);
        return n == null ? 0 : n;
    }

    /** How many coupons the buyer fetched, of all shops. */
    synchronized int count(String buyer) {
        int n = 0;
        for (Coupon coupon : coupons) {
            n += count(buyer, coupon);
        }
        return n;
    }

    /**
     * The shop's first coupon as a goods description shows it (statusType 0 while the buyer may
     * still fetch it), or null when the shop has none.
     */
    synchronized JSONObject descriptionCoupon(String shopId, String buyer) {
        for (Coupon coupon : coupons) {
            if (coupon.shopId.equals(shopId) && System.currentTimeMillis() <= coupon.endTime) {
                JSONObject view = new JSONObject();
                view.put("couponId", String.valueOf(coupon.id));
                view.put("title", "¥" + coupon.reduce / 100);
                view.put("desc", "满" + coupon.full / 100 + "元可用");
                view.put("statusType", count(buyer, coupon) < coupon.buyerLimit ? 0 : 1);
                return view;
            }
        }
        return null;
    }

    private synchronized Object shopCoupons(ApiCall call) {
        String shopId = call.param().getString("shopId");
        String buyer = call.userId();
        JSONArray list = new JSONArray();
        for (Coupon coupon : coupons) {
            if (coupon.shopId.equals(shopId) && System.currentTimeMillis() <= coupon.endTime) {
                JSONObject view = new JSONObject();
                view.put("id", coupon.id);
                view.put("supplyShopId", coupon.shopId);
                view.put("reduce", coupon.reduce);
                view.put("full", coupon.full);
                // 0 while the buyer may still fetch it, 2 once the limit is reached.
                view.put("status", count(buyer, coupon) < coupon.buyerLimit ? 0 : 2);
                list.add(view);
            }
        }
        return list;
    }

    /**
     * A page (page from 1, limit) of the coupons the signed-in buyer fetched, one row each: the usable ones (status 1)
     * first, then the used (5) and the expired (4).
     */
    private synchronized Object buyerCoupons(ApiCall call) throws ApiError {
        String buyer = call.userId();
        if (buyer == null) {
            throw new ApiError(2, "not login", "请先登录");
        }
        JSONObject param = call.param();
        int page = Math.max(1, param.getIntValue("page"));
        int limit = param.getIntValue("limit") > 0 ? param.getIntValue("limit") : 10;
        JSONArray rows = new JSONArray();
        JSONArray unusable = new JSONArray();
        long now = System.currentTimeMillis();
        for (Coupon coupon : coupons) {
            int usedCount = usedCount(buyer, coupon);
            for (int i = 0; i < count(buyer, coupon); i++) {
                JSONObject row = new JSONObject();
                row.put("couponId", String.valueOf(coupon.id));
                row.put("status", i < usedCount ? 5 : now > coupon.endTime ? 4 : 1);
                row.put("typeName", "店铺券");
                row.put("reduce", coupon.reduce);
                row.put("full", coupon.full);
                row.put("shopId", coupon.shopId);
                row.put("shopName", catalog.shopName(coupon.shopId));
                row.put("startTime", coupon.startTime);
                row.put("endTime", coupon.endTime);
                (row.getIntValue("status") == 1 ? rows : unusable).add(row);
            }
        }
        rows.addAll(unusable);
        JSONArray list = new JSONArray();
        for (int i = (page - 1) * limit; i < Math.min(rows.size(), page * limit); i++) {
            list.add(rows.get(i));
        }
        return list;
    }

    private synchronized Object fetch(ApiCall call) throws ApiError {
        String buyer = call.userId();
        if (buyer == null) {
            throw new ApiError(2, "not login", "请先登录");
        }
        JSONObject param = call.param();
        String couponId = param.getString("couponId");
        for (Coupon coupon : coupons) {
            if (String.valueOf(coupon.id).equals(couponId)) {
                String shopId = param.getString("shopId");
                if (shopId != null && !shopId.isEmpty() && !shopId.equals(coupon.shopId)) {
                    break;
                }
                int n = count(buyer, coupon);
                if (n >= coupon.buyerLimit) {
                    throw new ApiError(3, "limit reached", "已达领取上限");
                }
                if (System.currentTimeMillis() > coupon.endTime) {
                    throw new ApiError(4, "coupon expired", "优惠券已过期");
                }
                fetched.put(buyer + "/" + coupon.id, n + 1);
                JSONObject result = new JSONObject();
                result.put("buyerCouponStatus", 1);
                result.put("couldContinueFetch", n + 1 < coupon.buyerLimit);
                return result;
            }
        }
        throw new ApiError(404, "coupon not found", "优惠券不存在");
    }
}
