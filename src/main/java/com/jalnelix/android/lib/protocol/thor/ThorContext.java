package com.jalnelix.android.lib.protocol.thor;

import java.util.Map;

/**
 * Supplies fields of the "context" sent with every gateway call. d tells whether the call is made
 * for the signed-in user; the strings name the API.
 */
interface ThorContext {
    Map<String, Object> create(boolean d, String s1, String s2, String s3);
}
