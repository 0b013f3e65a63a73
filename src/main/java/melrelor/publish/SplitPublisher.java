/*
 * Splits a mixed list into its images and its first video, then runs a PictureUploader and a
 * VideoPublisher side by side. Each uploader gets mix mode only when the other kind is present.
 * Both get this object as their MixPublisher, so a failure in one calls onFailure, which stops
 * both. cancel releases whichever uploaders were started.
 */
package melrelor.publish;

import android.content.Context;

import com.jalnelix.android.lib.media.CreativeConfig;
import com.jalnelix.android.lib.media.base.AssetInterface;
import com.jalnelix.android.lib.media.base.WDMediaAssetType;

import java.util.ArrayList;
import java.util.List;

public class SplitPublisher implements MixPublisher {

    private VideoPublisher videoPublisher;
    private PictureUploader picturePublisher;

    @Override
    public void publish(Context context,
                        PublishListener listener,
                        CreativeConfig creativeConfig,
                        List<AssetInterface> assetInterfaces
    ) {
        List<AssetInterface> images = filterImages(assetInterfaces);
        // Only the first video is used; any further videos are ignored.
        AssetInterface videoAsset = findVideo(assetInterfaces);

        if (videoAsset != null) {
            videoPublisher = new VideoPublisher();
            // Mix mode for the video is on only when there are images to upload alongside it.
            videoPublisher.start(context, hasItems(images), this, listener, creativeConfig, videoAsset);
        }

        if (hasItems(images)) {
            picturePublisher = new PictureUploader();
            picturePublisher.start(context, videoAsset != null, this, listener, creativeConfig, images);
        }
    }

    @Override
    public void cancel() {
        if (picturePublisher != null) {
            picturePublisher.release();
        }
        if (videoPublisher != null) {
            videoPublisher.release();
        }
    }

    private boolean hasItems(List<AssetInterface> assetInterfaces) {
        return assetInterfaces != null && !assetInterfaces.isEmpty();
    }

    private List<AssetInterface> filterImages(List<AssetInterface> assetInterfaces) {
        // Capacity 6 is only an initial size, not a limit.
        List<AssetInterface> images = new ArrayList<>(6);
        for (AssetInterface assetInterface : assetInterfaces) {
            if (assetInterface.getAssetType() == WDMediaAssetType.IMAGE) {
                images.add(assetInterface);
            }
        }
        return images;
    }

    private AssetInterface findVideo(List<AssetInterface> assetInterfaces) {
        for (AssetInterface assetInterface : assetInterfaces) {
            if (assetInterface.getAssetType() == WDMediaAssetType.VIDEO) {
                return assetInterface;
            }
        }
        return null;
    }

    @Override
    public boolean isUploading() {
        // Reflects the video side only; picture uploads never make this true.
        if (videoPublisher == null) {
            return false;
        }
        return videoPublisher.isGenerating();
    }

    @Override
    public void onFailure() {
        // Stops rather than releases, so listeners and state stay set after a failure.
        if (videoPublisher != null) {
            videoPublisher.stop();
        }
        if (picturePublisher != null) {
            picturePublisher.stop();
        }
    }
}
