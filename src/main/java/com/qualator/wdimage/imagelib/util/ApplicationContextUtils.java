package com.qualator.wdimage.imagelib.util;

import android.app.Application;
import android.content.Context;

import com.qualator.wdimage.imagelib.WdImage;
import com.qualator.wdimage.imagelib.WdImageConfig;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * Application context utility methods
 */
public class ApplicationContextUtils {
    /**
     * Ensures that the {@link com.qualator.wdimage.imagelib.WdImage} library has been initialized. If
     * not, a new initialization will be done. Either the supplied context or an instance obtained
     * from android.app.ActivityThread will be used.
     *
     * @param context the context to use
     */
    public static Context ensureInitialized(Context context) {
        // Initialization runs only once; later calls just return the context.
        if (!WdImage.getInstance().isInit()) {
            // A fixed default config is applied when nothing has initialized the library
            // beforehand.
            WdImageConfig imageConfig = WdImageConfig.newBuilder()
                    .setBizName("wdbuyer")
                    .setDebug(false)
                    .setImgFormat("webp")
                    .setUrlFormat(true)
                    .build();
            // A null context falls back to the application found by reflection. If none is found,
            // context stays null and the call to getApplicationContext below throws.
            if (null == context) {
                Context currentApplication = ApplicationContextUtils.getCurrentApplication();
                if (null != currentApplication) {
                    context = currentApplication;
                }
            }
            WdImage.getInstance().initialize(context.getApplicationContext(), imageConfig);
        }
        // Returns the given or found context, not the application context passed to initialize.
        return context;
    }


    /**
     * Returns the currently active application object, if any.
     */
    private static Application getCurrentApplication() {
        Application app = null;
        try {
            // Reads ActivityThread's mInitialApplication by reflection. Any Throwable leaves the
            // result null.
            Class<?> activityThreadClass = Class.forName("android.app.ActivityThread");
            Method method = activityThreadClass.getDeclaredMethod("currentActivityThread");
            Field mInitApplication = activityThreadClass.getDeclaredField("mInitialApplication");
            mInitApplication.setAccessible(true);
            Object at = method.invoke(null);
            if (null != at) {
                Object initialApplication = mInitApplication.get(at);
                if (initialApplication instanceof Application) {
                    app = (Application) initialApplication;
                }
            }
        } catch (Throwable e) {
            // 反射失败时返回null
        }
        return app;
    }

}
