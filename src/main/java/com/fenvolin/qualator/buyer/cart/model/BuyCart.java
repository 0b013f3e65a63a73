package com.fenvolin.qualator.buyer.cart.model;

import com.jalnelix.vap.android.BaseRequest;

import java.util.HashMap;
import java.util.Map;

/**
 * What "buy now" sends to the order page: the item, its SKU, the count and the price shown, plus extra
 * tracking values.
 */
public class BuyCart extends BaseRequest {

    private String id;
    private String skuId;
    private int num;
    private String price;
    private final Map<String, String> extras = new HashMap<>();

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getSkuId() {
        return skuId;
    }

    public void setSkuId(String skuId) {
        this.skuId = skuId;
    }

    public int getNum() {
        return num;
    }

    public void setNum(int num) {
        this.num = num;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public void put(String key, String value) {
        if (value != null) {
            extras.put(key, value);
        }
    }

    public Map<String, String> getExtras() {
        return extras;
    }
}
