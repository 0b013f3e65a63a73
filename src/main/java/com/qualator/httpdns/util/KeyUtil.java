package com.qualator.httpdns.util;

import java.util.Locale;

/**
 * The cache key of a host: the host in lower case, trimmed.
 */
public final class KeyUtil {
    private KeyUtil() {
    }

    public static String toKey(String host) {
        return host == null ? "" : host.trim().toLowerCase(Locale.US);
    }
}
