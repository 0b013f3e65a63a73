/*
 * Bubble text-sticker material that adds drag limits, text styling, shadow, nine-patch stretch and
 * colourful settings to the shared Material fields. The getters for path and three colour fields
 * run the stored raw values through the inherited convertLocalPath and convertToColorString.
 * needDownload combines a local completeness check with the base class decision. updateMaterial
 * refreshes the fields from a JSON string or from another instance.
 */
package com.jalnelix.android.lib.media.materialbox.model;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.jalnelix.android.lib.media.materialbox.effect.bubble.NinePatchInfo;

public class BubbleMaterial extends Material implements Cloneable {

    /**
     * 对齐方式 常量
     */
    public static final int CENTER_ALIGNMENT = 0x00;
    public static final int LEFT_ALIGNMENT = 0x01;
    public static final int RIGHT_ALIGNMENT = 0x02;

    /**
     * 0-水平居中 1-水平居左 2-水平居右
     */
    private int bubbleAlignment;

    private static final long serialVersionUID = -3226033040110896284L;

    public int getTextMidStrokeWidth() {
        return textMidStrokeWidth;
    }

    public void setTextMidStrokeWidth(int textMidStrokeWidth) {
        this.textMidStrokeWidth = textMidStrokeWidth;
    }

    /**
     * Any effectId of zero or below is reported as a fixed fallback id, and only positive ids go
     * through the superclass getter.
     */
    @Override
    public long getEffectId() {
        // default id for bubble materials without an id
        return effectId <= 0 ? 5000000000L : super.getEffectId();
    }

    /**
     * 气泡贴纸素材文件夹名称（content.json中的path字段）
     */
    private String path;

    /**
     * 文字贴纸描述
     */
    private String desc;

    /**
     * 可拖拽最大X轴长度
     */
    private float maxWidth;

    /**
     * 可拖拽最大Y轴长度
     */
    private float maxHeight;

    /**
     * 最大文字行数
     */
    private int maxLines;

    /**
     * 展示的字号
     */
    private float textSize;

    /**
     * 默认展示的提示语句
     */
    private String textHint;

    /**
     * 默认展示的文字颜色
     */
    private String textColor;

    /**
     * 默认背景颜色
     */
    private String bkgColor;

    /**
     * 文字描边颜色
     */
    private String textStrokeColor;

    /**
     * 描边宽度
     */
    private int textStrokeWidth;

    /**
     * 字体
     */
    private TextFont font;

    /**
     * 描边颜色
     */
    private String textMidStrokeColor;

    /**
     * 描边宽度
     */
    private int textMidStrokeWidth;
    
    /**
     * 阴影
     */
    private BubbleShadow shadow;
    
    /**
     * 气泡倾斜角度
     */
    private float italicAngle;
    
    /**
     * 伸缩
     */
    private NinePatchInfo ninePatch;

    /**
     * 彩虹色信息
     */
    private BubbleColorful colorful;

    /**
     * 贴纸本地路径
     */
    public String getPath() {
        // Stores the raw folder name but returns it run through convertLocalPath, so callers
        // always get the converted form.
        return convertLocalPath(path);
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public float getMaxWidth() {
        return maxWidth;
    }

    public void setMaxWidth(float maxWidth) {
        this.maxWidth = maxWidth;
    }

    public float getMaxHeight() {
        return maxHeight;
    }

    public void setMaxHeight(float maxHeight) {
        this.maxHeight = maxHeight;
    }

    public int getMaxLines() {
        return maxLines;
    }

    public void setMaxLines(int maxLines) {
        this.maxLines = maxLines;
    }

    public float getTextSize() {
        return textSize;
    }

    public void setTextSize(float textSize) {
        this.textSize = textSize;
    }

    public String getTextHint() {
        return textHint;
    }

    public void setTextHint(String textHint) {
        this.textHint = textHint;
    }

    public String getTextColor() {
        // The text, stroke and mid-stroke colour getters convert their stored value, while
        // bkgColor is returned as stored.
        return convertToColorString(textColor);
    }

    public void setTextColor(String textColor) {
        this.textColor = textColor;
    }

    public String getBkgColor() {
        return bkgColor;
    }

    public void setBkgColor(String bkgColor) {
        this.bkgColor = bkgColor;
    }

    public String getTextStrokeColor() {
        return convertToColorString(textStrokeColor);
    }

    public void setTextStrokeColor(String textStrokeColor) {
        this.textStrokeColor = textStrokeColor;
    }

    public TextFont getFont() {
        return font;
    }

    public void setFont(TextFont font) {
        this.font = font;
    }

    public String getTextMidStrokeColor() {
        return convertToColorString(textMidStrokeColor);
    }

    public void setTextMidStrokeColor(String textMidStrokeColor) {
        this.textMidStrokeColor = textMidStrokeColor;
    }

    public int getTextStrokeWidth() {
        return textStrokeWidth;
    }

    public void setTextStrokeWidth(int textStrokeWidth) {
        this.textStrokeWidth = textStrokeWidth;
    }

    public BubbleShadow getShadow() {
        return shadow;
    }

    public void setShadow(BubbleShadow shadow) {
        this.shadow = shadow;
    }

    public float getItalicAngle() {
        return italicAngle;
    }

    public void setItalicAngle(float italicAngle) {
        this.italicAngle = italicAngle;
    }

    public NinePatchInfo getNinePatch() {
        return ninePatch;
    }

    public void setNinePatch(NinePatchInfo ninePatch) {
        this.ninePatch = ninePatch;
    }

    public BubbleColorful getColorful() {
        return colorful;
    }

    public void setColorful(BubbleColorful colorful) {
        this.colorful = colorful;
    }

    public int getBubbleAlignment() {
        return bubbleAlignment;
    }

    public void setBubbleAlignment(int bubbleAlignment) {
        this.bubbleAlignment = bubbleAlignment;
    }

    @Override
    public boolean needDownload() {
        // True only when a required field is missing and the base class also asks for a download,
        // so a complete material never downloads, whatever the base class says.
        return checkParams() && super.needDownload();
    }

    private boolean checkParams() {
        // Reads the fields directly, so effectId is tested before the getEffectId fallback
        // applies, and 00 is plain zero. For example, textSize 0 with every other field set
        // returns true.
        return effectId == 0
                || TextUtils.isEmpty(title)
                || maxHeight == 00
                || maxWidth == 00
                || textSize == 00
                || TextUtils.isEmpty(textColor)
                || TextUtils.isEmpty(textHint);
    }

    @Override
    public void updateMaterial(String json) {
        // A null string returns before anything changes. A parse failure is printed and swallowed
        // before any field is set.
        if (json == null) {
            return;
        }
        try {
            BubbleMaterial updateMaterial = JSON.parseObject(json, BubbleMaterial.class);
            updateMaterial(updateMaterial);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void updateMaterial(BubbleMaterial updateMaterial) {
        if (updateMaterial != null) {
            // Values come through the source's getters, so path and the colour fields arrive
            // already converted. Every listed field is overwritten even when the source holds null
            // or zero.
            setPath(updateMaterial.getPath());
            setDesc(updateMaterial.getDesc());
            // Of the inherited fields only the icon is copied, so effectId and title keep their
            // current values.
            setIcon(updateMaterial.getIcon());
            setTextSize(updateMaterial.getTextSize());
            setMaxHeight(updateMaterial.getMaxHeight());
            setMaxLines(updateMaterial.getMaxLines());
            setMaxWidth(updateMaterial.getMaxWidth());
            setTextColor(updateMaterial.getTextColor());
            setTextHint(updateMaterial.getTextHint());
            setTextMidStrokeColor(updateMaterial.getTextMidStrokeColor());
            setTextStrokeWidth(updateMaterial.getTextStrokeWidth());
            setTextStrokeColor(updateMaterial.getTextStrokeColor());
            setTextMidStrokeWidth(updateMaterial.getTextMidStrokeWidth());
            setFont(updateMaterial.getFont());
            setShadow(updateMaterial.getShadow());
            setItalicAngle(updateMaterial.getItalicAngle());
            setNinePatch(updateMaterial.getNinePatch());
            setColorful(updateMaterial.getColorful());
            setBubbleAlignment(updateMaterial.getBubbleAlignment());
        }
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        // Makes clone public and delegates to the superclass. The nested font, shadow, ninePatch
        // and colorful objects are not copied here.
        return super.clone();
    }

    @Override
    public String toString() {
        // fastjson serializes through the getters, so the text shows the converted path and
        // colours and the fallback effect id.
        return JSON.toJSONString(this);
    }
}
