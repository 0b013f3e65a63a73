/*
 * Mutable holder that pairs an image URI with a format URI and adds an enabled flag on top of
 * ImageCallerContext. Instances come from of, which takes both URIs directly, or from fromFetcher,
 * which copies them from a WdFetcher. Neither factory sets enabled, so it starts as false.
 */
package com.qualator.wdimage.imagelib.widget;

import android.net.Uri;

import com.qualator.wdimage.imagelib.fetch.WdFetcher;

public class ImageRequest2 extends ImageCallerContext {
    private Uri imageUri;

    private Uri formatUri;

    private boolean enabled;

    public static ImageRequest2 of(Uri imgUri, Uri formatUri){
        ImageRequest2 request = new ImageRequest2();
        request.imageUri = imgUri;
        request.formatUri = formatUri;
        return request;
    }

    /**
     * Copies both URIs at call time, so later changes to the fetcher are not reflected here.
     */
    public static ImageRequest2 fromFetcher(WdFetcher fetcher){
        ImageRequest2 request = new ImageRequest2();
        request.imageUri = fetcher.getImgUri();
        request.formatUri = fetcher.getFormatUri();
        return request;
    }

    public Uri getImgUri() {
        return imageUri;
    }

    public void setImgUri(Uri imgUri){
        this.imageUri = imgUri;
    }

    /**
     * Returns null instead of throwing when the URI was never set or was set to null.
     */
    public String getImgUriString(){
        return imageUri == null ? null : imageUri.toString();
    }

    public Uri getFormatUri() {
        return formatUri;
    }

    public void setFormatUri(Uri formatUri) {
        this.formatUri = formatUri;
    }

    public String getFormatUriString() {
        return formatUri == null ? null : formatUri.toString();
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
