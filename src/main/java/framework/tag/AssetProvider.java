/*
 * Exposes the photo asset being edited to callers that need it.
 */
package framework.tag;

import com.jalnelix.android.lib.media.image.data.EditPhotoAsset;

public interface AssetProvider {

    EditPhotoAsset getAsset();

}
