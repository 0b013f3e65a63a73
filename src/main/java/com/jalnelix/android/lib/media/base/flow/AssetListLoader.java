/*
 * Service that loads assets of the type it reports, given a filter list and a limit, and delivers
 * them through a ListResultCallback.
 */
package com.jalnelix.android.lib.media.base.flow;

import android.content.Context;

import com.jalnelix.android.lib.media.base.AssetInterface;
import com.jalnelix.android.lib.media.base.WDMediaAssetType;

import java.util.List;

import melrelor.service.Service2;

public interface AssetListLoader<A extends AssetInterface> extends Service2
{
    WDMediaAssetType getAssetType();
    void loadAssets(Context context, List<A> filterList, int limit, ListResultCallback callback);
    /**
     * Overridden with an empty default so implementers need not provide shutdown().
     */
    @Override
    default void shutdown() {}
}
