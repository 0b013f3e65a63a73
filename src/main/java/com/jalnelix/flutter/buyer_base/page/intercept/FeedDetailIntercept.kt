/*
 * Marks feed and content detail routes, both Flutter and native, as transparent type 3 with
 * transition type 2 when the page name or URL contains one of the listed fragments. Both methods
 * return true whether or not a page matched, so routing goes on with the changed options.
 */
package com.jalnelix.flutter.buyer_base.page.intercept

import com.jalnelix.flutter.hybridrouter.page.FlutterRouteOptions
import com.jalnelix.flutter.hybridrouter.page.NativePageOptions

/**
 * 命中内容详情相关页面时，修改页面的透明类型和过渡动画类型。
 */
class FeedDetailIntercept : RouteIntercept {
    override fun intercept(flutterRouteOptions: FlutterRouteOptions): Boolean {
        // This is a substring match, so any page name that contains "feed_detail" or
        // "content-detail" anywhere qualifies. The matched fragment is only checked against null.
        val pageName = getPageNames().firstOrNull {
            flutterRouteOptions.pageName.contains(it)
        }
        if (pageName != null) {
            flutterRouteOptions.transparent = 3
            flutterRouteOptions.transitionType = 2
        }
        return true
    }

    override fun interceptNative(nativeRouteOptions: NativePageOptions): Boolean {
        val pageName = getPageNames().firstOrNull {
            nativeRouteOptions.url.contains(it)
        }
        if (pageName != null) {
            nativeRouteOptions.transparent = 3
            nativeRouteOptions.transitionType = 2
        }
        return true
    }

    override fun getPageNames(): List<String> = listOf("feed_detail", "content-detail")
}
