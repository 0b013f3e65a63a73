package com.jalnelix.android.lib.media.materialbox.source;

public class MaterialCacheKeyGenerator implements CacheKeyGenerator {

    @Override
    public String materialKey(MaterialRequest materialEntity) {
        return materialEntity.materialTypeId + "_" + materialEntity.sceneTypeId;
    }

    @Override
    public String fullKey(MaterialRequest materialEntity) {
        return materialEntity.materialTypeId + "_" + materialEntity.bizTypeId + "_" + materialEntity.sceneTypeId + "_" + materialEntity.version + "_" + materialEntity.pageNum + "_" + materialEntity.pageSize;
    }

    @Override
    public String shortKey(MaterialRequest materialEntity) {
        // Includes the version, so each version of a material gets its own key.
        return materialEntity.effectId + "_" + materialEntity.version;
    }

    @Override
    public String typeKey(MaterialRequest materialEntity) {
        String name = materialEntity.materialType;
        // Built only from the material type, so every request of one type shares this key.
        return "material_type_" + "new_" + name;
    }

    @Override
    public String generateKey(MaterialRequest materialEntity) {
        // One download per material: the key that downloadMaterialSource stores and
        // cancelDownload looks up.
        return materialEntity.effectId;
    }
}
