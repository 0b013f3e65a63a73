package framework.resource;

import android.content.Context;

import melrelor.util4.MaterialFileUtils;

/**
 * Where the bundled effect assets live once copied out of the APK: the material files folder,
 * the same one the material box copies the "effect" assets into on start.
 */
public final class EffectPathUtil {

    private EffectPathUtil() {
    }

    /**
     * @return the material files folder, ending with a separator
     */
    public static String getEffectPath(Context context) {
        return MaterialFileUtils.getMaterialFilesDir(context);
    }

    /**
     * Copies the asset folder (or file) assetPath to destPath, recursively. Errors are only
     * printed, so a partial copy can remain.
     */
    public static void putPath(Context context, String assetPath, String destPath) {
        MaterialFileUtils.copyAssets(context, assetPath, destPath);
    }
}
