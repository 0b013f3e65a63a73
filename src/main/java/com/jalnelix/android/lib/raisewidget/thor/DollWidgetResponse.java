/*
 * Carries the widget call result: claim status, texts, image URL, level, rule URL and check code.
 * The award image is held as a decoded bitmap wrapped so that it survives Java serialization with
 * the rest of the object. The jump URL is kept apart in shared preferences through static helpers,
 * not in the instance.
 */
package com.jalnelix.android.lib.raisewidget.thor;

import android.content.Context;
import android.graphics.Bitmap;

import com.jalnelix.android.lib.raisewidget.util.PreferenceHelper;
import com.jalnelix.android.lib.raisewidget.util.SerialBitmap;

import java.io.Serializable;

/**
 * 小组件接口返回实体
 *
 */
public class DollWidgetResponse implements Serializable {
    private static final long serialVersionUID = 1L;

    private static final String KEY_JUMP_URL = "doll_jump_url";

    /**
     * 领奖状态
     */
    public int receiveStatus;

    /**
     * 领奖条件文案
     */
    public String title;

    /**
     * 礼物图
     */
    public String awardImg;

    /**
     * 奖励
     */
    public String value;

    /**
     * 等级
     */
    public int level;

    /**
     * 规则url
     */
    public String url;

    /**
     * 校验码
     */
    public String checkCode;

    /**
     * Wrapped in SerialBitmap because android.graphics.Bitmap is not Serializable, so a bare
     * Bitmap field would make serializing this object fail.
     */
    private SerialBitmap awardBitmap;

    /**
     * A null argument still creates a wrapper, whose bitmap is then null.
     */
    public void setAwardBitmap(Bitmap awardBitmap) {
        this.awardBitmap = new SerialBitmap(awardBitmap);
    }

    /**
     * Returns null both when no bitmap was ever set and when the wrapper holds none.
     */
    public Bitmap getAwardBitmap() {
        return awardBitmap != null ? awardBitmap.bitmap : null;
    }

    @Override
    public String toString() {
        return "EntranceResponse{" +
                "receiveStatus=" + receiveStatus +
                ", title='" + title + '\'' +
                ", awardImg='" + awardImg + '\'' +
                ", value=" + value +
                ", level=" + level +
                ", url='" + url + '\'' +
                ", checkCode='" + checkCode + '\'' +
                '}';
    }

    /**
     * Reads the stored jump URL through PreferenceHelper under a fixed key. It is static and
     * independent of any response instance, so the value outlives the object.
     */
    public static String getJumpUrl(Context context) {
        return PreferenceHelper.get(context, KEY_JUMP_URL);
    }

    public static void putJumpUrl(Context context, String jumpUrl) {
        PreferenceHelper.put(context, KEY_JUMP_URL, jumpUrl);
    }
}
