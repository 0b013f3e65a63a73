/*
 * Builds tracking events and sends them through WDUT, merging per-call parameters over a shared
 * map of common arguments. resetSession empties that map and seeds it with the current media
 * session id. Every track method copies the map first, so caller keys override common ones without
 * altering it. Page and capture events share EVENT_ID and set a page, while the sharpness event
 * sets no page and uses its own id.
 */
package framework.image;

import com.jalnelix.android.lib.media.base.ut.SessionUTUtil;
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.lib.ut.api.UTEventInfo;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class UtReporter {

    /**
     * Event id shared by page and capture events; the sharpness event uses a different one.
     */
    public static final int EVENT_ID = 3153;

    /**
     * 拍照页面
     */
    public static final String CAPTURE_PAGE = "capture_photo";
    /**
     * 编辑页面
     */
    public static final String EDIT_PAGE = "photo_edit";
    /**
     * 裁剪页面
     */
    public static final String CROP_PAGE = "photo_crop";
    /**
     * 标签编辑页面
     */
    public static final String TAG_EDIT_PAGE = "photo_tag_edit";
    /**
     * 模板页面
     */
    public static final String TEMPLATE_PAGE = "pic_template_page";
    /**
     * 智能抠图页面
     */
    public static final String SEGMENT_PAGE = "pic_segment_page";

    /**
     * Common arguments copied into every event; empty until resetSession first runs.
     */
    private static Map<String, Object> commonArgs = new ConcurrentHashMap<>();

    public static void resetSession() {
        commonArgs.clear();
        commonArgs.put("mediaSessionId", SessionUTUtil.getSessionId());
    }

    public static void trackEvent(String arg1) {
        // Sends on the capture page with no extra parameters.
        trackCapturePhotoEvent(arg1, new HashMap<>());
    }

    public static void trackEventOnPage(String arg1, String page) {
        trackPageEvent(arg1, page, new HashMap<>());
    }

    /**
     * 传入当前的页面
     *
     * @param arg1   事件名
     * @param page   页面
     * @param params 附加参数
     */
    public static void trackPageEvent(String arg1, String page, Map<String, Object> params) {
        // A fresh copy per call, so caller params never leak into later events; null or empty
        // params add nothing.
        Map<String, Object> allParams = new HashMap<>(commonArgs);
        if (params != null && !params.isEmpty()) {
            allParams.putAll(params);
        }
        UTEventInfo.Builder builder = UTEventInfo.newBuilder();
        builder.setPage(page)
                .setArg1(arg1)
                .setArgs(allParams)
                .setEventId(EVENT_ID);
        WDUT.trackEvent(builder.build());
    }

    public static void trackCapturePhotoEvent(String arg1, Map<String, Object> params) {
        Map<String, Object> allParams = new HashMap<>(commonArgs);
        if (params != null && !params.isEmpty()) {
            allParams.putAll(params);
        }
        UTEventInfo.Builder builder = UTEventInfo.newBuilder();
        builder.setPage(CAPTURE_PAGE)
                .setArg1(arg1)
                .setArgs(allParams)
                .setEventId(EVENT_ID);
        WDUT.trackEvent(builder.build());
    }

    public static void trackSharpnessEvent(Map<String, Object> params) {
        Map<String, Object> allParams = new HashMap<>(commonArgs);
        if (params != null && !params.isEmpty()) {
            allParams.putAll(params);
        }
        UTEventInfo.Builder builder = UTEventInfo.newBuilder();
        // No page is set for this event.
        builder.setArg1("imageSharpness")
                .setArgs(allParams)
                .setEventId(3170);
        WDUT.trackEvent(builder.build());
    }


}
