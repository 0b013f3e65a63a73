package com.qualator.wdimage.imagelib.util;

import android.content.Context;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.qualator.wdimage.imagelib.WdImage;

/**
 * Context handling of the image views: a view may be made before the application has set up the
 * image library (a preview, a test, an early screen); the library is then set up with defaults
 * from the view's context, so Fresco is ready when the view asks for its controller.
 */
public class WdImageUrlFormat {

    public static Context wrapContext(Context context) {
        if (context != null && !Fresco.hasBeenInitialized()) {
            WdImage.getInstance().initialize(context.getApplicationContext() != null
                    ? context.getApplicationContext() : context);
        }
        return context;
    }
}
