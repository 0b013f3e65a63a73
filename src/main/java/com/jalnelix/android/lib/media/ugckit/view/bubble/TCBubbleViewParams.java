/*
 * Holds the text and bubble style info for one bubble text, plus a selected index and a clip
 * callback. It can be parcelled, serialized and cloned, and equality compares only the text and
 * the style info.
 */
package com.jalnelix.android.lib.media.ugckit.view.bubble;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.jalnelix.android.lib.media.materialbox.effect.bubble.TCWordParamsInfo;

import java.io.Serializable;

/**
 * Module:   TCBubbleViewParams
 * 气泡字模型类
 */
public class TCBubbleViewParams implements Parcelable, Serializable, Cloneable {

    /**
     * 文本
     */
    public String text;

    /**
     * 气泡字特效
     */
    public TCWordParamsInfo wordParamsInfo;
    /**
     * 气泡字选中索引
     */
    public int selectedIndex;
    /**
     * 气泡字超过最大行数，裁剪完文字后回调
     */
    public transient TextClipCallback textClipCallback;

    /**
     * 获取默认气泡字model
     *
     * @param text           文本
     * @param wordParamsInfo 气泡字特效
     * @return 气泡字model
     */
    public static TCBubbleViewParams createDefaultParams(String text, TCWordParamsInfo wordParamsInfo) {
        // selectedIndex starts at 0 and no callback is set.
        TCBubbleViewParams tcBubbleViewParams = new TCBubbleViewParams();
        tcBubbleViewParams.text = text;
        tcBubbleViewParams.wordParamsInfo = wordParamsInfo;
        return tcBubbleViewParams;
    }

    public TCBubbleViewParams() {

    }

    /**
     * Fields are read in the same order writeToParcel writes them. The callback is neither written
     * nor read, so an unparcelled copy has none.
     */
    protected TCBubbleViewParams(Parcel in) {
        selectedIndex = in.readInt();
        text = in.readString();
        wordParamsInfo = (TCWordParamsInfo) in.readValue(TCWordParamsInfo.class.getClassLoader());
    }

    @Override
    public boolean equals(Object o) {
        boolean equals = false;
        // selectedIndex and the callback are ignored, so params that differ only in selection
        // compare equal.
        if (o != null && o instanceof TCBubbleViewParams) {
            TCBubbleViewParams compare = (TCBubbleViewParams) o;
            // 当且仅当文字、气泡字模型都同时相等的时候两个TCBubbleViewParams是相等的
            if (TextUtils.equals(compare.text, text)
                    && (compare.wordParamsInfo == null ? wordParamsInfo == null
                    : compare.wordParamsInfo.equals(wordParamsInfo))) {
                equals = true;
            }
        }
        return equals;
    }

    @Override
    public TCBubbleViewParams clone() throws CloneNotSupportedException {
        // super.clone copies every field shallowly, including the callback; wordParamsInfo is then
        // replaced by its own clone.
        TCBubbleViewParams bubbleViewParams = (TCBubbleViewParams) super.clone();
        bubbleViewParams.wordParamsInfo = (TCWordParamsInfo) bubbleViewParams.wordParamsInfo.clone();
        return bubbleViewParams;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(selectedIndex);
        dest.writeString(text);
        dest.writeValue(wordParamsInfo);
    }

    public static final Creator<TCBubbleViewParams> CREATOR = new Creator<TCBubbleViewParams>() {
        @Override
        public TCBubbleViewParams createFromParcel(Parcel in) {
            return new TCBubbleViewParams(in);
        }

        @Override
        public TCBubbleViewParams[] newArray(int size) {
            return new TCBubbleViewParams[size];
        }
    };

    public interface TextClipCallback {
        /**
         * 气泡字裁剪完后的文本回调
         *
         * @param text 气泡字裁剪裁剪完后的文本
         */
        void onTextClipped(String text);
    }
}
