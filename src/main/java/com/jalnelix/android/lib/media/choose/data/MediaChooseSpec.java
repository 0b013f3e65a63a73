/*
 * Holds the picker limits as one shared, mutable static instance. A caller takes getCleanInstance,
 * which resets the shared object to defaults, then sets the public fields and calls
 * startActivityForResult. The launched Intent names MediaPickerActivity and carries no extras, so
 * the limits reach the picker only through this shared instance. Durations are stored in seconds
 * and size in KB, and the getters convert them to milliseconds and bytes. The onlyShow checks
 * combine showSingleMediaType with the MIME set.
 */
package com.jalnelix.android.lib.media.choose.data;

import android.app.Activity;
import android.content.Intent;

import com.jalnelix.android.lib.media.choose.ui.MediaPickerActivity;

import java.util.Set;

/**
 * 专辑选择规则限制
 */

public class MediaChooseSpec {

  /**
   * 设置选择结果的限制参数
   */
  private static MediaChooseSpec INSTANCE;

  /**
   * 设置有效的媒体类型
   */
  public  Set<MimeType> mimeTypeSet;
  /**
   * 是否只显示一种类型
   */
  public boolean showSingleMediaType;
  /**
   * 返回结果的key
   */
  public static final String EXTRA_PICKER_RESULT = "extra_picker_result";
  /**
   * 单位：秒
   */
  public long videoMaxDuration;
  /**
   * 单位：秒
   */
  public long videoMinDuration;
  /**
   * 单位：KB
   */
  public long videoFileSize;

  public int maxImageCount;

  public int maxVideoCount;

  /**
   * 行数
   * 默认一行三个
   */
  public int rowCount = 3;

  /**
   * Lazily creates the instance on first call and returns the same object afterwards.
   */
  public static MediaChooseSpec getInstance() {
    if (INSTANCE == null) {
      INSTANCE = new MediaChooseSpec();
    }
    return INSTANCE;
  }

  /**
   * The same object that getInstance returns, reset first, so earlier settings on it are wiped.
   */
  public static MediaChooseSpec getCleanInstance() {
    MediaChooseSpec clean = getInstance();
    clean.reset();
    return clean;
  }

  /**
   * For example, 15 seconds becomes 15000 ms; getVideoFileSizeByte likewise turns 500 KB into
   * 512000 bytes.
   */
  public long getVideoMaxDurationByMilliSecond() {
    return videoMaxDuration * 1000L;
  }

  public long getVideoMinDurationByMilliSecond() {
    return videoMinDuration * 1000L;
  }

  public long getVideoFileSizeByte() {
    return videoFileSize * 1024L;
  }

  /**
   * Restores up to 1 video and 9 images and zero limits; showSingleMediaType and rowCount keep
   * their current values.
   */
  public void reset() {
    mimeTypeSet = null;
    videoFileSize = 0L;
    videoMinDuration = 0L;
    videoMaxDuration = 0L;
    maxVideoCount = 1;
    maxImageCount = 9;
  }

  public boolean onlyShowImage() {
    // A non-null empty set also passes, because containsAll of an empty set is true.
    return showSingleMediaType && mimeTypeSet != null && MimeType.ofImage().containsAll(mimeTypeSet);
  }

  public boolean onlyShowVideo() {
    return showSingleMediaType && mimeTypeSet != null && MimeType.ofVideo().containsAll(mimeTypeSet);
  }

  public void startActivityForResult(Activity ct, int requestCode) {
    ct.startActivityForResult(new Intent(ct, MediaPickerActivity.class), requestCode);
  }
}
