/*
 * Stores filter providers in a map keyed by name, alongside a list that keeps the order of
 * registration so callers can reach filters by index as well as by name.
 */
package com.jalnelix.android.lib.media.image.gpuimage.filter.core;

import android.text.TextUtils;

import androidx.collection.ArrayMap;

import java.util.ArrayList;
import java.util.List;

/**
 * The set of available filters
 * 滤镜信息的仓库，利用Map和集合进行存储
 *
 */
public class FilterRegistry {

    private ArrayMap<String, FilterProvider> filterMap = new ArrayMap<>();
    private List<String> filterNames = new ArrayList<>();

    public void register(String name, FilterProvider provider) {
        // Registering a name twice appends it to the list a second time, while the map keeps only
        // the latest provider for that name.
        filterNames.add(name);
        filterMap.put(name, provider);
    }

    public FilterProvider getProvider(String name) {
        // TextUtils.isEmpty treats both null and "" as empty, so such names never reach the map.
        if (TextUtils.isEmpty(name))
            return null;
        return filterMap.get(name);
    }

    public List<String> getNames() {
        // Returns the live internal list, so a caller that changes it changes the registry's
        // order.
        return filterNames;
    }

    public String getDisplayName(String name){
        FilterProvider provider = getProvider(name);
        if(provider != null){
            return provider.getName();
        }
        // Unknown or empty names give an empty display name rather than null.
        return "";
    }

}
