/*
 * Read-only view of a paster (type, id, icon and file paths, title, description and display
 * offsets), implemented by PasterEffect.
 */
package com.jalnelix.android.lib.media.materialbox.effect.paster;

/**
 * 贴纸信息
 */
public interface PasterInfo {
    /**
     * 获取贴纸类型
     * @return 贴纸类型 {@link com.jalnelix.android.lib.media.materialbox.effect.paster.PasterBase#TYPE_STATIC}
     * {@link com.jalnelix.android.lib.media.materialbox.effect.paster.PasterBase#TYPE_KEYFRAME} {@link com.jalnelix.android.lib.media.materialbox.effect.paster.PasterBase#TYPE_LOCATION}
     */
    int getType();

    /**
     * 获取贴纸Id
     */
    long getId();

    String getIcon();

    String getPath();

    String getTitle();

    /**
     * PasterParser fills the X offset from the JSON "width" value and the Y offset from "height".
     */
    int getOffsetX();

    int getOffsetY();

    String getDescription();
}
