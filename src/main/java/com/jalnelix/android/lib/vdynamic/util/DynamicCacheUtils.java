/*
 * Names cached dynamic files: the MD5 of the dynamic type followed by the given suffix, inside the
 * application's cache directory, so each type and suffix pair maps to one file.
 */
package com.jalnelix.android.lib.vdynamic.util;

import android.content.Context;

import com.fenvolin.Globals;
import com.jalnelix.android.lib.vdynamic.card.MD5Util;

import java.io.File;

public class DynamicCacheUtils {

    private static String getCacheDir(Context context) {
        return context.getCacheDir().getPath();
    }

    public static File getCardFile(String dynamicType, String fileName) {
        return new File(getCacheDir(Globals.getApplication()), MD5Util.md5(dynamicType) + fileName);
    }
}
