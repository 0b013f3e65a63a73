package com.jalnelix.android.lib.media.video;

import com.jalnelix.android.lib.media.base.flow.AssetCallback;
import com.jalnelix.android.lib.media.ugckit.video.bean.VideoAssetImpl;

/**
 * The callback of a video generation: it starts, makes progress and completes with the generated
 * video, or fails. The generated video that the handler reports as its result completes it.
 */
public abstract class GenerateCallback implements AssetCallback<VideoAssetImpl> {

    public abstract void onStart(VideoAssetImpl result);

    public abstract void onComplete(VideoAssetImpl result);

    @Override
    public void onSuccess(VideoAssetImpl value) {
        onComplete(value);
    }

    @Override
    public void onRemoved(VideoAssetImpl value) {
    }
}
