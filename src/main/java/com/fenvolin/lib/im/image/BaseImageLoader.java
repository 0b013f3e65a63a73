/*
 * Base for image loaders. Subclasses supply view creation, loading from a URI and rendering. The
 * public entry points send their calls to those hooks. A path with no "://" is first given the
 * file scheme through withScheme. Several alias methods forward to the same few calls.
 */
package com.fenvolin.lib.im.image;

import android.content.Context;
import android.text.TextUtils;
import android.widget.ImageView;

public abstract class BaseImageLoader implements ImageLoader, UriScheme {

    /**
     * The same values as UriScheme.SCHEME_HTTP and SCHEME_HTTPS, 1 and 2.
     */
    public static final int SCHEME_HTTP_ID = 1;
    public static final int SCHEME_HTTPS_ID = 2;

    protected abstract ImageView makeImageView(Context context);

    protected abstract ImageView makeFallbackView(Context context);

    protected abstract void loadFromUri(Context context, String filePath, boolean cacheInMemory, IRequestImageCallback callback);

    protected abstract void renderImage(ImageView imageView, ImageOptions options, ImageLoadListener loadingListener);

    @Override
    public ImageView createView(Context context) {
        return newImageView(context);
    }

    public ImageView newImageView(Context context) {
        return makeImageView(context);
    }

    public ImageView newFallbackView(Context context) {
        return makeFallbackView(context);
    }

    // The forms the chat module's callers use, on the methods above.
    public ImageView createImageView(Context context) { return newImageView(context); }

    /** A loader whose view zooms by itself overrides this; null sends the caller to its own zoom. */
    public ImageView createZoomableImageView(Context context) { return null; }

    /**
     * Both forms go through displayImage, so they get the same local path rewrite.
     */
    public void display(ImageView imageView, ImageOptions options, ImageLoadListener listener) { displayImage(imageView, options, listener); }

    public void loadImage(ImageView imageView, ImageOptions options, ImageLoadListener listener) { displayImage(imageView, options, listener); }

    /**
     * These five aliases return withScheme's result unchanged.
     */
    public String buildUri(String uri, int uriScheme) { return withScheme(uri, uriScheme); }

    public String buildUrl(String uri, int uriScheme) { return withScheme(uri, uriScheme); }

    public String formatScheme(String uri, int uriScheme) { return withScheme(uri, uriScheme); }

    public String toUri(String uri, int uriScheme) { return withScheme(uri, uriScheme); }

    public String wrap(String uri, int uriScheme) { return withScheme(uri, uriScheme); }

    @Override
    public void displayImage(ImageView imageView, ImageOptions options, final ImageLoadListener loadingListener) {

        // 本地路径
        if (!TextUtils.isEmpty(options.getUrl()) && options.getUrl().indexOf("://") == -1) {
            options.setUrl(withScheme(options.getUrl(), UriScheme.SCHEME_FILE));
        }

        renderImage(imageView, options, loadingListener);
    }

    /**
     * Same rule as displayImage, but only the local copy of the path changes.
     */
    @Override
    public void loadImage(Context context, String filePath, boolean cacheInMemory, IRequestImageCallback callback) {

        // 本地路径
        if (!TextUtils.isEmpty(filePath) && filePath.indexOf("://") == -1) {
            filePath = withScheme(filePath, SCHEME_FILE);
        }

        loadFromUri(context, filePath, cacheInMemory, callback);
    }

}
