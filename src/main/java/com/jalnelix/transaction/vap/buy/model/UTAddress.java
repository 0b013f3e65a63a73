package com.jalnelix.transaction.vap.buy.model;

import android.text.TextUtils;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * An address as the tracking compares and reports it (what the text analysis found against what was saved).
 */
public class UTAddress implements Serializable {
    public String name;
    public String phone;
    public int province;
    public int city;
    public int area;
    public String provinceVal;
    public String cityVal;
    public String areaVal;
    public String street;
    public boolean sameWith(UTAddress other) {
        return other != null && TextUtils.equals(name, other.name) && TextUtils.equals(phone, other.phone)
                && province == other.province && city == other.city && area == other.area
                && TextUtils.equals(street, other.street);
    }
    public Map<String, Object> forMap() {
        Map<String, Object> map = new HashMap<>();
        map.put("name", name);
        map.put("phone", phone);
        map.put("province", province);
        map.put("provinceVal", provinceVal);
        map.put("city", city);
        map.put("cityVal", cityVal);
        map.put("area", area);
        map.put("areaVal", areaVal);
        map.put("street", street);
        return map;
    }
}
