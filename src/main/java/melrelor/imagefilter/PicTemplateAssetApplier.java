/*
 * Records a picture template on an asset and moves the asset's bubbles and pasters that belong to
 * it into the template's own lists. It builds a PicTemplateInfo with empty lists and attaches it
 * to the image info. It then matches each existing bubble's BubbleMaterial and each paster's
 * PasterMaterial against the template's captions and pasters, copying matches into the template
 * and removing them from the asset-level lists. It must run after element data is already on the
 * image info, for example from ElementAssetApplier, or there is nothing to move.
 */
package melrelor.imagefilter;

import com.jalnelix.android.lib.media.base.IBubbleInfo;
import com.jalnelix.android.lib.media.base.IBubbles;
import com.jalnelix.android.lib.media.base.IPasterContext;
import com.jalnelix.android.lib.media.base.Pasters;
import com.jalnelix.android.lib.media.image.data.BubbleList;
import com.jalnelix.android.lib.media.image.data.EditPhotoAsset;
import com.jalnelix.android.lib.media.materialbox.effect.paster.TCPasterViewInfo;
import com.jalnelix.android.lib.media.materialbox.model.BizPicTemplateMaterial;
import com.jalnelix.android.lib.media.materialbox.model.BubbleMaterial;
import com.jalnelix.android.lib.media.materialbox.model.PasterMaterial;
import com.jalnelix.android.lib.media.materialbox.model.PicTemplateBubbleMaterial;
import com.jalnelix.android.lib.media.materialbox.model.PicTemplatePasterMaterial;
import com.jalnelix.android.lib.media.materialbox.model.PictureTemplateMaterial;
import com.jalnelix.android.lib.media.ugckit.view.bubble.TCBubbleViewInfo;
import com.jalnelix.android.lib.media.ugckit.view.pictemplate.data.PicTemplateInfo;

import java.util.ArrayList;

/**
 * 把模板中相关的数据放入 asset 对象中
 */

public class PicTemplateAssetApplier implements AssetApplier<BizPicTemplateMaterial> {
    @Override
    public EditPhotoAsset applyAsset(EditPhotoAsset asset, BizPicTemplateMaterial materialInfo) {
        // Any previous template info is replaced here. The else branch clears it instead.
        if (materialInfo != null && materialInfo.getPictureTemplateMaterial() != null) {
            PictureTemplateMaterial pictureTemplateMaterial = materialInfo.getPictureTemplateMaterial();
            PicTemplateInfo templateInfo = new PicTemplateInfo();
            ArrayList<IPasterContext> pasterViewInfos = new ArrayList<>();
            Pasters pasters = new Pasters();
            pasters.setPasters(pasterViewInfos);
            templateInfo.setPasters(pasters);
            templateInfo.setMaterial(pictureTemplateMaterial);
            templateInfo.setBizTypeId(materialInfo.getBizTypeId());
            ArrayList<IBubbleInfo> bubbleViewInfos = new ArrayList<>();
            BubbleList bubbles = new BubbleList();
            bubbles.setBubbleViewInfos(bubbleViewInfos);
            templateInfo.setBubbles(bubbles);
            asset.getEditContext().getImageInfo().setPictureTemplateInfo(templateInfo);
            IBubbles assetBubbles = asset.getEditContext().getImageInfo().getBubbles();
            if (assetBubbles != null) {
                // The casts assume a BubbleList holding TCBubbleViewInfo items; any other
                // implementation throws ClassCastException.
                BubbleList bubbleList = ((BubbleList) asset.getEditContext().getImageInfo().getBubbles());
                if (bubbleList.getBubbles() != null && bubbleList.getBubbles().size() > 0) {
                    for (int i = 0; i < bubbleList.getBubbles().size(); i++) {
                        TCBubbleViewInfo bubbleViewInfo = (TCBubbleViewInfo) bubbleList.getBubbles().get(i);
                        // Matching compares references, so a bubble belongs to the template only
                        // if it holds the very same material object as a caption, not an equal
                        // copy.
                        BubbleMaterial bubble = bubbleViewInfo.getViewParams().wordParamsInfo.getBubbleInfo();
                        if (pictureTemplateMaterial == null || pictureTemplateMaterial.getCaptions() == null || pictureTemplateMaterial.getCaptions().size() <= 0) {
                            continue;
                        }
                        // A bubble that matches several captions is added once for each match.
                        for (PicTemplateBubbleMaterial picTemplateBubbleMaterial : pictureTemplateMaterial.getCaptions()) {
                            if (bubble == picTemplateBubbleMaterial.getCaption()) {
                                templateInfo.getBubbles().getBubbles().add(bubbleViewInfo);
                            }
                        }
                    }
                    //剔除用过的数据
                    for (int i = 0; i < templateInfo.getBubbles().getBubbles().size(); i++) {
                        // Removal waits until all matching is done, so the index loop above does
                        // not skip entries. Each remove call drops the first equal element from
                        // the asset list.
                        bubbleList.getBubbles().remove(templateInfo.getBubbles().getBubbles().get(i));
                    }
                }
            }
            if (asset.getEditContext().getImageInfo().getPasters() != null) {
                Pasters pastersInfo = ((Pasters) asset.getEditContext().getImageInfo().getPasters());
                if (pastersInfo.getPasters() != null && pastersInfo.getPasters().size() > 0) {
                    for (int i = 0; i < pastersInfo.getPasters().size(); i++) {
                        TCPasterViewInfo pasterViewInfo = (TCPasterViewInfo) pastersInfo.getPasters().get(i);
                        PasterMaterial pasterMaterial = pasterViewInfo.getTcPasterInfo();
                        // A template without pasters leaves every asset paster in place.
                        if (pictureTemplateMaterial.getPasters() == null) {
                            continue;
                        }
                        for (PicTemplatePasterMaterial picTemplatePasterMaterial : pictureTemplateMaterial.getPasters()) {
                            // This is a reference comparison, like the bubble case, against the
                            // PasterMaterial tag that toPasterViewInfo stored.
                            if (pasterMaterial == picTemplatePasterMaterial.getPaster()) {
                                templateInfo.getPasters().getPasters().add(pasterViewInfo);
                            }
                        }
                    }
                    //剔除用过的数据
                    for (int i = 0; i < templateInfo.getPasters().getPasters().size(); i++) {
                        // Matched pasters leave the asset-level list, so each paster is kept in
                        // only one of the two lists.
                        pastersInfo.getPasters().remove(templateInfo.getPasters().getPasters().get(i));
                    }
                }
            }
        } else {
            asset.getEditContext().getImageInfo().setPictureTemplateInfo(null);
        }

        return asset;
    }
}
