package com.example.vd_flutter_apm

import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.plugin.common.JSONMethodCodec
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.MethodChannel.MethodCallHandler
import io.flutter.plugin.common.MethodChannel.Result
import io.flutter.plugin.common.PluginRegistry.Registrar
import java.lang.reflect.Method
import kotlin.jvm.JvmStatic

/** VdFlutterApmPlugin */
class VdFlutterApmPlugin : FlutterPlugin, MethodCallHandler {
  // / The MethodChannel that will the communication between Flutter and native Android
  // /
  // / This local reference serves to register the plugin with the Flutter Engine and unregister it
  // / when the Flutter Engine is detached from the Activity
  private lateinit var channel: MethodChannel

  override fun onAttachedToEngine(flutterPluginBinding: FlutterPlugin.FlutterPluginBinding) {
    channel = MethodChannel(flutterPluginBinding.binaryMessenger, "vd_flutter_apm", JSONMethodCodec.INSTANCE)
    channel.setMethodCallHandler(this)
  }

  override fun onMethodCall(call: MethodCall, result: Result) {
    if (call.method == "showDebugTools") {
      try {
        val clazz = Class.forName("com.jalnelix.android.wdb.debug.WDBDebug")
        val method: Method = clazz.getDeclaredMethod("getShowFlutterTools")
        method.setAccessible(true)
        result.success(method.invoke(null).equals("true"))
      } catch (e: Exception) {
        result.success(false)
      }
    } else {
      result.notImplemented()
    }
  }

  override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
    channel.setMethodCallHandler(null)
  }

  companion object {
    @JvmStatic
    fun registerWith(registrar: Registrar) {
      val channel = MethodChannel(registrar.messenger(), "vd_flutter_apm", JSONMethodCodec.INSTANCE)
      channel.setMethodCallHandler(VdFlutterApmPlugin())
    }
  }
}
