/*
 * Converts the sticker elements shown in a RuleLineElementContainerView into StickerModel lists
 * for the editor, and into view-info objects that record a sticker's geometry, timing and layer.
 * The instance methods delegate to a PasterStickerConverter and a BubbleStickerConverter, and
 * toAllStickerModels sends each element to one of them by its type. The two static methods read a
 * single sticker directly and need no instance.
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
import framework.sticker.BaseSticker;
import framework.sticker.DrawableSticker;
import framework.sticker.FontBubbleSticker;
import framework.sticker.GifSticker;
import framework.sticker.SegmentImageSticker;

import java.util.ArrayList;
import java.util.List;

public final class StickerConverter2 {

    private Context             context;
    /**
     * Both converters are created in the constructor and reused by every call on this instance.
     */
    private PasterStickerConverter pasterConverter;
    private BubbleStickerConverter bubbleConverter;

    public StickerConverter2(Context context) {
        this.context = context;
        pasterConverter = new PasterStickerConverter();
        bubbleConverter = new BubbleStickerConverter();
    }

    /**
     * Besides returning the paster models, appends each model's non-null paster view info to the
     * caller's pasterViewInfos list, which is changed in place; pass null to skip this.
     */
    public List<StickerModel> toStickerModels(RuleLineElementContainerView stickerView, CanvasParams canvasParams, List<TCPasterViewInfo> pasterViewInfos) {
        List<StickerModel> modelList = pasterConverter.toModels(stickerView, canvasParams);
        if (pasterViewInfos != null) {
            for (StickerModel model : modelList) {
                if (model.getPasterViewInfo() != null) {
                    pasterViewInfos.add(model.getPasterViewInfo());
                }
            }
        }
        return modelList;
    }

    public List<StickerModel> toBubbleModels(RuleLineElementContainerView stickerView, CanvasParams canvasParams) {
        return bubbleConverter.toModels(stickerView, canvasParams);
    }

    public List<StickerModel> toAllStickerModels(RuleLineElementContainerView stickerView, CanvasParams canvasParams) {
        List<StickerModel> list = new ArrayList<>();
        // Elements are read in the container's order, and each kept model is inserted at index 0;
        // with elements A, B, C the result is C, B, A.
        for (StickerElement element : stickerView.getElementList()) {
            StickerModel model;
            // FontBubbleSticker elements go to the bubble converter and every other element goes
            // to the paster converter. A null model is dropped without changing the order of the
            // rest.
            if (element instanceof FontBubbleSticker) {
                model = bubbleConverter.toModel(element, canvasParams);
            } else {
                model = pasterConverter.toModel(element, canvasParams);
            }
            if (model != null) {
                // later elements go in front
                list.add(0, model);
            }
        }
        return list;
    }

    /**
     * Copies position, rotation, edit rect, timing and scale straight from the sticker. The view
     * params are cloned, so the info holds its own copy of them.
     */
    public static TCBubbleViewInfo toBubbleViewInfo(FontBubbleSticker bubbleSticker) {
        TCBubbleViewInfo viewInfo = new TCBubbleViewInfo();
        viewInfo.setViewCenterX(bubbleSticker.getX());
        viewInfo.setViewCenterY(bubbleSticker.getY());
        viewInfo.setRotation(bubbleSticker.getRotation());
        viewInfo.setEditRect(bubbleSticker.getRect());
        try {
            viewInfo.setViewParams(bubbleSticker.getParams().clone());
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        viewInfo.setStartTime(bubbleSticker.getStartTime());
        viewInfo.setEndTime(bubbleSticker.getEndTime());
        viewInfo.setScale(bubbleSticker.getScale());
        // The layer is wrapped in a new StickerElementLayer rather than stored as the sticker's
        // own object.
        StickerElementLayer layer = new StickerElementLayer(bubbleSticker.getLayer());
        viewInfo.setLayerInfo(layer);
        return viewInfo;
    }

    /**
     * Returns null unless the element is a BaseSticker, or a GifSticker whose material has local
     * paths. A BaseSticker gets its geometry and layer, plus a name, material and segmentation
     * flag where its type or tag allows.
     */
    public static TCPasterViewInfo toPasterViewInfo(StickerElement element) {
        TCPasterViewInfo viewInfo = null;
        if (element instanceof BaseSticker) {
            BaseSticker stickerElement = (BaseSticker) element;
            viewInfo = new TCPasterViewInfo();
            viewInfo.setEditRect(stickerElement.getRect());
            viewInfo.setHeight(stickerElement.getHeight());
            viewInfo.setWidth(stickerElement.getWidth());
            viewInfo.setScale(stickerElement.getScale());
            viewInfo.setRotation(stickerElement.getRotation());
            viewInfo.setViewCenterX(stickerElement.getX());
            viewInfo.setViewCenterY(stickerElement.getY());

            StickerElementLayer layer = new StickerElementLayer(stickerElement.getLayer());
            viewInfo.setLayerInfo(layer);

            if (element instanceof DrawableSticker) {
                DrawableSticker drawableSticker = (DrawableSticker) element;
                String stickerName = drawableSticker.getLabel();
                viewInfo.setName(stickerName);
            }
            // The material is taken from the content view's tag only when that tag is a
            // PasterMaterial; any other tag leaves it unset.
            if (stickerElement.contentView.getTag() instanceof PasterMaterial) {
                PasterMaterial pasterMaterial = (PasterMaterial) stickerElement.contentView.getTag();
                viewInfo.setPasterMaterial(pasterMaterial);
            }
            if (element instanceof SegmentImageSticker) {
                SegmentImageSticker segmentImageSticker = (SegmentImageSticker) element;
                viewInfo.setSegmented(segmentImageSticker.isSegmented());
            }
        }

        // When this branch applies, it builds a new info that replaces anything made above. A
        // GifSticker without material or local paths keeps whatever the BaseSticker branch
        // produced, which may be null.
        if (element instanceof GifSticker) {
            GifSticker gifSticker= (GifSticker) element;
            PasterMaterial pasterMaterial = gifSticker.getMaterial();
            if (pasterMaterial!=null && pasterMaterial.getLocalPaths()!=null) {
                viewInfo = new TCPasterViewInfo();
                viewInfo.setEditRect(gifSticker.getRect());
                viewInfo.setHeight(gifSticker.getHeight());
                viewInfo.setWidth(gifSticker.getWidth());
                viewInfo.setScale(gifSticker.getScale());
                viewInfo.setRotation(gifSticker.getRotation());
                viewInfo.setViewCenterX(gifSticker.getX());
                viewInfo.setViewCenterY(gifSticker.getY());
                viewInfo.setPasterMaterial(pasterMaterial);
                StickerElementLayer layer = new StickerElementLayer(gifSticker.getLayer());
                viewInfo.setLayerInfo(layer);
            }

        }

        return viewInfo;
    }

}
