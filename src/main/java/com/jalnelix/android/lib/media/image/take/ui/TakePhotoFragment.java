/*
 * Adapts the camera screen in TxTakePhotoFragment to a capture host through PageBinder. The parent
 * calls the onPhotoTaken and onPhotoFailed hooks after each shot. This class then sends a one-item
 * TakePhotoAsset list or an error to the listener, shows the hint view, and logs analytics. The
 * parent's beauty panel hooks are forwarded to the page controller. Resume and pause are timed for
 * page analytics. setContentViewId and setPageController need to be called before the view is
 * created. The listener from setResultCallback must be set before a shot completes or the screen
 * is closed.
 */
package com.jalnelix.android.lib.media.image.take.ui;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.jalnelix.android.lib.media.base.WDCaptureAssetType;
import com.jalnelix.android.lib.media.image.CaptureHost;
import com.jalnelix.android.lib.media.image.data.TakePhotoAsset;
import com.jalnelix.android.lib.media.imagebox.R;

import framework.capture.PageBinder;
import framework.capture.PageLifecycle;
import framework.capture.PhotoResultListener;
import framework.tracking.Analytics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TakePhotoFragment extends TxTakePhotoFragment implements PageBinder<CaptureHost, PhotoResultListener> {
  private PhotoResultListener resultListener;

  private int contentViewId;
  /**
   * Posts to the main looper, so the hint view is touched on the UI thread even if the recorder
   * callback arrives on another thread; message 1 makes the hint visible.
   */
  private Handler uiHandler = new Handler(Looper.getMainLooper()) {
    @Override
    public void handleMessage(Message msg) {
      super.handleMessage(msg);
      if (hintView == null) {
        return;
      }
      switch (msg.what) {
        case 1:
          hintView.setVisibility(View.VISIBLE);
          break;
      }
    }
  };
  private View hintView;

  @Override
  public Fragment getFragment() {
    return this;
  }

  @Override
  public void onPhotoTaken(String path) {
    super.onPhotoTaken(path);

    // Shows the hint after every result, success or failure, if bindHintView has supplied one.
    uiHandler.sendEmptyMessage(1);
    List list = new ArrayList<>();
    list.add(new TakePhotoAsset(path));
    if (resultListener != null) {
      resultListener.onResult(list);
    }

    Map<String, Object> params = new HashMap<>(4);
    params.put("result", 0);
    params.put("filterName", filterLabel);
    params.put("beautyName", beautyLabel);
    // Measures from the moment the shutter was pressed, which the parent stamps in
    // recordStartTime, to this callback.
    params.put("duration", SystemClock.elapsedRealtime() - recordStartTime);
    Analytics.track("takePhoto", params);
  }

  @Override
  public void onPhotoFailed() {
    super.onPhotoFailed();

    uiHandler.sendEmptyMessage(1);
    if (resultListener != null) {
      // Failures carry code -1 and an empty message.
      resultListener.onError(-1, "");
    }
    Map<String, Object> params = new HashMap<>(4);
    params.put("result", 1);
    params.put("filterName", filterLabel);
    params.put("beautyName", beautyLabel);
    params.put("duration", SystemClock.elapsedRealtime() - recordStartTime);
    Analytics.track("takePhoto", params);
  }


  @Override
  public String getTitle() {
    return "拍照";
  }

  @Override
  public WDCaptureAssetType getAssetType() {
    return WDCaptureAssetType.TakePhoto;
  }

  @Override
  public void setResultCallback(CaptureHost host, PhotoResultListener callback) {
    resultListener = callback;
  }

  @Override
  public int getNormalTabIcon() {
    return R.drawable.take_photo_tab_normal;
  }

  @Override
  public int getSelectedTabIcon() {
    return R.drawable.take_photo_tab_selected;
  }

  /**
   * Replaces the parent's version, so the back button both closes the activity and reports
   * onCancel to the listener.
   */
  @Override
  public void finishActivity() {
    if (getActivity() == null) {
      return;
    }
    getActivity().finish();
    resultListener.onCancel();
  }

  @Override
  public void showRecordButton() {
    if (getView() == null) {
      return;
    }
    getView().findViewById(R.id.compose_record_btn).setVisibility(View.VISIBLE);
  }

  @Override
  public void hideRecordButton() {
    if (getView() == null) {
      return;
    }
    getView().findViewById(R.id.compose_record_btn).setVisibility(View.INVISIBLE);
  }

  private PageLifecycle pageController;

  @Override
  public void setPageController(PageLifecycle controller) {
    this.pageController = controller;
  }

  @Override
  public void onBeautyPanelShown() {
    super.onBeautyPanelShown();
    // The parent calls this from toggleBeautyPanel, which also runs from resetControls on every
    // resume, so pageController is needed by then.
    pageController.onShow();
  }

  @Override
  public void onBeautyPanelHidden() {
    super.onBeautyPanelHidden();
    pageController.onHide();
  }

  /**
   * Hides the hint until the next result and presses the record button in code. recordButton is
   * assigned in the parent's initViews, so this must run after onViewCreated.
   */
  @Override
  public void bindHintView(View hintView) {
    this.hintView = hintView;
    this.hintView.setVisibility(View.GONE);
    recordButton.performClick();
  }

  /**
   * A zero or negative id falls back to the parent's R.id.video_content; the parent reads this
   * while attaching the preview in onViewCreated.
   */
  @Override
  public int getContentViewId() {
    return contentViewId <= 0 ? super.getContentViewId() : contentViewId;
  }

  @Override
  public void setContentViewId(int resId) {
    this.contentViewId = resId;
  }

  private long resumeTimestamp;

  @Override
  public void onPause() {
    super.onPause();
    Map<String, Object> params = new HashMap<>(1);
    // Reports time since the last onResume, which sets resumeTimestamp.
    params.put("duration", SystemClock.elapsedRealtime() - resumeTimestamp);
    Analytics.track("pageDisappear", params);
  }

  @Override
  public void onResume() {
    super.onResume();
    resumeTimestamp = SystemClock.elapsedRealtime();
    Analytics.track("pageAppear");
  }

}
