/*
 * Tracks game activities in one process-wide object, keeping the registration bookkeeping in a
 * VDGameEngineState and holding weak references to the current activity and to the activity that
 * owns the native bridge. Each activity goes through register, attach, detach and then unregister.
 * The Boolean from unregister tells the caller whether to destroy the engine. Every method that
 * reads or changes this state is synchronized on the object. The two dispatch and teardown methods
 * are not synchronized and use no fields here.
 */
package com.cocos.lib.jalnelix

import android.util.Log

import com.cocos.lib.JsbBridgeWrapper
import com.cocos.lib.jalnelix.jsb.jsbridge.CocosJsbRegistry
import com.cocos.lib.jalnelix.jsb.jsbridge.CocosNativeInvoker

import java.lang.ref.WeakReference

import org.json.JSONException
import org.json.JSONObject

/**
 * 管理当前游戏 page 与宿主容器的生命周期映射。
 */
object VDGameEngineManager {

    private const val TAG = "VDGameEngineManager"

    private const val EVENT_LAUNCH_PARAMS_CHANGED = "vd.game.launchParamsChanged"
    private const val EVENT_NATIVE = "vd.jsb.event"

    private val state = VDGameEngineState()
    /**
     * Both references are weak, so they do not keep a finished activity alive. A collected
     * activity reads as null and no longer counts as current or as owner.
     */
    private var currentActivityRef: WeakReference<VDGameActivity>? = null
    private var nativeOwnerRef: WeakReference<VDGameActivity>? = null

    /**
     * 仅当没有 native owner，或 owner 就是该页面时，才允许创建 native 桥接。
     */
    @Synchronized
    fun canCreateNativeOwner(activity: VDGameActivity): Boolean {
        val owner = nativeOwnerRef?.get()
        // Example: if owner A is still alive and activity B asks, the result is false. Once A is
        // unregistered or collected, B is allowed.
        val allowed = owner == null || owner == activity
        Log.i(
            TAG,
            "canCreateNativeOwner activity=${System.identityHashCode(activity)} allowed=$allowed owner=${owner?.let { System.identityHashCode(it) }}"
        )
        return allowed
    }

    /**
     * 将该页面记录为 native owner。
     */
    @Synchronized
    fun markNativeOwner(activity: VDGameActivity) {
        // This does not call canCreateNativeOwner itself, so it replaces any existing owner
        // unconditionally.
        nativeOwnerRef = WeakReference(activity)
        Log.i(TAG, "markNativeOwner activity=${System.identityHashCode(activity)}")
    }

    /**
     * 注册 activity 及其启动参数。
     */
    @Synchronized
    fun register(activity: VDGameActivity, params: JSONObject) {
        state.register(activity, params)
        Log.i(
            TAG,
            "register activity=${System.identityHashCode(activity)} count=${state.registeredCount()} params=$params"
        )
    }

    /**
     * 将 activity 标记为当前进程内激活的游戏 page。
     */
    @Synchronized
    fun attach(activity: VDGameActivity) {
        // When state.attach returns false, currentActivityRef keeps its previous value and the
        // method returns without any other change.
        if (!state.attach(activity)) {
            Log.w(
                TAG,
                "attach ignored for unregistered activity=${System.identityHashCode(activity)}"
            )
            return
        }
        currentActivityRef = WeakReference(activity)

        // The params are read only for the log line. No JS event is sent at attach time.
        val params = state.currentLaunchParams()
        Log.i(
            TAG,
            "attach activity=${System.identityHashCode(activity)} count=${state.registeredCount()} params=$params; skip early JS dispatch"
        )
    }

    /**
     * activity 离开当前激活状态时，清空 current 引用。
     */
    @Synchronized
    fun detach(activity: VDGameActivity) {
        val detached = state.detach(activity)
        // The current reference is cleared only when the state reports a detach, so a rejected
        // detach leaves the current activity in place.
        if (detached) {
            currentActivityRef = null
        }
        Log.i(
            TAG,
            "detach activity=${System.identityHashCode(activity)} detached=$detached count=${state.registeredCount()}"
        )
    }

    /**
     * 注销 page 注册。
     *
     * 返回是否应销毁引擎。
     */
    @Synchronized
    fun unregister(activity: VDGameActivity): Boolean {
        // The state decides whether the engine should be destroyed before either weak reference is
        // cleared.
        val shouldDestroyEngine = state.unregister(activity)
        if (currentActivityRef?.get() == activity) {
            currentActivityRef = null
        }
        if (nativeOwnerRef?.get() == activity) {
            nativeOwnerRef = null
        }
        Log.i(
            TAG,
            "unregister activity=${System.identityHashCode(activity)} shouldDestroyEngine=$shouldDestroyEngine count=${state.registeredCount()}"
        )
        return shouldDestroyEngine
    }

    @Synchronized
    fun currentActivity(): VDGameActivity? = currentActivityRef?.get()

    @Synchronized
    fun currentLaunchParams(): JSONObject {
        return state.currentLaunchParams()
    }

    /**
     * 将最新 launch 参数回注给 JS。
     */
    fun dispatchLaunchParamsChanged(params: JSONObject) {
        // This method is not synchronized, so it can run while another thread changes the
        // registration state.
        Log.i(TAG, "dispatchLaunchParamsChanged params=$params")
        try {
            val eventBody = JSONObject()
            eventBody.put("identifier", EVENT_LAUNCH_PARAMS_CHANGED)
            // Parsing params.toString() builds a separate JSONObject, so the event carries a
            // snapshot of the parameters taken at this moment.
            eventBody.put("data", JSONObject(params.toString()))
            JsbBridgeWrapper.getInstance().dispatchEventToScript(EVENT_NATIVE, eventBody.toString())
        } catch (exception: JSONException) {
            Log.e(TAG, "dispatch launch params failed", exception)
        } catch (exception: Throwable) {
            Log.e(TAG, "dispatch launch params failed", exception)
        }
    }

    /**
     * 停掉当前进程内的 JS bridge 监听器，并清空已注册的 JSB 对象。
     */
    fun destroyGlobalBridge() {
        Log.i(TAG, "destroyGlobalBridge")
        // The invoker is stopped before the registry is cleared.
        CocosNativeInvoker.getInstance().stop()
        CocosJsbRegistry.getInstance().clear()
    }
}
