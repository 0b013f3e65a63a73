/*
 * Bridges a Dart method channel to a native NFC scanning page. startListenNFC registers a
 * broadcast receiver on the bound activity and then opens the nfc_tool page. The receiver turns
 * the returned broadcast into an "onNFCDataReceived" call back to Dart. The receiver unregisters
 * itself on the first matching broadcast. isListening records whether it is registered, so
 * stopListenNFC and the activity detach and reattach callbacks can unregister or re-register it.
 * The channel is held in the companion object and is shared by every instance.
 */
package com.jalnelix.flutter.buyer_base.baseplugin.plugins

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.nfc.NdefRecord
import android.os.Build
import com.fenvolin.nav.Nav
import com.fenvolin.nav.NavUri
import com.jalnelix.android.wdb.business.tool.BuyerNFCUtil
import com.jalnelix.android.wdb.business.tool.WDNFCData
import com.jalnelix.flutter.hybridrouter.FlutterManager
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.embedding.engine.plugins.activity.ActivityAware
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.PluginRegistry
import melrelor.flutter.SafeFlutterPlugin
import melrelor.flutter.SafeMethodCallHandler

/**
 * Starting a listen opens the nfc_tool page; the scan comes back as a
 * "com.jalnelix.android.wdb.NFC_RESULT" broadcast and is forwarded to Dart as "onNFCDataReceived".
 */
class NfcPlugin : SafeFlutterPlugin(), ActivityAware {

    /**
     * Set by onAttachedToActivity. The receiver is registered and unregistered on this activity,
     * which is not necessarily the page activity used for navigation.
     */
    private var activityBinding: ActivityPluginBinding? = null

    // True while the receiver registered by startListenNFC awaits its broadcast.
    private var isListening = false

    /**
     * Handles a single scan result. It unregisters itself first, so later broadcasts on the same
     * action are not delivered until the next startListenNFC.
     */
    private val nfcResultReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            if (intent.action == "com.jalnelix.android.wdb.NFC_RESULT") {
                var isCanceled = false

                try {
                    // Failures such as the receiver not being registered on this activity are only
                    // logged, so result handling continues.
                    activityBinding?.activity?.unregisterReceiver(this)
                } catch (e: Exception) {
                    e.printStackTrace()
                }

                isListening = false

                // A true "canceled" extra ends the listen with nothing sent to Dart. An absent
                // extra counts as not canceled.
                isCanceled = intent.getBooleanExtra("canceled", false)

                if (isCanceled) {
                    return
                }

                try {
                    val nTagId = intent.getStringExtra("nfcId")
                    // An absent nfcData extra becomes an empty array, so Dart then receives an
                    // empty nfcData list.
                    val nfcDataArray = intent.getSerializableExtra("nfcData") as Array<WDNFCData>? ?: arrayOf()
                    val uniqueId = intent.getStringExtra("uniqueId")

                    val flutterNfcData = nfcDataArray.map { nfcData ->
                        val type = when {
                            // Each record's type string is compared with the string forms of the
                            // NDEF URI and text constants. Anything else is labelled "unknown",
                            // and the value is passed through unchanged.
                            nfcData.type == NdefRecord.RTD_URI.toString() -> "uri"
                            nfcData.type == NdefRecord.RTD_TEXT.toString() -> "text"
                            else -> "unknown"
                        }
                        mapOf("type" to type, "data" to nfcData.value)
                    }

                    // nTagId and uniqueId are null in the map when their extras are absent. Any
                    // exception while building or sending is only logged.
                    methodChannel?.invokeMethod("onNFCDataReceived", mapOf("nTagId" to nTagId, "nfcData" to flutterNfcData, "uniqueId" to uniqueId))
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }

    /**
     * Method names not listed here return without replying on result.
     */
    override fun onSafeMethodCall(call: MethodCall?, result: SafeMethodCallHandler.SafeResult?) {
        when (call?.method) {
            "startListenNFC" -> startListenNFC(call, result)
            "writeNfcData" -> {
                // not handled
            }
            "stopListenNFC" -> stopListenNFC(result)
            "toOpenNfc" -> toOpenNfc(result)
            "isNfcSupported" -> isNfcSupported(result)
        }
    }

    override fun onSafeAttachedToEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        // Writes the shared companion field, so the most recently attached instance's channel is
        // the one used for callbacks.
        methodChannel = MethodChannel(binding.binaryMessenger, channelName)
        methodChannel?.setMethodCallHandler(this)
    }

    override fun onSafeDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        methodChannel = null
    }

    /**
     * Both the current page and its activity must exist, or an error is returned and nothing is
     * registered or opened.
     */
    private fun startListenNFC(call: MethodCall?, result: SafeMethodCallHandler.SafeResult?) {
        val page = FlutterManager.getInstance().currentPage

        if (page == null) {
            result!!.error("-1", "没有有效的页面 startListenNFC", null)
            return
        }

        val activity = page.activity

        if (activity == null) {
            result!!.error("-1", "没有有效的页面 startListenNFC", null)
            return
        }

        // The receiver is registered before navigation so the broadcast cannot arrive before it is
        // listening. With no activity binding, nothing is registered and isListening stays false,
        // but the page is still opened.
        activityBinding?.activity?.let { host ->
            isListening = true
            registerNfcReceiver(host)
        }

        val subTitle = call?.argument<String>("message")
        val uniqueId = call?.argument<String>("uniqueId")

        val nfcToolUri = NavUri.scheme("weidianbuyer")
                .host("wdb")
                .path("nfc_tool")
                .param("subTitle", subTitle)
                .param("uniqueId", uniqueId)

        // The page is started for a result with requestCode, yet the scan data comes back through
        // the broadcast. Success is replied at once, before any scan happens.
        Nav.from(activity)
                .forResult(requestCode)
                .toUri(nfcToolUri)
        result!!.success(null)
    }

    private fun stopListenNFC(result: SafeMethodCallHandler.SafeResult?) {
        val page = FlutterManager.getInstance().currentPage

        if (page == null) {
            result!!.error("-1", "没有有效的页面 stopListenNFC", null)
            return
        }

        val activity = page.activity

        if (activity == null) {
            result!!.error("-1", "没有有效的页面 stopListenNFC", null)
            return
        }

        try {
            // Unregister failures are only logged, so stopping when not listening still replies
            // success.
            activityBinding?.activity?.unregisterReceiver(nfcResultReceiver)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        isListening = false
        result!!.success(null)
    }

    private fun isNfcSupported(result: SafeMethodCallHandler.SafeResult?) {
        val page = FlutterManager.getInstance().currentPage

        if (page == null) {
            result!!.error("-1", "没有有效的页面 isNfcSupported", null)
            return
        }

        val activity = page.activity

        if (activity == null) {
            result!!.error("-1", "没有有效的页面 isNfcSupported", null)
            return
        }

        // Both flags come from the page activity and are returned together, for example
        // {isSupported: true, isEnabled: false} when NFC hardware exists but is turned off.
        val isSupported = BuyerNFCUtil.Util.isNfcSupported(activity)
        val isEnabled = BuyerNFCUtil.Util.isNfcEnabled(activity)

        result!!.success(mapOf("isSupported" to isSupported, "isEnabled" to isEnabled))
    }

    private fun toOpenNfc(result: SafeMethodCallHandler.SafeResult?) {
        val page = FlutterManager.getInstance().currentPage

        if (page == null) {
            result!!.error("-1", "没有有效的页面 toOpenNfc", null)
            return
        }

        val activity = page.activity

        if (activity == null) {
            result!!.error("-1", "没有有效的页面 toOpenNfc", null)
            return
        }

        try {
            BuyerNFCUtil.Util.toOpenNfc(activity)
            result!!.success(null)
        } catch (e: Exception) {
            // The exception message is passed as the error details.
            result!!.error("-1", "打开NFC设置页失败", e.message)
        }
    }

    private fun registerNfcReceiver(host: Context) {
        val filter = IntentFilter("com.jalnelix.android.wdb.NFC_RESULT")
        // From API 33, registering with RECEIVER_NOT_EXPORTED keeps broadcasts from other apps
        // out. Earlier versions use the two-argument overload.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            host.registerReceiver(nfcResultReceiver, filter, Context.RECEIVER_NOT_EXPORTED)
        } else {
            host.registerReceiver(nfcResultReceiver, filter)
        }
    }

    override fun onAttachedToActivity(binding: ActivityPluginBinding) {
        activityBinding = binding
    }

    override fun onDetachedFromActivityForConfigChanges() {
        // onDetachedFromActivity clears isListening. Saving and restoring the flag lets the
        // reattach callback know to register the receiver on the new activity.
        val wasListening = isListening
        onDetachedFromActivity()
        isListening = wasListening
    }

    override fun onReattachedToActivityForConfigChanges(binding: ActivityPluginBinding) {
        onAttachedToActivity(binding)
        if (isListening) {
            registerNfcReceiver(binding.activity)
        }
    }

    override fun onDetachedFromActivity() {
        // Unregisters only when the flag says a receiver is registered.
        if (isListening) {
            try {
                activityBinding?.activity?.unregisterReceiver(nfcResultReceiver)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        isListening = false
        activityBinding = null
    }

    companion object {
        /**
         * Passed to forResult when opening the nfc_tool page.
         */
        private const val requestCode = 100001
        private const val channelName = "wdb_native_nfc_channel"
        private var methodChannel: MethodChannel? = null

        /**
         * Legacy registration path. It creates its own instance, which never receives an activity
         * binding here.
         */
        fun registerWith(registrar: PluginRegistry.Registrar) {
            methodChannel = MethodChannel(registrar.messenger(), channelName)
            methodChannel?.setMethodCallHandler(NfcPlugin())
        }
    }
}
