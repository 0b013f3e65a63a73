/*
 * Configures the picker settings and opens MediaPickerActivity as an ActivityLauncher. Each
 * intent-building path goes through buildPickerIntent. That method writes its settings into the
 * ChooseOptions entry under EXTRA_PICKER_SERVICE_KEY and makes that entry and the matching
 * SelectionItemCollection the defaults. It then returns an intent with no extras, so the settings
 * sit in static state rather than in the intent. launch instead resets and edits whatever
 * ChooseOptions.getDefaultInstance returns, and starts the activity for a result. clear drops the
 * keyed entries and points both defaults back at their fallback keys.
 */
package com.jalnelix.android.lib.media.choose;

import android.app.Activity;
import android.content.Intent;

import com.jalnelix.android.lib.media.base.SdkContext;
import com.jalnelix.android.lib.media.base.flow.ActivityLauncher;
import com.jalnelix.android.lib.media.base.flow.FlowConfig;
import com.jalnelix.android.lib.media.choose.data.ChooseOptions;
import com.jalnelix.android.lib.media.choose.data.MimeType;
import com.jalnelix.android.lib.media.choose.data.SelectionItemCollection;
import com.jalnelix.android.lib.media.choose.ui.MediaPickerActivity;

import java.util.Set;

/**
 * 选择媒体功能服务类，提供SDK入口，用于打开选择器并设置选择的配置信息 <p> 需要注册到{@link framework.service.ComponentRegistry}中才有效
 * <p> 配置按 key 区分实例
 */
public final class MediaPickService implements ActivityLauncher {

  public static final String EXTRA_PICKER_SERVICE_KEY = "pick_media_service";

  @Override
  public void launch(Activity activity, FlowConfig config) {
    // resetDefault returns whatever currentOptions points at, which can be a keyed entry chosen by
    // an earlier setDefaultKey. reset restores min 1 and max 9 select counts before the next line
    // narrows the max to 1.
    ChooseOptions defaultOptions = ChooseOptions.resetDefault();
    defaultOptions.maxSelectCount = 1;
    defaultOptions.buttonText = null;
    defaultOptions.mimeTypes = MimeType.ofImage();
    // reset leaves mimeFilterEnabled and gifType untouched, so the filter flag has to be set here;
    // gifType keeps whatever an earlier build left.
    defaultOptions.mimeFilterEnabled = true;
    SelectionItemCollection.getInstance(EXTRA_PICKER_SERVICE_KEY);
    SelectionItemCollection.setDefaultKey(EXTRA_PICKER_SERVICE_KEY);
    // Request code 300 identifies this picker's result in the caller's onActivityResult; the
    // intent carries no extras.
    defaultOptions.startPicker(activity, 300);
  }

  @Override
  public Intent createIntent() {
    // getInstance creates the keyed entry when it is absent, and setDefaultKey needs that because
    // it ignores keys not in the map.
    ChooseOptions options = ChooseOptions.getInstance(EXTRA_PICKER_SERVICE_KEY);
    ChooseOptions.setDefaultKey(EXTRA_PICKER_SERVICE_KEY);
    options.maxSelectCount = 1;
    options.buttonText = null;
    options.mimeTypes = MimeType.ofImage();
    options.mimeFilterEnabled = true;
    SelectionItemCollection.getInstance(EXTRA_PICKER_SERVICE_KEY);
    SelectionItemCollection.setDefaultKey(EXTRA_PICKER_SERVICE_KEY);
    // gifType is set or cleared by buildPickerIntent on each build, so GIF exclusion is passed
    // to it.
    return buildPickerIntent("image", true, 1, 1);
  }

  @Override
  public Intent createIntentWithParams(String type, int maxSelectCount, int maxVideoDuration) {
    return buildPickerIntent(type, false, maxSelectCount, maxVideoDuration);
  }

  /**
   * Static entry point that builds the intent without a service instance; unlike
   * createIntentWithParams, it lets the caller choose GIF exclusion.
   */
  public static Intent buildIntent(String type, boolean excludeGif, int maxSelectCount, int maxVideoDuration) {
    return buildPickerIntent(type, excludeGif, maxSelectCount,maxVideoDuration);
  }

  private static Intent buildPickerIntent(String type, boolean excludeGif, int maxSelectCount, int maxVideoDuration) {
    ChooseOptions options = ChooseOptions.getInstance(EXTRA_PICKER_SERVICE_KEY);
    ChooseOptions.setDefaultKey(EXTRA_PICKER_SERVICE_KEY);
    options.maxSelectCount = maxSelectCount;
    // Both select bounds get the same value, so a request for 3 sets min 3 and max 3.
    options.minSelectCount = maxSelectCount;
    // selectLimit receives the video duration argument; maxVideoSeconds is left as it was.
    options.selectLimit = maxVideoDuration;
    options.buttonText = null;
    // Video types are the fallback: an unrecognised type such as "audio" reaches default and keeps
    // this set. A null type throws NullPointerException at the switch.
    Set<MimeType> mimeTypes = MimeType.ofVideo();
    switch (type) {
      case "all":
        mimeTypes = MimeType.ofAll();
        break;
      case "video":
        mimeTypes = MimeType.ofVideo();
        break;
      case "image_no_gif":
        // This case forces GIF exclusion even when the caller passed false, as
        // createIntentWithParams always does.
        excludeGif = true;
        mimeTypes = MimeType.ofImageNoGif();
        break;
      case "image":
        mimeTypes = MimeType.ofImage();
        break;
      default:
        break;
    }
    options.mimeTypes = mimeTypes;
    if (excludeGif) {
      options.gifType = MimeType.GIF;
    } else {
      options.gifType = null;
    }
    options.mimeFilterEnabled = true;
    SelectionItemCollection.getInstance(EXTRA_PICKER_SERVICE_KEY);
    SelectionItemCollection.setDefaultKey(EXTRA_PICKER_SERVICE_KEY);
    return new Intent(SdkContext.getContext(), MediaPickerActivity.class);
  }

  @Override
  public void clear() {
    // Both stores are undone the same way: the keyed instance is dropped, then the default key is
    // switched back.
    SelectionItemCollection.removeInstance(EXTRA_PICKER_SERVICE_KEY);
    SelectionItemCollection.setDefaultKey("key_instance");
    ChooseOptions.removeInstance(EXTRA_PICKER_SERVICE_KEY);
    // removeInstance resets the dropped entry. setDefaultKey only switches if KEY_DEFAULT_CHOOSE
    // was registered by getDefaultInstance; otherwise currentOptions keeps referring to the
    // removed, reset object.
    ChooseOptions.setDefaultKey(ChooseOptions.KEY_DEFAULT_CHOOSE);
  }

  @Override
  public String getKey() {
    return EXTRA_PICKER_SERVICE_KEY;
  }
}
