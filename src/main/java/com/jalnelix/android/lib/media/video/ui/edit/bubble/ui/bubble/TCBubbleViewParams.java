/*
 * Carries one bubble's text and style, compared by content and deep-copied on clone.
 */
package com.jalnelix.android.lib.media.video.ui.edit.bubble.ui.bubble;

import android.text.TextUtils;

import com.jalnelix.android.lib.media.video.ui.edit.bubble.ui.popwin.TCWordParamsInfo;

import java.io.Serializable;

public class TCBubbleViewParams implements Serializable, Cloneable {
    public String text;
    public TCWordParamsInfo wordParamsInfo;
    public int selectedIndex;

    public static TCBubbleViewParams createDefaultParams(String text, TCWordParamsInfo info) {
        TCBubbleViewParams params = new TCBubbleViewParams();
        params.text = text;
        params.wordParamsInfo = info;
        return params;
    }


    @Override
    public boolean equals(Object obj) {
        // Equal when the texts match under the null-safe TextUtils.equals and the word params are
        // equal, which TCWordParamsInfo decides by bubblePos alone; selectedIndex is not compared.
        if (obj == null || !(obj instanceof TCBubbleViewParams)) {
            return false;
        }

        TCBubbleViewParams other = (TCBubbleViewParams) obj;
        if (TextUtils.equals(other.text, text) && (other.wordParamsInfo == null
                ? wordParamsInfo == null : other.wordParamsInfo.equals(wordParamsInfo))) {
            return true;
        }
        return false;
    }

    @Override
    public TCBubbleViewParams clone() throws CloneNotSupportedException {
        TCBubbleViewParams cloneViewParams = (TCBubbleViewParams) super.clone();
        // Replaces the shared word params with its own clone, which in turn clones its bubble
        // info, so restyling the copy leaves the original untouched; wordParamsInfo must be
        // non-null here.
        cloneViewParams.wordParamsInfo = (TCWordParamsInfo) cloneViewParams.wordParamsInfo.clone();
        return cloneViewParams;
    }


}
