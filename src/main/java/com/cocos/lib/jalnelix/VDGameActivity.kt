package com.cocos.lib.jalnelix

import android.content.Intent
import android.media.AudioManager
import android.os.Bundle
import android.util.Log
import com.cocos.lib.CocosActivity
import com.cocos.lib.JsbBridgeWrapper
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
import com.cocos.lib.jalnelix.jsb.jsbridge.CocosJsbridgePlugin
import com.cocos.lib.jalnelix.jsb.jsbridge.CocosNativeInvoker
import com.cocos.lib.jalnelix.jsb.jsbridge.JsbridgeHandler
import com.cocos.lib.update.CocosFileUtils
import org.json.JSONObject

/**
 * The game page: registers itself and its launch params with VDGameEngineManager, owns the game
 * runtime through VDGameRuntimeManager while it is in front, and serves the game's JSB modules.
 */
class VDGameActivity : CocosActivity() {

    private var jsbDispatcher: JsbDispatcher? = null
    private val cocosViewVisibleEventPolicy = CocosViewVisibleEventPolicy()
    private var launchParams: JSONObject = JSONObject()

    override fun onCreate(savedInstanceState: Bundle?) {
        CocosJsbridgePlugin.installGlobalIfNeeded()
        launchParams = LaunchParams.fromJson(intent?.getStringExtra("cocos_launch_params_json"))
        VDGameEngineManager.register(this, launchParams)
        VDGameEngineManager.attach(this)
        VDGameRuntimeManager.acquire(this)
        super.onCreate(savedInstanceState)
        volumeControlStream = AudioManager.STREAM_MUSIC
    }

    override fun onEngineInitialized() {
        val cachePath = intent.getStringExtra("hot_update_cache_path")
        // Without a cache path resources come from the APK assets.
        if (cachePath != null) {
            CocosFileUtils.setHotUpdateSearchPath(cachePath)
        }
        bindJsbBridgeForForeground()
    }

    override fun onResume() {
        super.onResume()
        VDGameEngineManager.attach(this)
        VDGameRuntimeManager.acquire(this)
        bindJsbBridgeForForeground()
        cocosViewVisibleEventPolicy.dispatchIfPending()
    }

    override fun onPause() {
        cocosViewVisibleEventPolicy.onHostPause(isFinishing, isChangingConfigurations)
        if (VDGameScriptDispatchPolicy.shouldDisableOnHostPause()) {
            JsbBridgeWrapper.getInstance().setScriptDispatchEnabled(false)
        }
        super.onPause()
    }

    override fun onStop() {
        if (VDGameScriptDispatchPolicy.shouldDisableOnHostStop()) {
            JsbBridgeWrapper.getInstance().setScriptDispatchEnabled(false)
        }
        VDGameEngineManager.detach(this)
        if (!isFinishing) {
            VDGameRuntimeManager.pauseOwner(this)
        }
        super.onStop()
    }

    override fun onNewIntent(newIntent: Intent?) {
        super.onNewIntent(newIntent)
        newIntent ?: return
        setIntent(newIntent)
        launchParams = LaunchParams.fromJson(newIntent.getStringExtra("cocos_launch_params_json"))
        // A registered page takes the new params; the game hears of them through the bridge.
        VDGameEngineManager.register(this, launchParams)
        VDGameEngineManager.attach(this)
        VDGameEngineManager.dispatchLaunchParamsChanged(launchParams)
    }

    override fun onBeforeCocosPageDestroy() {
        if (VDGameScriptDispatchPolicy.shouldDisableBeforeRuntimeTeardown()) {
            jsbDispatcher?.disableScriptDispatchForRuntimeTeardown()
        }
        jsbDispatcher?.destroy()
        jsbDispatcher = null
        if (VDGameEngineManager.unregister(this)) {
            VDGameEngineManager.destroyGlobalBridge()
        }
        VDGameRuntimeManager.destroy(this)
    }

    fun getLaunchParams(): JSONObject = launchParams

    /**
     * A new game is starting while this page waits in the background: it gives its runtime up and
     * closes.
     */
    fun releaseRuntimeForNewGame() {
        Log.i(TAG, "releaseRuntimeForNewGame activity=${System.identityHashCode(this)}")
        VDGameRuntimeManager.release(this)
        finish()
    }

    fun bindJsbBridgeForForeground() {
        val dispatcher = jsbDispatcher
        if (dispatcher == null) {
            registerJsbBridge()
        } else {
            dispatcher.activate()
        }
    }

    private fun registerJsbBridge() {
        if (!VDGameEngineManager.canCreateNativeOwner(this)) {
            return
        }
        VDGameEngineManager.markNativeOwner(this)
        val dispatcher = JsbDispatcher()
        dispatcher.registerModule("router", RouterHandler(this, VDGameEngineManager::currentActivity, VDGameEngineManager::currentLaunchParams))
        dispatcher.registerModule("network", NetworkHandler(this))
        dispatcher.registerModule("image", ImageHandler(this))
        dispatcher.registerModule("imagePicker", PickImageHandler(this))
        dispatcher.registerModule("game", GameHandler(this, VDGameEngineManager::currentActivity, VDGameEngineManager::currentLaunchParams))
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

    companion object {
        private const val TAG = "VDGameActivity"
    }
}
