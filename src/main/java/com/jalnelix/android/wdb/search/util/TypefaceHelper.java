/*
 * Chooses the bold number font: when the config center flag fontDownGrade is true it returns the
 * system default typeface, otherwise it loads the font file FontConfig names from the app's
 * assets.
 */
package com.jalnelix.android.wdb.search.util;

import android.content.Context;
import android.graphics.Typeface;

import com.jalnelix.android.lib.fontmanager.FontConfig;
import com.jalnelix.android.lib.fontmanager.TypefaceUtils;
import com.jalnelix.android.wdb.business.tool.AppUtil;
import com.qualator.configcenter.ConfigCenter;

public class TypefaceHelper {

    /**
     * 获取数字字体
     */
    public static Typeface loadBoldTypeface() {
        Boolean fontDownGrade = ConfigCenter.getInstance().getConfigSync("fontDownGrade", Boolean.class);
        // A missing flag (null) counts as false, so the asset font is loaded.
        if (fontDownGrade != null && fontDownGrade) {
            return Typeface.DEFAULT;
        }
        Context context = AppUtil.getAppContext().getApplicationContext();
        return TypefaceUtils.load(context.getAssets(), FontConfig.get().getNumBoldFontPath());
    }
}
