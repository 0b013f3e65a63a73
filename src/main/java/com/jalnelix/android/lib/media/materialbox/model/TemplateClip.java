/*
 * Serializable clip of a template, holding a file path resolved against a parent directory, start
 * and end times, a duration, an index, a slot, and an optional solid-color string. getColorInt
 * turns the color text into an Android color int, and getAbsoluteFilePath resolves the clip file.
 */
package com.jalnelix.android.lib.media.materialbox.model;

import android.graphics.Color;
import android.text.TextUtils;

import java.io.File;
import java.io.Serializable;

public class TemplateClip implements Serializable{
    private static final long serialVersionUID = 2555567092632590459L;
    private String parentPath;
    private String path;
    private long startTime =0;
    private long endTime = 0;
    private int duration;
    private int index;
    /**
     * Starts at -1 instead of the int default 0.
     */
    private int slot = -1;

    /**
     * 纯色
     */
    private String color;

    public String getColor() {
        return color;
    }

    /**
     * Null or empty input gives Color.TRANSPARENT, as does any text not starting with "0x" or "#".
     * "0x" text is rewritten with a "#" prefix, e.g. "0xFF00FF00" becomes "#FF00FF00".
     * Color.parseColor throws IllegalArgumentException on text it cannot read. The prefix test is
     * case-sensitive, so "0X..." yields transparent.
     */
    public int getColorInt(){
        if (TextUtils.isEmpty(color)) {
            return Color.TRANSPARENT;
        } else if (color.startsWith("0x")){
            // Because the text starts with "0x", the first "x" is at index 1, and everything after
            // it is the hex body.
            int index = color.indexOf("x");
            return Color.parseColor("#"+ color.substring(index+1));
        }else if (color.startsWith("#")){
            return Color.parseColor(color);
        }
        return Color.TRANSPARENT;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public int getDuration() {
        return duration;
    }

    public int getSlot() {
        return slot;
    }

    public void setSlot(int slot) {
        this.slot = slot;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void setParentPath(String parentPath) {
        this.parentPath = parentPath;
    }

    /**
     * An empty path gives "". A path that already exists on disk is returned unchanged. Otherwise
     * it is joined to parentPath, which must then be non-null.
     */
    public String getAbsoluteFilePath(){
        if (TextUtils.isEmpty(getPath())){
            return "";
        }
        File file = new File(getPath());
        if (file.exists()){
            return getPath();
        }else {
            // Avoids a doubled separator. With parentPath "/a/b/" and path "c.mp4" the result is
            // "/a/b/c.mp4"; "/a/b" gives the same string through the else branch.
            if (parentPath.endsWith("/") && path != null){
                return parentPath + path;
            }else {
                return parentPath +File.separator + path;
            }
        }
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }
}
