package com.jalnelix.flutter.buyer_base.page.intercept

import com.jalnelix.flutter.hybridrouter.page.FlutterRouteOptions
import com.jalnelix.flutter.hybridrouter.page.NativePageOptions

/**
 * 路由拦截接口
 *
 */
interface RouteIntercept {

    /**
     * 针对 Flutter 的页面拦截
     *
     * @param flutterRouteOptions Flutter 路由配置信息
     * @return false：已拦截并自行处理，true：继续后续处理
     */
    fun intercept(flutterRouteOptions: FlutterRouteOptions): Boolean

    /**
     * 针对 Native 的页面拦截
     *
     * @param nativeRouteOptions Native 路由配置信息
     * @return false：已拦截并自行处理，true：继续后续处理
     */
    fun interceptNative(nativeRouteOptions: NativePageOptions): Boolean

    /* 需要拦截的页面名 */
    fun getPageNames(): List<String>
}
