/*
 * Contract for starting, stopping and polling an upload of a list of media assets, given a
 * context, a listener and a creative config.
 */
package framework.publish;

import android.content.Context;

import com.jalnelix.android.lib.media.CreativeConfig;
import com.jalnelix.android.lib.media.base.AssetInterface;

import java.util.List;

public interface MediaUploader {

    void start(Context context, UploadListener progressListener, CreativeConfig config, List<AssetInterface> assetInterfaces);

    void stop();

    boolean isUploading();
}
