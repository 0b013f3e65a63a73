/*
 * Attaches picture-template info to an edit asset and moves the captions and pasters that belong
 * to the template out of the asset's general lists into that info. A new template info with empty
 * bubble and paster lists is stored first. Then each asset bubble or paster whose material is one
 * of the template's own caption or paster materials is added to the template lists and afterwards
 * removed from the asset's lists. Without a template material, the asset's template info is
 * cleared.
 */
package framework.picmerge;

import com.jalnelix.android.lib.media.base.IBubbleInfo;
import com.jalnelix.android.lib.media.base.IPasterContext;
import com.jalnelix.android.lib.media.base.Pasters;
import com.jalnelix.android.lib.media.base.editcontext.IPictureTemplateInfo;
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
import java.util.List;

public class PicTemplateAssetProcessor implements AssetProcessor<BizPicTemplateMaterial> {

    @Override
    public EditPhotoAsset process(EditPhotoAsset asset, BizPicTemplateMaterial template) {
        // Both the business template and its inner material must be present, otherwise the else
        // branch runs; the asset is dereferenced either way, so it must not be null.
        if (template != null && template.getPictureTemplateMaterial() != null) {
            PictureTemplateMaterial material = template.getPictureTemplateMaterial();
            // 创造模板组件
            PicTemplateInfo picTemplateInfo = new PicTemplateInfo();
            // The bubble and paster lists start empty and receive only the items claimed from the
            // asset below.
            List<IPasterContext> tempPasterList = new ArrayList<>();
            Pasters pasters = new Pasters();
            pasters.setPasterList(tempPasterList);
            picTemplateInfo.setPasters(pasters);
            picTemplateInfo.setMaterial(material);
            picTemplateInfo.setBizTypeId(template.getBizTypeId());

            List<IBubbleInfo> tempBubbleList = new ArrayList();
            BubbleList bubbles = new BubbleList();
            bubbles.setBubbleList(tempBubbleList);

            picTemplateInfo.setBubbles(bubbles);
            asset.getEditContext().getImageAssetInfo().setPictureTemplateInfo(picTemplateInfo);
            if (asset.getEditContext().getImageAssetInfo().getBubbles() != null) {
                BubbleList bubbleList;
                // Assumes the asset's bubbles are a BubbleList whose entries are all
                // TCBubbleViewInfo.
                bubbleList = (BubbleList) asset.getEditContext().getImageAssetInfo().getBubbles();
                if (bubbleList.getBubbleList() != null && bubbleList.getBubbleList().size() > 0) {
                    for (int i = 0; i < bubbleList.getBubbleList().size(); i++) {
                        TCBubbleViewInfo bubbleViewInfo = (TCBubbleViewInfo) bubbleList.getBubbleList().get(i);
                        BubbleMaterial caption = bubbleViewInfo.getViewParams().wordParamsInfo.getBubbleInfo();
                        if (material != null && material.getCaptions() != null && material.getCaptions().size() > 0) {
                            for (PicTemplateBubbleMaterial bubble : material.getCaptions()) {
                                // Matching is by reference: a bubble is claimed only when its
                                // caption is the same object as the template's caption.
                                if (caption == bubble.getCaption()) {
                                    picTemplateInfo.getBubbles().getBubbleList().add(bubbleViewInfo);
                                }
                            }
                        }
                    }
                    // Removal runs only after all matching, so the index loop above never sees the
                    // list shrink. Example: with asset bubbles A, B and C, where A and C use
                    // template captions, B stays in the asset and A and C move to the template.
                    for (int i = 0; i < picTemplateInfo.getBubbles().getBubbleList().size(); i++) {
                        //means ugckit bubbleViewInfo is picTemplateBubbleViewInfo, should be remove
                        bubbleList.getBubbleList().remove(picTemplateInfo.getBubbles().getBubbleList().get(i));
                    }
                }
            }

            if (asset.getEditContext().getImageAssetInfo().getPasters() != null) {

                // Same assumption for pasters: a Pasters holder whose entries are all
                // TCPasterViewInfo.
                Pasters pasters1 = (Pasters) asset.getEditContext().getImageAssetInfo().getPasters();
                if (pasters1.getPasterList() != null && pasters1.getPasterList().size() > 0) {
                    for (int i = 0; i < pasters1.getPasterList().size(); i++) {
                        TCPasterViewInfo pasterViewInfo = (TCPasterViewInfo) pasters1.getPasterList().get(i);
                        PasterMaterial paster = pasterViewInfo.getPasterMaterial();
                        // Only a null paster list is guarded here; the material itself is known to
                        // be non-null on this branch.
                        if (material.getPasters() != null) {
                            for (PicTemplatePasterMaterial pasterMeterial : material.getPasters()) {
                                // Identity match again: the paster's material must be the very
                                // object the template references.
                                if (paster == pasterMeterial.getPaster()) {
                                    picTemplateInfo.getPasters().getPasterList().add(pasterViewInfo);
                                }
                            }
                        }
                    }
                    for (int i = 0; i < picTemplateInfo.getPasters().getPasterList().size(); i++) {
                        //means ugckit pasterViewInfo is templatePasterViewInfo, should be remove
                        pasters1.getPasterList().remove(picTemplateInfo.getPasters().getPasterList().get(i));
                    }
                }
            }
        } else {
            // No template, or no template material, clears any template info the asset held.
            asset.getEditContext().getImageAssetInfo().setPictureTemplateInfo((IPictureTemplateInfo) null);
        }

        // The same asset instance is returned, changed in place.
        return asset;
    }
}
