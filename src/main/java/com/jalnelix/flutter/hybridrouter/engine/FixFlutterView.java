/*
 * Wraps a FlutterView so that several lifecycle and input calls cannot crash the host. On attach
 * it reads the superclass's private androidTouchProcessor by reflection and keeps it, so
 * onTouchEvent can dispatch through it directly and fall back to the superclass handler on any
 * exception. Detach swallows NullPointerException, configuration changes are ignored until an
 * engine is attached, and a null proxy view yields false.
 */
package com.jalnelix.flutter.hybridrouter.engine;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import io.flutter.embedding.android.AndroidTouchProcessor;
import io.flutter.embedding.android.FlutterView;
import io.flutter.embedding.android.RenderMode;
import io.flutter.embedding.android.TransparencyMode;
import io.flutter.embedding.engine.FlutterEngine;

import java.lang.reflect.Field;

/**
 * 增加了容错机制的 FlutterView
 */
public class FixFlutterView extends FlutterView {
    public FixFlutterView(Context context) {
        super(context);
    }

    public FixFlutterView(Context context, RenderMode renderMode) {
        super(context, renderMode);
    }

    public FixFlutterView(Context context, TransparencyMode transparencyMode) {
        super(context, transparencyMode);
    }

    public FixFlutterView(Context context, RenderMode renderMode,
                          TransparencyMode transparencyMode) {
        super(context, renderMode, transparencyMode);
    }

    public FixFlutterView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    // 通过反射取得的父类 androidTouchProcessor
    AndroidTouchProcessor touchProcessor;

    /**
     * Attaches through the superclass first, then looks the field up on the direct superclass of
     * the runtime class; any Throwable from either step is printed and swallowed, leaving
     * touchProcessor unchanged.
     */
    @Override
    public void attachToFlutterEngine(FlutterEngine flutterEngine) {
        try {
            super.attachToFlutterEngine(flutterEngine);
            Field sAndroidTouchProcessor = this.getClass().getSuperclass().getDeclaredField("androidTouchProcessor");
            sAndroidTouchProcessor.setAccessible(true);
            // Read only after the superclass attach has returned, so it holds whatever value that
            // call left in the field.
            touchProcessor = (AndroidTouchProcessor)sAndroidTouchProcessor.get(this);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    @Override
    public void detachFromFlutterEngine() {
        /**
         * 捕获引擎分离时的空指针异常，避免 crash
         */
        try {
            super.detachFromFlutterEngine();
        } catch (NullPointerException ex) {
            ex.printStackTrace();
        }
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        /**
         * 未连接 FlutterEngine 时忽略配置变更
         */
        if (isAttachedToFlutterEngine()) {
            super.onConfigurationChanged(newConfig);
        }
    }

    @Override
    public boolean checkInputConnectionProxy(View view) {
        /**
         * view 为 null 时直接返回 false
         */
        if (view != null) {
            return super.checkInputConnectionProxy(view);
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        /**
         * 通过自行获取的 touchProcessor 分发事件，失败时交给父类处理
         */
        try {
            // requestUnbufferedDispatch exists only from API 21, hence the version check.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                requestUnbufferedDispatch(event);
            }
            // If touchProcessor is still null because attach failed or never ran, the
            // NullPointerException lands in the catch and the superclass handles the event
            // instead.
            return touchProcessor.onTouchEvent(event);
        } catch (Exception e) {
            e.printStackTrace();
            return super.onTouchEvent(event);
        }
    }
}
