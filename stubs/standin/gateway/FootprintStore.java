// Stand-in gateway (the app's API gateway can't be had): the goods each buyer viewed (footprints).
package standin.gateway;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * A signed-in buyer's goods detail views (the detail store reports them) are their footprints: footprint.list pages
 * them newest first with the day "yyyy.MM.dd" each was viewed (footerType 0, goods; pageIndex from 1; up to queryEndTime, a day "yyyy-MM-dd" not included), footprint.delete takes
 * some out by item id ("targetIds", comma separated) and footprint.clear takes all out.
 */
public final class FootprintStore {
    private final Map<String, LinkedHashMap<String, Long>> viewed = new HashMap<>();
    private final CatalogStore catalog;

    public FootprintStore(CatalogStore catalog) {
        this.catalog = catalog;
    }

    public void registerWith(GatewayServer server) {
        server.register("ares", "footprint.list", "1.0", this::list);
        server.register("ares", "footprint.delete", "1.0", this::delete);
        server.register("ares", "footprint.clear", "1.0", this::clear);
    }

    /** The buyer (null for a guest, who leaves none) viewed the good now. */
    synchronized void viewed(String buyer, CatalogStore.Good good) {
        if (buyer != null) {
            LinkedHashMap<String, Long> goods = viewed.computeIfAbsent(buyer, b -> new LinkedHashMap<>());
            goods.remove(good.id);
            goods.put(good.id, System.currentTimeMillis());
        }
    }

    /** How many goods the buyer viewed. */
    synchronized int count(String buyer) {
        return viewed.containsKey(buyer) ? viewed.get(buyer).size() : 0;
    }

    private LinkedHashMap<String, Long> of(ApiCall call) throws ApiError {
        String buyer = call.userId();
        if (buyer == null) {
            throw new ApiError(2, "not login", "请先登录");
        }
        return viewed.computeIfAbsent(buyer, b -> new LinkedHashMap<>());
    }

    private synchronized Object list(ApiCall call) throws ApiError {
        LinkedHashMap<String, Long> goods = of(call);
        JSONObject param = call.param();
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd", Locale.ROOT);
        SimpleDateFormat shown = new SimpleDateFormat("yyyy.MM.dd", Locale.ROOT);
        String end = param.getString("queryEndTime");
        List<String> ids = new ArrayList<>(goods.keySet());
        JSONArray rows = new JSONArray();
        for (int i = ids.size() - 1; i >= 0; i--) {
            long time = goods.get(ids.get(i));
            String date = day.format(new Date(time));
            CatalogStore.Good good = catalog.good(ids.get(i));
            if (param.getIntValue("footerType") != 0 || good == null || (end != null && date.compareTo(end) >= 0)) {
                continue;
            }
            JSONObject row = new JSONObject();
            row.put("targetType", 0);
            row.put("date", shown.format(new Date(time)));
            row.put("itemId", good.id);
            row.put("sellerId", good.shop.id);
            row.put("itemName", good.name);
            row.put("price", String.format(Locale.ROOT, "%d.%02d", good.priceCents / 100, good.priceCents % 100));
            row.put("time", time / 1000);
            rows.add(row);
        }
        int size = param.getIntValue("pageSize") > 0 ? param.getIntValue("pageSize") : 50;
        int from = (Math.max(1, param.getIntValue("pageIndex")) - 1) * size;
        JSONObject result = new JSONObject();
        result.put("result", new JSONArray(rows.subList(Math.min(from, rows.size()), Math.min(from + size, rows.size()))));
        return result;
    }

    private synchronized Object delete(ApiCall call) throws ApiError {
        LinkedHashMap<String, Long> goods = of(call);
        String ids = call.param().getString("targetIds");
        return ids != null && goods.keySet().removeAll(Arrays.asList(ids.split(",")));
    }

    private synchronized Object clear(ApiCall call) throws ApiError {
        of(call).clear();
        return true;
    }
}
