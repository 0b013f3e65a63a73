/*
 * Publishes a mix of pictures and at most one video by splitting the asset list and running a
 * VideoPublisher and a PictureUploader side by side. Each side is told whether the other is
 * running. Both get this object as their PublishCallback, so a failure on the picture side can
 * call onPublishFinished here and cancel both. Upload status reflects only the video side. An
 * empty list starts neither uploader.
 */
package framework.publish;

import android.content.Context;

import com.jalnelix.android.lib.media.CreativeConfig;
import com.jalnelix.android.lib.media.base.AssetInterface;
import com.jalnelix.android.lib.media.base.WDMediaAssetType;

import java.util.ArrayList;
import java.util.List;

public class MixedMediaPublisher implements PublishCallback {

    private VideoPublisher videoUploader;
    private PictureUploader imageUploader;

    @Override
    public void start(Context context, UploadListener listener, CreativeConfig config,
            List<AssetInterface> assetInterfaces) {

        List<AssetInterface> pictures = filterImages(assetInterfaces);
        AssetInterface video = findVideo(assetInterfaces);

        if (video != null) {
            videoUploader = new VideoPublisher();
            // For the video uploader the flag says whether pictures go with it. Only the first
            // video in the list is used.
            videoUploader.start(context, hasAssets(pictures), this, listener, config, video);

        }

        if (hasAssets(pictures)) {
            imageUploader = new PictureUploader();
            // Pictures run in mixed mode whenever a video was found. In PictureUploader this
            // silences picture progress and lets a failure reach onPublishFinished.
            imageUploader.start(context, video != null, this, listener, config, pictures);
        }

    }

    @Override
    public void stop() {
        if (imageUploader != null) {
            imageUploader.release();
        }
        if (videoUploader != null) {
            videoUploader.release();
        }
    }

    private boolean hasAssets(List<AssetInterface> list){
        return list != null && !list.isEmpty();
    }

    private List<AssetInterface> filterImages(List<AssetInterface> list){
        List<AssetInterface> images = new ArrayList<>(6);

        for (AssetInterface assetInterface : list) {
            if (assetInterface.getAssetType() == WDMediaAssetType.IMAGE) {
                images.add(assetInterface);
            }
        }
        return images;
    }

    private AssetInterface findVideo(List<AssetInterface> list){
        for (AssetInterface assetInterface : list) {
            if (assetInterface.getAssetType() == WDMediaAssetType.VIDEO) {
                return assetInterface;
            }
        }
        return null;
    }

    @Override
    public boolean isUploading() {
        if (videoUploader == null){
            return false;
        }
        return videoUploader.isGenerating();
    }

    /**
     * Cancels, but does not release, whichever uploaders were started.
     */
    @Override
    public void onPublishFinished() {
        if (videoUploader != null){
            videoUploader.cancel();
        }
        if (imageUploader != null){
            imageUploader.cancel();
        }
    }
}
