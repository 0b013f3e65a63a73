/*
 * Builds a font bubble sticker for the bubble material at a list position, seeding default text
 * parameters from the material's hint.
 */
package com.jalnelix.android.lib.media.ugckit.utils;

import android.content.Context;
import android.view.ViewGroup;

import com.jalnelix.android.lib.media.materialbox.effect.bubble.TCWordParamsInfo;
import com.jalnelix.android.lib.media.materialbox.model.BubbleMaterial;
import com.jalnelix.android.lib.media.ugckit.view.bubble.TCBubbleViewParams;

import melrelor.overlay.FontBubbleSticker;

public class BubbleViewFactory
{

    /**
     * 文字气泡花字
     **/
    public static FontBubbleSticker createBubble(Context context, ViewGroup container, BubbleMaterial bubbleMaterial, int position)
    {
        TCBubbleViewParams bubble;
        TCWordParamsInfo info = TCWordParamsInfo.buildDefaultBubbleInfo(position, bubbleMaterial);
        // No default word parameters for this position and material means no sticker, so callers
        // must handle a null return.
        if (info == null)
        {
            return null;
        }
        bubble = TCBubbleViewParams.createDefaultParams(bubbleMaterial.getTextHint(), info);
        // The position is stored on the params as selectedIndex as well as used to build info.
        bubble.selectedIndex = position;
        return new FontBubbleSticker(context, bubble);
    }
}
