package com.fenvolin.util;

import android.net.Uri;
import android.text.TextUtils;

import androidx.collection.ArrayMap;
import androidx.collection.SimpleArrayMap;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Map;

/**
 * Takes URLs apart (scheme, host, path, fragment, query parameters) and puts them together.
 */
public final class Urls {
    private static final String UTF_8 = "UTF-8";

    private Urls() {
    }

    public static String getScheme(String url) {
        return TextUtils.isEmpty(url) ? null : Uri.parse(url).getScheme();
    }

    public static String getHost(String url) {
        return TextUtils.isEmpty(url) ? null : Uri.parse(url).getHost();
    }

    public static String getPath(String url) {
        return TextUtils.isEmpty(url) ? null : Uri.parse(url).getPath();
    }

    public static String getFragment(String url) {
        return TextUtils.isEmpty(url) ? null : Uri.parse(url).getFragment();
    }

    /** The query parameters, values decoded; empty when there are none. */
    public static ArrayMap<String, String> getParams(String url) {
        return getEncodeParams(url, true);
    }

    /** The query parameters as written in the URL (still encoded). */
    public static ArrayMap<String, String> getEncodeParams(String url) {
        return getEncodeParams(url, false);
    }

    /** The query parameters, names and values decoded when decode is set; later repeats win. */
    public static ArrayMap<String, String> getEncodeParams(String url, boolean decode) {
        ArrayMap<String, String> params = new ArrayMap<>();
        if (TextUtils.isEmpty(url)) {
            return params;
        }
        String query = url;
        int fragmentStart = query.indexOf('#');
        if (fragmentStart >= 0) {
            query = query.substring(0, fragmentStart);
        }
        int queryStart = query.indexOf('?');
        if (queryStart < 0) {
            return params;
        }
        query = query.substring(queryStart + 1);
        for (String pair : query.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String name = eq >= 0 ? pair.substring(0, eq) : pair;
            String value = eq >= 0 ? pair.substring(eq + 1) : "";
            if (name.isEmpty()) {
                continue;
            }
            params.put(decode ? decode(name) : name, decode ? decode(value) : value);
        }
        return params;
    }

    /** The URL with the parameters added to (or replacing those of) its query. */
    public static String addParam(String url, SimpleArrayMap<String, String> add) {
        if (TextUtils.isEmpty(url) || add == null || add.isEmpty()) {
            return url;
        }
        ArrayMap<String, String> params = getParams(url);
        params.putAll(add);
        Uri uri = Uri.parse(url);
        return generateUrl(uri.getScheme(), uri.getEncodedAuthority(), uri.getEncodedPath(), params,
                uri.getEncodedFragment());
    }

    /** The URL of that scheme, host, path, parameters (encoded here) and fragment. */
    public static String generateUrl(String scheme, String host, String path, Map<String, String> params,
                                     String fragment) {
        StringBuilder builder = new StringBuilder();
        if (!TextUtils.isEmpty(scheme)) {
            builder.append(scheme).append(':');
        }
        if (!TextUtils.isEmpty(host)) {
            builder.append("//").append(host);
        }
        if (!TextUtils.isEmpty(path)) {
            if (!path.startsWith("/") && builder.length() > 0) {
                builder.append('/');
            }
            builder.append(path);
        }
        if (params != null && !params.isEmpty()) {
            builder.append('?');
            boolean first = true;
            for (Map.Entry<String, String> entry : params.entrySet()) {
                if (!first) {
                    builder.append('&');
                }
                first = false;
                builder.append(encode(entry.getKey())).append('=').append(encode(entry.getValue()));
            }
        }
        if (!TextUtils.isEmpty(fragment)) {
            builder.append('#').append(fragment);
        }
        return builder.toString();
    }

    /** The URL of the scheme and host of url, with that path, parameters and fragment. */
    public static String generateUrl(String url, String path, Map<String, String> params, String fragment) {
        Uri uri = Uri.parse(url);
        return generateUrl(uri.getScheme(), uri.getEncodedAuthority(), path, params, fragment);
    }

    private static String decode(String text) {
        try {
            return URLDecoder.decode(text, UTF_8);
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            return text;
        }
    }

    private static String encode(String text) {
        if (text == null) {
            return "";
        }
        try {
            return URLEncoder.encode(text, UTF_8);
        } catch (UnsupportedEncodingException e) {
            return text;
        }
    }
}
