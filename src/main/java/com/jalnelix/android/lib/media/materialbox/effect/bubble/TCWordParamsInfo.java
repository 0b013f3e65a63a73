/*
 * Holds the settings for one text bubble: a position, a deprecated max width and a BubbleMaterial.
 * An instance can be sent through a Parcel, serialized, or deep-copied with clone. Setting the
 * material, directly or through buildDefaultBubbleInfo, runs convertMaxHeight, so a positive line
 * limit overrides a height limit. Equality looks only at the position.
 */
package com.jalnelix.android.lib.media.materialbox.effect.bubble;

import android.os.Parcel;
import android.os.Parcelable;

import com.jalnelix.android.lib.media.materialbox.model.BubbleMaterial;

import java.io.Serializable;

public class TCWordParamsInfo implements Parcelable, Serializable, Cloneable {

    private int bubblePos;

    private   @Deprecated int maxWidth;

    private BubbleMaterial bubbleInfo;

    public TCWordParamsInfo(){}

    /**
     * Reads in the same order writeToParcel writes (position, width, material), so the two must
     * always change together.
     */
    protected TCWordParamsInfo(Parcel in) {
        bubblePos = in.readInt();
        maxWidth = in.readInt();
        bubbleInfo = (BubbleMaterial) in.readSerializable();
    }

    public static final Creator<TCWordParamsInfo> CREATOR = new Creator<TCWordParamsInfo>() {
        @Override
        public TCWordParamsInfo createFromParcel(Parcel in) {
            return new TCWordParamsInfo(in);
        }

        @Override
        public TCWordParamsInfo[] newArray(int size) {
            return new TCWordParamsInfo[size];
        }
    };

    public int getBubblePos() {
        return bubblePos;
    }

    public void setBubblePos(int bubblePos) {
        this.bubblePos = bubblePos;
    }

    @Deprecated
    public int getMaxWidth() {
        return maxWidth;
    }

    @Deprecated
    public void setMaxWidth(int maxWidth) {
        this.maxWidth = maxWidth;
    }

    public BubbleMaterial getBubbleInfo() {
        return bubbleInfo;
    }

    /**
     * Normalizes the caller's material in place rather than a copy, and a null argument throws
     * inside convertMaxHeight.
     */
    public void setBubbleInfo(BubbleMaterial bubbleInfo) {
        this.bubbleInfo = bubbleInfo;
        convertMaxHeight(bubbleInfo);
    }

    /**
     * Two instances are equal whenever their positions match, even if their widths or bubbles
     * differ.
     */
    @Override
    public boolean equals(Object o) {
        if(!(o instanceof TCWordParamsInfo)){
            return false;
        }
        TCWordParamsInfo other = (TCWordParamsInfo) o;
        if(other.bubblePos == bubblePos){
            return true;
        }
        return false;
    }

    private static void convertMaxHeight(BubbleMaterial bubbleMaterial) {
        if (bubbleMaterial.getMaxLines() > 0 && bubbleMaterial.getMaxHeight() == 0) {
            bubbleMaterial.setMaxLines(bubbleMaterial.getMaxLines());
            bubbleMaterial.setMaxHeight(0);
        }
        else if (bubbleMaterial.getMaxLines() == 0 && bubbleMaterial.getMaxHeight() > 0) {
            bubbleMaterial.setMaxHeight(bubbleMaterial.getMaxHeight());
        }
        else if(bubbleMaterial.getMaxLines() >0 && bubbleMaterial.getMaxHeight()>0){          // 新老气泡都设置时,以行数为主
            bubbleMaterial.setMaxLines(bubbleMaterial.getMaxLines());
            bubbleMaterial.setMaxHeight(0);
        }
    }

    /**
     * Clones the material after the shallow copy, so edits to the copy's bubble leave the original
     * alone. This requires bubbleInfo to be set.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        TCWordParamsInfo newParamsInfo = (TCWordParamsInfo) super.clone();
        newParamsInfo.bubbleInfo = (BubbleMaterial) bubbleInfo.clone();
        return newParamsInfo;
    }

    /**
     * Returns null for a null material. Otherwise the result holds that material itself, not a
     * copy.
     */
    public static TCWordParamsInfo buildDefaultBubbleInfo(int pos,BubbleMaterial initBubble){
        if(initBubble==null){
            return null;
        }
        TCWordParamsInfo mDefaultParams = new TCWordParamsInfo();
        mDefaultParams.setBubblePos(pos);
        mDefaultParams.setBubbleInfo(initBubble);
        convertMaxHeight(initBubble);
        return mDefaultParams;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(bubblePos);
        dest.writeInt(maxWidth);
        dest.writeSerializable(bubbleInfo);
    }
}
