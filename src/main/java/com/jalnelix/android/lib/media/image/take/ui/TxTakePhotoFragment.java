/*
 * Runs a photo capture screen on the shared TxRecorder singleton. The fragment registers with the
 * recorder in onCreate and unregisters in onDestroy. onViewCreated finds the views, moves the
 * recorder's preview into the activity's content container and sets up gestures. The beauty panel
 * is built 1.5 s later. The camera session starts in onStart once permissions are held, or later
 * from the permission result, and stops in onStop. The preview restarts with this fragment's
 * config on each resume. Shutter, ratio, torch, camera, zoom and beauty or filter changes all go
 * straight to the recorder. onPhotoTaken, onPhotoFailed and the beauty panel hooks let a subclass
 * respond.
 */
package com.jalnelix.android.lib.media.image.take.ui;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import com.jalnelix.android.lib.media.image.take.ui.filter.FilterAnimationSwitchView;
import com.jalnelix.android.lib.media.image.take.view.BeautyParams;
import com.jalnelix.android.lib.media.image.take.view.BeautyParamsListener;
import com.jalnelix.android.lib.media.image.take.view.BeautySettingPanel;
import com.jalnelix.android.lib.media.image.take.view.ShotPhotoButton;
import com.jalnelix.android.lib.media.imagebox.R;
import com.jalnelix.android.lib.video.tx.common.utils.ProgressDialogUtils;
import com.jalnelix.android.lib.video.tx.record.RecordFocusDrawable;
import com.jalnelix.android.lib.video.tx.record.TxRecorder;

import framework.tracking.Analytics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TxTakePhotoFragment extends Fragment implements View.OnClickListener, BeautyParamsListener {
  private View backButton;
  private ImageView scaleButton;
  private ViewGroup aspectSelectLayout;
  /**
   * Protected so a subclass can press it in code or change its visibility.
   */
  protected ShotPhotoButton recordButton;
  private View switchCameraButton;
  private TextView torchButton;
  private RelativeLayout recordLayout = null;
  /**
   * Created on the first audible shot and reused; released and cleared in onDestroyView.
   */
  private MediaPlayer shutterPlayer = null;
  private Handler handler = new Handler(Looper.getMainLooper());
  private BeautySettingPanel beautyPanel;
  /**
   * Posted from onViewCreated with a 1.5 s delay. The null check stops a second panel being added.
   * onDestroyView removes the pending post and clears the field, so a new view gets a new panel.
   * The panel's changes go to onBeautyParamsChanged.
   */
  private Runnable beautyPanelInitializer = new Runnable() {
    @Override
    public void run() {
      if (beautyPanel != null) {
        return;
      }
      beautyPanel = new BeautySettingPanel(getActivity());
      beautyPanel.setVisibility(View.GONE);
      beautyLayout.addView(beautyPanel);

      filterSwitchView.setBeautyPanel(beautyPanel);

      beautyPanel.setBeautyParamsChangeListener(TxTakePhotoFragment.this);
    }
  };

  private FrameLayout beautyLayout;
  private FilterAnimationSwitchView filterSwitchView;
  /**
   * Counts taps on the scale button; ratioIndex % 3 picks the next aspect ratio in onClick.
   */
  private int ratioIndex = 0;
  /**
   * Stays null when the content container is not found, and onResume and the ratio switch then
   * apply changes right away.
   */
  private RecordFocusDrawable focusForeground;
  private ProgressDialog loadingDialog;

  private GestureDetector gestureDetector;
  private ScaleGestureDetector scaleDetector;

  private TxRecorder recorder;
  private TxRecorder.RecordConfig recordConfig;
  /**
   * Set when the shutter fires; subclasses use it to time how long a shot takes.
   */
  public long recordStartTime;

  /**
   * Public labels that a subclass sends to analytics; nothing here changes them.
   */
  public String beautyLabel = "无";
  public String filterLabel = "原图";
  private FrameLayout videoContainer;

  @Nullable
  @Override
  public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
    return inflater.inflate(R.layout.fragment_take_photo, container, false);
  }

  @Override
  public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    initViews();
    attachPreview();
    initGestures();
    // The beauty panel is built after a delay, and toggleBeautyPanel checks for null, so the
    // record layout still toggles before the panel exists.
    handler.postDelayed(beautyPanelInitializer, 1500L);

  }

  /**
   * Looks the container up in the activity, not in this fragment's view, using the overridable
   * getContentViewId. recorder must already exist, which holds because onCreate runs initRecorder
   * before onViewCreated.
   */
  private void attachPreview() {
    videoContainer = (FrameLayout) getActivity().findViewById(getContentViewId());
    if (videoContainer == null) {
      return;
    }
    // A focus drawable already on the container is reused, so repeated attaches do not stack new
    // foregrounds.
    if (videoContainer.getForeground() instanceof RecordFocusDrawable) {
      focusForeground = (RecordFocusDrawable) videoContainer.getForeground();
    } else {
      focusForeground = new RecordFocusDrawable();
      focusForeground.setFocusMode(recordConfig.mode);
      videoContainer.setForeground(focusForeground);
    }
    // The recorder is a singleton, so its preview view may still sit in another container. A view
    // can have only one parent, so it is removed from there before being added here, and nothing
    // is done if it is already here.
    ViewGroup parent = (ViewGroup) recorder.getPreviewView().getParent();
    if (parent == null) {
      videoContainer.addView(recorder.getPreviewView());
    } else if (parent != videoContainer) {
      parent.removeView(recorder.getPreviewView());
      videoContainer.addView(recorder.getPreviewView());
    }
  }


  @Override
  public void onStart() {
    super.onStart();
    // If any permission is missing, checkPermissions requests it and returns false; the session
    // then starts from onRequestPermissionsResult.
    if (checkPermissions()) {
      recorder.startSession();
    }
  }

  @Override
  public void onStop() {
    super.onStop();
    recorder.stopSession();
  }

  @Override
  public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    initRecorder();
  }

  private void initRecorder() {
    // The shared singleton: this fragment's config is pushed here and again before each preview,
    // because other users of the recorder may have changed it.
    recorder = TxRecorder.getInstance();
    recordConfig = new TxRecorder.RecordConfig();

    // 默认 3:4
    recordConfig.mode = 1;
    recorder.setConfig(recordConfig);

    // Paired with unregister in onDestroy.
    recorder.register(this);
  }

  private void initViews() {
    loadingDialog = ProgressDialogUtils.create(getActivity());
    // findView needs getView to be non-null, so initViews works only after onCreateView has
    // returned a view.
    loadingDialog.setCancelable(true);

    backButton = findView(R.id.back_ll);
    beautyLayout = findView(R.id.beatuyLayout);
    filterSwitchView = findView(R.id.take_filter_switch_view);
    scaleButton = findView(R.id.iv_scale);
    aspectSelectLayout = findView(R.id.layout_aspect_select);
    recordLayout = findView(R.id.record_layout);
    torchButton = findView(R.id.btn_torch);
    recordButton = findView(R.id.compose_record_btn);
    switchCameraButton = findView(R.id.btn_switch_camera);

    findView(R.id.btn_beauty).setOnClickListener(this);
    findView(R.id.la_9_16).setOnClickListener(this);
    findView(R.id.la_3_4).setOnClickListener(this);
    findView(R.id.la_1_1).setOnClickListener(this);
    switchCameraButton.setOnClickListener(this);
    backButton.setOnClickListener(this);
    scaleButton.setOnClickListener(this);
    torchButton.setOnClickListener(this);

    scaleButton.setEnabled(true);

    // recordButton is set to mode 1.
    recordButton.setRecordMode(1);
    recordButton.setOnRecordButtonListener(new ShotPhotoButton.RecordButtonListener() {

      @Override
      public void onRecord() {
        try {
          AudioManager aManager = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
          // The shutter sound plays only when the notification stream is not muted. A player that
          // fails to load is skipped, and any exception is swallowed so the photo is still taken.
          if (aManager.getStreamVolume(AudioManager.STREAM_NOTIFICATION) != 0) {
            if (shutterPlayer == null)
              shutterPlayer = MediaPlayer.create(getContext(), Uri.parse("file:///system/media/audio/ui/camera_click.ogg"));
            if (shutterPlayer != null) {
              shutterPlayer.start();
            }
          }
        } catch (Exception e) {
          e.printStackTrace(); //拍照快门
        }
        // Stamped before takePhoto, so subclass durations include the capture time.
        recordStartTime = SystemClock.elapsedRealtime();
        recorder.takePhoto(new TxRecorder.RecordCallback() {
          @Override
          public void onSuccess(String path) {
            // Both recorder callbacks go to the overridable hooks, which TakePhotoFragment uses to
            // deliver the result.
            onPhotoTaken(path);
          }

          @Override
          public void onFail() {
            onPhotoFailed();
          }
        });
      }

    });

    filterSwitchView.setTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View view, MotionEvent motionEvent) {
        if (view == filterSwitchView) {
          // Two or more fingers go to the pinch-zoom detector and one finger to the tap detector.
          // Returning true consumes every touch on the filter view.
          if (motionEvent.getPointerCount() >= 2) {
            scaleDetector.onTouchEvent(motionEvent);
          } else if (motionEvent.getPointerCount() == 1) {
            gestureDetector.onTouchEvent(motionEvent);
          }
        }
        return true;
      }
    });
    filterSwitchView.setFilterCallback((srcFilterBitmap, srcIntensity, dstFilterBitmap, dstIntensity, mixRatio) -> applyFilter(srcFilterBitmap, srcIntensity, dstFilterBitmap, dstIntensity, mixRatio));
    filterSwitchView.setSwitchEnabled(false);
  }

  private void applyFilter(Bitmap srcFilterBitmap, float srcIntensity, Bitmap dstFilterBitmap, float dstIntensity, float mixRatio) {
    recorder.setFilter(srcFilterBitmap, srcIntensity, dstFilterBitmap, dstIntensity, mixRatio);
  }

  public void onPhotoTaken(String path) {
    Log.e("takePhoto", "onSuccess:" + path);
  }

  public void onPhotoFailed() {
    Log.e("takePhoto", "onFail");
  }

  private void initGestures() {
    gestureDetector = new GestureDetector(getContext(), new GestureDetector.OnGestureListener() {
      @Override
      public boolean onDown(MotionEvent e) {
        return false;
      }

      @Override
      public void onShowPress(MotionEvent e) {

      }

      @Override
      public boolean onSingleTapUp(MotionEvent e) {
        // A single tap on the preview closes both the beauty panel and the ratio bar.
        toggleBeautyPanel(false);
        toggleRatioBar(false);
        return false;
      }

      @Override
      public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return false;
      }

      @Override
      public void onLongPress(MotionEvent e) {

      }

      @Override
      public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        // Returning true consumes flings without doing anything with them.
        return true;
      }

    });
    scaleDetector = new ScaleGestureDetector(getContext(), new ScaleGestureDetector.OnScaleGestureListener() {
      // These live on the listener, not per gesture, so scaleAccum carries the zoom level from one
      // pinch to the next.
      private float lastScale;
      private float scaleAccum;

      @Override
      public boolean onScale(ScaleGestureDetector detector) {
        int zoomFactor = recorder.getMaxZoom();
        // A maximum zoom of 0 means the camera offers no zoom, so the pinch is ignored.
        if (zoomFactor == 0) {
          return false;
        }
        // onScale returns false, so the detector keeps the span from onScaleBegin, and
        // getScaleFactor grows across the whole pinch. Subtracting lastScale gives the change
        // since the previous event.
        float delta = detector.getScaleFactor() - lastScale;
        scaleAccum += delta;
        lastScale = detector.getScaleFactor();
        if (scaleAccum < 0) {
          scaleAccum = 0;
        }
        if (scaleAccum > 1f) {
          scaleAccum = 1f;
        }
        // The accumulated value is clamped to 0..1 and scaled to the camera's range. For example,
        // scaleAccum 0.35 with max zoom 10 gives round(3.5) = 4.
        int ratio = Math.round(scaleAccum * zoomFactor);
        recorder.setZoom(ratio);
        return false;
      }

      @Override
      public boolean onScaleBegin(ScaleGestureDetector detector) {
        // Gives the first onScale event of each pinch a baseline, so it does not add the whole
        // factor at once.
        lastScale = detector.getScaleFactor();
        return true;
      }

      @Override
      public void onScaleEnd(ScaleGestureDetector detector) {

      }
    });
  }

  @Override
  public void onPause() {
    super.onPause();
  }

  @Override
  public void onResume() {
    super.onResume();
    resetControls();
    // Closes the panels, then restarts the preview after the focus drawable, when there is one,
    // has finished switching mode. The config is reapplied on every resume because the recorder
    // is shared.
    if (focusForeground != null) {
      focusForeground.setFocusMode(recordConfig.mode, () -> resumeCapture());
    } else {
      resumeCapture();
    }
  }

  private void resumeCapture() {
    startPreview();
  }

  private void startPreview() {
    recorder.setConfig(recordConfig);
    recorder.startPreview();
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    // Balances register in initRecorder; the recorder is shared, so it must not keep a reference
    // after this fragment is gone.
    recorder.unregister(this);
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    if (shutterPlayer != null) {
      shutterPlayer.release();
      shutterPlayer = null;
    }
    // Stops a pending panel build from adding a panel to a detached layout; clearing the field
    // lets the next view build its own.
    handler.removeCallbacks(beautyPanelInitializer);
    beautyPanel = null;
  }

  @Override
  public void onClick(View v) {
    if (v == backButton) {
      back();
    } else if (v == switchCameraButton) {
      recorder.switchCamera();
      updateTorchState();

      Map<String, Object> params = new HashMap<>(1);
      // Read after switchCamera, from the config object that was handed to the recorder.
      params.put("front", recordConfig.backCamera ? 0 : 1);
      Analytics.track("clickFront", params);
    }

    // 比例：0 为 9:16，1 为 3:4，2 为 1:1
    if (v.getId() == R.id.iv_scale) {
      // Each tap moves to the next ratio: index 0 goes to 1:1 (ratio 2), 1 goes to 9:16 (ratio 0)
      // and 2 goes to 3:4 (ratio 1). Starting from the default 3:4, taps cycle 1:1, 9:16, 3:4.
      // ratioReport uses its own codes, 2, 1 and 0, for those steps.
      int currentRatio = ratioIndex % 3;
      int ratio;
      int ratioReport;
      if (currentRatio == 0) {
        scaleButton.setImageResource(R.drawable.take_photo_la_1_1);
        ratio = 2;
        ratioReport = 2;
      } else if (currentRatio == 1) {
        scaleButton.setImageResource(R.drawable.take_photo_la_9_16);
        ratio = 0;
        ratioReport = 1;
      } else if (currentRatio == 2) {
        scaleButton.setImageResource(R.drawable.take_photo_la_3_4);
        ratio = 1;
        ratioReport = 0;
      } else {
        ratio = 2;
        ratioReport = 0;
      }
      // The recorder's ratio changes after the focus drawable, when there is one, finishes
      // switching.
      if (focusForeground != null) {
        focusForeground.setFocusMode(ratio, () -> applyRatio(ratio));
      } else {
        applyRatio(ratio);
      }
      ratioIndex++;

      Map<String, Object> params = new HashMap<>(1);
      params.put("ratio", ratioReport);
      Analytics.track("clickRatio", params);
    } else if (v.getId() == R.id.btn_torch) {
      recorder.toggleTorch();
      updateTorchState();
    }

    else if (v.getId() == R.id.la_9_16) {
      // The direct ratio buttons set the recorder and icon at once, without the focus drawable or
      // ratioIndex, so the next scale tap still follows the tap count.
      recorder.setAspectRatio(0);
      scaleButton.setImageResource(R.drawable.take_photo_la_9_16);
    } else if (v.getId() == R.id.la_1_1) {
      recorder.setAspectRatio(2);
      scaleButton.setImageResource(R.drawable.take_photo_la_1_1);
    } else if (v.getId() == R.id.la_3_4) {
      recorder.setAspectRatio(1);
      scaleButton.setImageResource(R.drawable.take_photo_la_3_4);
    } else if (v.getId() == R.id.btn_beauty) {
      toggleBeautyPanel(true);
    }
  }

  private void applyRatio(int ratio) {
    recorder.setAspectRatio(ratio);
  }

  private void toggleRatioBar(boolean show) {
    if (show) {
      aspectSelectLayout.setVisibility(View.VISIBLE);

    } else {
      aspectSelectLayout.setVisibility(View.GONE);
      int currentZoom = recorder.getZoomValue() / 1000;

    }
  }

  private void toggleBeautyPanel(boolean show) {
    if (show) {
      if (beautyPanel != null) {
        beautyPanel.setVisibility(View.VISIBLE);
      }
      // The record controls are hidden while the beauty panel is open and shown again when it
      // closes. The hooks run even if the panel has not been built yet.
      recordLayout.setVisibility(View.GONE);
      onBeautyPanelShown();
    } else {
      if (beautyPanel != null) {
        beautyPanel.setVisibility(View.GONE);
      }
      recordLayout.setVisibility(View.VISIBLE);
      onBeautyPanelHidden();
    }
  }

  public void onBeautyPanelShown() {

  }

  public void onBeautyPanelHidden() {

  }

  @Override
  public void onBeautyParamsChanged(BeautyParams params, int keyCode) {
    switch (keyCode) {
      case 1:
        // Style -1 turns beauty off by setting style and all three levels to 0.
        if (params.mBeautyStyle == -1) {
          recorder.setBeautyStyle(0);
          recorder.setBeautyLevel(0);
          recorder.setWhiteLevel(0);
          recorder.setRuddyLevel(0);
        } else {
          recorder.setBeautyStyle(params.mBeautyStyle);
          recorder.setBeautyLevel(params.mBeautyLevel);
          recorder.setWhiteLevel(params.mWhiteLevel);
          recorder.setRuddyLevel(params.mRuddyLevel);
        }
        break;
      case 2:
        recorder.setBeautyStyle(params.mBeautyStyle);
        recorder.setBeautyLevel(params.mBeautyLevel);
        recorder.setWhiteLevel(params.mWhiteLevel);
        recorder.setRuddyLevel(params.mRuddyLevel);
        break;
      case 5:
        // Moves the swipe view to the chosen filter and takes the mix level the panel stores for
        // that index. The filter is committed only when it was chosen by a click. beautyPanel is
        // the sender here, so it is not null.
        filterSwitchView.setFilterIndex(params.filterIndex);
        recorder.setFilterMixLevel(beautyPanel.getFilterLevel(filterSwitchView.getCurrentIndex()));
        recorder.setFilterBitmap(params.mFilterBmp);
        if (params.isClick) {
          filterSwitchView.commitFilter();
        }
        break;
      case 6:
        // Only the strength changes; the filter bitmap stays as it is.
        recorder.setFilterMixLevel(params.mFilterMixLevel);
        break;
      case 10:
        recorder.setBeautyStyle(params.mBeautyStyle);
        recorder.setBeautyLevel(params.mBeautyLevel);
        recorder.setWhiteLevel(params.mWhiteLevel);
        recorder.setRuddyLevel(params.mRuddyLevel);
        break;
    }
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    // 100 is the request code used by checkPermissions. actionType 1 marks a result that came
    // after a prompt.
    if (requestCode == 100) {
      //检查权限返回
      for (int ret : grantResults) {
        if (ret != PackageManager.PERMISSION_GRANTED) {
          Toast.makeText(getAppContext(), getResources().getString(R.string.tc_video_record_activity_on_request_permissions_result_failed_to_get_permission), Toast.LENGTH_SHORT).show();
          Map<String, Object> params = new HashMap<>(2);
          params.put("result", 1);
          params.put("actionType", 1);
          Analytics.track("requestPermission", params);
          return;
        }
      }
      Map<String, Object> params = new HashMap<>(2);
      params.put("result", 0);
      params.put("actionType", 1);
      Analytics.track("requestPermission", params);

      recorder.startSession();
    }
  }

  /**
   * android 6.0 以上需要动态申请权限
   */
  private boolean checkPermissions() {
    // Collects only the permissions not yet granted, so the prompt asks just for the missing ones.
    // Below Android 6.0 permissions are granted at install, so the method always returns true
    // there.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
      List<String> permissionList = new ArrayList<>();
      if (ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.CAMERA)
          != PackageManager.PERMISSION_GRANTED) {
        permissionList.add(Manifest.permission.CAMERA);
      }
      if (ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.RECORD_AUDIO)
          != PackageManager.PERMISSION_GRANTED) {
        permissionList.add(Manifest.permission.RECORD_AUDIO);
      }
      if (ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE)
          != PackageManager.PERMISSION_GRANTED) {
        permissionList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
      }

      if (permissionList.size() != 0) {
        String[] permissions = permissionList.toArray(new String[0]);
        requestPermissions(permissions, 100);
        return false;
      } else {
        // actionType 0 marks permissions that were already held, so no prompt was shown.
        Map<String, Object> params = new HashMap<>(2);
        params.put("result", 0);
        params.put("actionType", 0);
        Analytics.track("requestPermission", params);
        return true;
      }

    } else {
      Map<String, Object> params = new HashMap<>(2);
      params.put("result", 0);
      params.put("actionType", 0);
      Analytics.track("requestPermission", params);
      return true;
    }
  }

  private void back() {
    // Goes through the overridable finishActivity, so a subclass can add to closing, for example
    // by notifying a listener.
    finishActivity();
  }

  public void finishActivity() {
    Activity activity = getActivity();
    if (activity != null) {
      activity.finish();
    }
  }

  /**
   * Runs on every resume, so the screen comes back with panels closed and the torch button
   * matching the config.
   */
  public void resetControls() {
    toggleBeautyPanel(false);
    toggleRatioBar(false);
    updateTorchState();
    scaleButton.setEnabled(true);
    backButton.setVisibility(View.VISIBLE);
  }

  /**
   * The torch button shows when recordConfig.backCamera is true. Its selected state follows
   * recordConfig.torchOn.
   */
  private void updateTorchState() {
    if (recordConfig.backCamera) {
      torchButton.setVisibility(View.VISIBLE);
    } else {
      torchButton.setVisibility(View.GONE);
    }
    torchButton.setSelected(recordConfig.torchOn);
  }

  /**
   * The activity view id for the preview container; subclasses may override it, and attachPreview
   * reads it in onViewCreated.
   */
  public int getContentViewId() {
    return R.id.video_content;
  }

  <T extends View> T findView(int id) {
    // Works only while the fragment has a view, that is between onCreateView and onDestroyView.
    return getView().findViewById(id);
  }

  Context getAppContext() {
    return getContext().getApplicationContext();
  }
}
