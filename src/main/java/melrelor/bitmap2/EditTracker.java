/*
 * Sends analytics events through WDUT, each carrying a copy of shared session arguments plus the
 * caller's params. resetSession refills baseArgs with the current media session id, and until it
 * is first called events carry no base arguments. trackArg and trackCapture report on the
 * capture_photo page and trackWithPage and trackEvent on a page the caller names, all with
 * EVENT_ID. trackSharpness sends no page and uses its own event id.
 */
package melrelor.bitmap2;

import com.jalnelix.android.lib.media.base.ut.SessionUTUtil;
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.lib.ut.api.UTEventInfo;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class EditTracker {

    public static final String PAGE_CAPTURE_PHOTO = "capture_photo";
    public static final String PAGE_PIC_SEGMENT = "pic_segment_page";
    public static final String PAGE_PIC_TEMPLATE = "pic_template_page";
    public static final String PAGE_PHOTO_EDIT = "photo_edit";
    public static final String PAGE_PHOTO_CROP = "photo_crop";
    public static final String PAGE_PHOTO_TAG_EDIT = "photo_tag_edit";

    public static final int EVENT_ID = 0x00000C51;
    /**
     * Shared by every track method and may be read from several threads; each event copies it, so
     * caller params never change it.
     */
    private static Map<String, Object> baseArgs = new ConcurrentHashMap<>();

    public static void resetSession() {
        baseArgs.clear();
        // ConcurrentHashMap accepts no null values, so getSessionId must return non-null here or
        // put throws NullPointerException.
        baseArgs.put("mediaSessionId", SessionUTUtil.getSessionId());
    }

    public static void trackArg(String arg1) {
        trackCapture(arg1, new HashMap<String, Object>());
    }

    public static void trackWithPage(String arg, String page) {
        trackEvent(arg, page, new HashMap<String, Object>());
    }

    public static void trackEvent(String arg, String page, Map<String, Object> params) {
        // The base arguments are copied first and params are added after them, so a param with the
        // same key, such as mediaSessionId, overrides the base value for this event only.
        Map<String, Object> args = new HashMap<>(baseArgs);
        if (params != null && !params.isEmpty()) {
            args.putAll(params);
        }
        UTEventInfo.Builder builder = UTEventInfo.newBuilder();
        builder.setPage(page)
                .setArg1(arg)
                .setArgs(args)
                .setEventId(EVENT_ID);
        WDUT.trackEvent(builder.build());
    }

    public static void trackCapture(String arg, Map<String, Object> params) {
        Map<String, Object> map = new HashMap<>(baseArgs);
        if (params != null && !params.isEmpty()) {
            map.putAll(params);
        }
        UTEventInfo.Builder builder = UTEventInfo.newBuilder();
        builder.setPage(PAGE_CAPTURE_PHOTO)
                .setArg1(arg)
                .setArgs(map)
                .setEventId(EVENT_ID);
        WDUT.trackEvent(builder.build());
    }

    public static void trackSharpness(Map<String, Object> params) {
        Map<String, Object> args = new HashMap<>(baseArgs);
        if (params != null && !params.isEmpty()) {
            args.putAll(params);
        }
        UTEventInfo.Builder builder = UTEventInfo.newBuilder();
        builder.setArg1("imageSharpness")
                .setArgs(args)
                .setEventId(0x00000C62);
        WDUT.trackEvent(builder.build());
    }
}
