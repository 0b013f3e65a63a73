package com.fenvolin.qualator.buyer.tracking;

import com.jalnelix.android.wdb.business.common.util.UTUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * Item exposure of the older search results, sent as the app's item exposure event.
 */
public final class ExposureTracker {

    private ExposureTracker() {
    }

    /** One browse of a result list, named by an identification made when it starts. */
    public static class Session extends UTUtil.UTSpoorParam {
        public Session() {
            refreshIdentification();
        }
    }

    /**
     * exposureType is the list's reason for the report (scrolled, or new data); each report is one
     * item exposure event with the row's arguments.
     */
    public static void reportExposure(int exposureType, Map<String, String> args) {
        UTUtil.commitItemExposure(UTUtil.UTConstant.EVENT_ID_ITEM_EXPOSURE, new HashMap<>(args));
    }
}
