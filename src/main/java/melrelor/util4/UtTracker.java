/*
 * Sends tracking events through WDUT. Every event carries the current session id and the
 * local-asset flag, merged with the caller's parameters. trackEvent uses the fixed EVENT_ID, while
 * trackEventWithId takes an id from the caller. The download-list helpers turn a scene type into a
 * page name, add scene, material and business type to the parameters, and choose the success or
 * fail event name.
 */
package melrelor.util4;

import com.jalnelix.android.lib.media.base.ut.SessionUTUtil;
import com.jalnelix.android.lib.media.materialbox.MaterialBoxSwitch;
import com.jalnelix.android.lib.media.materialbox.model.SceneType;
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.lib.ut.api.UTEventInfo;

import java.util.HashMap;
import java.util.Map;

public class UtTracker {
    /**
     * The event id used by trackEvent and trackDownloadList; the WithId variants take the caller's
     * id instead.
     */
    private static final int EVENT_ID = 3155;

    public static String getShowEventName(String materialType) {
        if ("1".equals(materialType)) {
            return UtEventKeys.SHOW_FILTER;
        } else if ("4".equals(materialType)) {
            return UtEventKeys.SHOW_FX_EFFECT;
        }
        return "";
    }

    public static String getPageName(String sceneType) {
        if (SceneType.CAPTURE_PHOTO.equals(sceneType)) {
            return "capture_photo";
        } else if (SceneType.VIDEO_RECORD.equals(sceneType)) {
            return "video_record";
        } else if (SceneType.PHOTO_EDIT.equals(sceneType)) {
            return "photo_edit";
        } else if (SceneType.VIDEO_EDIT.equals(sceneType)) {
            return "video_edit";
        } else if (SceneType.VIDEO_FILM.equals(sceneType)) {
            return "video_film";
        }
        // Unknown or null scene types give an empty page name, and the tracking methods still send
        // the event with it.
        return "";
    }

    public static void trackDownloadList(boolean isSuccess, String sceneType, String materialType, String businessType, Map params) {
        String pageName = getPageName(sceneType);
        Map<String, Object> parameters = new HashMap<>();
        parameters.put("sceneType", sceneType);
        parameters.put("materialType", materialType);
        parameters.put("businessType", businessType);
        if (params != null) {
            // Caller entries are added last, so a key such as "sceneType" in params replaces the
            // value set above.
            parameters.putAll(params);
        }
        UtTracker.trackEvent(pageName, isSuccess ? UtEventKeys.DOWNLOAD_LIST_SUCCESS : UtEventKeys.DOWNLOAD_LIST_FAIL, parameters);
    }

    public static void trackEvent(String pageName, String eventId, Map<String, Object> parameter) {
        Map<String, Object> param = new HashMap<>();
        param.put(UtEventKeys.MEDIA_SESSION_ID, SessionUTUtil.getSessionId());
        param.put(UtEventKeys.USE_LOCAL_ASSET, MaterialBoxSwitch.isUseLocalAsset());
        // parameter is merged after the two common fields, so it can override them. It must be
        // non-null, because HashMap.putAll dereferences it.
        param.putAll(parameter);
        WDUT.trackEvent(UTEventInfo.newBuilder().setPage(pageName).setArg1(eventId).setArgs(param).setEventId(EVENT_ID).build());
    }

    public static void trackDownloadListWithId(int eventId, boolean isSuccess, String sceneType, String materialType, String businessType, Map params) {
        String pageName = getPageName(sceneType);
        Map<String, Object> parameters = new HashMap<>();
        parameters.put("sceneType", sceneType);
        parameters.put("materialType", materialType);
        parameters.put("businessType", businessType);
        if (params != null) {
            parameters.putAll(params);
        }
        UtTracker.trackEventWithId(eventId, pageName, isSuccess ? UtEventKeys.DOWNLOAD_LIST_SUCCESS : UtEventKeys.DOWNLOAD_LIST_FAIL, parameters);
    }

    public static void trackEventWithId(int eventId, String pageName, String eventName, Map<String, Object> parameter) {
        Map<String, Object> param = new HashMap<>();
        param.put(UtEventKeys.MEDIA_SESSION_ID, SessionUTUtil.getSessionId());
        param.put(UtEventKeys.USE_LOCAL_ASSET, MaterialBoxSwitch.isUseLocalAsset());
        param.putAll(parameter);
        WDUT.trackEvent(UTEventInfo.newBuilder().setPage(pageName).setArg1(eventName).setArgs(param).setEventId(eventId).build());
    }
}
