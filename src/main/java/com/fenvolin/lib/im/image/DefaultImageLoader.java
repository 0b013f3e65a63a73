/*
 * Fallback loader that loads nothing. Rendering shows the placeholder, or a transparent drawable,
 * and then reports failure. Loading by path reports failure at once. A single instance is made
 * lazily through a holder class.
 */
package com.fenvolin.lib.im.image;

import android.content.Context;
import android.widget.ImageView;

import com.fenvolin.lib.im.R;

/**
 * 图片加载默认实现
 *
 */
public class DefaultImageLoader extends BaseImageLoader {

    private static final String TAG = "IMImageLoaderDefault";

    private DefaultImageLoader() {

    }

    /**
     * The holder class is initialised, and the instance built, on the first call; JVM class
     * initialisation runs this only once.
     */
    public static DefaultImageLoader getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private static class InstanceHolder {
        private static DefaultImageLoader INSTANCE = new DefaultImageLoader();
    }

    @Override
    public ImageView makeImageView(Context context) {
        return new ImageView(context);
    }

    @Override
    protected ImageView makeFallbackView(Context context) {
        return makeImageView(context);
    }

    /**
     * Every load fails at once; a null callback is allowed.
     */
    @Override
    protected void loadFromUri(Context context, String filePath, boolean cacheInMemory, IRequestImageCallback callback) {
        if (callback != null)
            callback.onFail();
    }

    /**
     * A placeholder id above 0 is shown; 0, the ImageOptionsBuilder default, shows the transparent
     * shape. The listener is told the load failed either way.
     */
    @Override
    protected void renderImage(ImageView imageView, ImageOptions options, ImageLoadListener loadingListener) {
        if (imageView != null) {
            //未设置占位图时使用透明图
            int res = options.getPlaceholderRes();
            if (res > 0) {
                imageView.setImageResource(res);
            } else {
                imageView.setImageResource(R.drawable.lib_im_shape_defalut_transparent);
            }
        }

        if (loadingListener != null) {
            loadingListener.onLoadingFailed();
        }
    }

    @Override
    public void release() {

    }

    @Override
    public String withScheme(String uri, int uriScheme) {
        switch (uriScheme) {
        case SCHEME_HTTP:
            return "http://" + uri;
        case SCHEME_HTTPS:
            return "https://" + uri;
        case SCHEME_FILE:
            return "file://" + uri;
        case SCHEME_CONTENT:
            return "content://" + uri;
        case SCHEME_ASSET:
            return "asset://" + uri;
        case SCHEME_DRAWABLE:
            return "drawable://" + uri;
        default:
            return uri;
        }
    }
}
