/*
 * A WDWebCreator that supplies a default file chooser and a font request interceptor when none are
 * set, and connects a WDBJSBridge through the builder. The static with methods make a
 * WDBWebBuilder from an activity, a fragment's activity or a web view. Its setters return
 * WDBWebBuilder so calls can be chained. setJSBridge installs a protocol interceptor that hands
 * protocol requests to the bridge and adds the bridge's user-agent field. createWDWeb returns this
 * creator type, so the defaults and onActivityResult forwarding apply.
 */
package com.jalnelix.android.wdb.webview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.tencent.smtt.sdk.WebView;
import com.jalnelix.android.wdb.webview.impl.DefaultFileChooser;
import com.jalnelix.android.wdb.webview.impl.FontRequestInterceptor;
import com.qualator.lib.wdjsbridge.core.JSBridge;
import com.qualator.lib.webview.WDWebCreator;
import com.qualator.lib.webview.WDWebView;
import com.qualator.lib.webview.external.IProtocolInterceptor;
import com.qualator.lib.webview.external.IRequestInterceptor;
import com.qualator.lib.webview.external.IUTInterceptor;
import com.qualator.lib.webview.external.IWebSettingsCallback;
import com.qualator.lib.webview.external.listener.IDownloadListener;
import com.qualator.lib.webview.external.listener.IErrorListener;
import com.qualator.lib.webview.external.listener.IFileChooser;
import com.qualator.lib.webview.external.listener.ILoadListener;
import com.qualator.lib.webview.external.listener.ILongClickListener;
import com.qualator.lib.webview.system.SystemWebView;

/**
 * 外层初始化包装类
 */
public class WDBWebCreator extends WDWebCreator {

    public WDBWebCreator(WDBWebBuilder builder) {
        super(builder);
    }

    public WDBWebCreator(WDBWebBuilder builder, boolean ifSaveEnable) {
        super(builder, ifSaveEnable);
    }

    /**
     * When no chooser is set, a DefaultFileChooser is created from getContext() and kept in
     * mFileChooser. Later calls go through super. The context comes from the attached web view, so
     * this must run after a view exists, or the chooser gets a null context.
     */
    @Override
    public IFileChooser getFileChooser() {
        if (null == mFileChooser) {
            mFileChooser = new DefaultFileChooser(getContext());
            return mFileChooser;
        }
        return super.getFileChooser();
    }

    /**
     * Same lazy default as getFileChooser, using FontRequestInterceptor, and with the same need
     * for an attached web view.
     */
    @Override
    public IRequestInterceptor getRequestInterceptor() {
        if (null == mRequestInterceptor) {
            mRequestInterceptor = new FontRequestInterceptor(getContext());
            return mRequestInterceptor;
        }
        return super.getRequestInterceptor();
    }

    /**
     * Uses the WDWebView's context first, then the SystemWebView's, and returns null when neither
     * exists.
     */
    public Context getContext() {
        if(null != getWebView()){
            return getWebView().getContext();
        } else if(null != getSystemWebView()){
            return getSystemWebView().getContext();
        }
        return null;
    }

    /**
     * Only a DefaultFileChooser receives activity results. A chooser supplied through the builder
     * does not get them from here.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (mFileChooser instanceof DefaultFileChooser) {
            ((DefaultFileChooser) mFileChooser).onActivityResult(requestCode, resultCode, data);
        }
    }

    public static WDBWebBuilder with(Activity activity) {
        return new WDBWebBuilder(activity);
    }

    public static WDBWebBuilder with(WDWebView webView) {
        return new WDBWebBuilder(webView);
    }

    /**
     * Uses the fragment's host activity. A fragment that is not attached returns null from
     * getActivity.
     */
    public static WDBWebBuilder with(Fragment fragment) {
        FragmentActivity activity = fragment.getActivity();
        return new WDBWebBuilder(activity);
    }

    public static WDBWebBuilder with(SystemWebView webView) {
        return new WDBWebBuilder(webView);
    }

    public static class WDBWebBuilder extends WebBuilder {

        private WDBJSBridge mJSBridge;

        public WDBWebBuilder(Activity activity) {
            super(activity);
        }

        public WDBWebBuilder(WDWebView webView) {
            super(webView);
        }

        public WDBWebBuilder(SystemWebView systemWebView) {
            super(systemWebView);
        }

        /**
         * Each call installs a new protocol interceptor that reads mJSBridge when a request
         * arrives, not when it is installed.
         */
        public WDBWebBuilder setJSBridge(WDBJSBridge jsBridge) {
            this.mJSBridge = jsBridge;
            //协议请求交给 JSBridge 处理，并在 UA 中加入 JSBridge 标识
            super.setProtocolInterceptor(new IProtocolInterceptor() {
                @Override
                public boolean handle(WebView webView, String url, String content) {
                    // The request is reported as handled whenever a bridge is set, even if that
                    // bridge's core is null and nothing runs. The content is passed as the opaque
                    // argument.
                    if (mJSBridge != null) {
                        mJSBridge.handle(url, content);
                        return true;
                    }
                    return false;
                }

                @Override
                public void extensionConfig(WDWebCreator creator) {
                    // Adds the bridge's user-agent field when the creator applies its
                    // configuration.
                    creator.addUserAgent(JSBridge.userAgentField());
                }
            });
            return this;
        }

        /**
         * These overrides only narrow the return type to WDBWebBuilder, so a chain can still reach
         * setJSBridge and createWDWeb.
         */
        @Override
        public WDBWebBuilder setLayoutParent(ViewGroup parent, ViewGroup.LayoutParams params) {
            super.setLayoutParent(parent, params);
            return this;
        }

        @Override
        public WDBWebBuilder setWebSettings(IWebSettingsCallback callback) {
            super.setWebSettings(callback);
            return this;
        }

        @Override
        public WDBWebBuilder setLoadListener(ILoadListener listener) {
            super.setLoadListener(listener);
            return this;
        }

        @Override
        public WDBWebBuilder setErrorListener(IErrorListener listener) {
            super.setErrorListener(listener);
            return this;
        }

        @Override
        public WDBWebBuilder setFileChooser(IFileChooser fileChooser) {
            super.setFileChooser(fileChooser);
            return this;
        }

        @Override
        public WDBWebBuilder setLongClickCallback(ILongClickListener longClickCallback) {
            super.setLongClickCallback(longClickCallback);
            return this;
        }

        @Override
        public WDBWebBuilder setDownloadListener(IDownloadListener downloadListener) {
            super.setDownloadListener(downloadListener);
            return this;
        }

        @Override
        public WDBWebBuilder setRequestInterceptor(IRequestInterceptor requestInterceptor) {
            super.setRequestInterceptor(requestInterceptor);
            return this;
        }

        @Override
        public WDBWebBuilder setUTInterceptor(IUTInterceptor utInterceptor) {
            super.setUTInterceptor(utInterceptor);
            return this;
        }

        @Override
        public WDBWebBuilder setVideoFullscreenCompat(VideoFullscreenCompat videoFullscreenCompat) {
            super.setVideoFullscreenCompat(videoFullscreenCompat);
            return this;
        }

        /**
         * Returning WDBWebCreator is what applies the default chooser and interceptor above.
         */
        @Override
        public WDBWebCreator createWDWeb() {
            return new WDBWebCreator(this);
        }
    }

}
