/*
 * Supplies the EditPhotoAsset that an implementer holds or builds.
 */
package melrelor.tag2;

import com.jalnelix.android.lib.media.image.data.EditPhotoAsset;

public interface PhotoAssetProvider {

    EditPhotoAsset getPhotoAsset();

}
