package com.jalnelix.android.lib.media.materialbox.source;

import com.jalnelix.android.lib.media.materialbox.model.Material;

import java.io.IOException;
import java.util.LinkedList;

/**
 * Where materials come from. NetMaterialSource asks the server; CacheMaterialSource keeps its
 * answers and downloads and hands on to the source it wraps.
 */
public interface MaterialSource {

    MaterialResult getMaterialList(MaterialRequest request);

    MaterialResult getMaterialListByType(MaterialRequest request);

    MaterialResult getAllMaterialList(MaterialRequest request);

    LinkedList<Material> getMaterials(MaterialRequest request);

    MaterialResult getBizTypeList(MaterialRequest request);

    MaterialResult downloadMaterialSource(MaterialRequest request);

    void cancelDownload(MaterialRequest request);

    MaterialResult getMaterialResource(MaterialRequest request);

    MaterialResult getMaterialDetail(MaterialRequest request);

    MaterialResult getNewestMaterial(MaterialRequest request);

    MaterialResult createLocalMaterial(MaterialRequest request);

    void addUsedMaterial(String materialType, String materialId, Material material);

    void release() throws IOException;
}
