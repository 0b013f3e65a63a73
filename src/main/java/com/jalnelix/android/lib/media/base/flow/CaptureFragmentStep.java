/*
 * Contract for one tab-like step of a capture flow. It supplies a unique key, title, icon,
 * Fragment and asset type, and runs against a CaptureConfig with a selection callback. Its show,
 * hide and event hooks do nothing by default.
 */
package com.jalnelix.android.lib.media.base.flow;

import android.view.View;

import androidx.fragment.app.Fragment;

import com.jalnelix.android.lib.media.base.WDCaptureAssetType;

import java.util.Map;

/**
 * 模版 step 的基类
 */
public interface CaptureFragmentStep<Config extends CaptureConfig, Callback extends AssetSelectCallback> extends CaptureFlowService {
    /**
     * 获取 step 的唯一 key
     */
    String getKey();

    /**
     * tab 的标题
     */
    int getTitleRes();

    default String getTitle2() {
        return "";
    }

    /**
     * tab 的小标题，默认无
     */
    default String getSubtitle() {
        return "";
    }

    /**
     * tab 的图标
     */
    int getIconRes();

    /**
     * 获取 fragment 实例
     */
    Fragment getFragment();

    default void bindView(View view) {
    }

    void execute(Config model, Callback delegate);

    /**
     * The default neither calls execute nor reads params, so a step driven this way must override
     * it.
     */
    default void executeWithParams(Config model, Map params, Callback delegate) {
    }

    /**
     * 模版变成显示状态之前调用
     */
    default void onShow() {
    }

    /**
     * 模版变成隐藏状态之前调用
     */
    default void onHide() {
    }

    /**
     * tab 的事件回调
     */
    default void handleEvent(CaptureLifecycleListener callback) {
    }

    /**
     * 模版的内容类型
     */
    WDCaptureAssetType getAssetType();

}
