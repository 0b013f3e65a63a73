package com.jalnelix.android.lib.media.video;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.jalnelix.android.lib.media.base.WDMediaAssetType;
import com.jalnelix.android.lib.media.base.flow.AssetListLoader;
import com.jalnelix.android.lib.media.base.flow.AssetPicker;
import com.jalnelix.android.lib.media.base.flow.ListResultCallback;
import com.jalnelix.android.lib.media.base.flow.PickCallback;
import com.jalnelix.android.lib.media.ugckit.video.bean.VideoAssetImpl;
import com.jalnelix.android.lib.media.video.ui.edit.VideoPreviewActivity;

import java.util.List;

/**
 * VideoPreviewService
 *
 * 视频预览
 *
 */

public class VideoPreviewService implements AssetListLoader<VideoAssetImpl>, AssetPicker<VideoAssetImpl> {
    @Override
    public WDMediaAssetType getAssetType() {
        return WDMediaAssetType.VIDEO;
    }

    @Override
    public void loadAssets(Context context, List<VideoAssetImpl> assets, int selectedIndex, ListResultCallback callback) {
        // Null or empty input starts nothing.
        if (context == null || assets == null || assets.size() <= 0) {
            return;
        }
        VideoAssetImpl asset = null;
        // An index past the end still opens the preview, just without an asset extra.
        if (assets.size() > selectedIndex) {
            asset = assets.get(selectedIndex);
        }
        Intent intent = new Intent(context, VideoPreviewActivity.class);
        if (null != asset) {
            intent.putExtra("key_video_editer_assets", asset);
        }
        // Starting an activity from a non-Activity context requires FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    public void pick(Context context, List<VideoAssetImpl> assets, int selectedIndex, PickCallback callback) {
        loadAssets(context, assets, selectedIndex, null);
    }

    @Override
    public String getServiceName() {
        return "com.jalnelix.android.lib.media.video.VideoPreviewServiceImpl";
    }

    /**
     * Nothing is held between loads, so there is nothing to release.
     */
    @Override
    public void shutdown() {

    }
}
