/*
 * Counts the assets in a list by asset type and checks their thumbnails for GIFs, with each method
 * walking the list on its own and no shared state. Null or empty lists give zero counts or false
 * rather than an exception. hasMixedTypes builds on countVideoAndImage, and hasVideo builds on
 * countVideos.
 */
package com.jalnelix.android.lib.media.util;

import android.util.Pair;

import com.jalnelix.android.lib.media.base.AssetInterface;
import com.jalnelix.android.lib.media.base.WDMediaAssetType;

import java.util.List;

public class AssetCounter {

    /**
     * Returns both counts from a single pass, with videos in first and images in second; assets of
     * any other type land in neither, so VIDEO, IMAGE, VIDEO gives (2, 1).
     */
    public static Pair<Integer, Integer> countVideoAndImage(List<AssetInterface> assets) {

        if (assets == null || assets.size() == 0) {
            return new Pair<>(0, 0);
        } else {

            int videoCount = 0;
            int imgCount = 0;

            for (AssetInterface asset : assets) {

                if (asset.getAssetType() == WDMediaAssetType.VIDEO) {
                    ++videoCount;
                } else if (asset.getAssetType() == WDMediaAssetType.IMAGE) {
                    ++imgCount;
                }
            }

            return new Pair<>(videoCount, imgCount);
        }
    }

    /**
     * 是否包含视频素材
     */
    public static boolean hasVideo(List<AssetInterface> assets) {
        if (assets == null) {
            return false;
        }
        return countVideos(assets) > 0;
    }

    /**
     * 查看video个数
     */
    public static int countVideos(List<AssetInterface> assets) {

        // A null or empty list short-circuits to 0, so callers like hasVideo get false instead of
        // iterating.
        if (assets == null || assets.size() == 0) {
            return 0;
        } else {

            int videoCount = 0;

            for (AssetInterface asset : assets) {

                if (asset.getAssetType() == WDMediaAssetType.VIDEO) {
                    ++videoCount;
                }
            }

            return videoCount;
        }
    }

    /**
     * 查看图片个数
     */
    public static int countImages(List<AssetInterface> assets) {

        if (assets == null || assets.size() == 0) {
            return 0;
        } else {

            int imgCount = 0;

            for (AssetInterface asset : assets) {

                if (asset.getAssetType() == WDMediaAssetType.IMAGE) {
                    ++imgCount;
                }
            }

            return imgCount;
        }
    }

    /**
     * Whether the list holds both videos and images.
     */
    public static boolean hasMixedTypes(List<AssetInterface> assets) {
        Pair<Integer, Integer> counts = countVideoAndImage(assets);
        // Needs at least one of each type, so counts of (3, 0) give false even though the list is
        // not empty.
        return counts.first > 0 && counts.second > 0;
    }

    /**
     * 是否包含gif
     */
    public static boolean hasGifThumbnail(final List<AssetInterface> assets) {

        if (assets == null || assets.size() == 0) {
            return false;
        }

        for (AssetInterface asset : assets) {
            // Only the thumbnail's MIME type is inspected, and any type containing the substring
            // "gif" matches; the loop stops at the first match.
            String mimeType = MimeTypeUtils.getMimeType(asset.getThumbnailImage());
            if (mimeType != null && mimeType.contains("gif")) {
                return true;
            }
        }

        return false;
    }
}
