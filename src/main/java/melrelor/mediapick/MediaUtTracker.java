/*
 * Sends media-picker tracking events through WDUT, each with event ID 3152 and a page name.
 * initSession resets a shared map of common arguments to hold the current session ID. That map is
 * copied into every event and merged with the caller's arguments, which win on key clashes. The
 * methods differ only in the page they report and whether a second argument is set.
 */
package melrelor.mediapick;

import com.jalnelix.android.lib.media.base.ut.SessionUTUtil;
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.lib.ut.api.UTEventInfo;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * @desc 媒体选择选择相关UT
 */
public class MediaUtTracker {
    public static final int EVENT_ID = 3152;

    public static final String PAGE_SELECT_LIST = "media_select_list";
    public static final String PAGE_PICKER_PREVIEW = "media_picker_preview";

    /**
     * A ConcurrentHashMap, so the copies below can run while another thread resets it; before the
     * first initSession it is empty and events carry no session ID.
     */
    private static Map<String, Object> commonArgs = new ConcurrentHashMap<>();

    public static void initSession() {
        // Clearing first drops every value left over from the previous session.
        commonArgs.clear();
        commonArgs.put("mediaSessionId", SessionUTUtil.getSessionId());
    }

    public static void trackEvent(String argument) {
        trackEventWithArgs(argument, null);
    }

    public static void trackEventWithArgs(String argument, Map<String, Object> args) {
        // Copying keeps per-call arguments out of the shared map.
        Map<String, Object> argsWithCommon = new HashMap<>(commonArgs);
        if (args != null && !args.isEmpty()) {
            argsWithCommon.putAll(args);
        }

        UTEventInfo.Builder builder = UTEventInfo.newBuilder();
        // Always reports the select-list page; trackPageEvent takes the page from the caller
        // instead.
        builder.setPage(PAGE_SELECT_LIST).setArg1(argument).setArgs(argsWithCommon).setEventId(EVENT_ID);
        WDUT.trackEvent(builder.build());
    }
    public static void trackEvent(String argument, String page, Map<String, Object> args) {
        trackPageEvent(argument, page, args);
    }

    public static void trackPageEvent(String argument,String page,Map<String, Object> args) {
        Map<String, Object> argsWithCommon = new HashMap<>(commonArgs);
        if (args != null && !args.isEmpty()) {
            argsWithCommon.putAll(args);
        }

        UTEventInfo.Builder builder = UTEventInfo.newBuilder();
        builder.setPage(page).setArg1(argument).setArgs(argsWithCommon).setEventId(EVENT_ID);
        WDUT.trackEvent(builder.build());
    }

    public static void trackSelectEvent(String argument, String argument2, Map<String, Object> args) {
        Map<String, Object> argsWithCommon = new HashMap<>(commonArgs);
        if (args != null && !args.isEmpty()) {
            argsWithCommon.putAll(args);
        }

        UTEventInfo.Builder builder = UTEventInfo.newBuilder();
        // Same select-list event as trackEventWithArgs, plus arg2.
        builder.setPage(PAGE_SELECT_LIST).setArg1(argument).setArg2(argument2).setArgs(argsWithCommon).setEventId(EVENT_ID);
        WDUT.trackEvent(builder.build());
    }
}
