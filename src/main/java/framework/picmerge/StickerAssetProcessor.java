/*
 * Converts the elements of a sticker container view into the asset model: font bubble stickers
 * become TCBubbleViewInfo and paster stickers become TCPasterViewInfo, each filled field by field
 * from the sticker. process replaces both the bubble holder and the paster holder on the asset's
 * image info at once, while buildPasters and buildBubbles each build one holder alone. Tag
 * elements and elements of any other type are left out.
 */
package framework.picmerge;

import com.jalnelix.android.lib.media.base.IBubbleInfo;
import com.jalnelix.android.lib.media.base.IPasterContext;
import com.jalnelix.android.lib.media.base.ImageAssetInfo;
import com.jalnelix.android.lib.media.base.Pasters;
import com.jalnelix.android.lib.media.image.data.BubbleList;
import com.jalnelix.android.lib.media.image.data.EditPhotoAsset;
import com.jalnelix.android.lib.media.image.ui.widget.TagDragHelper;
import com.jalnelix.android.lib.media.materialbox.datacompat.StickerElementLayer;
import com.jalnelix.android.lib.media.materialbox.effect.paster.TCPasterViewInfo;
import com.jalnelix.android.lib.media.materialbox.model.PasterMaterial;
import com.jalnelix.android.lib.media.ugckit.sticker.RuleLineElementContainerView;
import com.jalnelix.android.lib.media.ugckit.sticker.StickerElement;
import com.jalnelix.android.lib.media.ugckit.view.bubble.TCBubbleViewInfo;
import framework.sticker.DrawableSticker;
import framework.sticker.FontBubbleSticker;
import framework.sticker.PasterSticker;
import framework.sticker.SegmentImageSticker;

import java.util.ArrayList;
import java.util.List;

/**
 * 添加贴纸 编辑组资产
 */

public final class StickerAssetProcessor implements AssetProcessor<RuleLineElementContainerView> {

    @Override
    public EditPhotoAsset process(EditPhotoAsset editPhotoAsset, RuleLineElementContainerView materialLayer) {
        // Container order is kept: bubbles and pasters each keep their relative order from the
        // element list, and a null list leaves both empty.
        List<StickerElement> stickerElementList = materialLayer.getElementList();
        List<IPasterContext> tempPasterList = new ArrayList<>();
        tempPasterList.clear();
        List<IBubbleInfo> tempBubbleList = new ArrayList();
        BubbleList bubbles = new BubbleList();
        tempBubbleList.clear();
        if (stickerElementList != null) {
            for (StickerElement element : stickerElementList) {
                // Tags are tested first, so a tag element is dropped even if it also matches a
                // sticker type.
                if (element instanceof TagDragHelper) {
                    // 商品标签 没有用到
                } else if (element instanceof FontBubbleSticker) {
                    // 气泡
                    tempBubbleList.add(toBubbleViewInfo(element));
                } else if (element instanceof PasterSticker) {
                    // 贴纸 特效
                    tempPasterList.add(toPasterViewInfo(element));
                }
            }
        }
        // 资产
        ImageAssetInfo info = editPhotoAsset.getEditContext().getImageAssetInfo();
        // 组件
        Pasters pasters = new Pasters();
        pasters.setPasterList(tempPasterList);
        // Holders are replaced, not merged: anything the asset held that the container no longer
        // has is dropped, and a null element list clears both.
        info.setPasters(pasters);
        // 添加到组件
        bubbles.setBubbleList(tempBubbleList);

        info.setBubbles(bubbles);
        editPhotoAsset.getEditContext().setImageAssetInfo(info);
        return editPhotoAsset;
    }

    /**
     * 构造贴纸容器
     */
    public static Pasters buildPasters(RuleLineElementContainerView layer) {
        // Paster-only counterpart of process; it builds the holder without touching any asset.
        List<StickerElement> stickerElementList = layer.getElementList();
        List<IPasterContext> tempPasterList = new ArrayList<>();
        tempPasterList.clear();
        if (stickerElementList != null) {
            for (StickerElement element : stickerElementList) {
                // Only paster stickers are converted here; bubbles and tags fall through empty
                // branches.
                if (element instanceof TagDragHelper) {

                } else if (element instanceof FontBubbleSticker) {

                } else if (element instanceof PasterSticker) {
                    tempPasterList.add(toPasterViewInfo(element));
                }
            }
        }

        Pasters pasters = new Pasters();
        pasters.setPasterList(tempPasterList);
        return pasters;
    }

    /**
     * 构造气泡容器
     */
    public static BubbleList buildBubbles(RuleLineElementContainerView materialLayer) {
        // Bubble-only counterpart of process; paster and tag elements are skipped.
        List<StickerElement> stickerElementList = materialLayer.getElementList();
        List<IPasterContext> tempPasterList = new ArrayList<>();
        tempPasterList.clear();
        List<IBubbleInfo> tempBubbleList = new ArrayList();
        BubbleList bubbles = new BubbleList();
        tempBubbleList.clear();
        if (stickerElementList != null) {
            for (StickerElement element : stickerElementList) {
                if (element instanceof TagDragHelper) {
                    // 商品标签 没有用到
                } else if (element instanceof FontBubbleSticker) {
                    // 气泡
                    tempBubbleList.add(toBubbleViewInfo(element));
                } else if (element instanceof PasterSticker) {
                    // 贴纸 特效
                }
            }
        }
        // 添加到组件
        bubbles.setBubbleList(tempBubbleList);
        return bubbles;
    }

    public static TCBubbleViewInfo toBubbleViewInfo(StickerElement element) {
        // The element must be a FontBubbleSticker; any other type fails this cast with a
        // ClassCastException.
        FontBubbleSticker sticker = (FontBubbleSticker) element;
        TCBubbleViewInfo bubbleInfo = new TCBubbleViewInfo();
        bubbleInfo.setEditRect(sticker.getRect());
        bubbleInfo.setHeight(sticker.getHeight());
        bubbleInfo.setWidth(sticker.getWidth());
        bubbleInfo.setViewCenterX(sticker.getX());
        bubbleInfo.setViewCenterY(sticker.getY());
        bubbleInfo.setRotation(sticker.getRotation());
        // 此处需要深拷贝
        try {
            // If cloning throws, the exception is only printed and the new info gets no view
            // params from the sticker.
            bubbleInfo.setViewParams(sticker.getParams().clone());
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        // Start and end times are always zero for bubbles built here.
        bubbleInfo.setStartTime(0);
        bubbleInfo.setEndTime(0);
        bubbleInfo.setScale(sticker.getScale());
        // The layer info is wrapped in a new StickerElementLayer built from the element's own
        // layer info.
        StickerElementLayer layer = new StickerElementLayer(element.getLayerInfo());
        bubbleInfo.setLayerInfo(layer);
        bubbleInfo.setMovable(sticker.isMovable());
        return bubbleInfo;
    }

    public static TCPasterViewInfo toPasterViewInfo(StickerElement element) {
        // The element must be a PasterSticker, and its stickerView must be non-null for the tag
        // check below.
        PasterSticker sticker = (PasterSticker) element;
        TCPasterViewInfo pasterViewInfo = new TCPasterViewInfo();
        pasterViewInfo.setEditRect(sticker.getRect());
        pasterViewInfo.setHeight(sticker.getHeight());
        pasterViewInfo.setWidth(sticker.getWidth());
        pasterViewInfo.setScale(sticker.getScale());
        pasterViewInfo.setRotation(sticker.getRotation());
        pasterViewInfo.setViewCenterX(sticker.getX());
        pasterViewInfo.setViewCenterY(sticker.getY());
        pasterViewInfo.setLayerInfo(new StickerElementLayer(element.getLayerInfo()));
        pasterViewInfo.setMovable(sticker.isMovable());
        // The label is copied only from drawable stickers.
        if (element instanceof DrawableSticker) {
            pasterViewInfo.setLabel(((DrawableSticker) element).getLabel());
        }
        // The paster material is taken from the sticker view's tag; a null tag or a tag of another
        // type leaves it unset. PicTemplateAssetProcessor matches pasters to a template by this
        // exact object.
        if (sticker.stickerView.getTag() instanceof PasterMaterial) {
            pasterViewInfo.setPasterMaterial((PasterMaterial) sticker.stickerView.getTag());
        }
        // The segmented flag is copied only from segment image stickers.
        if (element instanceof SegmentImageSticker) {
            pasterViewInfo.setSegmented(((SegmentImageSticker) element).isSegmented());
        }

        return pasterViewInfo;
    }

}
