/*
 * Configures the WdShare singleton at startup with the share logo, the platform keys and a
 * resource value. It registers a link resolver that asks ShareUrlService to rewrite each share
 * URL, and a jump handler that opens a hybrid page. The resolver answers with the rewritten URL
 * after a successful response and with the original URL after a failure or an unsuccessful
 * response. Any exception during setup is logged and swallowed, so the app keeps running with
 * sharing only partly configured.
 */
package com.jalnelix.android.wdb.share;

import android.app.Application;
import android.util.Log;

import com.fenvolin.Globals;
import com.jalnelix.android.lib.protocol.thor.ThorCallback;
import com.jalnelix.android.lib.protocol.thor.ThorException;
import com.jalnelix.android.lib.protocol.thor.ThorManager;
import com.jalnelix.android.lib.protocol.thor.ThorStatus;
import com.jalnelix.android.wdb.business.common.hybrid.HybridClient;
import com.jalnelix.android.wdb.share.bean.response.GetShareUrlResponse;
import com.jalnelix.android.wdb.share.util.ShareLogger;

import java.util.HashMap;
import java.util.Map;

public class ShareInitializer {

    public static void init(Application application) {
        try {
            WdShare.getInstance().initialize(application, "https://cdn.shop.example/share_logo_96_96.png", "QQ_APP_ID", "WECHAT_APP_ID", "WEIBO_APP_KEY",
                    WDBShareManager.WDB_SHARE_RESOURCE);
            // Runs for each share request; the callback is answered later from the network
            // callback, not from inside this method.
            WdShare.getInstance().setShareLinkCallback(new WdShare.IShareLinkRequest() {
                @Override
                public void requestLink(final String shareUrl, final WdShare.ShareLinkCallback callback) {
                    Map<String, String> params = new HashMap<>(1);
                    params.put("shareUrl", shareUrl);
                    ShareLogger.logDebug("fangshua origin share url:" + shareUrl);
                    ThorManager.getInstance().getService(ShareUrlService.class).getShareUrl(params, new ThorCallback() {
                        @Override
                        public void onSuccess(ThorStatus status, Object o) {
                            handleShareUrlResponse(status, (GetShareUrlResponse) o);
                        }

                        @Override
                        public void onFailure(ThorException ex) {
                            // Network or service errors fall back to the original URL, so the
                            // share can still go ahead.
                            callback.linkCallback(shareUrl);
                        }

                        public void handleShareUrlResponse(ThorStatus status, GetShareUrlResponse response) {
                            // A null response or success false also falls back to the unchanged
                            // URL.
                            if (response != null && response.success) {
                                callback.linkCallback(response.shareUrl);
                            } else {
                                callback.linkCallback(shareUrl);
                            }
                        }
                    });
                }
            });
            WdShare.getInstance().setJumpListener(new WdShare.ShareTopJumpListener() {
                @Override
                public void jump() {
                    // Uses the global application context, so the jump does not depend on the
                    // activity that triggered it.
                    HybridClient.request(Globals.getApplication(),"https://h5.shop.example/m/rewarded/?#/detail");
                }
            });
        } catch (Exception e) {
            // String.valueOf turns a null message into the text "null", so a string is always
            // passed to the log call.
            Log.e("set share exception", String.valueOf(e.getMessage()), e);
        }
    }
}
