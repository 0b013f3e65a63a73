/*
 * Holds a nine-patch description (source size, padding and the stretchable spans on each axis)
 * that NinePatchLoader packs into a binary chunk for a NinePatchDrawable. Both this class and its
 * nested Div are Serializable.
 */
package com.jalnelix.android.lib.media.materialbox.effect.bubble;

import java.io.Serializable;
import java.util.List;

public class NinePatchInfo implements Serializable {

    @Deprecated
    public String pngFilePath;//素材png文件名，已弃用，仅做兼容处理

    @Deprecated
    public String assetPath;//assets资源中的路径，已弃用，仅做兼容处理

    @Deprecated
    public int drawableId;//drawable资源定义，已弃用，仅做兼容处理

    //9patch源文件尺寸
    public int width;
    public int height;

    //9patch padding
    public int paddingLeft;
    public int paddingRight;
    public int paddingTop;
    public int paddingBottom;

    /**
     * Each Div is one stretchable span on the horizontal axis and is written to the chunk as its
     * start, then its end. divY is the same for the vertical axis.
     */
    public List<Div> divX;
    public List<Div> divY;

    // 尺寸与div都完整时返回false，否则返回true
    public boolean isValid() {
        // An empty list counts the same as a null one, and a zero width or height alone makes the
        // result true.
        return width == 0 || height == 0 ||
                divX == null || divX.size() == 0 ||
                divY == null || divY.size() == 0;
    }

    @Override
    public String toString() {
        return "NinePatchInfo{" +
                "pngFilePath='" + pngFilePath + '\'' +
                ", width=" + width +
                ", height=" + height +
                ", paddingLeft=" + paddingLeft +
                ", paddingRight=" + paddingRight +
                ", paddingTop=" + paddingTop +
                ", paddingBottom=" + paddingBottom +
                ", divX=" + divX +
                ", divY=" + divY +
                '}';
    }

    public static class Div implements Serializable {

        public int start;
        public int end;

        @Override
        public String toString() {
            return "Div{" +
                    "start=" + start +
                    ", end=" + end +
                    '}';
        }
    }
}
