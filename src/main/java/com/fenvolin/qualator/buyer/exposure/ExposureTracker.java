package com.fenvolin.qualator.buyer.exposure;

import com.jalnelix.android.wdb.business.common.util.UTUtil;

import java.util.HashMap;

/**
 * Exposure of the rows of an SPU's shops, sent as the app's item exposure event.
 */
public final class ExposureTracker {

    private ExposureTracker() {
    }

    /** One browse of the page, named by an identification made when it starts. */
    public static class Reporter extends UTUtil.UTSpoorParam {
        public Reporter() {
            refreshIdentification();
        }
    }

    /** type is the list's reason for the report (scrolled, or new data). */
    public static void report(int type, HashMap<String, String> args) {
        UTUtil.commitItemExposure(UTUtil.UTConstant.EVENT_ID_ITEM_EXPOSURE, new HashMap<>(args));
    }
}
