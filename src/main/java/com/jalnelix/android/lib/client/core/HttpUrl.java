package com.jalnelix.android.lib.client.core;

import android.net.Uri;

import java.util.List;

/**
 * A parsed http(s) URL with its path segments, and a builder to derive another from it.
 */
public final class HttpUrl {
    private final Uri uri;

    private HttpUrl(Uri uri) {
        this.uri = uri;
    }

    /**
     * Returns null when the text is not an http or https URL with a host.
     */
    public static HttpUrl parse(String url) {
        if (url == null) {
            return null;
        }
        Uri uri = Uri.parse(url.trim());
        String scheme = uri.getScheme();
        if (scheme == null || !(scheme.equalsIgnoreCase("http") || scheme.equalsIgnoreCase("https"))
                || uri.getHost() == null || uri.getHost().length() == 0) {
            return null;
        }
        return new HttpUrl(uri);
    }

    public String scheme() {
        return uri.getScheme();
    }

    public String host() {
        return uri.getHost();
    }

    public int port() {
        int port = uri.getPort();
        if (port != -1) {
            return port;
        }
        return "https".equalsIgnoreCase(uri.getScheme()) ? 443 : 80;
    }

    public String encodedPath() {
        return uri.getEncodedPath();
    }

    public List<String> getPathSegments() {
        return uri.getPathSegments();
    }

    public String queryParameter(String name) {
        return uri.getQueryParameter(name);
    }

    public Builder buildUpon() {
        return new Builder(uri.buildUpon());
    }

    @Override
    public String toString() {
        return uri.toString();
    }

    public static final class Builder {
        private final Uri.Builder builder;

        Builder(Uri.Builder builder) {
            this.builder = builder;
        }

        public Builder scheme(String scheme) {
            builder.scheme(scheme);
            return this;
        }

        public Builder authority(String authority) {
            builder.encodedAuthority(authority);
            return this;
        }

        public Builder path(String path) {
            builder.path(path);
            return this;
        }

        /**
         * A null value adds nothing.
         */
        public Builder addQueryParameter(String name, String value) {
            if (name != null && value != null) {
                builder.appendQueryParameter(name, value);
            }
            return this;
        }

        public HttpUrl build() {
            return new HttpUrl(builder.build());
        }
    }
}
