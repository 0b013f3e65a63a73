/*
 * Routes edit-asset updates to a sticker processor or a picture-template processor, both created
 * with the dispatcher. Sticker layers rewrite the asset's bubble and paster lists. Template
 * materials attach template info and claim matching captions and pasters. Both calls return the
 * same asset object they were given, changed in place.
 */
package framework.picmerge;

import android.content.Context;

import com.jalnelix.android.lib.media.image.data.EditPhotoAsset;
import com.jalnelix.android.lib.media.materialbox.model.BizPicTemplateMaterial;
import com.jalnelix.android.lib.media.ugckit.sticker.RuleLineElementContainerView;

/**
 * 编辑资产分发
 */

public final class EditAssetDispatcher {

    private Context context;
    private PicTemplateAssetProcessor picTemplateProcessor;
    private StickerAssetProcessor stickerProcessor;

    public EditAssetDispatcher(Context context) {
        this.context = context;
        picTemplateProcessor = new PicTemplateAssetProcessor();
        stickerProcessor = new StickerAssetProcessor();
    }

    public EditPhotoAsset processStickers(EditPhotoAsset editPhotoAsset, RuleLineElementContainerView materialLayer) {
        return stickerProcessor.process(editPhotoAsset, materialLayer);
    }

    public EditPhotoAsset processPicTemplate(EditPhotoAsset editPhotoAsset, BizPicTemplateMaterial material) {
        return picTemplateProcessor.process(editPhotoAsset, material);
    }
}
