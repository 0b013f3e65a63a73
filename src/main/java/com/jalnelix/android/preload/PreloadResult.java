package com.jalnelix.android.preload;

import java.util.Map;

/**
 * A stored preload result; value is {@link PendingResult}.class while the load still runs.
 */
final class PreloadResult {
    Object value;
    Map<Object, Object> params;
    Object extra;

    void clear() {
        value = null;
        params = null;
        extra = null;
    }
}
