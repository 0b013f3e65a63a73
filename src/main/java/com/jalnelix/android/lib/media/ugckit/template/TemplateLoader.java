package com.jalnelix.android.lib.media.ugckit.template;

import android.text.TextUtils;

import com.jalnelix.android.lib.media.materialbox.model.Material;
import com.jalnelix.android.lib.media.ugckit.MaterialLoader;

/**
 * Makes the loader of the material a "create the same" link names by type and id; without a
 * type there is nothing to load and no loader.
 */
public class TemplateLoader {

    public static MaterialLoader<Material> create(String materialType, long materialId) {
        if (TextUtils.isEmpty(materialType)) {
            return null;
        }
        return new MaterialLoader<>(materialType, materialId);
    }
}
