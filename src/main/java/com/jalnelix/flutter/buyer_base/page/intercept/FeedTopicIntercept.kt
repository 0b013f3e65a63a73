/*
 * Takes over Flutter routes to the followed-topic feed page when the user is in the search topic
 * detail bucket. The route is rebuilt as a weidianbuyer URI and opened through Nav instead of the
 * normal route. The route's args become query parameters, tagName is made to start with "#", and
 * the route's transparent and transitionType values are appended after the args. Returning false
 * tells the caller the route has been handled. Outside the bucket, or on other pages, the route
 * passes through unchanged, and native routes are never intercepted.
 */
package com.jalnelix.flutter.buyer_base.page.intercept

import android.net.Uri
import android.util.Log
import com.fenvolin.nav.Nav
import com.jalnelix.android.wdb.business.common.usergroup.UserGroupManager
import com.jalnelix.android.wdb.business.tool.AppUtil
import com.jalnelix.flutter.hybridrouter.page.FlutterRouteOptions
import com.jalnelix.flutter.hybridrouter.page.NativePageOptions

/**
 * 命中搜索话题详情实验桶时，关注话题列表页改为通过 Nav 以 URI 方式打开
 */
class FeedTopicIntercept : RouteIntercept {
    override fun intercept(flutterRouteOptions: FlutterRouteOptions): Boolean {
        // 仅桶放量才拦截处理
        if (UserGroupManager.Manager.loadSearchTopicDetailBucket()) {
            val pageName = getPageNames().firstOrNull {
                flutterRouteOptions.pageName.contains(it)
            }
            if (pageName != null) {
                // The full page name, not only the matched fragment, is placed after the scheme.
                val routeUri =
                    "weidianbuyer://${flutterRouteOptions.pageName}"
                val uriBuilder = Uri.parse(routeUri).buildUpon() // 添加 args 里的参数

                flutterRouteOptions.args?.forEach {
                    if (it.key.toString() == "tagName") {
                        // Example: a tagName of "shoes" is sent as "#shoes", while "#shoes" is
                        // kept as it is.
                        var tagName = it.value.toString()
                        if (!tagName.startsWith("#")) {
                            tagName = "#$tagName"
                        }
                        uriBuilder.appendQueryParameter(it.key.toString(), tagName)
                    } else {
                        uriBuilder.appendQueryParameter(it.key.toString(), it.value.toString())
                    }
                }

                // 添加 FlutterRouteOptions 里的参数
                uriBuilder.appendQueryParameter(
                    "transparent",
                    flutterRouteOptions.transparent.toString()
                )
                uriBuilder.appendQueryParameter(
                    "transitionType",
                    flutterRouteOptions.transitionType.toString()
                )

                val uri = uriBuilder.build()
                Log.i(
                    "FeedTopicIntercept",
                    "interceptRoute: $uri\uff0c routeOptions: $flutterRouteOptions"
                )
                Nav.from(AppUtil.getAppContext()).toUri(uri)
                // Nav has already opened the page, so false marks this route as handled by the
                // interceptor.
                return false
            }
        }
        return true
    }


    override fun getPageNames(): List<String> {
        // The bucket is checked here too, so collected page names leave out the topic page when
        // the bucket is off.
        return if (UserGroupManager.Manager.loadSearchTopicDetailBucket()) listOf(
            "follow_topic_feeds",
        ) else emptyList()
    }

    override fun interceptNative(nativeRouteOptions: NativePageOptions): Boolean {
        return true
    }
}
