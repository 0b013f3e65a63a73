package com.cocos.lib;

import android.app.Activity;

/**
 * EN: Android-side glue that keeps host activity lifecycle and Cocos runtime
 *     module initialization in sync. The methods on this class are meant to be
 *     called from the Activity that hosts the Cocos view, following its
 *     lifecycle.
 * <p>
 * CN: 保持宿主 Activity 生命周期与 Cocos runtime 模块初始化的 Android 侧胶水集合。
 *     本类中的方法应由承载 Cocos 视图的 Activity 按其生命周期调用。
 */
public final class CocosRuntimeEnvironment {

    /**
     * Null before init and after destroy. onResume and onPause check for that, so calling them
     * outside an init/destroy pair does nothing to sensors.
     */
    private static CocosSensorHandler sSensorHandler;

    /**
     * Static helpers only; not instantiable.
     */
    private CocosRuntimeEnvironment() {
    }

    /**
     * EN: Initialize all Cocos runtime modules that live within the current
     *     Activity: context/activity globals, battery-level broadcast,
     *     CocosHelper, audio focus, native canvas 2D, and sensor handling.
     * <p>
     * CN: 初始化所有驻留在当前 Activity 内的 Cocos 运行时模块：全局 Context/
     *     Activity、电池电量广播、CocosHelper、音频焦点、原生 Canvas2D、传感器。
     *
     * @param activity host activity that owns the Cocos runtime. / 持有 Cocos 运行时的宿主 Activity。
     */
    public static void init(final Activity activity) {
        GlobalObject.init(activity, activity); // EN: Set the global context/activity pair. / CN: 设置全局 Context/Activity。
        CocosHelper.registerBatteryLevelReceiver(activity); // EN: Register the battery broadcast receiver. / CN: 注册电池广播
        CocosHelper.init();

        CocosAudioFocusManager.registerAudioFocusListener(activity);
        CanvasRenderingContext2DImpl.init(activity);
        // Created last. A second init replaces the handler held here.
        sSensorHandler = new CocosSensorHandler(activity);

    }

    /**
     * EN: Resume sensor listening and re-register audio focus if it was lost.
     *     Should be wired to {@code Activity.onResume}.
     * <p>
     * CN: 恢复传感器监听，并在音频焦点丢失时重新注册。应在 Activity 的
     *     {@code onResume} 中调用。
     */
    public static void onResume(final Activity activity) {
        if (sSensorHandler != null) {
            sSensorHandler.onResume();
        }
        // Audio focus is re-registered only after it was lost, so a normal resume keeps the
        // listener registered in init.
        if (CocosAudioFocusManager.isAudioFocusLoss()) {
            CocosAudioFocusManager.registerAudioFocusListener(activity);
        }
    }

    /**
     * EN: Pause sensor listening. Should be wired to {@code Activity.onPause}
     *     symmetrically with {@link #onResume(Activity)}.
     * <p>
     * CN: 暂停传感器监听。应与 {@link #onResume(Activity)} 对称地在
     *     {@code Activity.onPause} 中调用。
     */
    public static void onPause() {
        if (sSensorHandler != null) {
            sSensorHandler.onPause();
        }
    }

    /**
     * EN: Release every runtime module that was set up in {@link #init(Activity)}.
     * <p>
     * CN: 释放 {@link #init(Activity)} 中初始化的所有运行时模块。
     */
    public static void destroy(final Activity activity) {
        CocosHelper.unregisterBatteryLevelReceiver(activity); // EN: Unregister the battery broadcast receiver. / CN: 注销电池广播
        CocosAudioFocusManager.unregisterAudioFocusListener(activity);
        CanvasRenderingContext2DImpl.destroy();
        CocosHelper.destroy();
        GlobalObject.destroy();
        CocosWebViewHelper.resetStaticVariables();
        CocosSensorHandler.resetStaticVariables();
        // Cleared last, so onResume and onPause do nothing until init runs again.
        sSensorHandler = null;
    }
}
