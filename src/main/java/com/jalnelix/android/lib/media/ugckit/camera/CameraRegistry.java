/*
 * Hands out CameraControl instances and keeps record settings for each activity. createCamera
 * always builds a new WDCameraWrapper, but it re-reads the UgcConfig flags only for a null
 * activity or one whose hashCode differs from the last one seen. Two static maps keyed by activity
 * hashCode hold RecordConfig objects, one for mode 0 and one for all other modes. WDCameraWrapper
 * writes them in startRecordWithMode and reads them in prepareRecord, and clearConfigs drops an
 * activity's entries from both.
 */
package com.jalnelix.android.lib.media.ugckit.camera;

import android.app.Activity;
import android.os.Bundle;

import com.jalnelix.android.lib.media.ugckit.UgcConfig;

import java.util.HashMap;
import java.util.Map;

public class CameraRegistry {

    /**
     * WDCameraWrapper passes RESULT_SUCCESS and ERROR_UNKNOWN as the code to
     * RecordCallback.onRecordError.
     */
    public static final int RESULT_SUCCESS = 0;
    public static final int ERROR_UNKNOWN = -1;
    public static final int ERROR_CAMERA = -2;
    public static final int ERROR_PERMISSION = -3;
    public static final int ERROR_TIMEOUT = -4;
    public static final int ERROR_STORAGE = -5;

    /**
     * Aspect indices stored in RecordConfig.aspectRatio; getAspectRatio reports any other value as
     * RATIO_DEFAULT.
     */
    public static final int RATIO_DEFAULT = 0;
    public static final int RATIO_SQUARE = 1;
    public static final int RATIO_4_3 = 2;
    public static final int RATIO_16_9 = 3;

    private static int lastActivityHash;
    private static boolean frontFirst;
    private static boolean recordingEnabled;

    /**
     * A later save for the same activity overwrites its entry, and two activities with equal hash
     * codes would share one.
     */
    private static Map<Integer, WDCameraWrapper.RecordConfig> configs = new HashMap<>();
    private static Map<Integer, WDCameraWrapper.RecordConfig> altConfigs = new HashMap<>();

    /**
     * Every method defaults to a no-op, so implementers override only the events they need.
     */
    public interface CameraEventListener {
        default void onRecordFinished(RecordResult result) {

        }

        default void onRecordProgress(long time) {

        }

        default void onRecordEvent(int type, Bundle bundle) {

        }
    }

    public final static class RecordResult {
        public int code;
        public String filePath;
        public String message;
        public String tag;
    }

    public static CameraControl createCamera(Activity activity) {
        return createCamera(activity, "android.permission.CAMERA",
                "android.permission.RECORD_AUDIO",
                "android.permission.WRITE_EXTERNAL_STORAGE");
    }

    public static CameraControl createCamera(Activity activity, String... permissions) {
        // Repeated calls for the same activity reuse the cached flags instead of querying
        // UgcConfig again.
        if (activity == null || activity.hashCode() != lastActivityHash) {
            frontFirst = UgcConfig.isWdCameraEnabled();
            recordingEnabled = UgcConfig.isWdSdkEnabled();
            recordingEnabled = true;
            if (activity != null) {
                lastActivityHash = activity.hashCode();
            }
        }

        return new WDCameraWrapper(recordingEnabled, permissions);
    }

    public static void saveConfig(Activity activity, WDCameraWrapper.RecordConfig config) {
        if (configs == null) {
            configs = new HashMap<>();
        }
        if (activity != null && configs != null) {
            final int hashCode = activity.hashCode();
            configs.put(hashCode, config);
        }
    }

    public static void saveAltConfig(Activity activity, WDCameraWrapper.RecordConfig config) {
        if (altConfigs == null) {
            altConfigs = new HashMap<>();
        }
        if (activity != null && altConfigs != null) {
            final int hashCode = activity.hashCode();
            altConfigs.put(hashCode, config);
        }
    }

    /**
     * Returns fresh defaults for a null activity but null when nothing was saved for this one,
     * which prepareRecord treats as keeping the current settings.
     */
    public static WDCameraWrapper.RecordConfig loadConfig(Activity activity) {
        if (activity == null || configs == null) {
            return new WDCameraWrapper.RecordConfig();
        }
        final int hashcode = activity.hashCode();
        return configs.get(hashcode);
    }

    public static WDCameraWrapper.RecordConfig loadAltConfig(Activity activity) {
        if (activity == null || altConfigs == null) {
            return new WDCameraWrapper.RecordConfig();
        }
        final int hashcode = activity.hashCode();
        return altConfigs.get(hashcode);
    }

    /**
     * Removes the activity's entry from both maps so it does not linger in static state; a null
     * activity is ignored.
     */
    public static void clearConfigs(Activity activity) {
        if (activity == null) {
            return;
        }
        final int hashCode = activity.hashCode();
        if (altConfigs != null) {
            altConfigs.remove(hashCode);
        }
        if (configs != null) {
            configs.remove(hashCode);
        }
    }
}
