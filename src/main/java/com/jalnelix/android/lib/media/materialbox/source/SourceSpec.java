/*
 * Carries the parameters of one material-source request: material and scene type, paging counters,
 * cache flags, download location, a result callback and optional extras. Instances come only from
 * SourceSpecBuilder, whose setters write straight into one spec object and return the builder for
 * chaining. All fields stay public and mutable, so code holding a spec can still change it after
 * build().
 */
package com.jalnelix.android.lib.media.materialbox.source;

import com.jalnelix.android.lib.media.materialbox.MaterialResourceCallback;
import com.jalnelix.android.lib.media.materialbox.model.Material;

import java.util.List;

public final class SourceSpec {

    /**
     * Private so that a spec is only ever created by the nested builder.
     */
    private SourceSpec() {
    }

    /**
     * Any field the builder does not set keeps the default written here: null for references,
     * false for the flags, and 1, 60 and 0 for the page counters.
     */
    public String materialType = null;
    public String sceneType = null;
    public MaterialResourceCallback callback = null;
    public String businessType = null;
    public String effectId = null;
    public String downloadUrl = null;
    public String downloadPath = null;

    /**
     * 是否忽略本地的缓存，强制刷新
     */
    public boolean forceRequest = false;

    // 是否优先使用缓存内容
    public boolean useCache = false;

    // page num
    public int pageNum = 1;
    // page size
    public int pageSize = 60;

    // 已获取的数量
    public int picNum = 0;

    /**
     * Left null unless the builder sets it; the setter stores the caller's list itself, so later
     * changes to that list show up in the spec.
     */
    public List<String> materialTypeIdList;

    public String lastAccessTime;

    // 扩展参数
    public Object extraData = null;

    public Material material;
    public String sourceTag = null;

    /**
     * Each setter overwrites one field and returns this; fields not set keep their defaults, and
     * extraData, which has no setter here, can only be assigned on the built spec directly.
     */
    public static class SourceSpecBuilder {
        /**
         * The single spec every setter writes into, created in the constructor so setters never
         * see null.
         */
        private SourceSpec spec = null;

        public SourceSpecBuilder() {
            spec = new SourceSpec();
        }

        public SourceSpecBuilder setMaterialType(String type) {
            spec.materialType = type;
            return this;
        }

        public SourceSpecBuilder setSceneType(String sceneType) {
            spec.sceneType = sceneType;
            return this;
        }

        public SourceSpecBuilder setCallback(MaterialResourceCallback callback) {
            spec.callback = callback;
            return this;
        }

        public SourceSpecBuilder setBusinessType(String businessType) {
            spec.businessType = businessType;
            return this;
        }

        public SourceSpecBuilder setEffectId(String effectId) {
            spec.effectId = effectId;
            return this;
        }

        public SourceSpecBuilder setForceRequest(boolean forceRequest) {
            spec.forceRequest = forceRequest;
            return this;
        }

        public SourceSpecBuilder setUseCache(boolean useCache) {
            spec.useCache = useCache;
            return this;
        }

        public SourceSpecBuilder setDownloadPath(String downloadPath) {
            spec.downloadPath = downloadPath;
            return this;
        }

        public SourceSpecBuilder setDownloadUrl(String downloadUrl) {
            spec.downloadUrl = downloadUrl;
            return this;
        }

        public SourceSpecBuilder setMaterialTypeIdList(List<String> materialTypeIdList) {
            spec.materialTypeIdList = materialTypeIdList;
            return this;
        }

        public SourceSpecBuilder setMaterial(Material material) {
            spec.material = material;
            return this;
        }

        public SourceSpecBuilder setPageNum(int pageNum) {
            spec.pageNum = pageNum;
            return this;
        }

        public SourceSpecBuilder setPageSize(int pageSize) {
            spec.pageSize = pageSize;
            return this;
        }

        public SourceSpecBuilder setLastAccessTime(String lastAccessTime) {
            spec.lastAccessTime = lastAccessTime;
            return this;
        }

        public SourceSpecBuilder setPicNum(int picNum) {
            spec.picNum = picNum;
            return this;
        }

        public SourceSpecBuilder setSourceTag(String sourceTag) {
            spec.sourceTag = sourceTag;
            return this;
        }

        /**
         * Returns the same instance each time rather than a copy, so setter calls after build()
         * still change the spec already handed out, and two build() calls share one object.
         */
        public SourceSpec build() {
            return spec;
        }
    }

    @Override
    public String toString() {
        // Lists most fields for logging; useCache, extraData and sourceTag are not included.
        return "SourceSpec{" +
                "materialType='" + materialType + '\'' +
                ", sceneType='" + sceneType + '\'' +
                ", callback=" + callback +
                ", businessType='" + businessType + '\'' +
                ", effectId='" + effectId + '\'' +
                ", downloadUrl='" + downloadUrl + '\'' +
                ", downloadPath='" + downloadPath + '\'' +
                ", forceRequest=" + forceRequest +
                ", materialTypeIdList=" + materialTypeIdList +
                ", lastAccessTime='" + lastAccessTime + '\'' +
                ", material=" + material +
                ", pageNum=" + pageNum +
                ", pageSize=" + pageSize +
                ", picNum=" + picNum +
                '}';
    }
}
