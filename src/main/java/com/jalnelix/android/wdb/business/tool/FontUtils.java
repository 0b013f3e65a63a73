package com.jalnelix.android.wdb.business.tool;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.widget.TextView;

import com.jalnelix.android.lib.fontmanager.FontConfig;

import java.util.HashMap;
import java.util.Map;

/**
 * The app's text and number faces, loaded from the asset paths of FontConfig. A path that is not
 * set or an asset that can't be read gives the system face of the same weight.
 */
public final class FontUtils {
    private FontUtils() {}

    private static final Map<String, Typeface> sCache = new HashMap<>();

    public static Typeface getNormalFontTypeFace() {
        return load(AppUtil.getAppContext(), FontConfig.get().getFontPath(), Typeface.DEFAULT);
    }

    public static Typeface getBoldFontTypeFace() {
        return load(AppUtil.getAppContext(), FontConfig.get().getBoldFontPath(), Typeface.DEFAULT_BOLD);
    }

    public static Typeface getNormalNumberFontTypeFace(Context context) {
        return load(context, FontConfig.get().getNumFontPath(), Typeface.DEFAULT);
    }

    public static Typeface getBoldNumberFontTypeFace(Context context) {
        return load(context, FontConfig.get().getNumBoldFontPath(), Typeface.DEFAULT_BOLD);
    }

    /** Typeface.BOLD gives the bold text face, any other style the normal one. */
    public static void changeViewFont(TextView view, int style) {
        if (view == null) {
            return;
        }
        view.setTypeface(style == Typeface.BOLD ? getBoldFontTypeFace() : getNormalFontTypeFace());
    }

    private static Typeface load(Context context, String path, Typeface fallback) {
        if (TextUtils.isEmpty(path) || context == null) {
            return fallback;
        }
        synchronized (sCache) {
            if (sCache.containsKey(path)) {
                Typeface cached = sCache.get(path);
                return cached == null ? fallback : cached;
            }
            Typeface typeface = null;
            try {
                typeface = Typeface.createFromAsset(context.getApplicationContext().getAssets(), path);
            } catch (Exception e) {
                // the asset is missing: remembered as null, the fallback face is used
            }
            sCache.put(path, typeface);
            return typeface == null ? fallback : typeface;
        }
    }
}
