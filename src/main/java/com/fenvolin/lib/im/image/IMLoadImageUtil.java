/*
 * Hands out one shared loader taken from ExtensionConfigManager. It fetches again while none is
 * held or the held one is a DefaultImageLoader, so a loader configured later replaces the default
 * on the next call.
 */
package com.fenvolin.lib.im.image;

import com.fenvolin.lib.im.extension.ExtensionConfigManager;

public class IMLoadImageUtil {

    public static BaseImageLoader mImageLoader;

    public static BaseImageLoader getImageLoader() {
        return initImagerLoader();
    }

    public static BaseImageLoader getScheme() {
        return initImagerLoader();
    }

    /**
     * Synchronized on the class, so concurrent first calls do not interleave the check and the
     * assignment.
     */
    private synchronized static BaseImageLoader initImagerLoader() {
        if (mImageLoader == null || mImageLoader instanceof DefaultImageLoader) {
            mImageLoader = ExtensionConfigManager.getInstance().getImagerLoader();
        }
        return mImageLoader;
    }
}
