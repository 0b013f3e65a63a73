/*
 * Static helpers that register picker components with ComponentRegistry: the capture
 * implementation with default or custom texts, the capture by key only, or the fallback
 * MediaPickService.
 */
package com.jalnelix.android.lib.media.choose;

import com.jalnelix.android.lib.media.base.flow.ActivityLauncher;
import framework.service.ComponentRegistry;
import framework.service.CreativeService;

public class PickerRegistry {

  public static void registerCapture() {
    ComponentRegistry.getInstance().register(new PickerCaptureImpl());
  }

  public static void registerCaptureWith(String doneText, String businessFrom) {
    ComponentRegistry.getInstance().register(new PickerCaptureImpl(doneText, businessFrom));
  }

  /**
   * Registers only the key string, not an instance; the temporary object exists just to read
   * getKey.
   */
  public static void registerCaptureById() {
    ComponentRegistry.getInstance().register((new PickerCaptureImpl()).getKey());
  }

  public static void registerCaptureDefault() {
    ComponentRegistry.getInstance().register(new PickerCaptureImpl());
  }

  /**
   * 尚未注册任何 ActivityLauncher 时才注册默认的选择服务
   */
  public static void registerChooseService() {
    boolean notExit = true;
    // Any registered ActivityLauncher, not only a MediaPickService, stops the default service from
    // being added.
    for (CreativeService item : ComponentRegistry.getInstance().getServices()) {
      if (item instanceof ActivityLauncher) {
        notExit = false;
        break;
      }
    }

    if(notExit) {
      ComponentRegistry.getInstance().register(new MediaPickService());
    }
  }

}
