/*
 * Turns a JSON share config into a share on one of two paths and reports the outcome to one caller
 * listener. share() resolves an application context to its top activity and stores the listener in
 * a static field. It then either parses a "newShare" JSON string into a share model and opens the
 * share panel, or checks the legacy fields and navigates to a legacy share route with the whole
 * config. Results return through the panel's result listener, which passes its share type through,
 * or through a static callback that maps QQ, QQ Zone and Weibo outcomes to types 3, 4 and 5.
 * Because the listener is static, each share call that reaches an Activity replaces the listener
 * that an earlier pending share reports to.
 */
package com.jalnelix.android.wdb.webview.util;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.fenvolin.compat.BaseApplication;
import com.fenvolin.nav.Nav;
import com.tencent.tauth.UiError;
import com.jalnelix.android.wdb.share.ShareJump;
import com.jalnelix.android.wdb.share.WDBShareManager;
import com.jalnelix.android.wdb.share.bean.ShareDO;
import com.jalnelix.android.wdb.share.interfaces.OnShareCallbackListener;

import java.util.Map;

import org.json.JSONObject;

/**
 * 分享逻辑工具类
 */
public class ShareUtils {

    public static final int DEF_TYPE = 0;

    /**
     * onError also receives cancellations, with an empty message; onParamError receives
     * "DATA_ERROR" when a legacy config lacks a required field.
     */
    public static interface ShareFinishListener {
        void onComplete(int shareType);
        void onError(int shareType, String error);
        void onParamError(String error);
    }

    /**
     * Overwritten by isParamError on every legacy share, so they hold the values of the last
     * legacy config.
     */
    public String imgUrl;
    public String title;
    public String content;
    public String link;
    public String content_ext;

    /**
     * volatile lets the double-checked locking in getInstance publish a fully built instance.
     */
    public static volatile ShareUtils mInstance = null;

    public int type = DEF_TYPE;

    /**
     * Shared by both result listeners below; set only after share() has found an Activity.
     */
    public static ShareFinishListener mFinishListener;

    public static ShareUtils getInstance() {
        if (mInstance == null) {
            synchronized (ShareUtils.class) {
                if (mInstance == null) {
                    mInstance = new ShareUtils();
                }
            }
        }
        return mInstance;
    }

    /**
     * config must be non-null. If no Activity can be found, the method returns without touching
     * the listener, and the listener is never called.
     */
    public void share(Context context, JSONObject config, ShareFinishListener listener) {
        // getTopicActivity may yield null, which then fails the Activity test below and ends the
        // call.
        if (context instanceof Application && context instanceof BaseApplication) {
            context = ((BaseApplication) context).getTopicActivity();
        }
        if (!(context instanceof Activity)) {
            return;
        }
        // Set before either path starts, so that any result coming back finds this caller.
        mFinishListener = listener;
        String newShareConfig = config.optString("newShare", "");
        if (!TextUtils.isEmpty(newShareConfig)) {
            ShareDO model = JSON.parseObject(newShareConfig, ShareDO.class);
            if (model != null) {
                // The return keeps the legacy path from also running; a "newShare" value that
                // parses to null falls through to the legacy path.
                WDBShareManager.getInstance().jumpToSharePanel(context, model, mShareResultListener);
                return;
            }
        }
        if (isParamError(config)) {
            mFinishListener.onParamError("DATA_ERROR");
            return;
        }
        // Registered before navigating so that results from the legacy share screen reach
        // sCallbackListener.
        ShareJump.setOnShareCallbackListener(sCallbackListener);
        Bundle bundle = new Bundle();
        bundle.putString("params", config.toString());
        Nav.from(context).withExtras(bundle).toUri("weidianbuyer://wdb/share_old_invoke");
    }

    /**
     * Fixed share types for legacy results: QQ is 3, QQ Zone is 4, Weibo is 5; each cancel is
     * reported as onError with "".
     */
    public static OnShareCallbackListener sCallbackListener = new OnShareCallbackListener() {
        @Override
        public void onIUiListenerCompleteQQ(Object o) {
            if (mFinishListener != null) {
                mFinishListener.onComplete(3);
            }
        }

        @Override
        public void onIUiListenerErrorQQ(UiError uiError) {
            if (mFinishListener != null) {
                mFinishListener.onError(3, uiError.errorMessage);
            }
        }

        @Override
        public void onIUiListenerCancelQQ() {
            if (mFinishListener != null) {
                mFinishListener.onError(3, "");
            }
        }

        @Override
        public void onIUiListenerCompleteQQZone(Object o) {
            if (mFinishListener != null) {
                mFinishListener.onComplete(4);
            }
        }

        @Override
        public void onIUiListenerErrorQQZone(UiError uiError) {
            if (mFinishListener != null) {
                mFinishListener.onError(4, uiError.errorMessage);
            }
        }

        @Override
        public void onIUiListenerCancelQQZone() {
            if (mFinishListener != null) {
                mFinishListener.onError(4, "");
            }
        }

        @Override
        public void onIUiListenerCompleteWeiBo() {
            if (mFinishListener != null) {
                mFinishListener.onComplete(5);
            }
        }

        @Override
        public void onIUiListenerErrorWeiBo() {
            if (mFinishListener != null) {
                mFinishListener.onError(5,"");
            }
        }

        @Override
        public void onIUiListenerCancelWeiBo() {
            if (mFinishListener != null) {
                mFinishListener.onError(5,"");
            }
        }
    };

    /**
     * optString yields "" for missing keys, so a missing "title", "content", "cmd" (stored as
     * link) or "url" (stored as imgUrl) counts as an error.
     */
    private boolean isParamError(JSONObject config) {
        this.title = config.optString("title");
        this.content = config.optString("content");
        this.link = config.optString("cmd");
        this.imgUrl = config.optString("url");
        return paramsError(this.title, this.content, this.link, this.imgUrl);
    }

    private boolean paramsError(String title, String content, String link, String imageUrl) {
        if (TextUtils.isEmpty(link) || TextUtils.isEmpty(title) || TextUtils.isEmpty(content)
                || TextUtils.isEmpty(imageUrl)) {
            return true;
        }
        return false;
    }

    /**
     * 分享结果回调
     */
    private WDBShareManager.ShareResultListener mShareResultListener = new WDBShareManager.ShareResultListener() {
        // Forwards the panel's shareType unchanged; shareData is not passed on.
        @Override
        public void onShareComplete(int shareType, Map<String, Object> shareData) {
            if (null != mFinishListener) {
                mFinishListener.onComplete(shareType);
            }
        }

        @Override
        public void onShareError(int shareType, Map<String, Object> shareData, String error) {
            if (null != mFinishListener) {
                mFinishListener.onError(shareType, error);
            }
        }

        @Override
        public void onShareCancel(int shareType, Map<String, Object> shareData) {
            if (null != mFinishListener) {
                mFinishListener.onError(shareType, "");
            }
        }
    };
}
