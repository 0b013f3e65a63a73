/*
 * Intercepts wdb/out_ad_browser links. It reports an ad click, tries to launch the link's
 * schemeUrl in another app, and otherwise navigates inside the app to the url parameter when
 * isInnerUrl is 1. hook forwards to beforeNavTo, which reads all parameters once and passes them
 * to reportAdsk, openOutApp and openH5Url in that order, so the click is reported even when
 * nothing opens. Each launch attempt is logged through track. OutAdChecker separately tells
 * whether such a link's schemeUrl can be opened by an installed app, without launching anything.
 */
package com.jalnelix.android.wdb.route.processor

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.text.TextUtils

import com.fenvolin.nav.Nav
import com.fenvolin.util.Urls
import com.jalnelix.android.lib.protocol.thor.ThorCallback
import com.jalnelix.android.lib.protocol.thor.ThorException
import com.jalnelix.android.lib.protocol.thor.ThorManager
import com.jalnelix.android.lib.protocol.thor.ThorStatus
import com.jalnelix.android.lib.ut.WDUT
import com.jalnelix.android.wdb.business.common.recommend.thor.WarLockTradeService
import com.jalnelix.android.wdb.business.tool.AppUtil

import java.util.HashMap

/**
 * Handles out-ad browser routes: reports the ad click, tries to open the external app
 * and otherwise falls back to the H5 url.
 */
class OutAdPreprocessor : Nav.NavHooker {
    /**
     * Returns false when the link was handled here, meaning an external app was started or an
     * inner H5 page was opened. It returns true otherwise, including for other hosts or paths, a
     * missing URI or any exception.
     */
    fun beforeNavTo(intent: Intent?): Boolean {
        val uri = intent!!.data
        if (uri == null || TextUtils.isEmpty(uri.toString())) {
            return true
        }
        if ("wdb" != uri.host) {
            return true
        }
        if ("/out_ad_browser" != uri.path) {
            return true
        }
        try {
            val params = Urls.getEncodeParams(uri.toString(), true)
            val url = params["url"]
            val schemeUrl = params["schemeUrl"]
            val adsk = params["adsk"]
            val isInnerUrl = params["isInnerUrl"]
            val targetId = params["targetId"]

            reportAdsk(adsk, targetId)

            // The external app takes precedence. url is only tried when schemeUrl is absent or
            // fails to launch.
            if (openOutApp(schemeUrl, targetId)) {
                return false
            }
            return openH5Url(url, isInnerUrl)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return true
    }

    /**
     * Only an inner URL (isInnerUrl exactly 1) is opened, through the app's own navigator. Any
     * other value, or an empty url, returns true without navigating.
     */
    private fun openH5Url(h5Url: String?, isInnerUrl: String?): Boolean {
        if (TextUtils.isEmpty(h5Url)) {
            return true
        }
        if ("1" == isInnerUrl) {
            Nav.from(AppUtil.getAppContext()).toUri(h5Url)
            return false
        }
        return true
    }

    /**
     * Skipped unless both adsk and targetId are non-empty. The click is sent as a CREATIVE CLICK
     * for the app business, and the result goes to OutAdDeductCallback.
     */
    private fun reportAdsk(adsk: String?, targetId: String?) {
        if (TextUtils.isEmpty(adsk) || TextUtils.isEmpty(targetId)) {
            return
        }
        val paramsMap = HashMap<String, Any>()
        paramsMap["biz"] = "app"
        paramsMap["adsk"] = adsk!!
        paramsMap["targetType"] = "CREATIVE"
        paramsMap["targetId"] = targetId!!
        paramsMap["action"] = "CLICK"
        ThorManager.getInstance().getService(WarLockTradeService::class.java).deductCpc(paramsMap, OutAdDeductCallback())
    }

    /**
     * Returns true only when startActivity does not throw. For example, when no app handles the
     * scheme, the exception is caught and tracked as a failed open. NEW_TASK is set because an
     * application context, not an activity, starts the activity.
     */
    private fun openOutApp(schemeUrl: String?, targetId: String?): Boolean {
        if (TextUtils.isEmpty(schemeUrl)) {
            return false
        }
        try {
            val intent = Intent()
            intent.action = "android.intent.action.VIEW"
            intent.data = Uri.parse(schemeUrl)
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            AppUtil.getAppContext().startActivity(intent)
            track(true, schemeUrl, targetId)
            return true
        } catch (e: Exception) {
            e.printStackTrace()
            track(false, schemeUrl, targetId)
        }
        return false
    }

    /**
     * Logs ifOpenThird with ifOpen set to 1 or 0. A null id or url is sent as an empty string.
     */
    private fun track(ifOpen: Boolean, schemeUrl: String?, targetId: String?) {
        val map: MutableMap<String, Any> = HashMap()
        map["ifOpen"] = if (ifOpen) "1" else "0"
        map["materialId"] = targetId ?: ""
        map["url"] = schemeUrl ?: ""
        WDUT.trackClickEvent("ifOpenThird", map)
    }

    override fun hook(context: Context?, intent: Intent?): Boolean {
        return beforeNavTo(intent)
    }

    /**
     * Failures are only printed, and a success passes the returned flag to handleSuccess.
     */
    class OutAdDeductCallback : ThorCallback<Boolean>() {
        override fun onSuccess(thorStatus: ThorStatus, o: Boolean?) {
            handleSuccess(thorStatus, o as Boolean?)
        }

        override fun onFailure(thorException: ThorException) {
            thorException.printStackTrace()
        }

        fun handleSuccess(status: ThorStatus, b: Boolean?) {}
    }

    object OutAdChecker {
        /**
         * Returns false for other routes, for schemeUrl values starting with http or wdb, and on
         * any exception. Otherwise it returns true only when at least one default-category
         * activity resolves a VIEW intent for schemeUrl.
         */
        fun checkCanOpenOuterApp(uri: Uri): Boolean {
            if ("wdb" != uri.host) {
                return false
            }
            if ("/out_ad_browser" != uri.path) {
                return false
            }
            try {
                val encodeParams = Urls.getEncodeParams(uri.toString(), true)
                val schemeUrl = encodeParams["schemeUrl"]
                if (schemeUrl != null && (schemeUrl.startsWith("http") || schemeUrl.startsWith("wdb"))) {
                    return false
                }
                val intent = Intent(Intent.ACTION_VIEW)
                intent.data = Uri.parse(schemeUrl)
                val context = AppUtil.getAppContext()
                val resolveInfoList = context.packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY)
                return resolveInfoList.size > 0
            } catch (e: Exception) {
                e.printStackTrace()
            }
            return false
        }
    }
}
