/*
 * Contract for a parcelable media asset: its type, thumbnail, edit context and supported
 * operations. The default methods are no-op setters or getters that return fresh empty values, so
 * an implementation overrides only what it actually stores.
 */
package com.jalnelix.android.lib.media.base;

import android.os.Parcelable;

import com.jalnelix.android.lib.media.base.flow.EditContext;
import com.jalnelix.android.lib.media.base.operation.Operation;
import com.jalnelix.android.lib.media.base.tag.TagData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public interface AssetInterface extends Parcelable {
    public WDMediaAssetType getAssetType();

    public String getThumbnailImage();

    /**
     * Returns an empty string, not null, when not overridden, and the default setter discards the
     * path.
     */
    default String getCompressThumbnailImage(){ return ""; };

    default void setCompressThumbnailImage(String path){}


    public EditContext getEditContext();

    public void setEditContext(EditContext editContext);

    public List<Operation> supportedOperations();

    default void clearCache(){};

    /**
     * Each call builds a new AssetInfo, so changes made to it are lost unless an implementation
     * overrides this.
     */
    default AssetInfo getAssetInfo() {
        return new AssetInfo();
    }
    default Map<String, String> getUTArgs() {
        return new HashMap<>();
    }
    default List<TagData> getTag(){
        return new ArrayList<>();
    }
    default void setTag(List<TagData> tagDatas){}
    default List<String> getAssetRes() {
         List<String> ids = new ArrayList<>();
        return ids;
    }
    /**
     * Defaults to null when an implementation has no raw pick path.
     */
    default String getRawPickPath(){
        return null;
    }
}
