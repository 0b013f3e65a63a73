/*
 * Contract for writing a typed payload into an edit photo asset.
 */
package framework.picmerge;

import com.jalnelix.android.lib.media.image.data.EditPhotoAsset;

/**
 * 资产处理：把载荷写入编辑资产
 */

interface AssetProcessor<T> {

    EditPhotoAsset process(EditPhotoAsset editPhotoAsset, T payload);
}
