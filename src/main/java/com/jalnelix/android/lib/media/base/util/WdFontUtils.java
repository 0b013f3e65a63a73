package com.jalnelix.android.lib.media.base.util;

import android.content.Context;
import android.graphics.Typeface;

import com.jalnelix.android.wdb.business.tool.FontUtils;

/**
 * The media pages' name for the app's number fonts; FontUtils loads them.
 */
public final class WdFontUtils {

    private WdFontUtils() {
    }

    public static Typeface getBoldNumberFontTypeFace(Context context) {
        return FontUtils.getBoldNumberFontTypeFace(context);
    }

    public static Typeface getNormalNumberFontTypeFace(Context context) {
        return FontUtils.getNormalNumberFontTypeFace(context);
    }
}
