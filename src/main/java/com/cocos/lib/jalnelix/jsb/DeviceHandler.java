/*
 * Handles the device module's vibrate call. It checks the method name, validates the duration
 * through DeviceVibrationPolicy, checks for a vibrator, vibrates once and replies with the
 * duration used. Each failed check is answered through JsbDispatcher.sendError with its own code,
 * in that order.
 */
package com.cocos.lib.jalnelix.jsb;

import android.content.Context;
import android.os.Build;
import android.os.VibrationEffect;
import android.os.Vibrator;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceHandler implements JsbModuleHandler {

    private final Vibrator vibrator;

    public DeviceHandler(Context context) {
        // May be null when the service is absent; handle checks this before vibrating.
        vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
    }

    @Override
    public void handle(String method, String requestId, JSONObject params) {
        if (!"vibrate".equals(method)) {
            JsbDispatcher.sendError(requestId, "E_METHOD_NOT_FOUND",
                    "device has no method: " + method);
            return;
        }

        final long duration;
        try {
            duration = DeviceVibrationPolicy.durationMs(params);
        } catch (IllegalArgumentException e) {
            JsbDispatcher.sendError(requestId, "E_INVALID_PARAMS", e.getMessage());
            return;
        }

        // Checked after validation, so bad parameters get E_INVALID_PARAMS even on a device
        // without a vibrator.
        if (vibrator == null || !vibrator.hasVibrator()) {
            JsbDispatcher.sendError(requestId, "E_VIBRATOR_UNAVAILABLE",
                    "device has no vibrator");
            return;
        }

        try {
            // API 26+ uses a one-shot effect at default amplitude; older releases use the
            // deprecated duration overload.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                vibrator.vibrate(VibrationEffect.createOneShot(
                        duration,
                        VibrationEffect.DEFAULT_AMPLITUDE));
            } else {
                vibrator.vibrate(duration);
            }
            JSONObject result = new JSONObject();
            result.put("duration", duration);
            JsbDispatcher.sendSuccess(requestId, result);
        } catch (JSONException e) {
            JsbDispatcher.sendError(requestId, "E_HANDLER_THROW", e.getMessage());
        } catch (SecurityException e) {
            JsbDispatcher.sendError(requestId, "E_VIBRATE_FAILED", e.getMessage());
        }
    }
}
