/*
 * Runs a Cocos game in a full-screen activity: it reads launch parameters and a hot-update cache
 * path from intent extras, publishes this activity and its parameters to
 * VDGameSingleInstanceBridgeContext, and registers the native JS-bridge modules once the engine is
 * initialized. Foreground callbacks (onCreate, onEngineInitialized, onResume, onNewIntent) attach
 * the context and bind or reactivate the dispatcher. onPause and onStop may turn script dispatch
 * off as VDGameScriptDispatchPolicy decides, and onStop detaches. A new intent with a different
 * launch signature recreates the activity. onBeforeCocosPageDestroy tears down the dispatcher,
 * invoker and registry so the next bind starts fresh.
 */
package com.cocos.lib.jalnelix

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.media.AudioManager
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.Window
import android.view.WindowManager
import com.cocos.lib.CocosActivity
import com.cocos.lib.JsbBridgeWrapper
import com.cocos.lib.update.CocosFileUtils
import com.cocos.lib.jalnelix.jsb.DeviceHandler
import com.cocos.lib.jalnelix.jsb.GameHandler
import com.cocos.lib.jalnelix.jsb.ImageHandler
import com.cocos.lib.jalnelix.jsb.JsbDispatcher
import com.cocos.lib.jalnelix.jsb.LoginHandler
import com.cocos.lib.jalnelix.jsb.NetworkHandler
import com.cocos.lib.jalnelix.jsb.NotificationHandler
import com.cocos.lib.jalnelix.jsb.PickImageHandler
import com.cocos.lib.jalnelix.jsb.RouterHandler
import com.cocos.lib.jalnelix.jsb.ShareHandler
import com.cocos.lib.jalnelix.jsb.SpineDownloadHandler
import com.cocos.lib.jalnelix.jsb.jsbridge.CocosJsbRegistry
import com.cocos.lib.jalnelix.jsb.jsbridge.CocosJsbridgePlugin
import com.cocos.lib.jalnelix.jsb.jsbridge.CocosNativeInvoker
import com.cocos.lib.jalnelix.jsb.jsbridge.JsbridgeHandler
import com.vidan.android.navtomain.ActivityStore
import org.json.JSONObject

/**
 * 仅测试用
 * only test
 */
@Deprecated("仅测试用")
class VDGameSingleInstanceActivity : CocosActivity() {

    /**
     * Created on the first foreground bind by registerJsbBridge and set back to null in
     * onBeforeCocosPageDestroy; null means the modules must be registered again on the next bind.
     */
    private var jsbDispatcher: JsbDispatcher? = null
    private val cocosViewVisibleEventPolicy = CocosViewVisibleEventPolicy()

    /**
     * Replaced in onCreate and onNewIntent from the "cocos_launch_params_json" extra; it starts as
     * an empty object, so attach never receives null.
     */
    private var launchParams: JSONObject = JSONObject()

    override fun onCreate(savedInstanceState: Bundle?) {
        // Window flags and requestWindowFeature run before super.onCreate because Android requires
        // window features to be requested before any content is added.
        configureGameWindowBeforeCreate()
        CocosJsbridgePlugin.installGlobalIfNeeded()
        launchParams = LaunchParams.fromJson(intent?.getStringExtra("cocos_launch_params_json"))
        Log.i(TAG, "single onCreate activity=${System.identityHashCode(this)} intent=${System.identityHashCode(intent)} extras=${extrasToString(intent)} params=${launchParams}")
        // Attached before super.onCreate, so the context already points at this activity while the
        // engine starts up.
        VDGameSingleInstanceBridgeContext.attach(this, launchParams)
        super.onCreate(savedInstanceState)
        volumeControlStream = AudioManager.STREAM_MUSIC
        applyImmersiveMode()
    }

    override fun onEngineInitialized() {
        Log.i(TAG, "single onEngineInitialized activity=${System.identityHashCode(this)} before JS scripts")
        // Attaching again restores this activity as current if another activity attached after
        // onCreate.
        VDGameSingleInstanceBridgeContext.attach(this, launchParams)
        val cachePath = intent.getStringExtra("hot_update_cache_path")
        Log.i(TAG, "single onEngineInitialized cachePath=$cachePath")
        // Without a cache path the search path is left unchanged and the game loads from the
        // assets bundled in the APK.
        if (cachePath != null) {
            CocosFileUtils.setHotUpdateSearchPath(cachePath)
        } else {
            Log.w(TAG, "single onEngineInitialized: no cachePath, using APK assets")
        }
        bindJsbBridgeForForeground()
    }

    override fun onResume() {
        super.onResume()
        Log.i(TAG, "single onResume activity=${System.identityHashCode(this)}")
        // onStop detaches the context, so returning to the foreground must attach it again before
        // the bridge is bound.
        VDGameSingleInstanceBridgeContext.attach(this, launchParams)
        bindJsbBridgeForForeground()
        // Runs after binding, so the bridge is active when any pending visibility event is sent.
        cocosViewVisibleEventPolicy.dispatchIfPending()
        applyImmersiveMode()
    }

    override fun onPause() {
        // The visibility policy receives the finishing and configuration-change state before
        // super.onPause runs.
        cocosViewVisibleEventPolicy.onHostPause(isFinishing, isChangingConfigurations)
        if (VDGameScriptDispatchPolicy.shouldDisableOnHostPause()) {
            JsbBridgeWrapper.getInstance().setScriptDispatchEnabled(false)
        }
        super.onPause()
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        if (hasFocus) {
            applyImmersiveMode()
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        applyImmersiveMode()
    }

    override fun onStop() {
        Log.i(TAG, "single onStop activity=${System.identityHashCode(this)} finishing=$isFinishing changingConfig=$isChangingConfigurations")
        if (VDGameScriptDispatchPolicy.shouldDisableOnHostStop()) {
            JsbBridgeWrapper.getInstance().setScriptDispatchEnabled(false)
        }
        // detach clears the shared context only if it still points at this activity, so a newer
        // instance that already attached is kept.
        VDGameSingleInstanceBridgeContext.detach(this)
        super.onStop()
    }

    override fun onNewIntent(newIntent: Intent?) {
        super.onNewIntent(newIntent)
        // A null intent leaves the current intent and parameters unchanged.
        newIntent ?: return

        // The old signature must be read before setIntent replaces the intent it is built from.
        val oldSignature = launchSignature(intent)
        val newSignature = launchSignature(newIntent)
        setIntent(newIntent)
        launchParams = LaunchParams.fromJson(newIntent.getStringExtra("cocos_launch_params_json"))
        Log.i(TAG, "single onNewIntent activity=${System.identityHashCode(this)} intent=${System.identityHashCode(newIntent)} extras=${extrasToString(newIntent)} params=${launchParams}")
        // Any change in either extra forces a restart. For example, the same parameters with cache
        // path "a" and then "b" give "{...}#a" and "{...}#b", so recreate runs; identical extras
        // keep the running game and only reattach and rebind.
        if (oldSignature != newSignature) {
            Log.i(TAG, "single launch params changed, recreate cocos game")
            recreate()
            return
        }

        VDGameSingleInstanceBridgeContext.attach(this, launchParams)
        bindJsbBridgeForForeground()
    }

    override fun onBeforeCocosPageDestroy() {
        Log.i(TAG, "single onBeforeCocosPageDestroy activity=${System.identityHashCode(this)}")
        // Teardown order is: optionally stop script dispatch, detach the context, stop the
        // invoker, clear the registry, then destroy the dispatcher. Nulling the dispatcher makes
        // the next bind register fresh modules.
        if (VDGameScriptDispatchPolicy.shouldDisableBeforeRuntimeTeardown()) {
            jsbDispatcher?.disableScriptDispatchForRuntimeTeardown()
        }
        VDGameSingleInstanceBridgeContext.detach(this)
        CocosNativeInvoker.getInstance().stop()
        CocosJsbRegistry.getInstance().clear()
        jsbDispatcher?.destroy()
        jsbDispatcher = null
    }

    /**
     * 测试用 启动参数
     */
    fun getLaunchParams(): JSONObject = launchParams

    private fun configureGameWindowBeforeCreate() {
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        requestWindowFeature(Window.FEATURE_NO_TITLE)
    }

    /**
     * Called from onCreate, onResume, focus gain and configuration changes, so the full-screen,
     * hidden-bar state is set again after each of these events.
     */
    private fun applyImmersiveMode() {
        applyDisplayCutoutMode()
        val window = window
        val decorView = window.decorView
        decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
            View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or
            View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or
            View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or
            View.SYSTEM_UI_FLAG_FULLSCREEN or
            View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
    }

    /**
     * Reflection reads the cutout fields so the method still runs where they do not exist; there
     * the exceptions are swallowed and the window attributes stay unchanged. Where they exist,
     * content is laid out into the short-edge cutout area.
     */
    private fun applyDisplayCutoutMode() {
        val window = window
        val layoutParams = window.attributes
        try {
            val layoutInDisplayCutoutMode =
                layoutParams.javaClass.getField("layoutInDisplayCutoutMode")
            val layoutInDisplayCutoutModeShortEdges =
                layoutParams.javaClass.getDeclaredField("LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES")
            layoutInDisplayCutoutMode.setInt(
                layoutParams,
                layoutInDisplayCutoutModeShortEdges.getInt(null)
            )
            // Assigning the attributes back to the window is what makes the changed cutout mode
            // take effect.
            this.window.attributes = layoutParams
        } catch (_: NoSuchFieldException) {
        } catch (_: IllegalAccessException) {
        }
    }

    /**
     * The first call creates and registers the dispatcher; later calls only reactivate the
     * existing one.
     */
    fun bindJsbBridgeForForeground() {
        Log.i(TAG, "single bindJsbBridgeForForeground activity=${System.identityHashCode(this)} hasDispatcher=${jsbDispatcher != null}")
        val dispatcher = jsbDispatcher
        if (dispatcher == null) {
            registerJsbBridge()
        } else {
            dispatcher.activate()
        }
    }

    /**
     * Router and game handlers receive function references into the bridge context, so at call
     * time they read the current activity and a fresh copy of the parameters instead of values
     * captured here. The dispatcher is started before it is stored, and the native invoker is
     * started last.
     */
    private fun registerJsbBridge() {
        Log.i(TAG, "single registerJsbBridge activity=${System.identityHashCode(this)}")
        val dispatcher = JsbDispatcher()
        dispatcher.registerModule("router", RouterHandler(this, VDGameSingleInstanceBridgeContext::currentActivity, VDGameSingleInstanceBridgeContext::currentLaunchParams))
        dispatcher.registerModule("network", NetworkHandler(this))
        dispatcher.registerModule("image", ImageHandler(this))
        dispatcher.registerModule("imagePicker", PickImageHandler(this))
        dispatcher.registerModule("game", GameHandler(this, VDGameSingleInstanceBridgeContext::currentActivity, VDGameSingleInstanceBridgeContext::currentLaunchParams))
        dispatcher.registerModule("login", LoginHandler())
        dispatcher.registerModule("spine", SpineDownloadHandler(this))
        dispatcher.registerModule("share", ShareHandler(this))
        dispatcher.registerModule("jsbridge", JsbridgeHandler(this))
        dispatcher.registerModule("notification", NotificationHandler(this))
        dispatcher.registerModule("device", DeviceHandler(this))
        dispatcher.start()
        jsbDispatcher = dispatcher
        CocosNativeInvoker.getInstance().start()
    }

    /**
     * Returns "" for a null intent; otherwise "<params json>#<cache path>", with missing extras as
     * empty strings. For example, params {"a":1} and no cache path give {"a":1}#.
     */
    private fun launchSignature(targetIntent: Intent?): String {
        targetIntent ?: return ""
        return "${targetIntent.getStringExtra("cocos_launch_params_json").orEmpty()}#${targetIntent.getStringExtra("hot_update_cache_path").orEmpty()}"
    }

    /**
     * Used only for logging; an intent without extras yields "{}".
     */
    private fun extrasToString(intent: Intent?): String {
        val extras = intent?.extras ?: return "{}"
        return extras.keySet().joinToString(prefix = "{", postfix = "}") { key ->
            "$key=${extras.get(key)}"
        }
    }

    override fun finish() {
        // ActivityStore is notified before the superclass finishes the activity.
        ActivityStore.detectAppTask(this)
        super.finish()
    }

    override fun startActivities(intents: Array<Intent>, options: Bundle?) {
        super.startActivities(intents, options)
        // ActivityStore records the start after the superclass call here and in
        // startActivityForResult. In startActivityIfNeeded it records before the call, whatever
        // that call returns.
        ActivityStore.recordStartNext(this)
    }

    override fun startActivityForResult(intent: Intent, requestCode: Int, options: Bundle?) {
        super.startActivityForResult(intent, requestCode, options)
        ActivityStore.recordStartNext(this)
    }

    override fun startActivityIfNeeded(intent: Intent, requestCode: Int, options: Bundle?): Boolean {
        ActivityStore.recordStartNext(this)
        return super.startActivityIfNeeded(intent, requestCode, options)
    }

    companion object {
        private const val TAG = "HotUpdate"
    }
}
