/*
 * Converts the sticker elements shown in a RuleLineElementContainerView into StickerModel objects,
 * and into plain view-info records that hold each sticker's state. An instance keeps one paster
 * converter and one bubble converter. Each list method hands elements to one of them: font bubble
 * stickers go to the bubble converter, everything else to the paster converter. The two static
 * methods need no instance and copy position, rotation, scale, bounds and layer from an overlay
 * into a new TCBubbleViewInfo or TCPasterViewInfo.
 */
package com.jalnelix.android.lib.media.video;

import android.content.Context;

import com.jalnelix.android.lib.media.materialbox.datacompat.StickerElementLayer;
import com.jalnelix.android.lib.media.materialbox.effect.paster.TCPasterViewInfo;
import com.jalnelix.android.lib.media.materialbox.model.PasterMaterial;
import com.jalnelix.android.lib.media.ugckit.model.StickerModel;
import com.jalnelix.android.lib.media.ugckit.sticker.RuleLineElementContainerView;
import com.jalnelix.android.lib.media.ugckit.sticker.StickerElement;
import com.jalnelix.android.lib.media.ugckit.view.bubble.TCBubbleViewInfo;

import java.util.ArrayList;
import java.util.List;

import melrelor.overlay.BaseStickerElement;
import melrelor.overlay.CutoutStickerElement;
import melrelor.overlay.DrawableOverlay;
import melrelor.overlay.FontBubbleSticker;
import melrelor.overlay.GifStickerElement;

/**
 * ================================================
 * 贴纸元素与StickerModel、视图信息之间的转换
 * ================================================
 */

public final class StickerViewInfoConverter {
    private Context context;
    /**
     * Both converters are created once in the constructor and reused by every list method of this
     * instance.
     */
    private PasterStickerConverter pasterConverter;
    private BubbleStickerConverter bubbleConverter;

    public StickerViewInfoConverter(Context context) {
        this.context = context;
        pasterConverter = new PasterStickerConverter();
        bubbleConverter = new BubbleStickerConverter();
    }

    /**
     * 获取贴纸模型，并把其中的视图信息加入pasterViewInfoList
     */
    public List<StickerModel> getPasterStickerModels(RuleLineElementContainerView mStickerView,
                                                     StickerCanvas mStickerCanvas,
                                                     List<TCPasterViewInfo> pasterViewInfoList) {

        // The paster converter decides which elements become models; this method only gathers
        // their view infos afterwards. A null pasterViewInfoList skips that step. Models whose
        // view info is null are still returned but add nothing to the list. The list is appended
        // to, not cleared, so calling twice with the same list adds every info twice.
        List<StickerModel> pasterModels = pasterConverter.getStickerModels(mStickerView, mStickerCanvas);

        if (pasterViewInfoList != null){
            for (StickerModel model : pasterModels) {
                if (model.getViewInfo() != null)
                    pasterViewInfoList.add(model.getViewInfo());
            }
        }
        return pasterModels;
    }

    /**
     * 获取气泡文字贴纸模型
     */
    public List<StickerModel> getBubbleStickerModels(RuleLineElementContainerView mStickerView,
                                                     StickerCanvas mStickerCanvas){
        // Plain delegation; unlike getPasterStickerModels, no view infos are collected for
        // bubbles.
        return bubbleConverter.getStickerModels(mStickerView, mStickerCanvas);
    }

    /**
     * Visits each element once and picks the converter by type, so a mix of two bubbles and one
     * paster yields up to three models. Elements whose converter returns null are dropped rather
     * than kept as gaps. Each insert at index 0 shifts the whole ArrayList, so the cost grows with
     * the square of the element count.
     */
    public List<StickerModel> getAllStickerModels(RuleLineElementContainerView mStickerView,
                                                  StickerCanvas mStickerCanvas) {

        List<StickerModel> stickerModels = new ArrayList<>();
        for (StickerElement element : mStickerView.getElementList()) {
            StickerModel model;
            if (element instanceof FontBubbleSticker) {
                model = bubbleConverter.toStickerModel(element, mStickerCanvas);
            } else {
                model = pasterConverter.toStickerModel(element, mStickerCanvas);
            }
            // 插入到头部，结果与元素列表顺序相反
            if(model != null) {
                stickerModels.add(0, model);
            }
        }

        return stickerModels;
    }


    /**
     * Builds a new info from the overlay's current state. The params are stored as a clone, not
     * the overlay's own object. If cloning is refused, the exception is printed and the info keeps
     * no params, while the remaining fields are still set.
     */
    public static TCBubbleViewInfo toBubbleViewInfo(FontBubbleSticker bubbleOverlay) {
        TCBubbleViewInfo viewInfo = new TCBubbleViewInfo();
        viewInfo.setViewCenterX(bubbleOverlay.getPosX());
        viewInfo.setViewCenterY(bubbleOverlay.getPosY());
        viewInfo.setRotation(bubbleOverlay.getRotation());
        viewInfo.setEditRect(bubbleOverlay.getBounds());
        try {
            viewInfo.setViewParams(bubbleOverlay.getParams().clone());
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        viewInfo.setStartTime(bubbleOverlay.getStartTime());
        viewInfo.setEndTime(bubbleOverlay.getEndTime());
        viewInfo.setScale(bubbleOverlay.getScale());
        viewInfo.setLayerInfo(new StickerElementLayer(bubbleOverlay.getLayer()));
        return viewInfo;
    }

    /**
     * Returns null for an element that is neither a BaseStickerElement nor a GifStickerElement. It
     * also returns null for a gif element without material or local paths, unless the first branch
     * already built an info.
     */
    public static TCPasterViewInfo toPasterViewInfo(StickerElement element) {
        TCPasterViewInfo viewInfo = null;
        if (element instanceof BaseStickerElement) {
            BaseStickerElement stickerElement = (BaseStickerElement) element;
            viewInfo = new TCPasterViewInfo();
            viewInfo.setEditRect(stickerElement.getBounds());
            viewInfo.setHeight(stickerElement.getHeight());
            viewInfo.setWidth(stickerElement.getWidth());
            viewInfo.setImageScale(stickerElement.getScale());
            viewInfo.setRotate(stickerElement.getRotation());
            viewInfo.setMovex(stickerElement.getPosX());
            viewInfo.setMovey(stickerElement.getPosY());
            viewInfo.setLayerInfo(new StickerElementLayer(stickerElement.getLayer()));
            if (element instanceof DrawableOverlay) {
                viewInfo.setText(((DrawableOverlay) element).getName());
            }
            // The material is read from the content view's tag; a tag of any other type, or none,
            // leaves the paster material unset.
            if (stickerElement.contentView.getTag() instanceof PasterMaterial) {
                viewInfo.setTcPasterInfo((PasterMaterial) stickerElement.contentView.getTag());
            }
            if (element instanceof CutoutStickerElement){
                viewInfo.setSegmentEnable(((CutoutStickerElement)element).isCutoutEnabled());
            }
        }
        // This check runs after the first branch, not instead of it. If a gif element that is also
        // a BaseStickerElement has material with local paths, the info built above is replaced by
        // a new one without the name and cutout flag.
        if (element instanceof GifStickerElement) {
            GifStickerElement guiGTextOverlay = (GifStickerElement) element;
            PasterMaterial vodCreatorInfo = guiGTextOverlay.getMaterial();
            if (vodCreatorInfo != null && vodCreatorInfo.getLocalPaths() != null) {
                viewInfo = new TCPasterViewInfo();
                viewInfo.setEditRect(guiGTextOverlay.getBounds());
                viewInfo.setHeight(guiGTextOverlay.getHeight());
                viewInfo.setWidth(guiGTextOverlay.getWidth());
                viewInfo.setImageScale(guiGTextOverlay.getScale());
                viewInfo.setRotate(guiGTextOverlay.getRotation());
                viewInfo.setMovex(guiGTextOverlay.getPosX());
                viewInfo.setMovey(guiGTextOverlay.getPosY());
                viewInfo.setTcPasterInfo(vodCreatorInfo);
                viewInfo.setLayerInfo(new StickerElementLayer(guiGTextOverlay.getLayer()));
            }
        }

        return viewInfo;
    }


}
