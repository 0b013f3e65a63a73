/*
 * A serializable shop record that can also round-trip through a JSON string. parseObjToJson writes
 * twelve fields into a JSONObject, and parseJsonToObj reads the same keys back. preferenceNum is
 * left out of both directions.
 */
package com.fenvolin.qualator.buyer.model;

import android.text.TextUtils;

import com.android.internal.util.Predicate;

import java.io.Serializable;

import org.json.JSONObject;

public class ShopInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    public String shopID;

    public String shopName;

    public String description;

    public String location;

    public int shopGrade;

    public int shopType;

    public String platformLogo;

    public String platformSmllLog;

    public String platformName;

    public String services;
    
    public int preferenceNum;
    
    public String shopUrl;
    
    public boolean isSelf;

    static {
        if (Boolean.FALSE) {
            System.out.println(Predicate.class);
        }
    }

    /**
     * 对象转json
     */
    public String parseObjToJson() {
        // Stays an empty string if building the JSON throws, so callers receive an empty string
        // rather than null in that case. Null string fields are dropped, because org.json's put
        // removes a key whose value is null.
        String content = "";
        try {
            JSONObject json = new JSONObject();
            json.put("shopID", shopID);
            json.put("shopName", shopName);
            json.put("description", description);
            json.put("shopType", shopType);
            json.put("platformName", platformName);
            json.put("services", services);
            json.put("platformLogo", platformLogo);
            json.put("platformSmllLog", platformSmllLog);
            json.put("shopGrade", shopGrade);
            json.put("location", location);
            json.put("shopUrl", shopUrl);
            json.put("isSelf", isSelf);
            content = json.toString();
        } catch (Exception e) {
        }
        return content;
    }

    /**
     * json转对象
     */
    public static ShopInfo parseJsonToObj(String strJson) {
        ShopInfo shopInfoBean = null;
        // Null or empty input returns null without parsing, so callers must check for null.
        if (TextUtils.isEmpty(strJson)) {
            return shopInfoBean;
        }
        
        shopInfoBean = new ShopInfo();
        try {
            // Malformed text throws here, and the method then returns a non-null bean with every
            // field at its default.
            JSONObject jsonObject = new JSONObject(strJson);
            shopInfoBean.shopID = jsonObject.optString("shopID");
            shopInfoBean.shopName = jsonObject.optString("shopName");
            shopInfoBean.description = jsonObject.optString("description");
            // getInt throws when the key is missing or not numeric, while optString falls back to
            // an empty string. The throw is caught below, so fields set before it keep their
            // values. For example, JSON with no shopType yields a bean with shopID, shopName and
            // description filled, and everything after them null, 0 or false.
            shopInfoBean.shopType = jsonObject.getInt("shopType");
            shopInfoBean.platformName = jsonObject.optString("platformName");
            shopInfoBean.services = jsonObject.optString("services");
            shopInfoBean.platformLogo = jsonObject.optString("platformLogo");
            shopInfoBean.platformSmllLog = jsonObject.optString("platformSmllLog");
            shopInfoBean.shopGrade = jsonObject.getInt("shopGrade");
            shopInfoBean.location = jsonObject.optString("location");
            shopInfoBean.shopUrl = jsonObject.optString("shopUrl");
            shopInfoBean.isSelf = jsonObject.getBoolean("isSelf");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return shopInfoBean;
    }

}
