/*
 * Handles a Flutter method channel that lets the Dart side turn swiping back on for the most
 * recently registered slide-pop wrapper. The wrappers sit in a stack held in the companion object
 * and shared by every instance: pushWrapper adds to the front, and removeWrapper takes a wrapper
 * out wherever it is. A "notifyPop" call sets swipeEnabled on the front wrapper and replies with
 * null. Attaching to an engine creates the shared channel with this plugin as its handler, and
 * detaching unregisters the handler and clears the channel.
 */
package melrelor.conflicttab

import android.content.Context
import com.jalnelix.flutter.buyer_base.page.FlutterSlidPopWrapper
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import java.util.LinkedList
import melrelor.flutter.SafeFlutterPlugin
import melrelor.flutter.SafeMethodCallHandler.SafeResult

class SlidPopPlugin : SafeFlutterPlugin() {

    lateinit var context: Context

    companion object {
        const val CHANNEL_NAME = "wdb_slid_pop"
        var channel: MethodChannel? = null
        var wrappers = LinkedList<FlutterSlidPopWrapper>()

        fun pushWrapper(wrap: FlutterSlidPopWrapper) {
            wrappers.offerFirst(wrap)
        }

        fun removeWrapper(wrap: FlutterSlidPopWrapper) {
            wrappers.remove(wrap)
        }

        private fun peekFirstWrapper(): FlutterSlidPopWrapper? {
            return if (wrappers.isEmpty()) {
                null
            } else {
                wrappers.peekFirst()
            }
        }
    }

    override fun onSafeMethodCall(call: MethodCall?, result: SafeResult?) {
        // A null call or result throws here, since both are force-unwrapped.
        when (call!!.method) {
            "notifyPop" -> {
                peekFirstWrapper()?.apply {
                    swipeEnabled = true
                }
                // The reply is sent even when no wrapper is registered.
                result!!.success(null)
            }
            else -> {
                result!!.notImplemented()
            }
        }
    }

    override fun onSafeAttachedToEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        context = binding.applicationContext
        channel = MethodChannel(binding.binaryMessenger, CHANNEL_NAME).apply {
            setMethodCallHandler(this@SlidPopPlugin)
        }
    }

    override fun onSafeDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        channel?.setMethodCallHandler(null)
        channel = null
    }
}
