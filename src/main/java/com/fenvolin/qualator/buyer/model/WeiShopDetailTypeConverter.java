/*
 * Maps both ways between string shop type codes and the TEMPLATE_TYPE enum. For the four known
 * codes the two convert overloads undo each other, so convert(convert("1007")) goes through COFFEE
 * and gives back "1007".
 */
package com.fenvolin.qualator.buyer.model;

import android.text.TextUtils;

public class WeiShopDetailTypeConverter {
    public static final String NORMAL_WEI_SHOP = "1000";
    public static final String CONVENIENCE_STORE = "1001";
    public static final String COFFEE_WEI_SHOP = "1007";
    public static final String FAST_FOOD_SHOP = "999";

    public enum TEMPLATE_TYPE {
        NONE, NORMAL, CONVENIENCE_STORE, COFFEE, FAST_FOOD
    }

    /**
     * Matching uses TextUtils.equals, so a null code or an unknown one such as "1002" falls
     * through to NONE and does not throw.
     */
    public static TEMPLATE_TYPE convert(String type) {
        if (TextUtils.equals(type, NORMAL_WEI_SHOP)) {
            return TEMPLATE_TYPE.NORMAL;
        } else if (TextUtils.equals(type, CONVENIENCE_STORE)) {
            return TEMPLATE_TYPE.CONVENIENCE_STORE;
        } else if (TextUtils.equals(type, COFFEE_WEI_SHOP)) {
            return TEMPLATE_TYPE.COFFEE;
        } else if (TextUtils.equals(type, FAST_FOOD_SHOP)) {
            return TEMPLATE_TYPE.FAST_FOOD;
        } else {
            return TEMPLATE_TYPE.NONE;
        }
    }

    public static String convert(TEMPLATE_TYPE type) {
        String result = "";
        // NONE has no case, so it keeps the empty string set before the switch, and
        // convert(String) maps that empty string back to NONE.
        switch (type) {
            case NORMAL:
                result = NORMAL_WEI_SHOP;
                break;
            case CONVENIENCE_STORE:
                result = CONVENIENCE_STORE;
                break;
            case COFFEE:
                result = COFFEE_WEI_SHOP;
                break;
            case FAST_FOOD:
                result = FAST_FOOD_SHOP;
                break;
        }
        return result;
    }
}
