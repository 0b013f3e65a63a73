/*
 * Validates liveness options, loads a per-type section from an encoded config file and launches
 * the matching detection screen. It also runs a token-based prepare and startDetect pair. Every
 * entry point shares one static engine that holds the context, callback, token, check type and
 * logo name, so calls on the singleton overwrite each other's state. Each rejected input goes to
 * the callback (engine.notifyError or onPreFinish) and returns early, and nothing is launched.
 * startDetect only succeeds after a prepare call that passed every check and stored a non-empty
 * token.
 */
package melrelor.liveness2;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Base64;

import com.megvii.meglive_sdk.detect.action.ActionLivenessActivity;
import com.megvii.meglive_sdk.detect.color.FmpColorfulActivity;
import com.megvii.meglive_sdk.detect.fmp.FmpLivenessActivity;
import com.megvii.meglive_sdk.i.ab;
import com.megvii.meglive_sdk.i.af;
import com.megvii.meglive_sdk.i.e;
import com.megvii.meglive_sdk.i.k;
import com.megvii.meglive_sdk.i.p;
import com.megvii.meglive_sdk.i.q;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import melrelor.engine.LivenessEngine;
import melrelor.liveness.DeltaCodec;
import melrelor.liveness.LicenseManager;
import melrelor.liveness.LivenessCallback;
import melrelor.liveness.PreLivenessCallback;

public class LivenessManager {

    public static final int STATE_IDLE = 0;
    public static final int STATE_RUNNING = 1;
    public static final int STATE_DONE = 2;

    /**
     * Built eagerly when the class loads, so getInstance never returns null and needs no locking.
     */
    private static LivenessManager INSTANCE = new LivenessManager();
    /**
     * Static and shared by all methods. Context, callback and bizToken written here stay visible
     * to later calls.
     */
    private static LivenessEngine engine = LivenessEngine.create();
    /**
     * Read only by startDetect. prepare replaces it when given a non-empty language.
     */
    private String language = "zh";

    private LivenessManager() {
    }

    public static LivenessManager getInstance() {
        return INSTANCE;
    }

    /**
     * Has the same effect as setDetectionType; both forward to engine.setMode.
     */
    public void setMode(int mode) {
        engine.setMode(mode);
    }

    /**
     * Defaults are chosen so that only liveness_type and liveness_config_file must be supplied,
     * and type 2 also needs action_sequence. Each numeric value must be a boxed Integer; other
     * types throw ClassCastException out of this method. The callback is stored first so errors
     * from the checks below reach it.
     */
    public void startLiveness(Context context, Map<String, Object> params, LivenessCallback callback) {
        engine.callback = callback;
        // Starts at -1 so a missing liveness_type fails the 1..3 range check.
        int liveness_type = Integer.parseInt("-1");
        int liveness_timeout = 10;
        int liveness_level = 0;
        int brightness = 0;
        int flash_liveness_timeout = 120;
        byte[] config_file = null;
        int liveness_action_count = 0;
        int[] liveness_action_queue = null;

        // 检测上下文不能为空
        if (context == null) {
            engine.notifyError(k.ILLEGAL_PARAMETER.F,
                    String.format(k.ILLEGAL_PARAMETER.G, "context"), null);
            return;
        }
        engine.context = context;

        // These three calls need the context stored just above. They run before params is checked,
        // so they happen even when later validation fails.
        p.b(context,
                ab.a(engine.context, af
                        .a(context)
                        .c("meg_facerect")));
        p.c(context,
                ab.a(engine
                                .context, af
                                .a(context)
                                .c("meg_facelandmark")));
        p.a(context,
                ab.a(engine.context, af
                        .a(context).c("meg_action")));

        // The error names livenessConfig, not params.
        if (params == null) {
            engine.notifyError(k.ILLEGAL_PARAMETER.F,
                    String.format(k.ILLEGAL_PARAMETER.G, "livenessConfig"), null);
            return;
        }


        if (params.containsKey("liveness_type")) {
            liveness_type = (int) params.get("liveness_type");
        }
        if (liveness_type <= 0 || liveness_type > 3) {
            engine.notifyError(k.ILLEGAL_PARAMETER.F,
                    String.format(k.ILLEGAL_PARAMETER.G, "liveness_type"), null);
            return;
        }

        // If the key is absent, the default is 10 seconds, or 60 for type 1. A supplied value must
        // still fall in 5..60, so 4 fails and 60 passes.
        if (params.containsKey("liveness_timeout")) {
            liveness_timeout = (int) params.get("liveness_timeout");
        } else if (liveness_type == 1) {
            liveness_timeout = 60;
        }
        if (liveness_timeout < 5 || liveness_timeout > 60) {
            engine.notifyError(k.ILLEGAL_PARAMETER.F,
                    String.format(k.ILLEGAL_PARAMETER.G, "liveness_timeout"), null);
            return;
        }

        if (params.containsKey("liveness_level")) {
            liveness_level = (int) params.get("liveness_level");
        }
        if (liveness_level < 0 || liveness_level > 2) {
            engine.notifyError(k.ILLEGAL_PARAMETER.F,
                    String.format(k.ILLEGAL_PARAMETER.G, "liveness_level"), null);
            return;
        }
        // Runs before the action, brightness and config checks, so the level is passed to e.a even
        // when one of those later fails.
        e.a(engine.context, "liveness_level",
                liveness_level);

        // Stays empty for types 1 and 3, so their stored action count is 0.
        final JSONArray actionList = new JSONArray();
        if (liveness_type == 2) {
            int[] action_sequence = null;
            if (params.containsKey("action_sequence")) {
                action_sequence = (int[]) params.get("action_sequence");
            }
            // Type 2 needs one to four actions, and each one must be in 1..4. For example, [1,3]
            // passes with count 2, and [0] or five entries fail.
            if (action_sequence == null || action_sequence.length <= 0 || action_sequence.length > 4) {
                engine.notifyError(k.ILLEGAL_PARAMETER.F,
                        String.format(k.ILLEGAL_PARAMETER.G, "action_sequence"), null);
                return;
            }
            liveness_action_count = action_sequence.length;
            liveness_action_queue = action_sequence;


            for (int j = 0; j < liveness_action_count; j++) {
                if (liveness_action_queue[j] <= 0 || liveness_action_queue[j] > 4) {
                    engine.notifyError(k.ILLEGAL_PARAMETER.F,
                            String.format(k.ILLEGAL_PARAMETER.G, "action_sequence"), null);
                    return;
                }

                // If a later entry is invalid, the early return discards this partial list.
                actionList.put(liveness_action_queue[j]);
            }
        }


        if (params.containsKey("maximum_brightness")) {
            brightness = (int) params.get("maximum_brightness");
        }
        // Only 0 (the default) or 1 are accepted.
        if (brightness != 0 && brightness != 1) {
            engine.notifyError(k.ILLEGAL_PARAMETER.F,
                    String.format(k.ILLEGAL_PARAMETER.G, "maximum_brightness"), null);
            return;
        }

        if (params.containsKey("flash_liveness_timeout")) {
            flash_liveness_timeout = (int) params.get("flash_liveness_timeout");
        }
        // Defaults to 120. Anything outside 60..120 is rejected.
        if (flash_liveness_timeout < 60 || flash_liveness_timeout > 120) {
            engine.notifyError(k.ILLEGAL_PARAMETER.F,
                    String.format(k.ILLEGAL_PARAMETER.G, "flash_liveness_timeout"), null);
            return;
        }

        if (params.containsKey("liveness_config_file")) {
            config_file = (byte[]) params.get("liveness_config_file");
        }
        if (config_file == null || config_file.length <= 0) {
            engine.notifyError(k.ILLEGAL_PARAMETER.F,
                    String.format(k.ILLEGAL_PARAMETER.G, "liveness_config_file"), null);
            return;
        }

        // The licence is checked only after every parameter has passed.
        LicenseManager.getInstance();
        if (!LicenseManager.isLicenceValid()) {
            engine.notifyError(k.MOBILE_PHONE_NOT_SUPPORT.F, k.MOBILE_PHONE_NOT_SUPPORT.G, null);
            return;
        }
        try {
            // Base64.decode throws IllegalArgumentException on bad input, which the catch below
            // reports as a config-file error. The decoded bytes go through DeltaCodec and are
            // parsed as JSON using the platform default charset.
            byte[] newData = DeltaCodec.decodeJson("", Base64.decode(config_file, Base64.DEFAULT));
            JSONObject data = new JSONObject(new String(newData));
            // Picks the section for this type and level. For example, type 2 at level 1 reads
            // liveness_config_2_1.
            String key = "liveness_config_" + liveness_type + "_" + liveness_level;
            if (!data.has(key)) {
                engine.notifyError(k.ILLEGAL_PARAMETER.F,
                        String.format(k.ILLEGAL_PARAMETER.G, "liveness_config_file"), null);
                return;
            }
            JSONObject jnObject = data.getJSONObject(key);
            // The validated values overwrite any same-named fields in the section before it is
            // stored as a JSON string.
            jnObject.put("maximum_brightness", brightness);
            jnObject.put("flash_liveness_timeout", flash_liveness_timeout);
            jnObject.put("liveness_timeout", liveness_timeout);
            jnObject.put("liveness_action_queue", actionList);
            jnObject.put("liveness_action_count", actionList.length());
            e.a(engine.context,
                    "megvii_liveness_config", jnObject.toString());
        } catch (JSONException | IllegalArgumentException e1) {
            e1.printStackTrace();
            engine.notifyError(k.ILLEGAL_PARAMETER.F,
                    String.format(k.ILLEGAL_PARAMETER.G, "liveness_config_file"), null);
            return;
        }
        p.b(engine.context, true);
        // All three branches pass the fixed language zh, not the field set by prepare. Because
        // liveness_type was checked to be 1..3, exactly one branch runs.
        if (liveness_type == 1) {
            Intent intent = new Intent(engine.context, FmpLivenessActivity.class);
            intent.putExtra("liveness_type", liveness_type);
            intent.putExtra("protocol_status", false);
            intent.putExtra("verticalCheckType", engine.verticalCheckType);
            intent.putExtra("logoFileName", engine.logoFileName);
            intent.putExtra("language", "zh");
            // Android requires this flag when startActivity is called from a context that is not
            // an Activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            engine.context.startActivity(intent);
        } else if (liveness_type == 2) {
            Intent intent = new Intent(engine.context, ActionLivenessActivity.class);
            intent.putExtra("liveness_type", liveness_type);
            intent.putExtra("protocol_status", false);
            intent.putExtra("verticalCheckType", engine.verticalCheckType);
            intent.putExtra("logoFileName", engine.logoFileName);
            intent.putExtra("language", "zh");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            engine.context.startActivity(intent);
        } else if (liveness_type == 3) {
            Intent intent = new Intent(engine.context, FmpColorfulActivity.class);
            intent.putExtra("liveness_type", liveness_type);
            intent.putExtra("protocol_status", false);
            intent.putExtra("verticalCheckType", engine.verticalCheckType);
            intent.putExtra("logoFileName", engine.logoFileName);
            intent.putExtra("language", "zh");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            engine.context.startActivity(intent);
        }
    }

    /**
     * Checks the context, the token and the licence before a detection. The callback hears
     * onStart, then 1000 when startDetect may follow, or the error that stops it.
     */
    public void prepare(Context context, String bizToken, String language, String networkHost, String modelPath,
                        PreLivenessCallback callback) {
        // onStart fires before any check, so it is heard even when context is null.
        callback.onStart();
        if (context == null) {
            callback.onPreFinish(bizToken, k.ILLEGAL_PARAMETER.F, String.format(k.ILLEGAL_PARAMETER.G, "context"));
            return;
        }
        if (TextUtils.isEmpty(bizToken)) {
            callback.onPreFinish(bizToken, k.ILLEGAL_PARAMETER.F, String.format(k.ILLEGAL_PARAMETER.G, "bizToken"));
            return;
        }
        engine.context = context;
        // Cleared before the licence check, so a failed licence leaves startDetect refusing to run
        // even after an earlier successful prepare.
        engine.bizToken = "";
        LicenseManager.getInstance();
        if (!LicenseManager.isLicenceValid()) {
            callback.onPreFinish(bizToken, k.MOBILE_PHONE_NOT_SUPPORT.F, k.MOBILE_PHONE_NOT_SUPPORT.G);
            return;
        }
        // Null or empty keeps the previous language, which is zh at first.
        if (!TextUtils.isEmpty(language)) {
            this.language = language;
        }
        // The token is set only after the licence passes. It is kept in the engine for startDetect
        // and passed to e.a under a fixed key.
        engine.bizToken = bizToken;
        e.a(context, "megvii_liveness_bizToken", bizToken);
        callback.onPreFinish(bizToken, k.LIVENESS_FINISH.F, k.LIVENESS_FINISH.G);
    }

    public void setDetectionType(int type) {
        engine.setMode(type);
    }

    /**
     * Starts the silent liveness screen for the token prepare accepted; without one the callback
     * hears an illegal-parameter error.
     */
    public void startDetect(LivenessCallback callback) {
        engine.callback = callback;
        // Both values come from a successful prepare. A startLiveness call sets the context but
        // not the token, so it does not satisfy this check on its own.
        if (engine.context == null || TextUtils.isEmpty(engine.bizToken)) {
            engine.notifyError(k.ILLEGAL_PARAMETER.F, String.format(k.ILLEGAL_PARAMETER.G, "bizToken"), null);
            return;
        }
        p.b(engine.context, true);
        Intent intent = new Intent(engine.context, FmpLivenessActivity.class);
        // Always the type 1 screen, using the language chosen by prepare.
        intent.putExtra("liveness_type", 1);
        intent.putExtra("protocol_status", false);
        intent.putExtra("verticalCheckType", engine.verticalCheckType);
        intent.putExtra("logoFileName", engine.logoFileName);
        intent.putExtra("language", language);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        engine.context.startActivity(intent);
    }

    public void saveParam(String name, String value) {
        // Forwards the name and value unchanged to q.a.
        q.a(name, value);
    }

    public String getSdkVersion() {
        // Both getters delegate to static engine methods and need no prior prepare.
        return LivenessEngine.getSdkVersion();
    }

    public String getDeviceInfo() {
        return LivenessEngine.getDeviceInfo();
    }

}
