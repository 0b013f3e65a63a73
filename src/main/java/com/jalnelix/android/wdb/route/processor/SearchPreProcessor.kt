/*
 * Redirects the four native search routes to their dynamic counterparts when the user group
 * setting enables Flutter search. It then hands the rewritten intent to the dynamic-route and
 * Flutter preprocessors.
 */
package com.jalnelix.android.wdb.route.processor

import android.content.Intent
import android.net.Uri
import android.text.TextUtils

import com.fenvolin.nav.Nav
import com.jalnelix.android.lib.vdynamic.route.DynamicRouteConfig
import com.jalnelix.android.lib.vdynamic.route.processor.VDynamicRoutePreProcessor
import com.jalnelix.android.lib.vdynamic.route.processor.flutter.FlutterPreprocessor
import com.jalnelix.android.wdb.business.common.usergroup.UserGroupManager

class SearchPreProcessor : Nav.NavPreprocessor {
    /**
     * Returns false for a missing or empty URI. It returns true when the URL is not a search
     * route, the setting is off or an exception occurs, and otherwise returns the Flutter
     * preprocessor's result.
     */
    override fun beforeNavTo(intent: Intent): Boolean {
        var uri = intent.data
        if (uri == null || TextUtils.isEmpty(uri.toString())) {
            return false
        }
        var url = uri.toString()
        if (TextUtils.isEmpty(url)) {
            return true
        }
        try {
            if (url.startsWith("weidianbuyer://wdb/search_new") || url.startsWith(
                    "weidianbuyer://wdb/search_process") || url.startsWith(
                    "weidianbuyer://wdb/search_result") || url.startsWith(
                    "weidianbuyer://wdb/search_goods_result")) {
                var searchFlutter: Boolean = UserGroupManager.Manager.loadSearchFlutter()
                if (!searchFlutter) {
                    return true
                }
                if (url.startsWith("weidianbuyer://wdb/search_new")) {
                    url = url.replace("wdb/search_new", "wdb/dynamic/search_history")
                } else if (url.startsWith("weidianbuyer://wdb/search_process")) {
                    url = url.replace("wdb/search_process", "wdb/dynamic/search_history")
                } else if (url.startsWith("weidianbuyer://wdb/search_result")) {
                    url = url.replace("wdb/search_result", "wdb/dynamic/search_result")
                } else if (url.startsWith("weidianbuyer://wdb/search_goods_result")) {
                    url = url.replace("wdb/search_goods_result", "wdb/dynamic/search_result")
                }
                intent.data = Uri.parse(url)
                // The dynamic-route preprocessor runs first on the same intent, and the Flutter
                // preprocessor alone decides the returned value.
                VDynamicRoutePreProcessor().beforeNavTo(intent)
                return FlutterPreprocessor(DynamicRouteConfig()).beforeNavTo(intent)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return true
    }
}
