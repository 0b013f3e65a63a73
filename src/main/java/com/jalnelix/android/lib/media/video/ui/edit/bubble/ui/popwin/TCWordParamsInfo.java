/*
 * Holds the bubble choice for a word layer: the bubble's index, an outer max width and its
 * TCBubbleInfo style, with equality by index and a deep clone.
 */
package com.jalnelix.android.lib.media.video.ui.edit.bubble.ui.popwin;

import com.jalnelix.android.lib.media.video.ui.edit.bubble.utils.TCBubbleInfo;

import java.io.Serializable;

public class TCWordParamsInfo implements Serializable,Cloneable {

    private int bubblePos;

    /**
     * TCBubbleViewHelper compares this with pixel widths; zero or less means no outer limit.
     */
    private int maxWidth;

    private TCBubbleInfo bubbleInfo;


    public int getBubblePos() {
        return bubblePos;
    }

    public void setBubblePos(int bubblePos) {
        this.bubblePos = bubblePos;
    }

    public int getMaxWidth() {
        return maxWidth;
    }

    public void setMaxWidth(int maxWidth) {
        this.maxWidth = maxWidth;
    }


    public TCBubbleInfo getBubbleInfo() {
        return bubbleInfo;
    }

    public void setBubbleInfo(TCBubbleInfo bubbleInfo) {
        this.bubbleInfo = bubbleInfo;
    }

    @Override
    public boolean equals(Object obj) {
        if(!(obj instanceof TCWordParamsInfo)){
            return false;
        }else{
            //用气泡的index进行比对
            TCWordParamsInfo info = (TCWordParamsInfo) obj;
            // Only bubblePos is compared, so two infos with the same index but a different max
            // width or style are equal.
            if(info.bubblePos==bubblePos){
                return true;
            }
            return false;
        }
    }


    @Override
    public Object clone() throws CloneNotSupportedException {
        TCWordParamsInfo wordParamsInfo= (TCWordParamsInfo) super.clone();
        // Clones the style too, so the copy can be restyled on its own; bubbleInfo must be set.
        wordParamsInfo.bubbleInfo= (TCBubbleInfo) wordParamsInfo.getBubbleInfo().clone();
        return wordParamsInfo;
    }
}
