/*
 * Stacks a FlutterView, an optional splash view and a background view in one FrameLayout, and
 * removes the splash parts once Flutter shows its first frame. showFlutterView clears the views
 * from an earlier call, adds the new FlutterView, then either adds the splash view and waits for
 * the first frame (engine attached, nothing rendered yet) or waits for an engine to attach and
 * reruns itself. The background view is added last, so it sits above the other two;
 * setSplashBitmap puts a bitmap on it, and the first-frame listener clears that bitmap 20 ms after
 * removing the splash view.
 */
package com.jalnelix.flutter.hybridrouter.page;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import io.flutter.embedding.android.FlutterView;
import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.embedding.engine.renderer.FlutterUiDisplayListener;

/**
 * Flutter 开屏页控件
 */
public class FlutterSplashView extends FrameLayout {
    public FlutterSplashView(Context context) {
        super(context);
    }

    public FlutterSplashView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FlutterSplashView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public FlutterSplashView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * The view currently shown; replaced on each showFlutterView call after its first-frame
     * listener is removed.
     */
    private FlutterView flutterView;
    /**
     * Created once on the first showFlutterView call and reused, being removed and re-added on
     * every later call.
     */
    private View backgroundView;
    /**
     * May be null, in which case no splash view is added.
     */
    private View splashView;

    /**
     * Flutter 首帧显示监听器
     */
    private final FlutterUiDisplayListener firstFrameListener = new FlutterUiDisplayListener() {
        @Override
        public void onFlutterUiDisplayed() {
            // 首帧显示后移除开屏View，并延迟移除启动背景
            removeSplashView();
            // The background is cleared a little later than the splash view is removed, with a 20
            // ms delay.
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    clearSplashBackground();
                }
            }, 20);
        }

        @Override
        public void onFlutterUiNoLongerDisplayed() {
        }
    };

    /**
     * Flutter Engine 绑定监听器
     */
    private final FlutterView.FlutterEngineAttachmentListener engineAttachmentListener =
            new FlutterView.FlutterEngineAttachmentListener() {
                // Unregisters itself so it fires once, then reruns showFlutterView with the
                // current fields; the engine is now attached, so that call normally takes the
                // first-frame branch.
                @Override
                public void onFlutterEngineAttachedToFlutterView(FlutterEngine engine) {
                    // 移除该监听器
                    flutterView.removeFlutterEngineAttachmentListener(this);
                    // 显示Flutter View
                    showFlutterView(flutterView, splashView);
                }

                @Override
                public void onFlutterEngineDetachedFromFlutterView() {
                }
            };

    /**
     * 显示 FlutterView 及启动页View
     */
    public void showFlutterView(FlutterView flutterView, View splashView) {
        // 清理上一个 FlutterView 渲染和监听
        if (this.flutterView != null) {
            // Without this, the old view's first frame could later remove the newly set splash
            // view.
            this.flutterView.removeOnFirstFrameRenderedListener(firstFrameListener);
            this.removeView(this.flutterView);
        }

        // 清理背景View
        if (backgroundView != null) {
            this.removeView(backgroundView);
        }

        // 清理上一个启动View
        if (this.splashView != null) {
            this.removeView(this.splashView);
        }

        this.flutterView = flutterView;
        this.addView(flutterView);
        this.splashView = splashView;

        // 安装启动页View监听
        if (isWaitingForFirstFrame(flutterView)) {
            // The splash view is only added while a first frame is pending; if the engine is
            // attached and a frame was already rendered, neither listener is installed and the
            // splash view is stored but not shown.
            if (splashView != null) {
                this.addView(splashView);
            }
            flutterView.addOnFirstFrameRenderedListener(firstFrameListener);
        } else if (!flutterView.isAttachedToFlutterEngine()) {
            // With no engine yet, the splash view is not added here; it is added when the
            // attachment listener reruns this method.
            flutterView.addFlutterEngineAttachmentListener(engineAttachmentListener);
        }

        // 添加背景View
        if (this.backgroundView == null) {
            this.backgroundView = new View(flutterView.getContext());
        }
        // Added last so it is drawn above the FlutterView and the splash view.
        this.addView(backgroundView);
    }

    /**
     * 更新启动图像信息
     */
    public void setSplashBitmap(Bitmap bitmap) {
        // Does nothing before the first showFlutterView call, since backgroundView is created
        // there.
        if (bitmap == null || backgroundView == null) {
            return;
        }

        Drawable drawable = backgroundView.getBackground();
        // A bitmap already in place is kept, so later bitmaps are ignored until
        // clearSplashBackground swaps it for a color.
        if (drawable instanceof BitmapDrawable) {
            return;
        }

        backgroundView.setBackground(new BitmapDrawable(backgroundView.getResources(), bitmap));
    }

    /**
     * 移除启动页背景图像
     */
    public void clearSplashBackground() {
        if (backgroundView == null) {
            return;
        }

        Drawable drawable = backgroundView.getBackground();
        if (drawable instanceof BitmapDrawable) {
            // Only bitmap backgrounds are replaced; the transparent color lets a new bitmap be set
            // again afterwards.
            backgroundView.setBackgroundColor(Color.TRANSPARENT);
        }
    }

    private void removeSplashView() {
        if (splashView != null) {
            removeView(splashView);
        }
    }

    /**
     * 当前Flutter View 是否正在等待渲染第一帧
     * @param flutterView Flutter View
     */
    private boolean isWaitingForFirstFrame(FlutterView flutterView) {
        // True only when an engine is attached and no frame has been rendered yet.
        return flutterView.isAttachedToFlutterEngine() && !flutterView.hasRenderedFirstFrame();
    }
}
