/*
 * Builds analytics payloads for AR screen actions and hands them to WDUT. Each click helper puts
 * the activity id and name into a fresh map under arId and arName. It then sends the map through
 * WDUT.trackClickEvent with an event name specific to that action, and the two shot helpers also
 * add a numeric type of 0 or 1. trackModelEvent instead assembles a UTEventInfo with event id 2201
 * and a JSON argument object, and sends it through WDUT.trackEvent. The class keeps no state, so
 * its methods can be called in any order.
 */
package com.jalnelix.android.wdb.ar.ui;

import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.lib.ut.api.UTEventInfo;
import com.jalnelix.android.wdb.ar.model.AcActivity;
import com.jalnelix.android.wdb.ar.model.ModelInfo;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ArTracker {

    public static final String PAGE_AR_PLAY       = "ARPlay";
    public static final String PAGE_AR_PREVIEW    = "ARPreView";
    public static final String PAGE_AR_CARD_PLAY  = "ARCardPlay";

    public static final String KEY_PAGE_TYPE      = "pageType";
    public static final String PAGE_TYPE_ZERO     = "0";
    public static final String PAGE_TYPE_ONE      = "1";
    public static final String PAGE_TYPE_TWO      = "2";

    /**
     * These keys are shared by the click-event maps and by the JSON object that trackModelEvent
     * builds.
     */
    public static final String KEY_AR_ID          = "arId";
    public static final String KEY_AR_NAME        = "arName";
    public static final String KEY_MODEL_ID       = "modelId";
    public static final String KEY_MODEL_NAME     = "modelName";

    private static final String EVENT_SHARE = "share";
    private static final String EVENT_SHOT = "shot";
    private static final String KEY_TYPE = "type";
    /**
     * These values are stored under type to tell the two shot events apart, since both use the
     * same event name, shot.
     */
    private static final int SHOT_MODE_0 = 0;
    private static final int SHOT_MODE_1 = 1;

    private static final String EVENT_SAVE_PICTURE = "savePicture";
    private static final String EVENT_SAVE_VIDEO = "saveVideo";
    private static final String EVENT_PUBLISH = "publish";
    private static final String ARG_AR_MODEL = "ARmodel";

    /**
     * A new HashMap is built per call, and HashMap accepts null values, so a null id or name is
     * stored under its key rather than left out.
     */
    public static void trackShare(String id, String name) {
        HashMap<String, Object> args = new HashMap<>();
        args.put(KEY_AR_ID, id);
        args.put(KEY_AR_NAME, name);
        WDUT.trackClickEvent(EVENT_SHARE, args);
    }

    /**
     * This sends shot with type 1, and apart from that value it matches trackShotMode0.
     */
    public static void trackShotMode1(String id, String name) {
        HashMap<String, Object> args = new HashMap<>();
        args.put(KEY_AR_ID, id);
        args.put(KEY_AR_NAME, name);
        args.put(KEY_TYPE, SHOT_MODE_1);

        WDUT.trackClickEvent(EVENT_SHOT, args);
    }

    public static void trackShotMode0(String id, String name) {
        HashMap<String, Object> args = new HashMap<>();
        args.put(KEY_AR_ID, id);
        args.put(KEY_AR_NAME, name);
        args.put(KEY_TYPE, SHOT_MODE_0);

        WDUT.trackClickEvent(EVENT_SHOT, args);
    }

    public static void trackSavePicture(String id, String name) {
        HashMap<String, Object> args = new HashMap<>();
        args.put(KEY_AR_ID, id);
        args.put(KEY_AR_NAME, name);
        WDUT.trackClickEvent(EVENT_SAVE_PICTURE, args);
    }

    public static void trackSaveVideo(String id, String name) {
        HashMap<String, Object> args = new HashMap<>();
        args.put(KEY_AR_ID, id);
        args.put(KEY_AR_NAME, name);
        WDUT.trackClickEvent(EVENT_SAVE_VIDEO, args);
    }

    public static void trackPublish(String id, String name) {
        HashMap<String, Object> args = new HashMap<>();
        args.put(KEY_AR_ID, id);
        args.put(KEY_AR_NAME, name);
        WDUT.trackClickEvent(EVENT_PUBLISH, args);
    }

    /**
     * A null argument only drops its own keys, so with both arguments null the event still goes
     * out with an empty JSON object. The model name is written twice, under name and under
     * modelName. A JSONException is printed, and the event is still sent with whatever keys were
     * put before the failure.
     */
    public static void trackModelEvent(AcActivity acActivity, ModelInfo modelInfo) {
        UTEventInfo.Builder builder = UTEventInfo.newBuilder();
        builder.setEventId(2201);
        builder.setArg1(ARG_AR_MODEL);
        JSONObject jsonObject = new JSONObject();
        try {
            if (modelInfo != null) {
                jsonObject.put("name", modelInfo.getModelName());
            }
            if (acActivity != null) {
                jsonObject.put(KEY_AR_ID, acActivity.getActivityId());
                jsonObject.put(KEY_AR_NAME, acActivity.getActivityName());
            }
            if (modelInfo != null) {
                jsonObject.put(KEY_MODEL_ID, modelInfo.getModelId());
                jsonObject.put(KEY_MODEL_NAME, modelInfo.getModelName());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        builder.setArgs(jsonObject);
        WDUT.trackEvent(builder.build());
    }
}
