/*
 * Publishes a list of assets and reports through a PublishListener; callers can also ask whether
 * it is still uploading, or cancel it.
 */
package melrelor.publish;

import android.content.Context;

import com.jalnelix.android.lib.media.CreativeConfig;
import com.jalnelix.android.lib.media.base.AssetInterface;

import java.util.List;

public interface AssetPublisher {
    void publish(Context context,
                 PublishListener listener,
                 CreativeConfig creativeConfig,
                 List<AssetInterface> assetInterfaces
    );

    boolean isUploading();

    void cancel();
}
