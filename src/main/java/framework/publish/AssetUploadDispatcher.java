/*
 * Starts an upload for a list of media assets by choosing one handler from the first asset whose
 * type is image or video. Stop and status calls go to that handler. A single field holds the
 * handler, so those calls act on whichever one the latest start created, and neither path receives
 * a PublishCallback.
 */
package framework.publish;

import android.content.Context;

import com.jalnelix.android.lib.media.CreativeConfig;
import com.jalnelix.android.lib.media.base.AssetInterface;
import com.jalnelix.android.lib.media.base.WDMediaAssetType;

import java.util.List;

public class AssetUploadDispatcher implements MediaUploader {

    private UploadTask uploader;


    @Override
    public void start(Context context, UploadListener progressListener, CreativeConfig config, List<AssetInterface> assetInterfaces) {

        for (int i = 0; i < assetInterfaces.size(); i++) {
            AssetInterface interfaces = assetInterfaces.get(i);
            // If an image comes first, the whole list goes to PictureUploader, other types
            // included. If a video comes first, only that asset is sent. Assets of other types are
            // skipped, and if none match, nothing starts.
            if (interfaces.getAssetType() == WDMediaAssetType.IMAGE) {
                uploader = new PictureUploader();
                uploader.start(context, false, null, progressListener, config, assetInterfaces);
                break;
            } else if (interfaces.getAssetType() == WDMediaAssetType.VIDEO) {
                uploader = new VideoPublisher();
                uploader.start(context, false, null, progressListener, config, interfaces);
                break;
            }
        }
    }

    @Override
    public boolean isUploading() {
        if (uploader instanceof VideoPublisher){
            return ((VideoPublisher)uploader).isGenerating();
        }
        return false;
    }

    @Override
    public void stop() {
        if (uploader != null){
            uploader.release();
        }
    }
}
