// Stand-in gateway (the app's API gateway can't be had): the collections a shop's owner asks for in a chat.
package standin.gateway;

import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * bjtrade CreateWeiPayInfo: the signed-in seller of a catalogue shop ({@link AccountStore#openShop}) asks for an
 * amount (more than 0, at most two decimals) with a note, and with or without the payer's address (type 1 or 0); the
 * collection is kept under a new id and answered with the shop's name and the collection's link (the catalogue keeps
 * no shop logos). Refusals come in errMsg.
 */
public final class GatherStore {
    private final AccountStore accounts;
    private final CatalogStore catalog;
    private final GatewayServer server;
    private final Map<String, JSONObject> gathers = new LinkedHashMap<>();

    public GatherStore(AccountStore accounts, CatalogStore catalog, GatewayServer server) {
        this.accounts = accounts;
        this.catalog = catalog;
        this.server = server;
    }

    public void registerWith(GatewayServer server) {
        server.register("bjtrade", "CreateWeiPayInfo", "2.0", this::create);
    }

    private synchronized Object create(ApiCall call) throws ApiError {
        String uid = call.userId();
        if (uid == null) {
            throw new ApiError(2, "not login", "请先登录");
        }
        JSONObject result = new JSONObject();
        String shopId = accounts.shopOf(call);
        CatalogStore.Shop shop = shopId == null ? null : catalog.shop(shopId);
        if (shop == null) {
            result.put("errMsg", "开店后才能发起收款");
            return result;
        }
        JSONObject param = call.param();
        BigDecimal price;
        try {
            price = new BigDecimal(param.getString("price"));
        } catch (RuntimeException e) {
            price = null;
        }
        if (price == null || price.signum() <= 0 || price.stripTrailingZeros().scale() > 2) {
            result.put("errMsg", "请输入正确的金额");
            return result;
        }
        String id = String.valueOf(gathers.size() + 1);
        JSONObject gather = new JSONObject();
        gather.put("shopId", shop.id);
        gather.put("price", price.toPlainString());
        gather.put("note", param.getString("note"));
        gather.put("withAddress", param.getIntValue("type") == 1);
        gathers.put(id, gather);
        result.put("shopName", shop.name);
        result.put("url", server.baseUrl() + "/gather/" + id);
        return result;
    }
}
