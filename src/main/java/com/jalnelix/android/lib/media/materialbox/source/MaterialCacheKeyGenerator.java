package com.jalnelix.android.lib.media.materialbox.source;

public class MaterialCacheKeyGenerator implements CacheKeyGenerator {

    @Override
    public String materialKey(MaterialRequest materialEntity) {
        return materialEntity.businessType + "_" + materialEntity.id;
    }

    @Override
    public String fullKey(MaterialRequest materialEntity) {
        return materialEntity.businessType + "_" + materialEntity.category + "_" + materialEntity.id + "_" + materialEntity.resolution + "_" + materialEntity.width + "_" + materialEntity.height;
    }

    @Override
    public String shortKey(MaterialRequest materialEntity) {
        // Includes the version, so each version of a material gets its own key.
        return materialEntity.id + "_" + materialEntity.version;
    }

    @Override
    public String typeKey(MaterialRequest materialEntity) {
        String name = materialEntity.businessType;
        // Built only from the id, so requests that differ only in businessType share this key.
        return "material_type_" + "new_" + materialEntity.id;
    }
}
