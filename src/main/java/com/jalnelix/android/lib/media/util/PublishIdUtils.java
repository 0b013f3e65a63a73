/*
 * Builds publish ids from a seed plus the current time in milliseconds and writes them onto each
 * BaseAsset in a list, changing the assets in place and returning the same list.
 */
package com.jalnelix.android.lib.media.util;

import com.jalnelix.android.lib.media.base.AssetInterface;
import com.jalnelix.android.lib.media.base.BaseAsset;

import java.util.List;

public class PublishIdUtils {

    public static String makeUniqueId(String seed) {
        return seed + "_" + System.currentTimeMillis();
    }

    /**
     * 为每个BaseAsset素材生成PublishId
     */
    public static List<AssetInterface> assignPublishIds(List<AssetInterface> assets) {

        if (assets != null && !assets.isEmpty()) {

            int index = 0;
            for (AssetInterface asset : assets) {

                if (!(asset instanceof BaseAsset)) {
                    continue;
                }

                BaseAsset baseAsset = (BaseAsset) asset;
                // index grows only for BaseAsset items, so a first such item with thumbnail
                // "a.jpg" gets "a.jpg_0_" followed by the millisecond time.
                baseAsset.setPublishId(PublishIdUtils.makeUniqueId(asset.getThumbnailImage() + "_" + index++));
            }
        }

        return assets;
    }
}
