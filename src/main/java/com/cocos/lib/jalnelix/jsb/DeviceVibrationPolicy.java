/*
 * Reads the vibrate duration in milliseconds from request parameters and checks it, throwing
 * IllegalArgumentException with one fixed message for any bad value.
 */
package com.cocos.lib.jalnelix.jsb;

import org.json.JSONObject;

public final class DeviceVibrationPolicy {

    private DeviceVibrationPolicy() {
    }

    public static long durationMs(JSONObject params) {
        Object value = params.opt("duration");
        if (!(value instanceof Number)) {
            throw new IllegalArgumentException("duration must be a positive number of milliseconds");
        }

        double duration = ((Number) value).doubleValue();
        if (Double.isNaN(duration)
                || Double.isInfinite(duration)
                || duration <= 0D
                || duration >= Long.MAX_VALUE) {
            throw new IllegalArgumentException("duration must be a positive number of milliseconds");
        }

        // Rounds half up, e.g. 0.5 gives 1 and 200.4 gives 200; 0.4 passes the earlier check but
        // rounds to 0 and is rejected.
        long rounded = Math.round(duration);
        if (rounded <= 0L) {
            throw new IllegalArgumentException("duration must be a positive number of milliseconds");
        }
        return rounded;
    }
}
