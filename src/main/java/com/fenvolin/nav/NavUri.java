package com.fenvolin.nav;

import android.net.Uri;

/**
 * Builds a link for {@link Nav#toUri(NavUri)}: NavUri.scheme("weidianbuyer").host("wdb").path("x").param("k", v).
 * A param whose value is null is left out.
 */
public final class NavUri {

    private final Uri.Builder mBuilder = new Uri.Builder();

    private NavUri(String scheme) {
        mBuilder.scheme(scheme);
    }

    public static NavUri scheme(String scheme) {
        return new NavUri(scheme);
    }

    public NavUri host(String host) {
        mBuilder.authority(host);
        return this;
    }

    public NavUri path(String path) {
        mBuilder.path(path != null && !path.startsWith("/") ? "/" + path : path);
        return this;
    }

    public NavUri param(String key, String value) {
        if (key != null && value != null) {
            mBuilder.appendQueryParameter(key, value);
        }
        return this;
    }

    public Uri build() {
        return mBuilder.build();
    }

    @Override
    public String toString() {
        return build().toString();
    }
}
