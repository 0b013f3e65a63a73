/*
 * Builds the launch-parameter JSON handed to the game. URL query strings are split and
 * percent-decoded into an ordered map, then merged with extra parameters into a JSONObject whose
 * values are all strings. The INTERNAL_CACHE_PATH key is dropped when a query pair is parsed, when
 * a value is inserted, and again after merging, so it never reaches the result.
 */
package com.cocos.lib.jalnelix;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public final class LaunchParams {

    public static final String EXTRA_LAUNCH_PARAMS_JSON = "cocos_launch_params_json";

    public static final String INTERNAL_CACHE_PATH = "hot_update_cache_path";

    private LaunchParams() {
    }

    /**
     * Extra parameters are written after query parameters, so on a shared key the extra value
     * wins; e.g. query {a=1} with extras {a=2} gives {"a":"2"}.
     */
    public static JSONObject merge(Map<String, String> queryParams, Map<String, Object> extraParams) {
        JSONObject launchParams = new JSONObject();
        putAll(launchParams, queryParams);
        putAllObjects(launchParams, extraParams);
        launchParams.remove(INTERNAL_CACHE_PATH);
        return launchParams;
    }

    public static JSONObject fromJson(String value) {
        // Null, empty or malformed JSON all yield an empty object rather than an error.
        if (value == null || value.length() == 0) {
            return new JSONObject();
        }

        try {
            return new JSONObject(value);
        } catch (JSONException e) {
            return new JSONObject();
        }
    }

    public static Map<String, String> parseEncodedQuery(String encodedQuery) {
        Map<String, String> queryParams = new LinkedHashMap<String, String>();
        appendEncodedQuery(queryParams, encodedQuery);
        return queryParams;
    }

    public static void appendEncodedQuery(Map<String, String> queryParams, String encodedQuery) {
        if (queryParams == null || encodedQuery == null || encodedQuery.length() == 0) {
            return;
        }

        // Trace for "?a=1&&b": the leading ? is skipped, "a=1" gives a=1, the empty pair between
        // the ampersands is skipped, and "b" gives b with an empty value.
        int cursor = encodedQuery.startsWith("?") ? 1 : 0;
        // The loop runs while cursor <= length so a trailing "&" yields one final empty pair,
        // which is skipped, before the end-of-string return.
        while (cursor <= encodedQuery.length()) {
            int end = encodedQuery.indexOf('&', cursor);
            if (end < 0) {
                end = encodedQuery.length();
            }
            putEncodedQueryPair(queryParams, encodedQuery.substring(cursor, end));
            if (end == encodedQuery.length()) {
                return;
            }
            cursor = end + 1;
        }
    }

    public static String encodedQueryFromFragment(String fragment) {
        if (fragment == null || fragment.length() == 0) {
            return null;
        }
        int index = fragment.indexOf('?');
        // Returns only the text after the first ?, e.g. "/game?x=1" gives "x=1"; a fragment with
        // no ? gives null.
        return index < 0 ? null : fragment.substring(index + 1);
    }

    private static void putAll(JSONObject target, Map<String, String> source) {
        if (source == null) {
            return;
        }
        for (Map.Entry<String, String> entry : source.entrySet()) {
            putString(target, entry.getKey(), entry.getValue());
        }
    }

    private static void putAllObjects(JSONObject target, Map<String, Object> source) {
        if (source == null) {
            return;
        }
        for (Map.Entry<String, Object> entry : source.entrySet()) {
            Object value = entry.getValue();
            // Non-string values are stored as their String.valueOf text and null as an empty
            // string.
            putString(target, entry.getKey(), value == null ? "" : String.valueOf(value));
        }
    }

    private static void putString(JSONObject target, String key, String value) {
        if (key == null || key.length() == 0 || INTERNAL_CACHE_PATH.equals(key)) {
            return;
        }
        try {
            target.put(key, value == null ? "" : value);
        } catch (JSONException ignored) {
        }
    }

    private static void putEncodedQueryPair(Map<String, String> queryParams, String pair) {
        if (pair == null || pair.length() == 0) {
            return;
        }

        int separator = pair.indexOf('=');
        String key;
        String value;
        // A pair without = becomes a key with an empty value.
        if (separator < 0) {
            key = decode(pair);
            value = "";
        } else {
            key = decode(pair.substring(0, separator));
            value = decode(pair.substring(separator + 1));
        }
        // Empty keys, as from "=x", are skipped; a repeated key keeps its first position in the
        // LinkedHashMap but takes the later value.
        if (key.length() == 0 || INTERNAL_CACHE_PATH.equals(key)) {
            return;
        }
        queryParams.put(key, value);
    }

    private static String decode(String value) {
        try {
            // URLDecoder turns + into a space; a malformed escape such as "%zz" makes it throw,
            // and the raw text is kept instead.
            return URLDecoder.decode(value, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException ignored) {
            return value;
        }
    }
}
