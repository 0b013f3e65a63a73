package com.jalnelix.android.lib.media.base.flow;

import com.jalnelix.android.lib.media.base.WDCaptureAssetType;

import java.util.Map;

import framework.service.CreativeService;

/**
 * Sorting a list of these uses getOrder(), lowest order first.
 */
public interface CaptureAsset<T extends FlowConfig> extends CreativeService, Comparable
{
    WDCaptureAssetType getAssetType();

    int getOrder();

    CaptureFlow createFlow(T flowConfig, Map params);

    /**
     * The name the asset's service goes by: its class name unless it names another.
     */
    default String getServiceImplName() {
        return getClass().getName();
    }

    @Override
    default String getName() {
        return getServiceImplName();
    }

    @Override
    default void refresh() {
    }

    /**
     * Frees what createFlow made; an asset that keeps nothing has nothing to free.
     */
    default void release() {
    }

    @Override
    default int compareTo(Object o)
    {
        // The argument is cast to CaptureAsset, so comparing with any other type throws
        // ClassCastException.
        return compareWith((CaptureAsset)o);
    }

    default int compareWith(CaptureAsset asset)
    {
        // Orders 1 and 3 give -2, so 1 sorts first.
        return getOrder() - asset.getOrder();
    }
}
