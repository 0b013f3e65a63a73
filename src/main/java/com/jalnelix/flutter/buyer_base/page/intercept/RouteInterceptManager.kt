/*
 * Process-wide registry of route interceptors, created lazily on the first getInstance call.
 * Interceptors are kept and run in the order they were added.
 */
package com.jalnelix.flutter.buyer_base.page.intercept

import com.jalnelix.flutter.hybridrouter.page.FlutterRouteOptions
import com.jalnelix.flutter.hybridrouter.page.NativePageOptions

class RouteInterceptManager private constructor() {
    private val routeIntercepts = arrayListOf<RouteIntercept>()

    /**
     * Returns the live list, so changes made through it affect later runs.
     */
    fun getRouteIntercepts() = routeIntercepts

    companion object {
        private val instance: Lazy<RouteInterceptManager> = lazy { RouteInterceptManager() }

        fun getInstance(): RouteInterceptManager = instance.value
    }

    /**
     * Concatenates each interceptor's current page names in registration order, and duplicates are
     * kept.
     */
    fun collectPageNames(): List<String> =
        mutableListOf<String>().apply {
            routeIntercepts.forEach {
                addAll(it.getPageNames())
            }
        }


    fun addIntercept(routeIntercept: RouteIntercept) {
        routeIntercepts.add(routeIntercept)
    }

    fun removeIntercept(routeIntercept: RouteIntercept) {
        routeIntercepts.remove(routeIntercept)
    }

    fun runIntercepts(flutterRouteOptions: FlutterRouteOptions): Boolean {
        var handled = true
        if (routeIntercepts.isEmpty()) return handled
        // Once an interceptor returns false, later ones are skipped and the result is false.
        // Example: for [A returns true, B returns false, C], only A and B are called and the
        // result is false. An empty list returns true.
        routeIntercepts.forEach {
            if (handled && it.intercept(flutterRouteOptions)) return@forEach
            handled = false
        }
        return handled
    }

    fun runNativeIntercepts(nativeRouteOptions: NativePageOptions) {
        if (routeIntercepts.isEmpty()) return
        // Every interceptor is called in turn whatever the previous one returned, and no result is
        // passed back to the caller.
        routeIntercepts.forEach {
            it.interceptNative(nativeRouteOptions)
        }
    }

}
