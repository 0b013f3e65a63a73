package framework.track;

import java.util.HashMap;
import java.util.Map;

import com.jalnelix.android.lib.media.materialbox.model.SceneType;

import melrelor.bitmap2.EditTracker;

/**
 * Creative events on a named page, sent with the editing session's base arguments (see
 * {@link EditTracker#trackEvent}).
 */
public final class StatsReporter {

    private StatsReporter() {
    }

    /** The page a material panel's events go under, by its scene type. */
    public static String pageName(String sceneType) {
        if (SceneType.SCENE_TYPE_PHOTO_EDIT.equals(sceneType)) {
            return SceneType.PHOTO_EDIT;
        }
        if (SceneType.RECORD.equals(sceneType) || SceneType.VIDEO_EDIT.equals(sceneType)
                || SceneType.VIDEO_EFFECT.equals(sceneType)) {
            return SceneType.VIDEO;
        }
        return SceneType.EDIT;
    }

    public static void report(String page, String event, Map<String, Object> params) {
        EditTracker.trackEvent(event, page, params == null ? new HashMap<String, Object>() : params);
    }
}
