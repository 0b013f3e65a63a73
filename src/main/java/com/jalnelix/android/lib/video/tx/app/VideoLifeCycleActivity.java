/*
 * Base activity that reports page-view analytics through EventTracker. onStart records a start
 * time and sends a <page>PageAppear event, and onStop sends <page>PageDisappear with the elapsed
 * milliseconds and the page type. Subclasses supply getPageName, which also forms the stats name
 * video_<page>, and may switch the type from push to back. convertCode remaps result codes for
 * subclasses.
 */
package com.jalnelix.android.lib.video.tx.app;

import androidx.fragment.app.FragmentActivity;

import com.jalnelix.android.lib.video.base.util.EventTracker;

import java.util.HashMap;
import java.util.Map;

/**
 * Activity生命周期统计
 */
public abstract class VideoLifeCycleActivity extends FragmentActivity {
    private long startTime;

    /**
     * Sent with every disappear event and never reset, so once a subclass sets back it stays for
     * later stops.
     */
    private String pageType = TYPE_PUSH;

    protected static final String TYPE_PUSH = "push";
    protected static final String TYPE_BACK = "back";

    public abstract String getPageName();

    @Override
    protected void onStart() {
        // Appear is reported before super.onStart, while disappear is reported after super.onStop.
        reportAppear();
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
        reportDisappear();
    }

    private void reportAppear() {
        startTime = System.currentTimeMillis();
        EventTracker.onEvent(getStatsName(), buildEventName("PageAppear"));
    }

    private void reportDisappear() {
        // For example, a start at 10000 and a stop at 12500 report a duration of 2500; the value
        // is boxed as a Long in the map.
        long duration = System.currentTimeMillis() - startTime;
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("duration", duration);
        map.put("type", pageType);
        EventTracker.onEventWithArgs(getStatsName(), buildEventName("PageDisappear"), map);
    }

    private String buildEventName(String eventName) {
        // With page name Record, this yields RecordPageAppear.
        return String.format("%s%s", getPageName(), eventName);
    }

    protected void setPageType(String pageType) {
        this.pageType = pageType;
    }

    protected String getStatsName() {
        return String.format("video_%s", getPageName());
    }

    protected int convertCode(int retCode) {
        int code = -1;
        // Swaps 0 and 1, keeps 2 through 4 unchanged, and maps every other input to -1; for
        // example, 0 gives 1 and 7 gives -1.
        switch (retCode) {
            case 0:
                code = 1;
                break;
            case 1:
                code = 0;
                break;
            case 2:
                code = 2;
                break;
            case 3:
                code = 3;
                break;
            case 4:
                code = 4;
                break;
        }
        return code;
    }
}
