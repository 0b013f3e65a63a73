/*
 * Recognises, parses and launches WeChat mini-program deep links through the WeChat OpenSDK.
 * isMiniProgramUri matches a link, parseUri splits it into a (path, id) pair, and those values are
 * passed to launchMiniProgram, which first checks that WeChat is installed. No state is kept
 * between calls, and each call creates its own API object.
 */
package com.fenvolin.qualator.buyer.wxapi

import android.net.Uri
import android.text.TextUtils
import androidx.core.util.Pair
import com.fenvolin.qualator.buyer.util.AppUtil
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.jalnelix.androd.lib.toast.ToastManager

class WxMiniProgramUtil {
    object Launcher {

        /**
         * Returns false when WeChat is missing, after the install check has already shown a toast;
         * otherwise it sends the request and returns true without looking at sendReq's result.
         */
        fun launchMiniProgram(pathInUri: String, id: String): Boolean {
            if (!isWeixinInstalled()) {
                return false
            }
            val iwxapi = WXAPIFactory.createWXAPI(AppUtil.getAppContext(), "YOUR_WECHAT_APP_ID")
            val req = WXLaunchMiniProgram.Req()
            req.userName = id // 填小程序原始id
            req.path = pathInUri ////拉起小程序页面的可带参路径，不填默认拉起小程序首页，对于小游戏，可以只传入 query 部分，来实现传参效果，如：传入 "?foo=bar"。
            req.miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE// 可选打开 开发版，体验版和正式版
            iwxapi.sendReq(req)
            return true
        }

        /**
         * Accepts only URIs with a non-empty query and exactly the scheme weidianbuyer, host wdb
         * and path /mini_program; any exception while reading these parts is printed and yields
         * false.
         */
        fun isMiniProgramUri(uri: Uri): Boolean {
            try {
                if (TextUtils.isEmpty(uri.path)) {
                    return false
                }
                if (TextUtils.isEmpty(uri.query)) {
                    return false
                }
                if (uri.scheme == null || uri.scheme != "weidianbuyer") {
                    return false
                }
                if (uri.host == null || uri.host != "wdb") {
                    return false
                }
                if (uri.path == null || uri.path != "/mini_program") {
                    return false
                }
                return true
            } catch (e: Exception) {
                e.printStackTrace()
            }
            return false
        }

        /**
         * Checks the path and query but not the scheme or host. For example,
         * ...wdb/mini_program?id=abc&path=pages%2Fhome gives Pair("pages/home", "abc"), with the
         * path first, matching launchMiniProgram's argument order; any failure gives Pair("", "").
         */
        fun parseUri(uri: Uri): Pair<String, String> {
            try {
                if (TextUtils.isEmpty(uri.path)) {
                    return Pair("", "")
                }
                if (TextUtils.isEmpty(uri.query)) {
                    return Pair("", "")
                }
                if (uri.path == null || uri.path != "/mini_program") {
                    return Pair("", "")
                }
                // getQueryParameter already decodes each value once.
                val programPath = uri.getQueryParameter("path")
                val programId = uri.getQueryParameter("id")
                // Both parameters must be present, otherwise the empty pair is returned
                if (!TextUtils.isEmpty(programPath) && !TextUtils.isEmpty(programId)) {
                    return Pair(programPath!!, programId!!)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
            return Pair("", "")
        }

        /**
         * Shows a toast when WeChat is absent, so a false return from launchMiniProgram already
         * comes with feedback to the user.
         */
        private fun isWeixinInstalled(): Boolean {
            val iwxapi = com.tencent.mm.opensdk.openapi.WXAPIFactory.createWXAPI(AppUtil.getAppContext(), "YOUR_WECHAT_APP_ID", false)
            if (!iwxapi.isWXAppInstalled) {
                ToastManager.appDefaultToast(AppUtil.getAppContext(), "您的手机上未安装微信客户端")
                return false
            }
            return true
        }
    }
}
