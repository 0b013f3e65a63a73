/*
 * Opens an image preview for a picked asset list. pick() keeps EditPhotoAsset items and items
 * whose runtime class name matches PICKER_ASSET_CLASS. It turns each kept item into a
 * PreviewItemData with its path, tags and filter id, then starts PhotoPreViewActivity at the
 * matching position.
 */
package com.jalnelix.android.lib.media.image;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.jalnelix.android.lib.media.base.AssetInterface;
import com.jalnelix.android.lib.media.base.WDMediaAssetType;
import com.jalnelix.android.lib.media.base.flow.AssetPicker;
import com.jalnelix.android.lib.media.base.flow.PickCallback;
import com.jalnelix.android.lib.media.image.data.EditPhotoAsset;
import com.jalnelix.android.lib.media.image.data.PreviewItemData;
import com.jalnelix.android.lib.media.image.ui.PhotoPreViewActivity;

import java.util.ArrayList;
import java.util.List;

public class PhotoPreviewService implements AssetPicker<EditPhotoAsset> {

    /**
     * Matched by class name, so that asset type is recognised without referencing its class.
     */
    private static final String PICKER_ASSET_CLASS = "com.jalnelix.android.lib.media.choose.data.PickerAsset";

    @Override
    public WDMediaAssetType getAssetType() {
        return WDMediaAssetType.IMAGE;
    }

    @Override
    public void pick(Context context, List<EditPhotoAsset> source, int startIndex, PickCallback callback) {
        // A null context or a missing or empty list returns without opening anything.
        if (context == null || source == null || source.size() <= 0) {
            return;
        }
        List<AssetInterface> sourceList = new ArrayList<>();
        int newStartIndex = startIndex;
        for (int i = 0; i < source.size(); i++) {
            Object item = source.get(i);
            if (item instanceof EditPhotoAsset) {
                sourceList.add((EditPhotoAsset) item);
            } else if (PICKER_ASSET_CLASS.equals(item.getClass().getName())) {
                sourceList.add((AssetInterface) item);
            } else {
                // Each item dropped at or before the start shifts the index left, so the selection
                // stays on the same image. For [A, X, B] starting at 2, X at index 1 is dropped,
                // the index becomes 1, and B is still selected.
                if (i <= newStartIndex) {
                    newStartIndex--;
                }
            }
        }
        Intent intent = new Intent(context, PhotoPreViewActivity.class);
        ArrayList<PreviewItemData> dataList = new ArrayList<>();
        for (AssetInterface assetInterface : sourceList) {
            PreviewItemData previewItemData = new PreviewItemData();
            previewItemData.setImgPath(assetInterface.getThumbnailImage());
            previewItemData.setTagDataList(assetInterface.getTag());
            try {
                // Any null along this chain is caught and printed, and that item is left without a
                // filter id.
                previewItemData.setFilterId(assetInterface.getEditContext().getImageInfo().getFilterInfo().getIdentifer());
            } catch (Exception e) {
                e.printStackTrace();
            }
            dataList.add(previewItemData);
        }
        intent.putParcelableArrayListExtra("image_preview_extra_data", dataList);
        intent.putExtra("image_preview_selected_index", newStartIndex);
        // Android requires FLAG_ACTIVITY_NEW_TASK when an activity is started from a non-Activity
        // context.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    public String getServiceName() {
        return "com.jalnelix.android.lib.media.video.PhotoPreviewServiceImpl";
    }

    @Override
    public void shutdown() {

    }
}
