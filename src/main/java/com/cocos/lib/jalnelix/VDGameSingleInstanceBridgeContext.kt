/*
 * Keeps, under one lock, a weak reference to the current game activity and a private copy of its
 * launch parameters, so handlers can look both up later without holding the activity in memory.
 * Parameters are copied on attach and on every read, so callers cannot change the shared object.
 */
package com.cocos.lib.jalnelix

import android.app.Activity
import java.lang.ref.WeakReference
import org.json.JSONObject

object VDGameSingleInstanceBridgeContext {

    private var activityRef: WeakReference<Activity>? = null
    private var launchParams: JSONObject = JSONObject()

    @Synchronized
    fun attach(activity: Activity, params: JSONObject) {
        activityRef = WeakReference(activity)
        launchParams = JSONObject(params.toString())
    }

    @Synchronized
    fun detach(activity: Activity) {
        // The identity check means only the activity that is still current can clear the context.
        if (activityRef?.get() === activity) {
            activityRef = null
            launchParams = JSONObject()
        }
    }

    @Synchronized
    fun currentActivity(): Activity? {
        return activityRef?.get()
    }

    @Synchronized
    fun currentLaunchParams(): JSONObject {
        return JSONObject(launchParams.toString())
    }
}
