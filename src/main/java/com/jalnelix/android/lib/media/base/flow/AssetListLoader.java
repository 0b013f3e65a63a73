package com.jalnelix.android.lib.media.base.flow;

import android.content.Context;

import com.jalnelix.android.lib.media.base.AssetInterface;
import com.jalnelix.android.lib.media.base.WDMediaAssetType;

import java.util.List;

import framework.service.CreativeService;

/**
 * Loads assets of one media type, excluding filterList, up to limit.
 */
public interface AssetListLoader<A extends AssetInterface> extends CreativeService
{
    WDMediaAssetType getAssetType();
    void loadAssets(Context context, List<A> filterList, int limit, ListResultCallback callback);
    /**
     * Overridden with an empty default so implementers need not provide destroy().
     */
    @Override
    default void destroy() {}
}
