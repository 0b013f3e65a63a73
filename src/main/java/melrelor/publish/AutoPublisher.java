/*
 * Starts one uploader for a list of assets, chosen by the first entry that is an image or a video,
 * and keeps it as the delegate that isUploading and cancel act on. No MixPublisher callback is
 * passed, so each uploader runs in non-mix mode and reports straight to the listener.
 */
package melrelor.publish;

import android.content.Context;

import com.jalnelix.android.lib.media.CreativeConfig;
import com.jalnelix.android.lib.media.base.AssetInterface;
import com.jalnelix.android.lib.media.base.WDMediaAssetType;

import java.util.List;

public class AutoPublisher implements AssetPublisher {

    /**
     * Null until publish finds a matching asset; after that it holds the only uploader this
     * instance started.
     */
    private Uploader delegate;
    @Override
    public void publish(Context context, PublishListener listener, CreativeConfig creativeConfig, List<AssetInterface> assetInterfaces) {
        for (int i = 0; i < assetInterfaces.size(); i++) {
            AssetInterface interface1 = assetInterfaces.get(i);
            if (interface1.getAssetType() == WDMediaAssetType.IMAGE) {
                PictureUploader pictureUploader = new PictureUploader();
                delegate = pictureUploader;
                // The whole list, not only the images, goes to PictureUploader, which uploads a
                // thumbnail for every BaseAsset in it.
                pictureUploader.start(context, false, null, listener, creativeConfig, assetInterfaces);
                break;
            }
            if (interface1.getAssetType() == WDMediaAssetType.VIDEO) {
                VideoPublisher videoPublisher = new VideoPublisher();
                delegate = videoPublisher;
                videoPublisher.start(context, false, null, listener, creativeConfig, interface1);
                break;
            }
        }
    }

    @Override
    public boolean isUploading() {
        // Only a video delegate can report true; a picture upload always answers false.
        if (delegate instanceof VideoPublisher) {
            return ((VideoPublisher) delegate).isGenerating();
        }
        return false;
    }

    @Override
    public void cancel() {
        if (delegate != null) {
            delegate.release();
        }
    }
}
