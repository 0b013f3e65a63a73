package framework.material;

import android.content.Context;

import melrelor.util4.MaterialFileUtils;

/**
 * Where a downloaded effect material is unpacked (see MaterialFileUtils).
 */
public final class MaterialPath {

    private MaterialPath() {
    }

    public static String getEffectDir(Context context, long materialId) {
        return MaterialFileUtils.getEffectDir(context, materialId);
    }
}
