/*
 * Defines how cache key strings are built from a MaterialRequest, along with shared text prefixes
 * for scene, material and new-material keys.
 */
package com.jalnelix.android.lib.media.materialbox.source;

public interface CacheKeyGenerator {
    String sceneTypePrefix = "scene_type_";
    String materialTypePrefix = "material_type_";
    /**
     * Starts with the materialTypePrefix text, so a check for "material_type_" also matches these
     * keys.
     */
    String newMaterialTypePrefix = "material_type_new_";

    String materialKey(MaterialRequest request);

    String fullKey(MaterialRequest request);

    String shortKey(MaterialRequest request);

    String typeKey(MaterialRequest request);

    String generateKey(MaterialRequest request);
}
