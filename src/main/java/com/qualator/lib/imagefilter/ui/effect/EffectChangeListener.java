package com.qualator.lib.imagefilter.ui.effect;

import android.graphics.Bitmap;

/**
 * 特效切换监听
 *
 */
public interface EffectChangeListener {
    /**
     * 选中特效切换
     *
     * @param bitmap   图片
     * @param filterId 特效ID
     */
    void onEffectChanged(Bitmap bitmap, String filterId);
}
