package com.jalnelix.android.lib.media.choose;

import com.jalnelix.android.lib.media.base.flow.AssetListCallback;
import com.jalnelix.android.lib.media.choose.data.PickerAsset;

/**
 * Fixes the asset list callback's element type to PickerAsset.
 */
public interface PickerAssetCallback extends AssetListCallback<PickerAsset> {

}
