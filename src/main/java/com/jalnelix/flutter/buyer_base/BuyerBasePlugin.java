/*
 * Bridges host plugin registration into a PluginRegistry2 delegate and installs the login
 * intercept for the application. It does this on both the legacy Registrar path and the
 * attach-to-engine path. Each step is wrapped so that a failure is only printed and never breaks
 * registration.
 */
package com.jalnelix.flutter.buyer_base;

import android.app.Application;

import com.jalnelix.flutter.buyer_base.page.intercept.LoginInterceptInstaller;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.PluginRegistry;
import melrelor.flutter.PluginRegistry2;

public class BuyerBasePlugin implements FlutterPlugin {

  PluginRegistry2 delegate = new PluginRegistry2();

  public static void registerWith(PluginRegistry.Registrar registrar) {
    PluginRegistry2.registerAll(registrar);

    try {
      initInterceptor(registrar.activity().getApplication());
    } catch (Exception e) {
      e.printStackTrace();
    }
  }
  
  @Override
  public void onAttachedToEngine(FlutterPlugin.FlutterPluginBinding flutterPluginBinding) {
    try {
      delegate.attachToEngine(flutterPluginBinding);
      // Runs only after the delegate attaches; if attaching throws, the catch also skips the
      // intercept install for this engine.
      initInterceptor((Application) flutterPluginBinding.getApplicationContext());
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  @Override
  public void onDetachedFromEngine(FlutterPlugin.FlutterPluginBinding binding) {
    try {
      delegate.detachFromEngine(binding);
      delegate = null;
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Shared by both registration paths; its own catch keeps an install failure from reaching the
   * caller's catch.
   */
  private static void initInterceptor(Application application) {
    try {
      LoginInterceptInstaller.Companion.install(application);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }
}
