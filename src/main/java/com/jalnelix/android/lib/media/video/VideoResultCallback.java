/*
 * Fixes AssetCallback to VideoAssetImpl and adds no methods of its own.
 */
package com.jalnelix.android.lib.media.video;

import com.jalnelix.android.lib.media.base.flow.AssetCallback;
import com.jalnelix.android.lib.media.ugckit.video.bean.VideoAssetImpl;

public interface VideoResultCallback extends AssetCallback<VideoAssetImpl> {

}
