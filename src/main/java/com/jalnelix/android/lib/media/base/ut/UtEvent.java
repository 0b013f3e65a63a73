package com.jalnelix.android.lib.media.base.ut;

/**
 * Event ids and page names of the media pages' tracking.
 */
public final class UtEvent {
    public static final int DEFAULT_EVENT_ID = 2201;
    public static final int EVENT_ID = 2201;
    public static final int MATERIAL_LIST = 2202;
    public static final int OneFilmButtonClick = 2101;
    public static final int PAGE_ID = 2101;
    public static final int UT_PAGENAME = 2101;
    public static final int UT_OBJECT_ID = 2201;

    private UtEvent() {
    }
}
