/*
 * Builds underscore-joined cache keys of the form prefix_version_appKey_type, with _userId
 * appended when present. The type segment is forced to "1" unless it is exactly "1" or "2".
 */
package com.jalnelix.transaction.util;

import android.text.TextUtils;

public class CacheKeyBuilder {
    private CacheKeyBuilder() {
    }

    public static boolean isValidType(String type) {
        if (!TextUtils.isEmpty(type)) {
            return "1".equals(type) || "2".equals(type);
        }
        return false;
    }

    public static String buildCacheKey(String prefix, int cacheVersion, String appKey, String activityType, String userId) {
        StringBuilder stringBuilder = new StringBuilder(prefix);
        stringBuilder.append("_");
        stringBuilder.append(cacheVersion);
        stringBuilder.append("_");
        stringBuilder.append(appKey);
        // Null, empty and unknown types fall back to "1". So buildCacheKey("c", 3, "k", "5", null)
        // gives "c_3_k_1", and with userId "u9" it gives "c_3_k_1_u9".
        if (isValidType(activityType)) {
            stringBuilder.append("_");
            stringBuilder.append(activityType);
        } else {
            stringBuilder.append("_");
            stringBuilder.append("1");
        }
        if (!TextUtils.isEmpty(userId)) {
            stringBuilder.append("_");
            stringBuilder.append(userId);
        }
        return stringBuilder.toString();
    }
}
