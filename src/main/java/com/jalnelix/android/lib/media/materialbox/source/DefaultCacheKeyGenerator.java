/*
 * Builds underscore-joined cache keys from SourceSpec fields. Each method concatenates a fixed set
 * of fields in a fixed order, so two specs yield the same key only when those fields print
 * identically.
 */
package com.jalnelix.android.lib.media.materialbox.source;

public class DefaultCacheKeyGenerator implements CacheKeyGenerator{
    @Override
    public String sceneKey(SourceSpec spec) {
        // For example, sceneType "a" and materialType "b" give "a_b".
        return spec.sceneType + "_" + spec.materialType;
    }

    @Override
    public String materialKey(SourceSpec spec) {
        StringBuilder key = new StringBuilder();
        // The order is sceneType, sourceTag, materialType, businessType, pageNum, pageSize, so
        // each page of the same query gets its own key. A null field appends as "null".
        key.append(spec.sceneType)
                .append("_")
                .append(spec.sourceTag)
                .append("_")
                .append(spec.materialType)
                .append("_")
                .append(spec.businessType)
                .append("_")
                .append(spec.pageNum)
                .append("_")
                .append(spec.pageSize);
        return key.toString();
    }

    @Override
    public String typeKey(SourceSpec spec) {
        StringBuilder key = new StringBuilder();
        // For example, materialType "m" and effectId 7 give "m_7".
        key.append(spec.materialType)
                .append("_")
                .append(spec.effectId);
        return key.toString();
    }

    @Override
    public String newMaterialKey(SourceSpec spec) {
        String sceneType = spec.sceneType;
        String materialType = spec.materialType;
        new StringBuilder(sceneTypePrefix);
        StringBuilder key = new StringBuilder();
        // The result depends only on materialType, so "x" gives "material_type_new_x".
        key.append(newMaterialTypePrefix)
                .append(materialType);
        return key.toString();
    }
}
