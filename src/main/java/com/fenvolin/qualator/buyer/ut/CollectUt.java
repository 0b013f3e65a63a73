package com.fenvolin.qualator.buyer.ut;

import com.fenvolin.qualator.buyer.model.ProductInfo;

import java.util.Map;

/**
 * Events of the collection pages (collected items and shops), and the item status they report.
 */
public class CollectUt {

    private CollectUt() {
    }

    /**
     * The status word of a collected item: on sale ("cuxiao") first, then sold out, off the shelf,
     * deleted, blocked, else normal ("putong"); null for no item.
     */
    public static String getItemStatus(ProductInfo item) {
        if (item == null) {
            return null;
        }
        if (item.isPreference) {
            return "cuxiao";
        } else if ("0".equals(item.itemStock)) {
            return "shouqing";
        } else if (item.isDown()) {
            return "xiajia";
        } else if (item.isItemDelete()) {
            return "shanchu";
        } else if (item.isPrevent()) {
            return "fengkong";
        }
        return "putong";
    }

    public static void commitExposure(int eventId, Map<String, String> params, String page) {
        UtReporter.commitExposure(eventId, params, page);
    }

    public static void commitEvent(int eventId, Map<String, String> params) {
        UtReporter.commitEvent(eventId, params);
    }

    public static void trackEvent(int eventId, Map<String, String> params) {
        UtReporter.report(eventId, params);
    }

    public static void track(int eventId, Map<String, String> params) {
        UtReporter.report(eventId, params);
    }

    public static void track(int eventId, Map<String, String> params, String page) {
        UtReporter.report(eventId, params, page);
    }
}
