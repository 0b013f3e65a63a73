package com.jalnelix.android.lib.media.video;

import android.graphics.Bitmap;
import android.view.View;

import com.jalnelix.android.lib.media.ugckit.model.StickerModel;
import com.jalnelix.android.lib.media.ugckit.sticker.RuleLineElementContainerView;
import com.jalnelix.android.lib.media.ugckit.sticker.StickerElement;

import java.util.ArrayList;
import java.util.List;

import melrelor.overlay.FontBubbleSticker;

/**
 * Turns the picture stickers (all but the text bubbles) of a sticker container into StickerModels:
 * the sticker as drawn, placed by its top left corner in the canvas's pixels, shown over the
 * canvas's time span, with its view info kept for editing again.
 */
class PasterStickerConverter {

    List<StickerModel> getStickerModels(RuleLineElementContainerView container, StickerCanvas canvas) {
        List<StickerModel> models = new ArrayList<>();
        for (StickerElement element : container.getElementList()) {
            if (accepts(element)) {
                StickerModel model = toStickerModel(element, canvas);
                if (model != null) {
                    models.add(model);
                }
            }
        }
        return models;
    }

    boolean accepts(StickerElement element) {
        return !(element instanceof FontBubbleSticker);
    }

    /** The model of one sticker, or null when it has no picture yet. */
    StickerModel toStickerModel(StickerElement element, StickerCanvas canvas) {
        Bitmap bitmap = element.getElementBitmap();
        if (bitmap == null) {
            return null;
        }
        float ratio = 1f;
        View parent = element.contentView != null && element.contentView.getParent() instanceof View
                ? (View) element.contentView.getParent() : null;
        while (parent != null && !(parent instanceof RuleLineElementContainerView)) {
            parent = parent.getParent() instanceof View ? (View) parent.getParent() : null;
        }
        if (parent != null && parent.getWidth() > 0 && canvas.getWidth() > 0) {
            ratio = canvas.getWidth() / (float) parent.getWidth();
        }
        float centerX = element.getFrameRect().centerX() * ratio;
        float centerY = element.getFrameRect().centerY() * ratio;
        if (ratio != 1f) {
            Bitmap scaled = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * ratio)),
                    Math.max(1, Math.round(bitmap.getHeight() * ratio)), true);
            if (scaled != bitmap) {
                bitmap.recycle();
            }
            bitmap = scaled;
        }
        StickerModel.StickerBuilder builder = new StickerModel.StickerBuilder()
                .fromBitmap(bitmap)
                .setRect(centerX - bitmap.getWidth() / 2f, centerY - bitmap.getHeight() / 2f)
                .setStart2(startOf(element, canvas))
                .setEnd2(endOf(element, canvas));
        builder.setViewInfo(viewInfoOf(element));
        return builder.build();
    }

    com.jalnelix.android.lib.media.materialbox.effect.paster.TCPasterViewInfo viewInfoOf(StickerElement element) {
        return StickerViewInfoConverter.toPasterViewInfo(element);
    }

    /** The sticker's own start if it has a span inside the canvas's, else the canvas's start. */
    static long startOf(StickerElement element, StickerCanvas canvas) {
        if (element.getEndTime() > element.getStartTime()) {
            return Math.max(element.getStartTime(), canvas.getStartTime());
        }
        return canvas.getStartTime();
    }

    static long endOf(StickerElement element, StickerCanvas canvas) {
        if (element.getEndTime() > element.getStartTime() && canvas.getEndTime() > canvas.getStartTime()) {
            return Math.min(element.getEndTime(), canvas.getEndTime());
        }
        if (element.getEndTime() > element.getStartTime()) {
            return element.getEndTime();
        }
        return canvas.getEndTime();
    }
}
