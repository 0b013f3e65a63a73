/*
 * Loads the app's custom fonts from assets, with two fallbacks. When the config flag
 * "fontDownGrade", read synchronously on every call, is true, a platform typeface is returned and
 * assets are never read. When loading from the FontConfig path yields null, Typeface.DEFAULT is
 * used. The three loaders differ only in font path and downgrade result.
 */
package com.jalnelix.android.wdb.share.util;

import android.graphics.Typeface;

import com.jalnelix.android.lib.fontmanager.FontConfig;
import com.jalnelix.android.lib.fontmanager.TypefaceUtils;
import com.jalnelix.android.wdb.business.tool.AppUtil;
import com.qualator.configcenter.ConfigCenter;

public class FontLoader {

    // load数字字体
    public static Typeface loadNumBoldTypeface(){
        Boolean fontDown = ConfigCenter.getInstance().getConfigSync(AppUtil.getAppContext(),"fontDownGrade", Boolean.class);
        // A missing flag (null) counts as false, so custom fonts load unless the flag is
        // explicitly true.
        if(fontDown != null && fontDown){
            return Typeface.DEFAULT;
        }
        // Assets come from the application context, so the result does not depend on any activity.
        Typeface typeface = TypefaceUtils.load(AppUtil.getAppContext().getApplicationContext().getAssets(), FontConfig.get().getNumBoldFontPath());
        return typeface == null?Typeface.DEFAULT:typeface;
    }

    // load加粗常规字体
    public static Typeface loadBoldTypeface(){
        Boolean fontDown = ConfigCenter.getInstance().getConfigSync(AppUtil.getAppContext(),"fontDownGrade", Boolean.class);
        if(fontDown != null && fontDown){
            return Typeface.DEFAULT_BOLD;
        }
        Typeface typeface = TypefaceUtils.load(AppUtil.getAppContext().getApplicationContext().getAssets(), FontConfig.get().getBoldFontPath());
        return typeface == null?Typeface.DEFAULT:typeface;
    }

    // load常规字体
    public static Typeface loadTypeface(){
        Boolean fontDown = ConfigCenter.getInstance().getConfigSync(AppUtil.getAppContext(),"fontDownGrade", Boolean.class);
        if(fontDown != null && fontDown){
            return Typeface.DEFAULT;
        }
        Typeface typeface = TypefaceUtils.load(AppUtil.getAppContext().getApplicationContext().getAssets(), FontConfig.get().getFontPath());
        return typeface == null?Typeface.DEFAULT:typeface;
    }

}
