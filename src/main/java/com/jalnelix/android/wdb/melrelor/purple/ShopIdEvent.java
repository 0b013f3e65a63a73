/*
 * Turns an event payload of any shape into an object whose shop id is never null: a missing or
 * unknown value becomes an empty string. PurpleVGiftRefresher treats that empty string as an
 * invalid event.
 */
package com.jalnelix.android.wdb.melrelor.purple;

import java.util.Map;

public class ShopIdEvent {

    private final String shopId;

    public ShopIdEvent(String shopId) {
        this.shopId = shopId == null ? "" : shopId;
    }

    /**
     * An existing event is returned as is. A Map gives String.valueOf of its "shopId" value, so 42
     * becomes "42". Null and every other type give an empty shop id.
     */
    public static ShopIdEvent fromObject(Object data) {
        if (data instanceof ShopIdEvent) {
            return (ShopIdEvent) data;
        }
        if (data instanceof Map) {
            Object shopId = ((Map<?, ?>) data).get("shopId");
            return new ShopIdEvent(shopId == null ? "" : String.valueOf(shopId));
        }
        if (data instanceof String) {
            return new ShopIdEvent((String) data);
        }
        return new ShopIdEvent("");
    }

    public String getShopId() {
        return shopId;
    }
}
