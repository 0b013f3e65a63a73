/*
 * Creative service that loads assets of the type it reports, tuned by a flow config. Only
 * loadAssetsWithMap must be implemented; loadAssets and loadAssetsWithOptions default to doing
 * nothing, so a loader that does not override them never calls back.
 */
package com.jalnelix.android.lib.media.base.flow;

import android.content.Context;

import com.jalnelix.android.lib.media.base.BaseAsset;
import com.jalnelix.android.lib.media.base.WDMediaAssetType;

import java.util.List;
import java.util.Map;

import framework.service.CreativeService;

public interface AssetLoader<C extends FlowConfig, A extends BaseAsset> extends CreativeService
{
    WDMediaAssetType getAssetType();

    default void loadAssets(Context context, List<A> list, int limit, C flowConfig, AssetLoadCallback<A> callback) { }
    void loadAssetsWithMap(Context context, List<A> list, int limit, boolean needVideoSize , C flowConfig, Map extraParams, AssetLoadCallback<A> callback);

    default void loadAssetsWithOptions(Context context, List<A> list, boolean needH264, int limit, double minSize, AssetLoadCallback<A> callback) { }
}
