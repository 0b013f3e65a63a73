/*
 * Opens a WeChat mini program through the WeChat open SDK and reads mini program deep links of the
 * form shown below. parseMiniProgramUri extracts the path and id from such a uri.
 * launchMiniProgram checks that WeChat is installed before it sends a launch request with them.
 * isMiniProgramUri is a separate check of scheme, host and path together.
 */
package com.fenvolin.qualator.buyer.wxapi

import android.net.Uri
import android.text.TextUtils
import androidx.core.util.Pair
import com.fenvolin.qualator.buyer.util.AppUtil
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.jalnelix.androd.lib.toast.ToastManager

class WxMinProgramLauncher {

    object WxMinProgramHelper {

        /**
         * Returns false without sending anything when WeChat is missing, after isWeixinInstalled
         * has shown a toast. Otherwise it returns true once the request is sent, whatever sendReq
         * reports.
         */
        fun launchMiniProgram(pathInUri: String, id: String) : Boolean {
            if (!isWeixinInstalled()) {
                return false
            }

            val api = WXAPIFactory.createWXAPI(AppUtil.getAppContext(), "YOUR_WX_APP_ID")

            val req = WXLaunchMiniProgram.Req()
            req.userName = id //填小程序原始id，可从开放平台看到
            req.path = pathInUri
            req.miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE//可选打开 开发版，体验版和正式版
            api.sendReq(req)
            return true
        }

        fun isMiniProgramUri(uri: Uri): Boolean {
            try {
                if (TextUtils.isEmpty(uri.path) || TextUtils.isEmpty(uri.query)) {
                    return false
                }
                if (!(uri.scheme != null && uri.scheme!! == "weidianbuyer")) {
                    return false
                }
                if (!(uri.host != null && uri.host!! == "wdb")) {
                    return false
                }
                if (!(uri.path != null && uri.path!! == "/mini_program")) {
                    return false
                }
                return true
            } catch (e: Exception){
                e.printStackTrace()
            }
            return false
        }

        /**
         * 路径如下
         * weidianbuyer://wdb/mini_program?path=pages%2Findex%2Findex%3Faid%3D123&id=gh_xxxxxxxxxxxx
         */
        fun parseMiniProgramUri(uri: Uri): Pair<String, String> {
            // The empty pair is the failure result, and the activity treats either empty half as
            // unusable.
            var resultPair: Pair<String, String> = Pair("", "")
            try {
                if (TextUtils.isEmpty(uri.path) || TextUtils.isEmpty(uri.query)) {
                    return resultPair
                }
                // Only the path is compared here, unlike isMiniProgramUri, so scheme and host are
                // not checked; a missing path has already returned above.
                if (uri.path != null && uri.path != "/mini_program") {
                    return resultPair
                }

                // With the sample uri this gives path "pages/index/index?aid=123" and id
                // "gh_xxxxxxxxxxxx". getQueryParameter already decodes each value once.
                val pathInUri = uri.getQueryParameter("path")
                val idInUri = uri.getQueryParameter("id")
                // Both parameters must be non-empty, so a uri carrying only one of them still
                // yields ("", ""), never a half-filled pair.
                if (!TextUtils.isEmpty(pathInUri) && !TextUtils.isEmpty(idInUri)) {
                    resultPair = Pair(pathInUri!!, idInUri!!)
                }
            } catch (e: Exception) {
                // Any exception while parsing lands here and yields the
                // empty pair.
                e.printStackTrace()
            }

            return resultPair
        }

        private fun isWeixinInstalled(): Boolean {
            val api = com.tencent.mm.opensdk.openapi.WXAPIFactory.createWXAPI(AppUtil.getAppContext(), "YOUR_WX_APP_ID", false)
            // The toast lives here, so every failed install check tells the user, and
            // launchMiniProgram only reports false.
            if (!api.isWXAppInstalled) {
                ToastManager.appDefaultToast(AppUtil.getAppContext(), "您的手机上未安装微信客户端")
                return false
            }
            return true
        }
    }
}
