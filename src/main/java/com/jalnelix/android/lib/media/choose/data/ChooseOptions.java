/*
 * Mutable picker settings held in static state: a HashMap of instances by key, plus currentOptions
 * as the instance treated as default. getInstance creates entries, setDefaultKey switches
 * currentOptions to an existing entry, and removeInstance drops and resets one. Callers write the
 * public fields directly. The unit getters convert stored seconds and kilobytes to milliseconds
 * and bytes, and startPicker opens MediaPickerActivity.
 */
package com.jalnelix.android.lib.media.choose.data;

import android.app.Activity;
import android.content.Intent;

import com.jalnelix.android.lib.media.choose.ui.MediaPickerActivity;

import java.util.HashMap;
import java.util.Set;

public class ChooseOptions {
  public static final String EXTRA_PICKER_PATH = "extra_picker_path";
  public static final String EXTRA_PICKER_RESULT = "extra_picker_result";
  public static final String KEY_DEFAULT_CHOOSE = "key_default_choose";
  private static final String DEFAULT_BUTTON_TEXT = "发送";

  public Set<MimeType> mimeTypes;

  public int selectLimit;

  public long maxVideoSeconds = 1200L;

  public long minVideoSeconds = 3L;

  /**
   * File size bounds in kilobytes, 0 on a new or reset instance.
   */
  public long minFileSizeKb;

  public long maxFileSizeKb;

  /**
   * A fresh instance from getInstance has both select counts at 0 until reset runs or a caller
   * sets them; reset gives 1 and 9.
   */
  public int minSelectCount;

  public int maxSelectCount;

  public MimeType gifType;

  public boolean mimeFilterEnabled;

  public int pickerRowCount = 3;
  public String buttonText = DEFAULT_BUTTON_TEXT;


  /**
   * currentOptions may point at any map entry, not only the one under KEY_DEFAULT_CHOOSE.
   */
  private static ChooseOptions currentOptions;
  private static HashMap<String, ChooseOptions> optionsMap = new HashMap<>();

  /**
   * Creates and registers an instance under KEY_DEFAULT_CHOOSE only while currentOptions is null;
   * after a setDefaultKey call it returns that keyed entry instead.
   */
  public static ChooseOptions getDefaultInstance() {
    if (currentOptions == null) {
      currentOptions = new ChooseOptions();
      optionsMap.put(KEY_DEFAULT_CHOOSE, currentOptions);
    }
    return currentOptions;
  }

  public static ChooseOptions resetDefault() {
    ChooseOptions defaultInstance = getDefaultInstance();
    defaultInstance.reset();
    return defaultInstance;
  }

  /**
   * Get-or-create: repeated calls with one key return the same object, and a newly created object
   * is not reset.
   */
  public static ChooseOptions getInstance(String key) {
    if (optionsMap.containsKey(key)) {
      return optionsMap.get(key);
    } else {
      ChooseOptions currentOptions = new ChooseOptions();
      optionsMap.put(key, currentOptions);
      return currentOptions;
    }
  }

  /**
   * An unknown key is ignored and currentOptions stays as it was, so getInstance must run first.
   */
  public static void setDefaultKey(String key) {
    if (optionsMap.containsKey(key)) {
      currentOptions = optionsMap.get(key);
    }
  }

  /**
   * Does nothing for an unknown key. The removed object is reset, so anyone still holding it sees
   * defaults, and currentOptions is not changed here.
   */
  public static void removeInstance(String key) {
    if (optionsMap.containsKey(key)) {
      ChooseOptions choose = optionsMap.remove(key);
      choose.reset();
    }
  }


  /**
   * Example: the default 1200 seconds gives 1000 * 1200 = 1,200,000 ms; the product is a long
   * because maxVideoSeconds is long.
   */
  public long getMaxVideoDuration() {
    return 1000 * maxVideoSeconds;
  }

  public long getMinVideoDuration() {
    return 1000 * minVideoSeconds;
  }

  /**
   * Example: a minFileSizeKb of 500 gives 512,000 bytes, and 0 returns 0.
   */
  public long getMinFileSize() {
    return 1024 * minFileSizeKb;
  }

  public long getMaxFileSize() {
    return 1024 * maxFileSizeKb;
  }

  public String getButtonText() {
    return buttonText;
  }

  /**
   * Instance method that changes the static default; null is ignored and this object's own fields
   * play no part.
   */
  public void setDefaultInstance(ChooseOptions instance) {
    if (instance != null) {
      currentOptions = instance;
    }
  }

  /**
   * Copies only the listed fields. mimeTypes shares the same Set object, and gifType,
   * mimeFilterEnabled, selectLimit and pickerRowCount keep a new instance's defaults.
   */
  public static ChooseOptions copyOptions(ChooseOptions source){
    ChooseOptions copyOptions = new ChooseOptions();
    copyOptions.mimeTypes = source.mimeTypes;
    copyOptions.maxFileSizeKb = source.maxFileSizeKb;
    copyOptions.minFileSizeKb = source.minFileSizeKb;
    copyOptions.maxVideoSeconds = source.maxVideoSeconds;
    copyOptions.minVideoSeconds = source.minVideoSeconds;
    copyOptions.minSelectCount = source.minSelectCount;
    copyOptions.maxSelectCount = source.maxSelectCount;
    copyOptions.buttonText = source.buttonText;
    return copyOptions;
  }

  /**
   * Leaves gifType, mimeFilterEnabled, selectLimit and pickerRowCount unchanged.
   */
  public void reset() {
    mimeTypes = null;
    maxFileSizeKb = 0;
    minFileSizeKb = 0;
    maxVideoSeconds = 1200L;
    minVideoSeconds = 3L;
    minSelectCount = 1;
    maxSelectCount = 9;
    buttonText = DEFAULT_BUTTON_TEXT;
  }

  /**
   * 只选择图片情况下的
   */
  public boolean isImageOnly() {
    // containsAll is true for an empty set, so an empty mimeTypes with the filter on counts as
    // both image-only and video-only; a null set or a disabled filter returns false.
    return mimeFilterEnabled && mimeTypes != null && MimeType.ofImage().containsAll(mimeTypes);
  }

  /**
   * 只选择视频情况下的
   */
  public boolean isVideoOnly() {
    return mimeFilterEnabled && mimeTypes != null && MimeType.ofVideo().containsAll(mimeTypes);
  }

  /**
   * 启动选择入口
   */
  public void startPicker(Activity activity, int requestCode) {
    // The intent carries no extras and ignores this object's fields.
    Intent intent = new Intent(activity, MediaPickerActivity.class);
    activity.startActivityForResult(intent, requestCode);
  }

}
