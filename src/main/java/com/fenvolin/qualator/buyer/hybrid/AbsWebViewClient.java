/*
 * Decides, for each URL a WebView is about to load, whether the app handles it natively instead of
 * the page. shouldOverrideUrlLoading tries handlers in a fixed order: whitelist prefixes opened
 * externally, about:blank, bridge URLs whose type parameter picks an action in dispatchAction,
 * forced login, in-app page jumps, and finally the Nav router. The first handler that claims the
 * URL stops the chain. The whitelist is loaded lazily from app config and cached per instance. For
 * logged-in users, social login results reach subclasses through onLoginResult.
 */
package com.fenvolin.qualator.buyer.hybrid;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.webkit.WebView;

import com.fenvolin.jsbridge.view.BridgeWebViewClient;
import com.fenvolin.lib.log.Logger;
import com.fenvolin.nav.Nav;
import com.fenvolin.qualator.buyer.R;
import com.fenvolin.qualator.buyer.account.AccountUtil;
import com.fenvolin.qualator.buyer.appconfig.AppConfigUtil;
import com.fenvolin.qualator.buyer.codec.ParamCodec;
import com.fenvolin.qualator.buyer.dialog.CommonDialog;
import com.fenvolin.qualator.buyer.model.cart.biz.CartModel;
import com.fenvolin.qualator.buyer.util.AppUtil;
import com.fenvolin.qualator.buyer.util.LogUtil;

import org.json.JSONObject;

import java.io.Serializable;
import java.util.Map;

public class AbsWebViewClient extends BridgeWebViewClient {
    private static final Logger logger = LogUtil.getLogger();
    /**
     * Stays true until the first onPageStarted of this client.
     */
    public boolean initialPage = true;
    /**
     * Cached prefix list; null means it is not loaded yet or the last load failed, so
     * handleWhiteListUrl loads it again.
     */
    private String[] whiteList;

    private String[] getWhiteList(Context context) {
        String[] url = null;
        try {
            // 获取白名单数据
            JSONObject whiteListJson = AppConfigUtil.getConfig("whiteP");
            String whiteList = whiteListJson.optString("list");
            if (!TextUtils.isEmpty(whiteList)) {
                url = whiteList.split(";");
            } else {
                url = new String[0];
            }
        } catch (Exception e) {
        }

        return url;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        boolean isBridgeUrl = false;
        logger.debug("start url：" + url);
        Context context = view.getContext();
        if (handleWhiteListUrl(context, url)) {
            isBridgeUrl = true;
        } else if ("about:blank".equals(url)) {
            isBridgeUrl = true;
        } else {
            // A bridge URL must contain both marker substrings. When handleParamsUrl dispatches
            // it, isBridgeUrl stays true and the URL is consumed.
            isBridgeUrl = url.contains("kdssgtb") && url.contains("type");

            //处理带type参数的地址，透传type和其他参数
            if (!isBridgeUrl || !handleParamsUrl(view, url)){
                // Reached for non-bridge URLs and for bridge URLs whose type no action claimed. A
                // forced-login URL is consumed only when the user is not logged in; otherwise it
                // falls through to the jumps below.
                if (url.contains("forcelogin=true") && handleForceLogin(view, url)) {
                    isBridgeUrl = true;
                } else {
                    if (isBridgeUrl || url.startsWith("weidianbuyer://")) {
                        Bundle options = new Bundle();
                        options.putBoolean("is_from_inner", true);
                        // A successful in-app jump consumes the URL; if the jump fails, the router
                        // gets a try.
                        if (AppUtil.jumpToAppPage(view.getContext(), url, 2, options)) {
                            return true;
                        }
                    }

                    // The router's answer becomes the result, so a URL that no handler recognises
                    // is left to the WebView.
                    isBridgeUrl = Nav.with(context).navigate(url);
                }
            }
        }

        return isBridgeUrl;
    }

    /**
     * Only the first matching prefix is used. The URL counts as handled even when no activity
     * resolves the intent, so it is then neither opened nor loaded. If startActivity throws, later
     * prefixes are still tried.
     */
    private boolean handleWhiteListUrl(Context context, String url) {
        boolean isWhiteListUrl = false;
        if (whiteList == null) {
            whiteList = getWhiteList(context);
        }
        if (whiteList != null) {
            for(int i=0; i<whiteList.length; i++) {
                if (url.startsWith(whiteList[i])) {
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(url));
                        if (AppUtil.isIntentAvailable(context, intent)) {
                            context.startActivity(intent);
                        }

                        isWhiteListUrl = true;
                        break;
                    } catch (Exception e) {
                    }
                }
            }
        }

        return isWhiteListUrl;
    }

    private boolean handleForceLogin(WebView view, String url){
        // Returns true only when a login was started; the login carries the original URL and the
        // HZ channel, with no result handler.
        boolean needLogin = !AccountUtil.isLogin(view.getContext());
        if (needLogin) {
            WebLoginCallbackInfo callbackInfo = new WebLoginCallbackInfo();
            callbackInfo.url = url;
            callbackInfo.channel = WebLoginCallbackInfo.LOGIN_CHANNEL_HZ;
            //强制登录
            AppUtil.checkLogin(view.getContext(), callbackInfo,null);
        }
        return needLogin;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        logger.debug("onPageStarted:" + url);
        // Every started page is recorded with PageUrlRecorder before the bridge's own handling
        // runs.
        PageUrlRecorder.getInstance().record(url);
        initialPage = false;
        super.onPageStarted(view, url, favicon);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view,url);
    }

    private boolean handleParamsUrl(WebView view, String url) {
        boolean result = false;
        Map<String, String> params = AppUtil.parseParamsFromUrl(url);
        if (params != null && !params.isEmpty()) {
            for (String key : params.keySet()) {
                // Every parsed value is replaced by its ParamCodec.convert result before dispatch.
                params.put(key, ParamCodec.convert(params.get(key)));
            }
            // startUrl保留原始值
            params.put("startUrl", url);
            // startUrl is added after decoding so it keeps the raw URL; handleSocialShare passes
            // it on as the originating page.
            String type = params.get("type");
            result = dispatchAction(view.getContext(), view,type, params);
        }
        return result;
    }

    protected void onLoginResult(Object o){

    }

    /**
     * Returns true when params is non-empty and type matches a handled code. An unknown type
     * returns false, so shouldOverrideUrlLoading keeps looking for a handler. Type 69 counts as
     * handled even when the function name is rejected.
     */
    public boolean dispatchAction(Context context, WebView webView, String type, Map<String, String> params) {
        boolean isDispatch = false;
        if (params != null && params.size() != 0) {
            if (String.valueOf(30).equals(type)) {
                handleSocialShare(context,params);
            } else if (String.valueOf(52).equals(type)) {
                //复制文本到剪切板
                String copyContent = params.get("content");
                AppUtil.copyToClipboard(copyContent);
            } else if(String.valueOf(69).equals(type)){
                //调用H5方法
                String funcName = params.get("func");
                // The name must be a dotted identifier path such as app.onReady; anything with
                // brackets, quotes or spaces is not sent. The package name is passed as the single
                // string argument.
                if(!TextUtils.isEmpty(funcName) && funcName.matches("[A-Za-z_$][\\w$]*(\\.[A-Za-z_$][\\w$]*)*")){
                    webView.loadUrl("javascript: " + funcName + "('" + context.getPackageName() + "');");
                }
            } else if (String.valueOf(415).equals(type)) {
                //清空购物车
                CartModel.getCart().clearCart();
            } else if (String.valueOf(420).equals(type)) {
                //复制微信号，并提示
                String id = params.get("id");
                copyAndPromptWeixin(context, id);
            } else {
                return isDispatch;
            }
            isDispatch = true;
        }
        return isDispatch;
    }

    private void handleSocialShare(Context context, Map<String,String> params) {
        // A missing plat becomes "default", the only platform for which handleSocialLogin starts
        // an app login.
        String type   = params.get("type");
        String action = params.get("act");
        String platform = params.get("plat");
        if (TextUtils.isEmpty(platform)) {
            platform = "default";
        }

        WebLoginCallbackInfo socialInfo = new WebLoginCallbackInfo();
        socialInfo.action = action;
        socialInfo.platform = platform;
        socialInfo.id = params.get("id");
        socialInfo.title = params.get("title");

        socialInfo.callbackFunc = params.get("func");
        socialInfo.callbackUrl = params.get("url");
        socialInfo.extparam = params.get("extparam");
        socialInfo.type = type;
        socialInfo.url = params.get("startUrl");
        if (String.valueOf(30).equals(socialInfo.type)){
            if(!TextUtils.isEmpty(socialInfo.platform)) {
                handleSocialLogin(context, socialInfo);
            }
        }
    }

    /**
     * 处理登录
     *
     * @param callbackInfo 登录回调信息
     */
    private boolean handleSocialLogin(Context context,WebLoginCallbackInfo callbackInfo) {
        // Nothing happens for platforms AccountUtil does not return. A logged-in user goes
        // straight to onLoginResult, and the return value is false in every branch.
        if (AccountUtil.getPlatform(context, callbackInfo.platform) != null) {
            if (AccountUtil.isLogin(context)) {
                onLoginResult(callbackInfo);
            } else if ("default".equals(callbackInfo.platform)) {
                AppUtil.checkLogin(context, callbackInfo,callbackHandler);
            }
        }
        return false;
    }

    /**
     * Built per client instance and handed to checkLogin, so social login results come back to
     * this client.
     */
    private Handler callbackHandler = new LoginResultHandler(this);

    /**
     * 网页登录回调信息
     *
     */
    public static final class WebLoginCallbackInfo implements Serializable{

        /**
         * WebLoginCallbackInfo is Serializable; the fixed version id keeps serialized instances
         * readable as long as the fields stay the same.
         */
        private static final long serialVersionUID = 1L;

        // 发起页面地址
        public String url;

        //回调方法 和 回调页面地址
        public String callbackFunc;
        public String callbackUrl;

        public String id;
        public String type;
        // 第三方平台
        public String platform;
        // H5页面上传的用于回调的参数
        public String extparam;
        public  String title;
        public String action;
        // 登录渠道
        public String channel;

        /**
         * Channel tag set by handleForceLogin for forced logins.
         */
        public static final String LOGIN_CHANNEL_HZ = "HZ";
        public static final String LOGIN_CHANNEL_BJ = "BJ";
    }

    public void copyAndPromptWeixin(final Context context, String weixinId){
        // The id is copied before the dialog is shown, so it stays on the clipboard even if the
        // user dismisses the dialog; the dialog's listener gets this client and the context.
        ClipboardManager clipboardManager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboardManager.setText(weixinId);
        CommonDialog.newInstance().setTitleRes(context, R.string.wdb_seller_towx_title)
                .setRightButtonText("去微信")
                .setBodyRes(context, R.string.wdb_seller_towx_msg)
                .setOnClickListener(new OpenWeixinClickListener(this, context)).show2(context);
    }
}
