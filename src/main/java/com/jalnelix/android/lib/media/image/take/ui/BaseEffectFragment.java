/*
 * Base class for camera effect tabs: subclasses name the tab and show or hide the record button,
 * and the other hooks do nothing by default.
 */
package com.jalnelix.android.lib.media.image.take.ui;

import androidx.fragment.app.Fragment;

public abstract class BaseEffectFragment extends Fragment {
  private static final String TAG = "BaseEffectFragment";

  /**
   * 设置视频时长
   */
  public void setDuration(long duration) {

  }

  /**
   * 返回当前tab的名字
   */
  public abstract String getEffectName();

  public void onEffectStart() {

  }

  public void onEffectStop() {

  }

  public abstract void hideRecordButton();

  public abstract void showRecordButton();

  public boolean isEffectEnabled() {
    return false;
  }

  public void onTabPrepared() {

  }
}
