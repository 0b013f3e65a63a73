/*
 * Holds the look of one text bubble as a mutable bean: background and icon, default hint, text
 * size and color, outer and middle stroke layers, line and width limits, text gravity, an id and a
 * layer order. Every setter stores its argument as given, with no checks, and clone gives a
 * shallow copy whose fields can then be changed on their own.
 */
package com.jalnelix.android.lib.media.video.ui.edit.bubble.utils;

import android.graphics.drawable.Drawable;
import android.view.Gravity;

import java.io.Serializable;

/**
 * 气泡文字的数据映射实体
 */
public class TCBubbleInfo implements Serializable, Cloneable {

    /**
     * The resource ids and the Drawable fields below are stored separately, so setting one of a
     * pair never fills in or clears the other.
     */
    private int bgDrawableResourceId;//背景图片资源ID
    private int iconDrawableResourceId;//图标图片资源ID
    private Drawable bgDrawable;//背景图片
    private Drawable iconDrawable; //icon图片
    private String hint;//根据资源提供的气泡默认提示文字
    private String utName;//用于气泡的UT事件上报
    /**
     * Text size, color, stroke widths and colors and maxLines start at zero until set.
     */
    private int textSize;//气泡文字的字号
    private int textColor;//气泡文字的颜色
    private int outStrokeColor;//文字外层描边的颜色
    private int outStrokeWidth;//文字外层描边的宽度
    private int midStrokeColor;//文字中间层描边的颜色
    private int midStrokeWidth;//文字中间层描边的宽度
    private int maxLines;//最大输入行数
    /**
     * Nothing here treats -1 specially; setMaxWidth stores any value over it.
     */
    private int maxWidth = -1;//默认不做最大宽度限制
    private int gravity = Gravity.CENTER;//默认文字气泡内居中
    /**
     * The id starts at 1 and the order at 0, and nothing in this class checks either for
     * uniqueness among bubbles.
     */
    private int id = 1;
    private int order = 0;//多模板layer图顺序


    public String getHint() {
        return hint;
    }

    public void setHint(String hint) {
        this.hint = hint;
    }

    public int getTextSize() {
        return textSize;
    }

    public void setTextSize(int textSize) {
        this.textSize = textSize;
    }

    public int getTextColor() {
        return textColor;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    public int getBgDrawableResourceId() {
        return bgDrawableResourceId;
    }

    public void setBgDrawableResourceId(int drawableId) {
        this.bgDrawableResourceId = drawableId;
    }

    public Drawable getBgDrawable() {
        return bgDrawable;
    }

    public void setBgDrawable(Drawable bgDrawable) {
        this.bgDrawable = bgDrawable;
    }


    public int getMaxLines() {
        return maxLines;
    }

    public void setMaxLines(int maxLines) {
        this.maxLines = maxLines;
    }

    public int getIconDrawableResourceId() {
        return iconDrawableResourceId;
    }

    public void setIconDrawableResourceId(int iconDrawableResourceId) {
        this.iconDrawableResourceId = iconDrawableResourceId;
    }

    public Drawable getIconDrawable() {
        return iconDrawable;
    }

    public void setIconDrawable(Drawable iconDrawable) {
        this.iconDrawable = iconDrawable;
    }

    public void setUTName(String utName){
        this.utName = utName;
    }

    public String getUtName(){
        return utName;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        // Object.clone copies each field: the ints are independent in the copy, while the two
        // Drawables and the Strings are the same objects as in the source. Because the class
        // implements Cloneable, this call does not throw CloneNotSupportedException.
        Object clone = super.clone();
        return clone;
    }

    public int getOutStrokeWidth() {
        return outStrokeWidth;
    }

    public void setOutStrokeWidth(int outStrokeWidth) {
        this.outStrokeWidth = outStrokeWidth;
    }

    public int getOutStrokeColor() {
        return outStrokeColor;
    }

    public void setOutStrokeColor(int outStrokeColor) {
        this.outStrokeColor = outStrokeColor;
    }

    public int getMidStrokeWidth() {
        return midStrokeWidth;
    }

    public void setMidStrokeWidth(int midStrokeWidth) {
        this.midStrokeWidth = midStrokeWidth;
    }

    public int getMidStrokeColor() {
        return midStrokeColor;
    }

    public void setMidStrokeColor(int midStrokeColor) {
        this.midStrokeColor = midStrokeColor;
    }

    /**
     * The value is a Gravity flag set such as Gravity.CENTER, combinable with bitwise OR, and it
     * replaces the default whole.
     */
    public void setGravity(int gravity){
        this.gravity = gravity;
    }

    public int getGravity(){
        return this.gravity;
    }

    public void setMaxWidth(int maxWidth) {
        this.maxWidth = maxWidth;
    }

    public int getMaxWidth() {
        return this.maxWidth;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getId() {
        return this.id;
    }

    /**
     * The order replaces the default of 0 as given, with no range check.
     */
    public void setOrder(int order) {
        this.order = order;
    }

    public int getOrder() {
        return this.order;
    }

}
