/*
 * Monitoring event identifiers with numeric ids; some ids are shared, e.g. render error and
 * success both use 3403.
 */
package com.jalnelix.android.lib.vdynamic.card;

public enum VDynamicUTEventId {

    INVALID_DYNAMIC_TYPE(3400, "invalid dynamic type"),
    CREATE_DYNAMIC_CARD(3401, "create dynamic card"),
    DOWNLOAD_RES_ERROR(3402, "download resource error"),
    RENDER_CARD_ERROR(3403, "0"),
    RENDER_CARD_SUCCESS(3403, "1"),
    DYNAMIC_CARD_PERF_RENDER(3404, "renderTime"),
    DYNAMIC_CARD_PERF_DOWNLOAD(3404, "downloadTime"),
    DYNAMIC_RES_CACHE_HIT(3405, "cache hit"),
    DYNAMIC_RES_CACHE_MD5_ERROR(3406, "md5 error");

    private int eventId = -1;

    VDynamicUTEventId(int id, String desc) {
        // The description is not stored, so only the numeric id can be read back.
        this.eventId = id;
    }

    public int getEventId() {
        return eventId;
    }

}
