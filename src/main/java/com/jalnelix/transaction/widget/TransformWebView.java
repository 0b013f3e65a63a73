/*
 * A WebView that registers a JS bridge plugin through which the page can hide the view or set its
 * height from a width-to-height ratio. Both constructors call setupWebView, which wires the plugin
 * listeners, creates the bridge and passes it, with a timing load listener, to WDBWebCreator. A
 * ratio above the limit set by setMaxWHRatio is ignored. An accepted ratio fixes the height from
 * the measured width, sets alpha to 1 and adds a 10dp top margin. The time to load the page and
 * the time to show it are logged.
 */
package com.jalnelix.transaction.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.tencent.smtt.sdk.WebView;
import com.jalnelix.android.wdb.business.tool.AppUtil;
import com.jalnelix.android.wdb.webview.WDBJSBridge;
import com.jalnelix.android.wdb.webview.WDBWebCreator;
import com.jalnelix.android.wdb.webview.impl.AbsLoadListener;
import com.jalnelix.transaction.order.PaySuccessActivity;
import com.qualator.lib.webview.WDWebView;
import melrelor.jsplugins.WDTransformerPlugin;

/**
 * webview 封装类 处理JSBridge插件的注册 处理高宽比等相关属性
 */
public class TransformWebView extends WDWebView {
    private static final String TAG = "TransformWebView";
    /**
     * Zero means no limit.
     */
    private float maxWHRatio;
    private WDBWebCreator webCreator;
    private WDBJSBridge jsBridge;

    public TransformWebView(Context context) {
        super(context);
        setupWebView();
    }

    public TransformWebView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        setupWebView();
    }

    public WDBJSBridge getWDBJSBridge() {
        return jsBridge;
    }

    public void setupWebView() {

        //注册JSBridge插件
        WDTransformerPlugin transformerPlugin = new WDTransformerPlugin(getContext());
        //页面消失监听
        transformerPlugin.setPageHiddenListener(new WDTransformerPlugin.PageHiddenListener() {
            @Override
            public void onPageHidden() {
                // The page can remove the view from layout entirely.
                setVisibility(View.GONE);
            }
        });

        //设置高度重置监听
        transformerPlugin.setRefreshHeightListener(new WDTransformerPlugin.RefreshHeightListener() {
            @Override
            public void onRefreshHeight(double radio) {
                // A rejected ratio leaves height, alpha and margin unchanged.
                if (isWithinMaxRatio(radio)) {
                    setWHRadio(radio);
                    setAlpha(1f);

                    // The parent must supply MarginLayoutParams, otherwise this cast throws.
                    ViewGroup.MarginLayoutParams viewGroup = (ViewGroup.MarginLayoutParams) getLayoutParams();
                    viewGroup.topMargin = AppUtil.DensityUtil.dip2px(AppUtil.getAppContext(), 10f);
                    setLayoutParams(viewGroup);
                }
            }
        });

        setVerticalScrollBarEnabled(false);
        jsBridge = WDBJSBridge.create(this);
        jsBridge.addPlugin(transformerPlugin);
        webCreator = WDBWebCreator.with(this).setJSBridge(jsBridge).setLoadListener(
                new LoadTimingListener(getContext()))
                .createWDWeb();
    }

    public void setWHRadio(double radio) {
        // Stores the show time in PaySuccessActivity so the log line measures the time since its
        // recorded loading time.
        PaySuccessActivity.h5ShowTime = System.currentTimeMillis();
        Log.d("PaySuccessActivity", "webviewLoadTime = " + (PaySuccessActivity.h5ShowTime - PaySuccessActivity.h5LoadingTime));
        ViewGroup.LayoutParams layoutParams = getLayoutParams();
        double width = getMeasuredWidth();
        int h = 0;
        if (width > 0) {
            // The height follows from the measured width: width 1080 with ratio 2.0 gives 540.
            // Before the first measure the width is 0, so the height is set to 0.
            h = (int) (width / radio);
        }
        layoutParams.height = h;
        setLayoutParams(layoutParams);
        requestLayout();
    }

    private boolean isWithinMaxRatio(double ratio) {
        if (maxWHRatio == 0) {
            return true;
        }
        // Ratios equal to the limit pass: with a limit of 2.0, the value 2.0 is accepted and 2.5
        // is rejected.
        return !(maxWHRatio < ratio);
    }

    public void setMaxWHRatio(float maxWHRatio) {
        this.maxWHRatio = maxWHRatio;
    }

    public static class LoadTimingListener extends AbsLoadListener {

        /**
         * Set when each page starts; onPageFinished logs the time elapsed since then.
         */
        long pageStartTime = 0L;

        public LoadTimingListener(Context context) {
            super(context);
        }

        @Override
        public void onPageStarted(WebView webView, String s, Bitmap bitmap) {
            pageStartTime = System.currentTimeMillis();
            super.onPageStarted(webView, s, bitmap);
        }

        @Override
        public void onPageFinished(WebView webView, String s) {
            super.onPageFinished(webView, s);

            Log.d(TAG, "loadingTime =" + String.valueOf((System.currentTimeMillis()- pageStartTime)));
        }
    }
}
