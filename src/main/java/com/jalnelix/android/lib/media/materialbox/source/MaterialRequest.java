package com.jalnelix.android.lib.media.materialbox.source;

import com.jalnelix.android.lib.media.materialbox.MaterialResourceCallback;
import com.jalnelix.android.lib.media.materialbox.model.Material;

import java.util.List;

/**
 * One call to a material source. Built with MaterialRequestBuilder; the sources read the fields
 * directly and fill in saveDir (the folder a download is unpacked in) while downloading.
 */
public final class MaterialRequest {

    private MaterialRequest() {
    }

    public MaterialResourceCallback callback;
    public String version;

    // The material type: the network source reads materialTypeId, the cache materialType, and a
    // category id of "-1" stands for the recently used materials.
    public String materialType;
    public String materialTypeId;
    public String categoryId;
    public String bizTypeId;

    public String sceneType;
    public String sceneTypeId;
    public String activityType;

    // The single material a call is about: effectId is its id, materialId the same id as given.
    public String materialId;
    public String effectId;
    public String assetUrl;
    public String resourceUrl;
    public Material material;

    public List<String> materialTypeIdList;
    public String lastAccessTime;

    public int pageNum = 1;
    public int pageSize = 60;
    public int picNum = 0;

    // true: ask the server even if the cache has an answer.
    public boolean forceRefresh = false;
    // 1: a cached answer is returned at once and refreshed from the server in the background.
    public int updateMode = 0;
    // Add the recently used materials to the list.
    public boolean addUsed = false;
    // The call looks up the recently used materials only.
    public boolean usedQuery = false;

    public String saveDir;

    public static class MaterialRequestBuilder {
        private final MaterialRequest request = new MaterialRequest();

        public MaterialRequestBuilder callback(MaterialResourceCallback callback) {
            request.callback = callback;
            return this;
        }

        // The list calls pass the business (bizTypeId) here: the cache keys by version, the network asks by bizTypeId.
        public MaterialRequestBuilder version(String version) {
            request.version = version;
            request.bizTypeId = version;
            return this;
        }

        public MaterialRequestBuilder materialType(String type) {
            request.materialType = type;
            request.materialTypeId = type;
            request.categoryId = type;
            return this;
        }

        public MaterialRequestBuilder sceneType(String sceneType) {
            request.sceneType = sceneType;
            request.sceneTypeId = sceneType;
            return this;
        }

        public MaterialRequestBuilder activityType(String activityType) {
            request.activityType = activityType;
            return this;
        }

        public MaterialRequestBuilder pageIndex(int pageIndex) {
            request.pageNum = pageIndex;
            return this;
        }

        public MaterialRequestBuilder pageSize(int pageSize) {
            request.pageSize = pageSize;
            return this;
        }

        public MaterialRequestBuilder remote(boolean remote) {
            request.forceRefresh = remote;
            return this;
        }

        public MaterialRequestBuilder picNum(int picNum) {
            request.picNum = picNum;
            return this;
        }

        public MaterialRequestBuilder withUsed(boolean withUsed) {
            request.addUsed = withUsed;
            return this;
        }

        public MaterialRequestBuilder usedQuery(boolean usedQuery) {
            request.usedQuery = usedQuery;
            return this;
        }

        public MaterialRequestBuilder materialId(String materialId) {
            request.materialId = materialId;
            request.effectId = materialId;
            return this;
        }

        public MaterialRequestBuilder assetUrl(String assetUrl) {
            request.assetUrl = assetUrl;
            return this;
        }

        public MaterialRequestBuilder assetKeys(List<String> assetKeys) {
            request.materialTypeIdList = assetKeys;
            return this;
        }

        public MaterialRequestBuilder lastAccessTime(String lastAccessTime) {
            request.lastAccessTime = lastAccessTime;
            return this;
        }

        public MaterialRequestBuilder material(Material material) {
            request.material = material;
            if (material != null) {
                request.resourceUrl = material.getAssetUrl();
            }
            return this;
        }

        public MaterialRequest build() {
            return request;
        }
    }
}
