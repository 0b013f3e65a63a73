/*
 * String helpers that take URLs apart with android.net.Uri and put them back together by plain
 * concatenation. Each getter has a String overload that parses the input first and returns null
 * for empty input. parseParams and buildQuery neither encode nor decode, so query values stay in
 * the encoded form that getEncodedQuery returned.
 */
package com.qualator.wdimage.imagelib.util;

import android.net.Uri;
import android.text.TextUtils;

import androidx.collection.ArrayMap;
import androidx.collection.SimpleArrayMap;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

@Deprecated
public class UriUtils {
    public static String getFragmentPath(String fragmentUrl) {
        if (!TextUtils.isEmpty(fragmentUrl)) {
            Uri uri = Uri.parse(fragmentUrl);
            if (uri != null) {
                return getFragmentPath(uri);
            }
        }
        return null;
    }

    public static String getFragmentPath(Uri uri) {
        if (uri != null) {
            // The fragment's part before '?' is treated as the path; "#/page?x=1" gives "/page",
            // and an empty result becomes null.
            String fragment = stripQuery(uri.getFragment());
            if (!TextUtils.isEmpty(fragment)) {
                return fragment;
            }
        }
        return null;
    }

    public static String getPath(String url) {
        if (!TextUtils.isEmpty(url)) {
            Uri uri = Uri.parse(url);
            if (uri != null) {
                return uri.getPath();
            }
        }
        return null;
    }

    public static String getPath(Uri uri) {
        if (uri != null) {
            return uri.getPath();
        }
        return null;
    }

    public static String getHostPort(String url) {
        if (!TextUtils.isEmpty(url)) {
            Uri uri = Uri.parse(url);
            if (uri != null) {
                String host = uri.getHost();
                int port = uri.getPort();
                return port > 0 ? host + ":" + port : host;
            }
        }
        return null;
    }

    public static String getHostPort(Uri uri) {
        if (uri != null) {
            String host = uri.getHost();
            int port = uri.getPort();
            return port > 0 ? host + ":" + port : host;
        }
        return null;
    }

    public static String getScheme(String url) {
        if (!TextUtils.isEmpty(url)) {
            Uri uri = Uri.parse(url);
            if (uri != null) {
                return uri.getScheme();
            }
        }
        return null;
    }

    public static String getScheme(Uri uri) {
        if (uri != null) {
            return uri.getScheme();
        }
        return null;
    }

    public static ArrayMap<String, String> parseParams(String sourceUrl) {
        ArrayMap<String, String> sourceParams = new ArrayMap<>();
        if (!TextUtils.isEmpty(sourceUrl)) {
            Uri uri = Uri.parse(sourceUrl);
            if (uri != null) {
                String encodeQuery = uri.getEncodedQuery();
                SimpleArrayMap<String, String> queryParams = parseQueryParams(encodeQuery);
                if (queryParams != null) {
                    sourceParams.putAll(queryParams);
                }

                String fragment = uri.getFragment();
                SimpleArrayMap<String, String> fragmentParams = parseFragmentParams(fragment);
                if (fragmentParams != null) {
                    sourceParams.putAll(fragmentParams);
                }
            }

        }
        return sourceParams;
    }

    public static String buildUrl(String scheme, String host, String path, LinkedHashMap<String, String> params,
            String fragment) {
        StringBuilder builder = new StringBuilder();
        if (!TextUtils.isEmpty(scheme)) {
            builder.append(scheme);
            builder.append("://");
        }
        if (!TextUtils.isEmpty(host)) {
            builder.append(host);
        }
        // The path is appended directly after the host with no separator, so it needs its leading
        // '/', as in "/p".
        if (!TextUtils.isEmpty(path)) {
            builder.append(path);
        }
        String query = buildQuery(params);
        if (!TextUtils.isEmpty(query)) {
            builder.append("?");
            builder.append(query);
        }
        if (!TextUtils.isEmpty(fragment)) {
            builder.append("#");
            builder.append(fragment);
        }

        return builder.toString();
    }

    public static String buildQuery(Map<String, String> params) {
        StringBuilder builder = new StringBuilder();
        if (params != null && params.size() > 0) {
            Iterator<Map.Entry<String, String>> iterator = params.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<String, String> entry = iterator.next();
                builder.append(entry.getKey());
                builder.append("=");
                builder.append(entry.getValue());
                builder.append("&");
            }
            // Drops the trailing '&'. Keys and values are joined as given, in the map's iteration
            // order, with no encoding.
            builder.setLength(builder.length() - 1);
        }
        return builder.toString();
    }

    private static String stripQuery(String fragment) {
        if (TextUtils.isEmpty(fragment)) {
            return null;
        }

        if (!fragment.contains("?")) {
            return fragment;
        }

        // split drops trailing empty strings, so a fragment of just "?" yields an empty array and
        // then null, while "?x" yields "".
        String[] fragmentSplit = fragment.split("\\?");
        if (fragmentSplit.length > 0) {
            return fragmentSplit[0];
        }

        return null;
    }

    private static SimpleArrayMap<String, String> parseFragmentParams(String fragment) {
        if (TextUtils.isEmpty(fragment)) {
            return null;
        }
        // Only the text between the first and second '?' is parsed; "f?a=1?b=2" reads just a=1.
        String[] fragmentSplit = fragment.split("\\?");
        if (fragmentSplit.length > 0 && fragmentSplit.length > 1) {
            String fragmentQueryUrl = fragmentSplit[1];
            return parseQueryParams(fragmentQueryUrl);
        }
        return null;
    }

    private static SimpleArrayMap<String, String> parseQueryParams(String queryUrl) {
        SimpleArrayMap<String, String> sourceQueryParams = new SimpleArrayMap<>();
        if (!TextUtils.isEmpty(queryUrl)) {
            String[] paramsSplit = queryUrl.split("&");
            if (!EmptyCheckUtils.isEmptyArray(paramsSplit)) {
                for (int i = 0; i < paramsSplit.length; i++) {
                    String param = paramsSplit[i];
                    // Only exact key=value pairs are kept: "flag", "a=" and "a=1=2" are skipped,
                    // and a repeated key keeps its last value.
                    String[] split = param.split("=");
                    if (!EmptyCheckUtils.isEmptyArray(split) && split.length == 2) {
                        sourceQueryParams.put(split[0], split[1]);
                    }
                }
                return sourceQueryParams;
            }
        }
        // An empty or null query returns null rather than an empty map, and parseParams checks for
        // that before merging.
        return null;
    }
}
