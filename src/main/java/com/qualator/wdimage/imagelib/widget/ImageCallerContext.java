package com.qualator.wdimage.imagelib.widget;

import android.net.Uri;

/**
 * The caller context a load hands to Fresco: the URI the caller asked for (origin) and the URI
 * really requested after formatting (the final URL). The network fetcher and the cache tracker
 * read it back from the request.
 */
public abstract class ImageCallerContext {

    public static ImageCallerContext create(Uri originUri, Uri finalUri) {
        return ImageRequest2.of(originUri, finalUri);
    }

    public abstract Uri getImgUri();

    public abstract Uri getFormatUri();

    public abstract boolean isEnabled();

    public abstract void setEnabled(boolean enabled);

    /**
     * setEnabled under the names the stream loaders call it by: a stream read straight from the
     * fetch takes the response even when the server marked it no-store.
     */
    public void setAsync(boolean async) {
        setEnabled(async);
    }

    public void setHttpsEnabled(boolean enabled) {
        setEnabled(enabled);
    }

    public Uri getOriginUri() {
        return getImgUri();
    }

    /**
     * The URL really requested; the origin when no formatted URL was made.
     */
    public String getUrl() {
        Uri uri = getFormatUri() != null ? getFormatUri() : getImgUri();
        return uri == null ? null : uri.toString();
    }

    public String getKey() {
        Uri origin = getOriginUri();
        return origin == null ? null : origin.toString();
    }

    /**
     * Whether a response the server marked no-store may still be used for this request.
     */
    public boolean isNoStoreAvailable() {
        return isEnabled();
    }
}
