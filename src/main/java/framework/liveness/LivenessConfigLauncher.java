/*
 * Checks a caller's option map for a liveness run, writes the chosen options into one section of a
 * supplied config file, saves that section in the engine's settings, and starts one of three
 * detection activities. Each rejected input calls onDetectFinish on the shared LivenessDetector
 * with an illegal-parameter or unsupported-device code and returns without starting anything.
 * Fields on that shared detector carry state between calls: the callback and context are set here,
 * while verticalCheckType and logoFileName are read here and set by other calls on it.
 */
package framework.liveness;

import android.content.Context;
import android.content.Intent;
import android.util.Base64;

import com.megvii.meglive_sdk.detect.action.ActionLivenessActivity;
import com.megvii.meglive_sdk.detect.color.FmpColorfulActivity;
import com.megvii.meglive_sdk.detect.fmp.FmpLivenessActivity;
import com.megvii.meglive_sdk.collector.ab;
import com.megvii.meglive_sdk.collector.af;
import com.megvii.meglive_sdk.collector.k;
import com.megvii.meglive_sdk.collector.p;
import com.megvii.meglive_sdk.collector.q;

import framework.callback.DetectCallback;
import framework.codec.CodecProvider;
import framework.codec.EngineSetup;
import framework.codec.LivenessDetector;
import framework.security.CipherUtil;
import framework.security.DeviceChecker;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Eagerly created singleton. It keeps no state of its own; everything it writes goes onto the
 * detector that LivenessSdk also uses.
 */
public class LivenessConfigLauncher {

    public static final int ACTION_NONE = 0;
    public static final int ACTION_FMP = 1;
    public static final int ACTION_ACTION = 2;


    private static LivenessConfigLauncher instance = new LivenessConfigLauncher();
    /**
     * The same LivenessDetector instance that LivenessSdk holds, so settings made through either
     * class affect both.
     */
    private static LivenessDetector engine = LivenessDetector.getInstance();


    private LivenessConfigLauncher() {
    }

    public static LivenessConfigLauncher getInstance() {
        return instance;
    }

    /**
     * The value only reaches detection through the verticalCheckType intent extra, so it must be
     * set before startLivenessConfig to take effect.
     */
    public void setLivenessMode(int mode) {
        engine.setVerticalCheckType(mode);
    }

    /**
     * Checks run in a fixed order: context, the three p calls, map, type, timeout, level, action
     * sequence, brightness, flash timeout, config bytes, device support, then config parsing. Only
     * the first failure is reported. Map values are cast directly, so numbers must be boxed
     * Integers, action_sequence an int[] and liveness_config_file a byte[].
     */
    public void startLivenessConfig(Context context, Map<String, Object> livenessConfig, DetectCallback detectLivenessCallback) {
        // Set before any check so that even a null-context error reaches this callback.
        engine.detectCallback = detectLivenessCallback;

        if (context == null) {
            engine.onDetectFinish(k.ILLEGAL_PARAMETER.F, String.format(k.ILLEGAL_PARAMETER.G, "context"), null);
            return;
        }
        engine.context = context;

        // These three calls run before the map is checked, so they happen even when livenessConfig
        // is null.
        p.b(context, ab.a(engine.context, af.a(context).c("meg_facerect")));
        p.c(context, ab.a(engine.context, af.a(context).c("meg_facelandmark")));
        p.a(context, ab.a(engine.context, af.a(context).c("meg_action")));

        if (livenessConfig == null) {
            engine.onDetectFinish(k.ILLEGAL_PARAMETER.F, String.format(k.ILLEGAL_PARAMETER.G, "livenessConfig"), null);
            return;
        }

        // A missing key leaves -1, which the range check rejects, so liveness_type is required.
        // Only 1, 2 and 3 pass; each selects one activity below.
        int livenessType = -1;
        if (livenessConfig.containsKey("liveness_type")) {
            livenessType = (Integer) livenessConfig.get("liveness_type");
        }
        if (livenessType <= 0 || livenessType > 3) {
            engine.onDetectFinish(k.ILLEGAL_PARAMETER.F, String.format(k.ILLEGAL_PARAMETER.G, "liveness_type"), null);
            return;
        }

        // When the key is absent the default is 10, or 60 for type 1. For example, type 1 with no
        // key gives 60 and passes, and type 3 with no key gives 10. An explicit value must lie in
        // 5..60.
        int livenessTimeout = 10;
        if (livenessConfig.containsKey("liveness_timeout")) {
            livenessTimeout = (Integer) livenessConfig.get("liveness_timeout");
        } else {
            if (livenessType == 1) {
                livenessTimeout = 60;
            }
        }
        if (livenessTimeout < 5 || livenessTimeout > 60) {
            engine.onDetectFinish(k.ILLEGAL_PARAMETER.F, String.format(k.ILLEGAL_PARAMETER.G, "liveness_timeout"), null);
            return;
        }

        // Defaults to 0 and must be 0, 1 or 2.
        int livenessLevel;

        if (livenessConfig.containsKey("liveness_level")) {
            livenessLevel = (Integer) livenessConfig.get("liveness_level");
        } else {
            livenessLevel = 0;
        }
        if (livenessLevel < 0 || livenessLevel > 2) {
            engine.onDetectFinish(k.ILLEGAL_PARAMETER.F, String.format(k.ILLEGAL_PARAMETER.G, "liveness_level"), null);
            return;
        }
        // Saved before the later checks, so the level stays stored even if a later check rejects
        // the call.
        com.megvii.meglive_sdk.i.e.a(engine.context, "liveness_level", livenessLevel);
        // Stays empty for types 1 and 3, so their stored liveness_action_count is 0.
        JSONArray livenessActionQueue = new JSONArray();
        if (livenessType == 2) {
            int action_total_count = 0;
            int[] action_sequence = null;
            // Type 2 needs 1 to 4 entries, each in 1..4, and repeats are allowed. For example, {1,
            // 3} gives the queue [1, 3] and a count of 2. A bad entry partway through returns
            // after some entries were added, but the queue is then discarded.
            if (livenessConfig.containsKey("action_sequence")) {
                action_sequence = (int[]) livenessConfig.get("action_sequence");
            }
            if (action_sequence == null || action_sequence.length <= 0 || action_sequence.length > 4) {
                engine.onDetectFinish(k.ILLEGAL_PARAMETER.F, String.format(k.ILLEGAL_PARAMETER.G, "action_sequence"), null);
                return;
            } else {
                action_total_count = action_sequence.length;
                for (int i = 0; i < action_total_count; i++) {
                    int action = action_sequence[i];
                    if (action <= 0 || action > 4) {
                        engine.onDetectFinish(k.ILLEGAL_PARAMETER.F, String.format(k.ILLEGAL_PARAMETER.G, "action_sequence"), null);
                        return;
                    }
                    livenessActionQueue.put(action);
                }
            }
        }

        // Only 0 or 1 is accepted, and 0 is used when the key is absent.
        int maximumBrightness;
        if (livenessConfig.containsKey("maximum_brightness")) {
            maximumBrightness = (Integer) livenessConfig.get("maximum_brightness");
        } else {
            maximumBrightness = 0;
        }
        if (maximumBrightness != 0 && maximumBrightness != 1) {
            engine.onDetectFinish(k.ILLEGAL_PARAMETER.F, String.format(k.ILLEGAL_PARAMETER.G, "maximum_brightness"), null);
            return;
        }

        // Defaults to 120 and must lie in 60..120.
        int flashLivenessTimeout = 120;
        if (livenessConfig.containsKey("flash_liveness_timeout")) {
            flashLivenessTimeout = (Integer) livenessConfig.get("flash_liveness_timeout");
        }
        if (flashLivenessTimeout < 60 || flashLivenessTimeout > 120) {
            engine.onDetectFinish(k.ILLEGAL_PARAMETER.F, String.format(k.ILLEGAL_PARAMETER.G, "flash_liveness_timeout"), null);
            return;
        }

        // Must be present and non-empty. Its bytes are read as Base64 text below.
        byte[] configBytes = null;
        if (livenessConfig.containsKey("liveness_config_file")) {
            configBytes = (byte[]) livenessConfig.get("liveness_config_file");
        }
        if (configBytes == null || configBytes.length <= 0) {
            engine.onDetectFinish(k.ILLEGAL_PARAMETER.F, String.format(k.ILLEGAL_PARAMETER.G, "liveness_config_file"), null);
            return;
        }


        new EngineSetup();
        DeviceChecker.prepare();
        // prepare is called before isSupported is queried. An unsupported device is reported with
        // its own error code rather than as an illegal parameter.
        if (!DeviceChecker.isSupported()) {
            engine.onDetectFinish(k.MOBILE_PHONE_NOT_SUPPORT.F, k.MOBILE_PHONE_NOT_SUPPORT.G, null);
            return;
        }
        new CodecProvider();
        // Flag 0 is Base64.DEFAULT. Text that is not valid Base64 is reported as a bad config file.
        try {
            byte[] configData = CipherUtil.decrypt("", Base64.decode(configBytes, 0));
            JSONObject rootJson = new JSONObject(new String(configData));
            // The section name combines type and level. For example, type 2 at level 1 reads
            // "liveness_config_2_1". A file without that section is reported as a bad config file.
            String livenessKey = "liveness_config_" + livenessType + "_" + livenessLevel;

            if (rootJson.has(livenessKey)) {
                JSONObject livenessJson = rootJson.getJSONObject(livenessKey);
                // The checked options overwrite any values of the same name in the section. The
                // merged section is then stored as one JSON string under megvii_liveness_config.
                livenessJson.put("maximum_brightness", maximumBrightness);
                livenessJson.put("flash_liveness_timeout", flashLivenessTimeout);
                livenessJson.put("liveness_timeout", livenessTimeout);
                livenessJson.put("liveness_action_queue", livenessActionQueue);
                livenessJson.put("liveness_action_count", livenessActionQueue.length());

                com.megvii.meglive_sdk.i.e.a(engine.context, "megvii_liveness_config", livenessJson.toString());
            } else {
                engine.onDetectFinish(k.ILLEGAL_PARAMETER.F, String.format(k.ILLEGAL_PARAMETER.G, "liveness_config_file"), null);
                return;
            }
        } catch (JSONException | IllegalArgumentException e) {
            e.printStackTrace();
            engine.onDetectFinish(k.ILLEGAL_PARAMETER.F, String.format(k.ILLEGAL_PARAMETER.G, "liveness_config_file"), null);
            return;
        }

        // Reached only after the config has been stored, immediately before an activity is
        // launched.
        p.b(engine.context, true);
        // The three branches differ only in the activity class. Every launch sends the same
        // extras, with language fixed to "zh" and protocol_status false. FLAG_ACTIVITY_NEW_TASK
        // lets startActivity work when the context is not an Activity.
        if (livenessType == 1) {
            Intent intent = new Intent(engine.context, FmpLivenessActivity.class);
            intent.putExtra("liveness_type", livenessType);
            intent.putExtra("protocol_status", false);
            intent.putExtra("verticalCheckType", engine.verticalCheckType);
            intent.putExtra("logoFileName", engine.logoFileName);
            intent.putExtra("language", "zh");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            engine.context.startActivity(intent);
        } else if (livenessType == 2) {
            Intent intent = new Intent(engine.context, ActionLivenessActivity.class);
            intent.putExtra("liveness_type", livenessType);
            intent.putExtra("protocol_status", false);
            intent.putExtra("verticalCheckType", engine.verticalCheckType);
            intent.putExtra("logoFileName", engine.logoFileName);
            intent.putExtra("language", "zh");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            engine.context.startActivity(intent);
        } else if (livenessType == 3) {
            Intent intent = new Intent(engine.context, FmpColorfulActivity.class);
            intent.putExtra("liveness_type", livenessType);
            intent.putExtra("protocol_status", false);
            intent.putExtra("verticalCheckType", engine.verticalCheckType);
            intent.putExtra("logoFileName", engine.logoFileName);
            intent.putExtra("language", "zh");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            engine.context.startActivity(intent);
        }
    }

    public void saveValue(String key, String value) {
        q.a(key, value);
    }

    //获取sdk版本号
    public String getSdkVersion() {
        return LivenessDetector.getSdkVersion();
    }

    /**
     * Returns LivenessDetector.getSdkBuildId(), not a per-session token.
     */
    public String getLivenessToken() {
        return LivenessDetector.getSdkBuildId();
    }

}
