package com.jalnelix.android.lib.media.util;

import com.jalnelix.android.lib.media.base.AssetInterface;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps a copy of the latest result list of assets ("直接保存一份数据"), so a later change of the
 * state's own list does not change the saved one.
 */
public class AssetStore {
    private static final List<AssetInterface> sAssets = new ArrayList<>();

    public static synchronized void save(List<? extends AssetInterface> assets) {
        sAssets.clear();
        if (assets != null) {
            sAssets.addAll(assets);
        }
    }

    public static void saveAssets(List<? extends AssetInterface> assets) {
        save(assets);
    }
}
