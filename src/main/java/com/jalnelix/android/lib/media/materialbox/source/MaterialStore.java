/*
 * Declares a SourceSpec-driven material store. Most lookups (load, pending, cached, remote,
 * expired, by key, name, scene or type) return a LoadTask. Saving takes a key, raw JSON and the
 * Material itself. Callers release the store with close, which can throw IOException.
 */
package com.jalnelix.android.lib.media.materialbox.source;

import com.jalnelix.android.lib.media.materialbox.model.Material;

import java.io.IOException;
import java.util.LinkedList;

public interface MaterialStore {
    LoadTask loadMaterials(SourceSpec sourceSpec);

    void deleteMaterial(SourceSpec sourceSpec);

    void saveMaterial(String key, String json, Material material);

    LoadTask queryPending(SourceSpec sourceSpec);

    LoadTask queryCached(SourceSpec sourceSpec);

    LoadTask queryRemote(SourceSpec sourceSpec);

    LoadTask queryExpired(SourceSpec sourceSpec);

    /**
     * Returns the materials themselves rather than a LoadTask.
     */
    LinkedList<Material> listMaterials(SourceSpec sourceSpec);

    LoadTask loadByKey(SourceSpec sourceSpec);

    LoadTask loadByName(SourceSpec sourceSpec);

    LoadTask loadByScene(SourceSpec sourceSpec);

    LoadTask loadByType(SourceSpec sourceSpec);

    void close() throws IOException;

    /**
     * Creates MaterialStore instances without callers naming an implementation.
     */
    interface StoreFactory {
        MaterialStore create();
    }
}
