/*
 * Value object holding image processing settings: target size, two mode values, tag colour and
 * text, zoom, output format and a flag whose default is read from WdImage. equals and hashCode
 * both cover all nine fields, so two instances with equal settings act as one key in hash-based
 * collections. toString prints all nine fields as well.
 */
package com.qualator.wdimage.imagelib.fetch;

import com.facebook.common.internal.Objects;
import com.qualator.wdimage.imagelib.widget.WdImageUrl;

/**
 * 记录图片处理格式的一些元数据
 */
@Deprecated
public class WdImgUrlFormat {

    private int width;
    private int height;
    private int cpMode;
    private int sdMode;
    private int tagColor;
    private String tagTxt;
    private int zoom;
    private String imgFormat;
    /**
     * The default is taken from the WdImage singleton each time an instance is created; copyFrom
     * then overwrites it with the url's own value.
     */
    private boolean isFormat = com.qualator.wdimage.imagelib.WdImage.getInstance().isUrlFormat();

    /**
     * Copies six fields from a WdImageUrl. tagColor, zoom and tagTxt keep their defaults of 0, 0
     * and null, so copies differ in those only after the setters are used.
     */
    public static final WdImgUrlFormat copyFrom(WdImageUrl url) {
        WdImgUrlFormat rlt = new WdImgUrlFormat();
        rlt.cpMode = url.getTargetCpMode();
        rlt.sdMode = url.getTargetSdMode();
        rlt.height = url.getTargetHeight();
        rlt.width = url.getTargetWidth();
        rlt.imgFormat = url.getTargetFormatInStr();
        rlt.isFormat = url.isUriFormat();
        return rlt;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    /**
     * The accessor names are shortened: getCp/setCp and getSd/setSd read and write cpMode and
     * sdMode.
     */
    public int getCp() {
        return cpMode;
    }

    public void setCp(int cpMode) {
        this.cpMode = cpMode;
    }

    public int getSd() {
        return sdMode;
    }

    public void setSd(int sdMode) {
        this.sdMode = sdMode;
    }

    public int getTagColor() {
        return tagColor;
    }

    public void setTagColor(int tagColor) {
        this.tagColor = tagColor;
    }

    public String getTagTxt() {
        return tagTxt;
    }

    public void setTagTxt(String tagTxt) {
        this.tagTxt = tagTxt;
    }

    public int getZoom() {
        return zoom;
    }

    public void setZoom(int zoom) {
        this.zoom = zoom;
    }

    public String getImgFormat() {
        return imgFormat;
    }

    public void setImgFormat(String imgFormat) {
        this.imgFormat = imgFormat;
    }

    public boolean isFormat() {
        return isFormat;
    }

    public void setIsFormat(boolean isFormat) {
        this.isFormat = isFormat;
    }

    /**
     * A null or non-WdImgUrlFormat argument returns false through the instanceof check. The two
     * strings are compared with Objects.equal, which treats two nulls as equal.
     */
    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof WdImgUrlFormat)) {
            return false;
        }
        WdImgUrlFormat o = (WdImgUrlFormat) obj;
        return this.width == o.width &&
                this.height == o.height &&
                this.cpMode == o.cpMode &&
                this.sdMode == o.sdMode &&
                this.tagColor == o.tagColor &&
                this.zoom == o.zoom &&
                this.isFormat == o.isFormat &&
                Objects.equal(tagTxt, o.tagTxt) &&
                Objects.equal(imgFormat, o.imgFormat);
    }

    /**
     * Hashes exactly the fields that equals compares, so equal instances always produce the same
     * hash.
     */
    @Override
    public int hashCode() {
        return Objects.hashCode(width, height, cpMode, sdMode, tagColor,
                zoom, isFormat, tagTxt, imgFormat);
    }

    /**
     * The labels differ from the field names: cpMode prints as cp, sdMode as sd and isFormat as
     * isUrlFormat.
     */
    @Override
    public String toString() {
        return Objects.toStringHelper(this)
                .add("width", width)
                .add("height", height)
                .add("cp", cpMode)
                .add("sd", sdMode)
                .add("tagColor", tagColor)
                .add("tagTxt", tagTxt)
                .add("zoom", zoom)
                .add("imgFormat", imgFormat)
                .add("isUrlFormat", isFormat)
                .toString();
    }
}
