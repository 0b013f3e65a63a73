/*
 * Converts the elements of a RuleLineElementContainerView into records: FontBubbleSticker elements
 * become TCBubbleViewInfo bubbles, and other BaseStickerElement elements become TCPasterViewInfo
 * pasters. PicElement entries and elements of any other type are skipped. applyAsset writes both
 * lists into the asset's image info, while collectPasters and collectBubbles each return one kind.
 * All three keep the container's element order.
 */
package melrelor.imagefilter;

import com.jalnelix.android.lib.media.base.IBubbleInfo;
import com.jalnelix.android.lib.media.base.IPasterContext;
import com.jalnelix.android.lib.media.base.ImageAssetInfo;
import com.jalnelix.android.lib.media.base.Pasters;
import com.jalnelix.android.lib.media.image.data.BubbleList;
import com.jalnelix.android.lib.media.image.data.EditPhotoAsset;
import com.jalnelix.android.lib.media.image.ui.widget.PicElement;
import com.jalnelix.android.lib.media.materialbox.datacompat.StickerElementLayer;
import com.jalnelix.android.lib.media.materialbox.effect.paster.TCPasterViewInfo;
import com.jalnelix.android.lib.media.materialbox.model.PasterMaterial;
import com.jalnelix.android.lib.media.ugckit.sticker.RuleLineElementContainerView;
import com.jalnelix.android.lib.media.ugckit.sticker.StickerElement;
import com.jalnelix.android.lib.media.ugckit.view.bubble.TCBubbleViewInfo;
import melrelor.overlay.BaseStickerElement;
import melrelor.overlay.CutoutStickerElement;
import melrelor.overlay.DrawableOverlay;
import melrelor.overlay.FontBubbleSticker;

import java.util.ArrayList;
import java.util.List;

/**
 * 把 RuleLineElementContianerView 中 element 的数据依次存放到 asset
 */

public final class ElementAssetApplier implements AssetApplier<RuleLineElementContainerView> {

    @Override
    public EditPhotoAsset applyAsset(EditPhotoAsset asset, RuleLineElementContainerView container) {
        // If the element list is null, the asset still receives an empty Pasters and an empty
        // BubbleList, which replace any earlier ones.
        List<StickerElement> stickers = container.getElementList();
        ArrayList<IPasterContext> pasterViewInfos = new ArrayList<>();
        pasterViewInfos.clear();
        ArrayList<IBubbleInfo> bubbleViewInfos = new ArrayList<>();
        BubbleList bubbles = new BubbleList();
        bubbleViewInfos.clear();
        if (stickers != null) {
            for (StickerElement stickerElement : stickers) {
                // The order of these checks decides the kind. A PicElement is dropped even if it
                // also matches a later type, and a FontBubbleSticker is never recorded as a
                // paster.
                if (stickerElement instanceof PicElement) {
                    continue;
                } else if (stickerElement instanceof FontBubbleSticker) {
                    bubbleViewInfos.add(toBubbleViewInfo(stickerElement));
                } else if (stickerElement instanceof BaseStickerElement) {
                    pasterViewInfos.add(toPasterViewInfo(stickerElement));
                }
            }
        }
        // The image info object is changed in place and then set back on the edit context.
        ImageAssetInfo info = asset.getEditContext().getImageInfo();
        Pasters pasters = new Pasters();
        pasters.setPasters(pasterViewInfos);
        info.setPasters(pasters);
        bubbles.setBubbleViewInfos(bubbleViewInfos);
        info.setBubbles(bubbles);
        //把数据存进 asset
        asset.getEditContext().setImageInfo(info);
        return asset;
    }

    /**
     * 提取容器中的 paster 数据
     */
    public static Pasters collectPasters(RuleLineElementContainerView container) {
        // Uses the same classification as applyAsset but keeps only pasters. Bubbles are ignored,
        // and no asset is written.
        List<StickerElement> stickers = container.getElementList();
        ArrayList<IPasterContext> pasterViewInfos = new ArrayList<>();
        pasterViewInfos.clear();
        if (stickers != null) {
            for (StickerElement layer : stickers) {
                if (layer instanceof PicElement) {
                    continue;
                } else if (layer instanceof FontBubbleSticker) {
                } else if (layer instanceof BaseStickerElement) {
                    pasterViewInfos.add(toPasterViewInfo(layer));
                }
            }
        }
        Pasters pasters = new Pasters();
        pasters.setPasters(pasterViewInfos);
        return pasters;
    }

    /**
     * 提取 bubble 数据
     */
    public static BubbleList collectBubbles(RuleLineElementContainerView container) {
        // Keeps only bubbles. The paster list built here stays empty and is not returned.
        List<StickerElement> stickers = container.getElementList();
        List<IPasterContext> pasterViewInfos = new ArrayList<>();
        pasterViewInfos.clear();
        ArrayList<IBubbleInfo> bubbleViewInfos = new ArrayList<>();
        BubbleList bubbles = new BubbleList();
        bubbleViewInfos.clear();
        if (stickers != null) {
            for (StickerElement layer : stickers) {
                if (layer instanceof PicElement) {
                    continue;
                } else if (layer instanceof FontBubbleSticker) {
                    bubbleViewInfos.add(toBubbleViewInfo(layer));
                } else if (layer instanceof BaseStickerElement) {
                }
            }
        }
        bubbles.setBubbleViewInfos(bubbleViewInfos);
        return bubbles;
    }

    /**
     * The caller must pass a FontBubbleSticker, or the cast throws. The view params are stored as
     * a clone; if cloning is not supported, the error is only printed and the params stay unset.
     * Start and end times are always 0.
     */
    public static TCBubbleViewInfo toBubbleViewInfo(StickerElement layer) {
        FontBubbleSticker fontBubbleSticker = (FontBubbleSticker) layer;
        TCBubbleViewInfo viewInfo = new TCBubbleViewInfo();
        viewInfo.setEditRect(fontBubbleSticker.getBounds());
        viewInfo.setHeight(fontBubbleSticker.getHeight());
        viewInfo.setWidth(fontBubbleSticker.getWidth());
        viewInfo.setViewCenterX(fontBubbleSticker.getPosX());
        viewInfo.setViewCenterY(fontBubbleSticker.getPosY());
        viewInfo.setRotation(fontBubbleSticker.getRotation());
        try {
            viewInfo.setViewParams(fontBubbleSticker.getParams().clone());
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        viewInfo.setStartTime(0);
        viewInfo.setEndTime(0);
        viewInfo.setScale(((FontBubbleSticker) layer).getScale());
        viewInfo.setLayerInfo(new StickerElementLayer(layer.getLayerInfo()));
        viewInfo.setMovable(fontBubbleSticker.isMovable());
        return viewInfo;
    }


    /**
     * The caller must pass a BaseStickerElement, or the cast throws. Optional fields depend on the
     * type: a DrawableOverlay's name becomes the text, and a CutoutStickerElement records its
     * cutout flag.
     */
    public static TCPasterViewInfo toPasterViewInfo(StickerElement layer) {
        BaseStickerElement baseStickerElement = (BaseStickerElement) layer;
        TCPasterViewInfo viewInfo = new TCPasterViewInfo();
        viewInfo.setEditRect(baseStickerElement.getBounds());
        viewInfo.setHeight(baseStickerElement.getHeight());
        viewInfo.setWidth(baseStickerElement.getWidth());
        viewInfo.setImageScale(baseStickerElement.getScale());
        viewInfo.setRotate(baseStickerElement.getRotation());
        viewInfo.setMovex(baseStickerElement.getPosX());
        viewInfo.setMovey(baseStickerElement.getPosY());
        viewInfo.setLayerInfo(new StickerElementLayer(layer.getLayerInfo()));
        viewInfo.setMovable(baseStickerElement.isMovable());
        if (layer instanceof DrawableOverlay) {
            viewInfo.setText(((DrawableOverlay) layer).getName());
        }
        // A PasterMaterial tag on contentView links the record to its source material.
        // PicTemplateAssetApplier later matches template pasters against this object by reference.
        if (baseStickerElement.contentView.getTag() instanceof PasterMaterial) {
            viewInfo.setTcPasterInfo((PasterMaterial) baseStickerElement.contentView.getTag());
        }
        if(layer instanceof CutoutStickerElement){
            viewInfo.setSegmentEnable(((CutoutStickerElement)layer).isCutoutEnabled());
        }
        return viewInfo;
    }
}
