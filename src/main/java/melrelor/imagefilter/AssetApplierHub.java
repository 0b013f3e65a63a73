/*
 * Entry point for the edit page that sends sticker data and template data to two appliers. Both
 * appliers are created once per hub, and each fills the given asset and returns that same asset.
 */
package melrelor.imagefilter;

import android.content.Context;

import com.jalnelix.android.lib.media.image.data.EditPhotoAsset;
import com.jalnelix.android.lib.media.materialbox.model.BizPicTemplateMaterial;
import com.jalnelix.android.lib.media.ugckit.sticker.RuleLineElementContainerView;

/**
 * 从编辑页获取数据填充到生成的 asset 对象上。
 */

public final class AssetApplierHub {
    private Context context;
    private PicTemplateAssetApplier picTemplateApplier;
    private ElementAssetApplier stickerApplier;

    public AssetApplierHub(Context context) {
        this.context = context;
        picTemplateApplier = new PicTemplateAssetApplier();
        stickerApplier = new ElementAssetApplier();
    }

    /**
     * Puts the container's paster and bubble records on the asset's image info, replacing the
     * lists that were there before.
     */
    public EditPhotoAsset applySticker(EditPhotoAsset asset, RuleLineElementContainerView overlayViews) {
        return stickerApplier.applyAsset(asset, overlayViews);
    }

    /**
     * A null material, or one without a picture template, clears the asset's template info.
     */
    public EditPhotoAsset applyPicTemplate(EditPhotoAsset asset, BizPicTemplateMaterial materialInfo) {
        return picTemplateApplier.applyAsset(asset, materialInfo);
    }

}
