/*
 * Runs a camera viewfinder for taking a single photo, with beauty, filter and effect controls
 * placed over the preview. onCreate opens the camera through CameraRegistry. onViewCreated binds
 * the views, attaches the preview render view and its aspect masks, and may load a template
 * material from the arguments that is passed on to applyFilter or applyEffect. Later changes flow
 * from the BeautySettingPanel (onBeautyParamsChange) and the child FilterMainPanelFragment
 * (applyFilter, applyEffect) into the CameraControl, while the protected name, id and level fields
 * record the last choice. The two panel flags decide what the back key and resetUi close, and
 * camera permission decides whether the preview is attached and the action bar is shown.
 */
package com.jalnelix.android.lib.media.image.ui;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.RectF;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.alibaba.fastjson.JSON;
import com.fenvolin.compat.permission.OnFloatTipPermissionCallback;
import com.fenvolin.compat.permission.WDPermissionCompat;
import com.fenvolin.util.BitmapFactoryWrapper;
import com.jalnelix.android.lib.media.base.SdkContext;
import com.jalnelix.android.lib.media.base.helper.DialogHelper;
import com.jalnelix.android.lib.media.base.util.ScreenUtils;
import com.jalnelix.android.lib.media.image.data.FilterContext;
import com.jalnelix.android.lib.media.image.filter.DynFilterInfo;
import com.jalnelix.android.lib.media.image.take.view.ShotPhotoButton;
import com.jalnelix.android.lib.media.imagebox.R;
import com.jalnelix.android.lib.media.materialbox.model.EffectMaterial;
import com.jalnelix.android.lib.media.materialbox.model.FilterMaterial;
import com.jalnelix.android.lib.media.mediakit.camera.AspectMaskDrawable;
import com.jalnelix.android.lib.media.ugckit.MaterialLoader;
import com.jalnelix.android.lib.media.ugckit.camera.CameraControl;
import com.jalnelix.android.lib.media.ugckit.camera.CameraRegistry;
import com.jalnelix.android.lib.media.ugckit.camera.RecordCallback;
import com.jalnelix.android.lib.media.ugckit.template.TemplateLoader;
import com.jalnelix.android.lib.media.ugckit.utils.CameraCrashStore;
import com.jalnelix.android.lib.media.ugckit.utils.ToastUtils2;
import com.jalnelix.android.lib.media.ugckit.utils.VideoReportUtil;
import com.jalnelix.android.lib.media.ugckit.view.filter.BeautyParams;
import com.jalnelix.android.lib.media.ugckit.view.filter.BeautyParamsListener;
import com.jalnelix.android.lib.media.ugckit.view.filter.BeautySettingPanel;
import com.jalnelix.android.lib.media.ugckit.view.filter.FilterApplyParams;
import com.jalnelix.android.lib.media.ugckit.view.filter.frag.FilterMainPanelFragment;
import melrelor.bitmap2.EditTracker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Fragment for taking a photo.
 * <p/>
 * 取景及美颜调节页面
 */
public class TxTakePhotoFragment extends Fragment implements View.OnClickListener ,
        RecordCallback , BeautyParamsListener , FilterMainPanelFragment.EffectListener{

    /**
     * Hidden while the beauty or filter panel is open and shown again when the panels close.
     */
    private RelativeLayout recordLayout = null;
    /**
     * Created on the first audible shutter press, reused on later presses, and released in
     * onDestroyView.
     */
    private MediaPlayer shutterPlayer = null;              // 快门音乐
    /**
     * Set from SystemClock.elapsedRealtime at each shutter press; it stays zero until the first
     * press.
     */
    public long recordStartTime;

    /**
     * Looked up first in the hosting activity by getVideoContentId, and only then in this
     * fragment's own layout.
     */
    private FrameLayout videoContainer;                    // 摄像头预览容器
    /**
     * Foreground mask over the preview; its aspect animations call back at the switch point, where
     * the camera ratio is set or the camera config is reapplied.
     */
    private AspectMaskDrawable previewOverlay;
    /**
     * Holds the dynamic filter's TextureView; initViews must fill it before getIconRes reads its
     * foreground.
     */
    private FrameLayout dynamicFilterSurface = null;
    /**
     * Follows the same aspect animations as previewOverlay on the dynamic filter surface, but its
     * callbacks do nothing.
     */
    private AspectMaskDrawable dynamicFilterOverlay;
    /**
     * Created by the first dynamic filter, then released and set back to null when the original
     * filter is chosen or the fragment is destroyed.
     */
    private DynFilterManager dynFilterManager = null;

    // views
    private View backLayout;
    /**
     * Set to record mode 1 in initViews; permission results switch its clickability on or off.
     */
    protected ShotPhotoButton recordButton;             // 拍摄按钮
    private TextView torchButton;                 // 闪光灯
    private View switchCameraButton;             // 前后摄像头切换
    private ViewGroup aspectSelectLayout;        // 宽高比选择
    /**
     * Shows the icon for the current aspect ratio, and tapping it moves to the next ratio.
     */
    private ImageView aspectRatioIcon;

    // panels
    private BeautySettingPanel beautyPanel;                // 美颜panel
    /**
     * Shows a clicked beauty name for half a second; see showBeautyName.
     */
    private TextView beautyNameView;
    /**
     * Built on first use by prepareFilterPanel and reused afterwards, receiving fresh arguments
     * each time it opens.
     */
    private FilterMainPanelFragment filterPanel;

    /**
     * Installed on the video content in onResume, so that tapping the preview above the beauty
     * panel closes the panel and brings the controls back.
     */
    private View.OnTouchListener outsideTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view , MotionEvent motionEvent)
        {
            // Left stays 0, so the region runs from the screen's left edge to the action layout's
            // left edge; if the action layout or beauty panel is missing, right or bottom stays 0
            // and the region is empty.
            RectF panelRegion = new RectF();
            panelRegion.top = (backLayout == null ? 0 : backLayout.getBottom());
            View actionLayout = findViewInFragment(R.id.action_layout);
            if (actionLayout != null)
            {
                panelRegion.right = actionLayout.getLeft();
            }
            // Example: backLayout bottom 120, action layout left 900 and panel top 1300 give a
            // region where a raw touch at (400, 700) closes the panel but one at (950, 700) does
            // not.
            float bottom = beautyPanel != null ? beautyPanel.getTop() : 0;
            panelRegion.bottom = bottom;
            if (panelRegion.contains(motionEvent.getRawX() , motionEvent.getRawY()))
            {
                toggleBeautyPanel(false);
                showControls();
            }
            // Returning false leaves the touch to the view's other handlers, so the preview still
            // gets it.
            return false;
        }
    };

    /**
     * Created in initViews as a cancelable loading dialog.
     */
    private ProgressDialog loadingDialog;
    private CameraControl cameraController;
    private boolean touchEnabled = true;
    /**
     * Written only by toggleBeautyPanel; handleBack and toggleFilterPanel read it to decide what
     * to close.
     */
    private boolean beautyPanelShown;
    // 当前美颜panel是否显示
    private boolean filterPanelShown;                // 当前滤镜panel是否显示
    /**
     * Set to 1 by the beauty button; once it is 1, further clicks on that button toggle the panel
     * instead of only opening it.
     */
    private int beautyTab;                              // 美颜第几个tab
    /**
     * Built from the create_same_mt and create_same_id arguments; its material is loaded only when
     * it is non-null and valid.
     */
    private MaterialLoader templateMaterial;
    /**
     * These name, id and level fields record the last beauty, filter and effect choices, starting
     * at the shared default name and id "0".
     */
    protected String beautyName = "原图";
    protected String filterName = "原图";
    protected String filterId = "0";
    /**
     * Stored as the panel level divided by 10, e.g. level 8 is kept as 0.8.
     */
    protected float filterMixLevel = 0.0f;
    protected String beautyId = "0";
    protected int beautyLevel = 0;
    protected String effectName = "原图";
    protected String effectId = "0";
    protected String sourceFrom;
    protected FilterContext filterContext;
    protected static final String originalName = "原图";
    protected static final String defaultName = "原图";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The camera is created and opened before any view exists, so getIconRes can later read
        // its aspect ratio and attach its preview.
        super.onCreate(savedInstanceState);
        initCamera();
        // Uses the same mode value 1 that initViews gives the record button.
        cameraController.prepareRecord(getActivity(), 1);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_take_photo, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // initViews must run before getIconRes and getTitleRes, because both read fields it fills,
        // such as dynamicFilterSurface, backLayout and aspectRatioIcon.
        super.onViewCreated(view, savedInstanceState);
        initViews();
        getIconRes();
        getTitleRes();
        // Asks for one more layout pass after the first frame; the check covers a view that has
        // been destroyed by the time the runnable runs.
        getView().post(new Runnable() {
            @Override
            public void run() {
                if (getView() != null)
                    getView().requestLayout();
            }
        });
        // Starts the optional template load, whose result arrives in handleMaterial.
        getFragment();
        // getArguments must not be null here; a missing "from" key becomes an empty string.
        sourceFrom = getArguments().getString("from", "");
        // Starts hidden; hasCameraPermission and ensureCameraPermission show it once camera access
        // is found granted.
        setActionLayoutVisible(false);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        cameraController.startRecordWithMode(getActivity(), 1);
    }

    private void getFragment() {
        // The type string and id choose the template; id 0 is used when the key is absent.
        String type = getArguments().getString("create_same_mt");
        long id = getArguments().getLong("create_same_id", 0);
        templateMaterial = TemplateLoader.create(type, id);
        if (templateMaterial != null && templateMaterial.isValid()) {
            // handleMaterial receives the loaded material as a callback; the fragment does not
            // wait for it.
            templateMaterial.load(this::handleMaterial);
        }
    }

    /**
     * Turns a loaded template material into FilterApplyParams and applies it as a filter or an
     * effect; a null or other material type does nothing.
     */
    private Object handleMaterial(Object material) {
        if (material == null) return null;
        FilterApplyParams filterApplyParams;
        int filterIntensity = 0;
        if (material instanceof FilterMaterial) {
            FilterMaterial filterMaterial = (FilterMaterial) material;
            filterApplyParams = new FilterApplyParams();
            filterApplyParams.setFilterMaterial(filterMaterial);
            // The default value is scaled to a panel level by truncation, e.g. 0.65 becomes (int)
            // 6.5 = 6.
            filterIntensity = (int) (filterMaterial.getDefaultValue() * 10);
            filterApplyParams.setLevel(filterIntensity);
            applyFilter(filterApplyParams);
        } else if (material instanceof EffectMaterial) {
            EffectMaterial effectMaterial = (EffectMaterial) material;
            // The effect is converted by parsing its toString output as FilterMaterial JSON, so
            // that output must be JSON with matching fields.
            FilterMaterial filterMaterial = JSON.parseObject(effectMaterial.toString(), FilterMaterial.class);
            filterApplyParams = new FilterApplyParams();
            filterApplyParams.setFilterMaterial(filterMaterial);
            filterIntensity = (int) (effectMaterial.getDefaultValue() * 10);
            filterApplyParams.setLevel(filterIntensity);
            applyEffect(filterApplyParams);
        }
        // The callback result is always null.
        return null;
    }

    private void getTitleRes() {
        // Moves the back bar, aspect icon and action layout below the status bar when their margin
        // differs by more than 10 pixels, e.g. a height of 72 against a margin of 48 sets 72, but
        // 55 against 48 keeps 48; a height of 0 changes nothing.
        int statusBarHeight = ScreenUtils.getStatusBarHeight(getActivity());
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) backLayout.getLayoutParams();
        if (Math.abs(statusBarHeight - lp.topMargin) > 10 && statusBarHeight > 0) {
            lp.topMargin = statusBarHeight;
            ((RelativeLayout.LayoutParams) aspectRatioIcon.getLayoutParams()).topMargin = statusBarHeight;
            ((RelativeLayout.LayoutParams) findViewInFragment(R.id.action_layout).getLayoutParams()).topMargin = statusBarHeight;
        }
    }

    private void getIconRes() {
        // Sets up the preview container and masks; it returns early when the fragment is detached
        // or no container is found, and attaches the camera only when permission is granted.
        if (getActivity() == null || !isAdded()) return;

        videoContainer = (FrameLayout) getActivity().findViewById(getVideoContentId());
        if (videoContainer == null) {
            videoContainer = (FrameLayout) findViewInFragment(R.id.video_content);
        }
        if (videoContainer == null) return;

        // Opaque black, so areas the mask leaves uncovered show no layout background.
        videoContainer.setBackgroundColor(0xff000000);

        // An existing AspectMaskDrawable foreground is reused, so calling this again after a
        // permission grant does not stack masks.
        if (videoContainer.getForeground() instanceof AspectMaskDrawable) {
            previewOverlay = (AspectMaskDrawable) videoContainer.getForeground();
        } else {
            previewOverlay = new AspectMaskDrawable();
            // A new mask starts at the camera's current ratio, so the first onResume animation has
            // nothing to change.
            previewOverlay.setAspectMode(cameraController.getAspectRatio());
            videoContainer.setForeground(previewOverlay);
        }

        if (dynamicFilterSurface.getForeground() instanceof AspectMaskDrawable) {
            dynamicFilterOverlay = (AspectMaskDrawable) dynamicFilterSurface.getForeground();
        } else {
            dynamicFilterOverlay = new AspectMaskDrawable();
            dynamicFilterOverlay.setAspectMode(cameraController.getAspectRatio());
            dynamicFilterSurface.setForeground(dynamicFilterOverlay);
        }
        if (!hasCameraPermission()) return;
        getKey();
    }

    private void getKey() {
        // Adds the camera's render view to the container and gives the preview layout to the mask;
        // a null view leaves the container empty so onResume can try again.
        View renderView = cameraController.attachPreview(videoContainer);
        if (renderView != null) {
            videoContainer.addView(renderView);
            previewOverlay.setPreviewLayout(cameraController.getPreviewLayout());
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        // Without permission this only requests it; the camera is started later from the grant
        // callback.
        if (!ensureCameraPermission()) return;

        try {
            // A failure to start is tracked with the camera version, marked in CameraCrashStore,
            // and reported to the user with a toast.
            cameraController.onStart();
        } catch (Exception e) {
            Map<String, Object> paramsCollect = new HashMap<>(3);
            paramsCollect.put("open_exception", e.getMessage());
            paramsCollect.put("type", "photo");
            paramsCollect.put("version", cameraController.getVersion());
            EditTracker.trackCapture("camera_exception", paramsCollect);
            CameraCrashStore.markCameraCrashed();
            ToastUtils2.showToast(this.getContext(), "相机权限未授权,无法正常使用", Toast.LENGTH_SHORT);
        }
    }

    private void initCamera() {
        // The controller is opened immediately and gets this fragment as its RecordCallback, so
        // capture results come back to onRecordComplete and onRecordCancel.
        cameraController = CameraRegistry.createCamera(getActivity());
        cameraController.openCamera();
        cameraController.setRecordCallback(this);
        Map<String, Object> paramsCollect = new HashMap<>(1);
        paramsCollect.put("type", "photo");
        EditTracker.trackCapture("camera", paramsCollect);
    }

    private void initViews() {
        // Every findViewInFragment call here needs getView to be non-null, so this runs only after
        // onCreateView has returned a view.
        loadingDialog = DialogHelper.createDialog(getActivity());
        loadingDialog.setCancelable(true);

        backLayout = findViewInFragment(R.id.back_ll);
        beautyPanel = findViewInFragment(R.id.take_photo_beauty_panel_layout);
        // Hides the panel's apply-all control on this screen.
        beautyPanel.setApplyAllVisible(false);
        beautyPanel.setBeautyParamsChangeListener(this);
        aspectRatioIcon = findViewInFragment(R.id.iv_scale);
        aspectSelectLayout = findViewInFragment(R.id.layout_aspect_select);
        recordLayout = findViewInFragment(R.id.record_layout);
        torchButton = findViewInFragment(R.id.btn_torch);
        recordButton = findViewInFragment(R.id.compose_record_btn);
        switchCameraButton = findViewInFragment(R.id.btn_switch_camera);
        beautyNameView = findViewInFragment(R.id.take_photo_tv_beauty_name);

        // A single listener serves all buttons; onClick tells them apart by identity or by id.
        findViewInFragment(R.id.btn_beauty).setOnClickListener(this);
        findViewInFragment(R.id.btn_filter).setOnClickListener(this);
        findViewInFragment(R.id.la_9_16).setOnClickListener(this);
        findViewInFragment(R.id.la_3_4).setOnClickListener(this);
        findViewInFragment(R.id.la_1_1).setOnClickListener(this);

        switchCameraButton.setOnClickListener(this);
        backLayout.setOnClickListener(this);

        aspectRatioIcon.setOnClickListener(this);

        torchButton.setOnClickListener(this);

        aspectRatioIcon.setEnabled(true);

        // Same mode value 1 as prepareRecord in onCreate.
        recordButton.setRecordMode(1);
        recordButton.setOnRecordButtonListener(new ShotPhotoButton.RecordButtonListener() {
            @Override
            public void onRecord() {


                try {
                    AudioManager audioManager = (AudioManager) getContext().getSystemService(Context
                            .AUDIO_SERVICE);
                    // With a notification volume of 0 no sound is played; the else below belongs
                    // to the inner if, so it replays the existing player only when the volume is
                    // non-zero.
                    int volume = audioManager.getStreamVolume(AudioManager.STREAM_NOTIFICATION);
                    if (volume != 0) if (shutterPlayer == null) {
                        // MediaPlayer.create returns null when the file cannot be played, in which
                        // case the next press tries to create it again.
                        shutterPlayer = MediaPlayer.create(getContext(), Uri.parse("file:///system/media/audio/ui/camera_click.ogg"));
                        if (shutterPlayer != null) {
                            shutterPlayer.start();
                        }
                    } else {
                        shutterPlayer.start();
                    }
                } catch (Exception e) {
                    // Sound errors are only printed, so the shot still goes ahead.
                    e.printStackTrace();
                }

                // The timestamp is taken after the sound starts and before the camera call.
                recordStartTime = SystemClock.elapsedRealtime();
                cameraController.release();
            }


        });

        // Must be assigned before getIconRes runs, which reads its foreground.
        dynamicFilterSurface = (FrameLayout) findViewInFragment(R.id.dynamic_filter_surface);

    }

    @Override
    public void onRecordComplete(String filePath) {
        // Only logs the saved file path; the fragment takes no other action on completion.
        Log.e("takePhoto","onSuccess:"+filePath);
    }

    @Override
    public void onRecordCancel() {
        Log.e("takePhoto","onFail");

    }

    @Override
    public void onPause() {
        super.onPause();
        // Forwards the pause to the camera; onResume resumes it.
        cameraController.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        // With permission the preview is attached again if the container is empty, as after a
        // grant, and the camera resumes; failures are tracked and marked as crashes but not shown
        // to the user.
        if (hasCameraPermission()) {
            try {
                if (videoContainer != null && videoContainer.getChildCount() == 0) {
                    getKey();
                }
                cameraController.onResume();
            } catch (Exception e) {
                Map<String, Object> paramsCollect = new HashMap<>(3);
                paramsCollect.put("open_exception", e.getMessage());
                paramsCollect.put("type", "photo");
                paramsCollect.put("version", cameraController.getVersion());
                EditTracker.trackCapture("camera_exception", paramsCollect);
                CameraCrashStore.markCameraCrashed();
            }
        }

        if (getView() == null) return;
        // The root view takes focus so that its key listener receives the back key.
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Handled only on ACTION_UP, so one press calls handleBack once; returning true
                // stops the activity from handling back as well.
                if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
                    handleBack();
                    return true;
                } else {
                    return false;
                }
            }
        });
        View contentView = findViewInFragment(R.id.video_content);
        if (contentView != null) {
            // The same listener is set again on each resume; setting it replaces the earlier one.
            contentView.setOnTouchListener(outsideTouchListener);
        }
        // Every resume starts with both panels closed and the torch and aspect icons refreshed.
        resetUi();
        if (previewOverlay != null) {
            // Animates the mask to the camera's current ratio, and the beauty and filter settings
            // are reapplied at the switch point.
            previewOverlay.animateAspectMode(cameraController.getAspectRatio(), new AspectMaskDrawable.AspectChangeListener() {
                @Override
                public void shouldChangeAspect() {
                    onPreviewRefresh();
                }
            });
        }

        if (dynamicFilterOverlay != null) {
            dynamicFilterOverlay.animateAspectMode(cameraController.getAspectRatio(), new AspectMaskDrawable.AspectChangeListener() {
                @Override
                public void shouldChangeAspect() {
                    noOpPreviewRatio();
                }
            });
        }
        // A final layout pass 500 ms later lets the view settle after the animations start.
        requestLayoutDelayed();
    }

    private static void noOpPreviewRatio() {
    }

    private void onPreviewRefresh() {
        refreshCameraConfig();
    }

    private void requestLayoutDelayed() {
        // getView must be non-null when this is scheduled; the runnable checks again because the
        // view can be gone by the time it runs.
        getView().postOnAnimationDelayed(new Runnable() {
            @Override
            public void run() {
                if (getView() == null) return;
                getView().requestLayout();
            }
        }, 500);
    }

    private void refreshCameraConfig() {
        try {
            // Reapplies the current beauty and filter settings; a failure is printed, tracked with
            // the camera version and marked as a camera crash.
            cameraController.applyBeautyAndFilter();
        } catch (Exception e) {
            e.printStackTrace();
            Map<String, Object> paramsCollect = new HashMap<>(3);
            paramsCollect.put("refreshConfig_exception", e.getMessage());
            paramsCollect.put("type", "photo");
            paramsCollect.put("version", cameraController.getVersion());
            EditTracker.trackCapture("camera_exception", paramsCollect);
            CameraCrashStore.markCameraCrashed();
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            // Listeners are dropped and the dynamic filter player is detached and released; any
            // failure is tracked instead of thrown, since the fragment is already being destroyed.
            cameraController.unregisterListeners();
            if (dynFilterManager != null) {
                dynFilterManager.detachPlayView();
                dynFilterManager.releasePlayer();
                dynFilterManager = null;
            }
        } catch (Exception e) {
            Map<String, Object> paramsCollect = new HashMap<>(3);
            paramsCollect.put("close_exception", e.getMessage());
            paramsCollect.put("type", "photo");
            paramsCollect.put("version", cameraController.getVersion());
            EditTracker.trackCapture("camera_exception", paramsCollect);
            CameraCrashStore.markCameraCrashed();
        }

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The shutter player lives with the view, so it is released here and reset to null so the
        // next view creates a new one.
        if (shutterPlayer != null) shutterPlayer.release();
        shutterPlayer = null;
    }

    @Override
    public void onClick(View view) {
        // Back and switch are matched by view identity; the id chain below is separate, so these
        // clicks also run through it without a match.
        if (view == backLayout) {
            handleBack();
        } else if (view == switchCameraButton) {
            try {
                cameraController.switchCamera();
                // The torch button is hidden for the front camera, so its state is refreshed after
                // each switch.
                updateTorchState();
                Map<String, Object> paramsCollect = new HashMap<>(1);
                // Tracked as 0 for the front camera and 1 for the back camera.
                paramsCollect.put("front", cameraController.isFrontCamera() ? 0 : 1);
                EditTracker.trackCapture("clickFront", paramsCollect);
            } catch (Exception e) {
                e.printStackTrace();
                Map<String, Object> paramsCollect = new HashMap<>(3);
                paramsCollect.put("switch_exception", e.getMessage());
                paramsCollect.put("type", "photo");
                paramsCollect.put("version", cameraController.getVersion());
                EditTracker.trackCapture("camera_exception", paramsCollect);
                ToastUtils2.showToast(this.getContext(), "相机权限未授权,无法正常使用", Toast.LENGTH_SHORT);
            }
        }
        if (view.getId() == R.id.iv_scale) {
            // Cycles the ratio: 0 goes to 1 with tracked diff 0, 1 goes to 2 with diff 2, 2 goes
            // to 0 with diff 1, and any other value stays the same with diff 0.
            int aspect = 0;
            int diff = 2;
            int current = cameraController.getAspectRatio();
            if (cameraController.getAspectRatio() == 0) {
                aspect = 1;
                diff = 0;
            } else if (cameraController.getAspectRatio() == 1) {
                aspect = 2;
            } else if (cameraController.getAspectRatio() == 2) {
                diff = 1;
            } else {
                aspect = current;
                diff = 0;
            }
            // The icon changes at once, but the camera ratio changes only when the mask animation
            // reaches shouldChangeAspect.
            setAspectIcon(aspect);
            final int selectedAspect = aspect;
            previewOverlay.animateAspectMode(aspect, new AspectMaskDrawable.AspectChangeListener() {
                @Override
                public void shouldChangeAspect() {
                    setCameraAspect(selectedAspect);
                }
            });
            // The dynamic filter mask follows the same animation, so both overlays keep the same
            // shape.
            dynamicFilterOverlay.animateAspectMode(aspect, new AspectMaskDrawable.AspectChangeListener() {
                @Override
                public void shouldChangeAspect() {
                    noOpDynamicRatio();
                }
            });
            Map<String, Object> paramsCollect = new HashMap<>(1);
            // Tracks diff, not the new ratio.
            paramsCollect.put("ratio", diff);
            EditTracker.trackCapture("clickRatio", paramsCollect);
        } else if (view.getId() == R.id.btn_torch) {
            try {
                cameraController.toggleTorch();
            } catch (Exception e) {
                Map<String, Object> paramsCollect = new HashMap<>(3);
                paramsCollect.put("flash_exception", e.getMessage());
                paramsCollect.put("type", "photo");
                paramsCollect.put("version", cameraController.getVersion());
                EditTracker.trackCapture("camera_exception", paramsCollect);
            }
            // Runs even after a failed toggle, so the button shows the torch state the camera
            // reports.
            updateTorchState();
        } else if (view.getId() == R.id.la_9_16) {
            // Choosing from the aspect list sets the ratio directly, with no mask animation; 0, 2
            // and 1 match the 9:16, 1:1 and 3:4 icons.
            cameraController.setAspectRatio3(0);
            aspectRatioIcon.setImageResource(R.drawable.take_photo_la_9_16);
        } else if (view.getId() == R.id.la_1_1) {
            cameraController.setAspectRatio3(2);
            aspectRatioIcon.setImageResource(R.drawable.take_photo_la_1_1);
        } else if (view.getId() == R.id.la_3_4) {
            cameraController.setAspectRatio3(1);
            aspectRatioIcon.setImageResource(R.drawable.take_photo_la_3_4);
        } else if (view.getId() == R.id.btn_filter) {
            // Opens or closes the filter panel and hides the top controls in both cases.
            toggleFilterPanel(!filterPanelShown);
            hideControls();
        } else if (view.getId() == R.id.btn_beauty) {
            // The first click after another tab always opens the panel; later clicks toggle it.
            if (beautyTab == 1) {
                toggleBeautyPanel(!beautyPanelShown);
            } else {
                toggleBeautyPanel(true);
            }
            hideControls();
            // The tab is set after the panel is shown, so the panel is switched to business 3, tab
            // 1 while visible.
            setBeautyTab(1);
        }
    }

    private void setCameraAspect(int aspect) {
        // Called from the mask animation callback once the aspect switch point is reached.
        cameraController.setAspectRatio3(aspect);
    }

    private void setActionLayoutVisible(boolean visible) {
        // Both the action layout and the aspect icon follow the same visibility.
        findViewInFragment(R.id.action_layout).setVisibility(visible
                ? View.VISIBLE : View.GONE);
        aspectRatioIcon.setVisibility(visible
                ? View.VISIBLE : View.GONE);
    }

    private void showControls() {
        // Calls hasCameraPermission only for its side effect of showing the action layout when
        // access is granted; the result is ignored.
        backLayout.setVisibility(View.VISIBLE);
        hasCameraPermission();
    }


    private void hideControls() {
        // Hides the back bar, action layout and aspect icon so the open panel has the screen to
        // itself.
        backLayout.setVisibility(View.GONE);
        findViewInFragment(R.id.action_layout).setVisibility(View.GONE);
        aspectRatioIcon.setVisibility(View.GONE);
    }

    private void setAspectSelectVisible(boolean visible) {
        if (visible) {
            aspectSelectLayout.setVisibility(View.VISIBLE);
        } else {
            aspectSelectLayout.setVisibility(View.GONE);
        }
    }


    /**
     * 切换美颜panel
     */
    private void toggleBeautyPanel(boolean show) {
        // The record layout is hidden while the panel is open; the flag is updated whether or not
        // beautyPanel exists.
        if (show) {
            if (beautyPanel != null) beautyPanel.setVisibility(View.VISIBLE);
            onBeautyPanelOpened();
            recordLayout.setVisibility(View.GONE);
         } else {
            if (beautyPanel != null) {
                beautyPanel.setVisibility(View.GONE);
            }
            recordLayout.setVisibility(View.VISIBLE);
            onBeautyPanelClosed();
        }
        beautyPanelShown = show;
    }

    private void showFilterPanel() {
        // Builds or refreshes the panel before showing it as a child fragment.
        prepareFilterPanel();
        showChildFragment(filterPanel);
    }

    private void prepareFilterPanel() {
        // On first use the panel gets this fragment as its effect listener, and its apply-all
        // callback closes the panel; afterwards only the arguments are replaced.
        if (filterPanel == null) {
            filterPanel = new FilterMainPanelFragment();
            filterPanel.setEffectListener(this);
            filterPanel.setApplyAllListener((materialType, isEffect) -> {
                onFilterPanelDismissed();
            });
            filterPanel.setArguments(buildFilterArgs());
        } else {
            filterPanel.applyArguments(buildFilterArgs());
        }
    }

    private void onFilterPanelDismissed() {
        // Restores the controls, then hides the filter panel.
        showControls();
        toggleFilterPanel(false);
    }

    private void showChildFragment(Fragment f) {
        FragmentTransaction ft = getChildFragmentManager().beginTransaction();
        // Slide-in and slide-out animations are used for enter, exit and back-stack transitions.
        ft.setCustomAnimations(R.anim.wdv_slide_in_bottom,
                R.anim.wdv_slide_out_bottom,
                R.anim.wdv_slide_in_bottom,
                R.anim.wdv_slide_out_bottom);
        if (f != null && f.isVisible()) return;
        try {
            // Added to the panel container the first time and only shown afterwards;
            // commitAllowingStateLoss lets this run after state is saved, and any failure is only
            // printed.
            if (!f.isAdded()) {
                // add to UI
                ft.add(R.id.take_photo_filter_panel_layout, f);
            } else {
                ft.show(f);
            }
            ft.commitAllowingStateLoss();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void hideChildFragment(Fragment f) {
        // A null panel, as before the first open, is ignored.
        if (f == null) return;
        FragmentTransaction ft = getChildFragmentManager().beginTransaction();
        ft.hide(f);
        ft.commitAllowingStateLoss();
    }

    private Bundle buildFilterArgs() {
        // Starts from the camera's tracking bundle and adds scene type 3 with apply-to-all off.
        Bundle builder = cameraController.buildTrackBundle();
        builder.putInt("filter_scene_type", 3);
        builder.putBoolean("filter_applyToAll", false);
        return builder;
    }

    /**
     * 切换滤镜panel
     */
    private void toggleFilterPanel(boolean show) {
        // Opening hides the record layout; closing restores the record layout and controls only
        // when the beauty panel is neither flagged as shown nor visible.
        if (show) {
            showFilterPanel();
            recordLayout.setVisibility(View.GONE);
            onBeautyPanelOpened();
        } else {
            hideChildFragment(filterPanel);
            if (beautyPanelShown) return;
            else if (beautyPanel.getVisibility() == View.VISIBLE) return;
            else {
                recordLayout.setVisibility(View.VISIBLE);
                showControls();
                onBeautyPanelClosed();
            }
        }
        filterPanelShown = show;
    }

    /**
     * Empty here; it is called whenever a panel opens and is public so it can be overridden.
     */
    public void onBeautyPanelOpened() {

    }

    /**
     * Empty here; it is called whenever a panel closes and is public so it can be overridden.
     */
    public void onBeautyPanelClosed() {

    }

    private void setBeautyTab(int tab) {
        beautyTab = tab;
        if (beautyPanel != null) {
            // Switches the panel to business 3 with the given tab when the panel exists.
            beautyPanel.setBusinessAndStyle(3, tab);
        }
    }

    private void applyDynamicFilter(FilterMaterial filterMaterial) {
        // 如果应用的动态滤镜不变，直接return
        if (filterMaterial != null && dynFilterManager != null &&
                filterMaterial.getEffectId() == dynFilterManager.getFilterMaterial().getEffectId()) {
            return;
        }
        if (dynFilterManager == null) {
            dynFilterManager = new DynFilterManager(getContext());
        }
        layoutDynamicFilter(filterMaterial);
    }

    /**
     * 根据动态滤镜视频实际宽高进行 Layout 以裁剪填充容器
     */
    private void layoutDynamicFilter(FilterMaterial filterMaterial) {
        // Plays the material and resizes its view so it matches the preview mask's aspect and is
        // centered in the surface, with the view removed from the surface first; it needs a
        // laid-out surface and mask bounds.
        if (filterMaterial == null) return;

        // 应用动态滤镜
        dynFilterManager.applyMaterial(filterMaterial);
        TextureView playView = dynFilterManager.getPlayView();

        // 确保已被移除
        if (dynamicFilterSurface.indexOfChild(playView) >= 0) {
            dynamicFilterSurface.removeView(playView);
        }

        // 计算容器的缩放比例
        float widthScale = dynamicFilterSurface.getWidth() * 1f / previewOverlay.getBoundsWidth();
        float heightScale = dynamicFilterSurface.getHeight() * 1f / previewOverlay.getBoundsHeight();
        float scale = Math.max(widthScale, heightScale);
        int containerWidth = Math.round(previewOverlay.getBoundsWidth() * scale);
        int containerHeight = Math.round(previewOverlay.getBoundsHeight() * scale);

        // Continuing: zoomWidth 1.333 and zoomHeight 1.0 give a filter view of 1080 by 1440, the
        // mask's size, centered in the surface.
        float zoomWidth = containerWidth * 1f / dynamicFilterSurface.getWidth();
        float zoomHeight = containerHeight * 1f / dynamicFilterSurface.getHeight();
        int filterWidth = Math.round(dynamicFilterSurface.getWidth() * 1f / zoomHeight);
        int filterHeight = Math.round(dynamicFilterSurface.getHeight() * 1f / zoomWidth);

        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(filterWidth, filterHeight);
        lp.gravity = Gravity.CENTER;

        // The player is detached before the view is added again on the UI thread, since the
        // material may be applied off that thread.
        dynFilterManager.detachPlayView();
        getActivity().runOnUiThread(() -> {
            addDynamicView(playView, lp);
        });
    }

    private void addDynamicView(TextureView playView, FrameLayout.LayoutParams lp) {
        dynamicFilterSurface.addView(playView, lp);
    }

    private static void noOpDynamicRatio() {
    }

    @Override
    public void onBeautyParamsChange(BeautyParams params, int changeType) {
        // The camera gets every change first; the switch below only records ids, levels and names
        // for each change type.
        cameraController.updateBeauty(params, changeType);
        switch (changeType) {
            case 2:
                //美白
                beautyId = params.identifer;
                beautyLevel = params.mWhiteLevel;
                break;
            case 1:
                //美颜
                beautyId = params.identifer;
                beautyLevel = params.mBeautyLevel;
                if (params.mBeautyStyle == -1) {
                    beautyLevel = 0;
                }
                if (params.isClick) {
                    showBeautyName(params.mBeautyName);
                    beautyName = params.mBeautyName;
                }
                break;
            case 5:
                // Type 5 records a filter choice, with the name taken only on a click; types 5 and
                // 6 store the mix level divided by 10.
                if (params.isClick) {
                    filterName = params.mBeautyName;
                }
                filterId = params.identifer;
                filterMixLevel = params.mFilterMixLevel / 10.0f;
                break;
            case 10:
                //红润
                beautyId = params.identifer;
                beautyLevel = params.mRuddyLevel;
                if (params.isClick) {
                    showBeautyName(params.mBeautyName);
                    beautyName = params.mBeautyName;
                }
                break;
            case 6:
                filterMixLevel = params.mFilterMixLevel / 10.0f;
                break;
            default:
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only request code 100 is handled; an empty result array is ignored.
        if (requestCode == 100) {
            if (grantResults == null || grantResults.length == 0) return;
            for (int result : grantResults) {
                // Any denied permission disables the shutter, shows a toast and tracks result 1.
                if (result != PackageManager.PERMISSION_GRANTED) {

                    recordButton.setClickable(false);
                    Toast.makeText(getAppContext(), "获取权限失败", Toast.LENGTH_SHORT).show();
                    Map<String, Object> paramsCollect = new HashMap<>(2);
                    paramsCollect.put("result", 1);
                    paramsCollect.put("actionType", 1);
                    EditTracker.trackCapture("requestPermission", paramsCollect);
                    return;
                }
            }
            // On a full grant the camera starts, the preview is attached and the shutter is
            // enabled; failures here go to VideoReportUtil rather than EditTracker.
            if (!hasCameraPermission()) return;
            Map<String, Object> paramsCollect = new HashMap<>(2);
            paramsCollect.put("result", 0);
            paramsCollect.put("actionType", 1);
            EditTracker.trackCapture("requestPermission", paramsCollect);
            try {
                cameraController.onStart();
                getIconRes();
                recordButton.setClickable(true);
            } catch (Exception e) {
                Map<String, Object> exceptionParams = new HashMap<>(3);
                exceptionParams.put("request_exception", e.getMessage());
                exceptionParams.put("type", "photo");
                exceptionParams.put("version", cameraController.getVersion());
                VideoReportUtil.trackEvent("camera_exception", exceptionParams);
            }
        }
    }

    private boolean ensureCameraPermission() {
        // Below API 23 permissions are granted at install, so only the tracking and action layout
        // step runs.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            List<String> deniedPermissions = new ArrayList<>();
            if (ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.CAMERA) !=
                    PackageManager.PERMISSION_GRANTED) {
                deniedPermissions.add(Manifest.permission.CAMERA);
            }
            if (deniedPermissions.contains(Manifest.permission.CAMERA)) {
                // Asks for camera access with a floating tip, whose callbacks land in
                // onPermissionGranted or onPermissionDenied; this call still returns false.
                requestCameraPermission();
            }
            if (deniedPermissions.size() != 0) return false;
        }

        // Tracks an already granted permission as result 0 with action type 0, unlike the request
        // callbacks, which use type 1.
        Map<String, Object> paramsCollect = new HashMap<>(2);
        paramsCollect.put("result", 0);
        paramsCollect.put("actionType", 0);
        EditTracker.trackCapture("requestPermission", paramsCollect);
        setActionLayoutVisible(true);
        return true;
    }

    private void requestCameraPermission() {
        // Asks only for CAMERA and shows the tip string from resources while the system prompt is
        // open.
        WDPermissionCompat.requestFloatTipPermissions(getActivity(),
                getString(R.string.request_photo_permission_tip),
                new OnFloatTipPermissionCallback() {
                    @Override
                    public void onGranted(boolean all, List<String> names) {
                        onPermissionGranted();
                    }

                    @Override
                    public void onDenied(List<String> names) {
                        onPermissionDenied();
                    }
                },
                new String[]{Manifest.permission.CAMERA}
        );
    }

    private void onPermissionGranted() {
        // Checks again before starting, then tracks result 0 with action type 1.
        if (!hasCameraPermission()) return;
        Map<String, Object> paramsCollect = new HashMap<>(2);
        paramsCollect.put("result", 0);
        paramsCollect.put("actionType", 1);
        EditTracker.trackCapture("requestPermission", paramsCollect);
        try {
            cameraController.onStart();
            // Attaches the preview that getIconRes skipped while permission was missing.
            getIconRes();
            recordButton.setClickable(true);
        } catch (Exception e) {
            Map<String, Object> exceptionParams = new HashMap<>(3);
            exceptionParams.put("request_exception", e.getMessage());
            exceptionParams.put("type", "photo");
            exceptionParams.put("version", cameraController.getVersion());
            VideoReportUtil.trackEvent("camera_exception", exceptionParams);
        }
    }


    private void onPermissionDenied() {
        // Disables the shutter, tracks result 1 and hides the action layout again.
        recordButton.setClickable(false);
        Toast.makeText(getAppContext(), "获取权限失败", Toast.LENGTH_SHORT).show();
        Map<String, Object> paramsCollect = new HashMap<>(2);
        paramsCollect.put("result", 1);
        paramsCollect.put("actionType", 1);
        EditTracker.trackCapture("requestPermission", paramsCollect);
        setActionLayoutVisible(false);
    }

    private boolean hasCameraPermission() {
        // Returns whether CAMERA is granted, and shows the action layout when it is; below API 23
        // it always returns true.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            List<String> deniedPermissions = new ArrayList<>();
            if (ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.CAMERA) !=
                    PackageManager.PERMISSION_GRANTED) {
                deniedPermissions.add(Manifest.permission.CAMERA);
            }
            if (deniedPermissions.size() != 0) return false;
        }
        setActionLayoutVisible(true);
        return true;
    }


    private void showBeautyName(String beautyName) {
        // An empty name shows nothing; otherwise the label is hidden again after 500 ms.
        if (TextUtils.isEmpty(beautyName)) return;
        beautyNameView.setVisibility(View.VISIBLE);
        beautyNameView.setText(beautyName);
        beautyNameView.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (beautyNameView != null) beautyNameView.setVisibility(View.GONE);
            }
        }, 500);
    }

    private void handleBack() {
        // Back closes the beauty panel first, then the filter panel, and finishes the activity
        // only when neither is open.
        if (beautyPanelShown) {
            toggleBeautyPanel(false);
        } else if (filterPanelShown) {
            toggleFilterPanel(false);
        } else {
            finishActivity();
        }
    }

    public void resetUi() {
        // Closes both panels, hides the aspect list, refreshes the torch and aspect icons, and
        // shows the back bar.
        toggleBeautyPanel(false);
        toggleFilterPanel(false);
        setAspectSelectVisible(false);
        updateTorchState();
        aspectRatioIcon.setEnabled(true);
        backLayout.setVisibility(View.VISIBLE);
    }

    private void updateTorchState() {
        // The torch button shows only for the back camera, and its selected state follows the
        // camera's torch.
        boolean front = cameraController.isFrontCamera();
        if (!front) {
            torchButton.setVisibility(View.VISIBLE);
        } else {
            torchButton.setVisibility(View.GONE);
        }
        torchButton.setSelected(cameraController.isTorchEnabled());
        refreshAspectRatio();
    }

    private void refreshAspectRatio() {
        // Sets the icon from the camera's current ratio.
        int aspect = cameraController.getAspectRatio();
        setAspectIcon(aspect);
    }

    private void setAspectIcon(int aspect) {
        // Ratio values other than 0, 1 and 2 leave the icon unchanged.
        if (aspect == 0) {
            aspectRatioIcon.setImageResource(R.drawable.take_photo_la_9_16);
        } else if (aspect == 2) {
            aspectRatioIcon.setImageResource(R.drawable.take_photo_la_1_1);
        } else if (aspect == 1) {
            aspectRatioIcon.setImageResource(R.drawable.take_photo_la_3_4);
        }
    }

    <T extends View> T findViewInFragment(int id) {
        // Unchecked cast to the caller's view type; getView must be non-null, so this works only
        // while the view exists.
        return (T) getView().findViewById(id);
    }

    public int getVideoContentId() {
        // Same id as the fragment's own container; getIconRes looks for it in the activity first.
        return (R.id.video_content);
    }

    Context getAppContext() {
        // Toasts use the application context so they do not hold the activity.
        return getContext().getApplicationContext();
    }

    public void finishActivity() {
        Activity activity = getActivity();
        // Does nothing when the fragment is detached.
        if (activity != null) activity.finish();
    }

    /**
     * 应用滤镜
     *
     * @param filterApplyParams 滤镜详细信息
     */
    @Override
    public void applyFilter(FilterApplyParams filterApplyParams) {
        // Filter type 1 is played as a dynamic video filter and also recorded in filterContext;
        // the original filter's effect id releases the player and clears filterContext.
        if (filterApplyParams.getFilterMaterial() != null && filterApplyParams.getFilterMaterial().getFilterType() == 1) {
            // A detached fragment returns before anything is applied, including the camera filter
            // below.
            if (getContext() == null) return;
            applyDynamicFilter(filterApplyParams.getFilterMaterial());


            FilterMaterial material = filterApplyParams.getFilterMaterial();
            filterContext = new FilterContext();
            // The material's current value is the default intensity; a positive panel level
            // replaces it, e.g. level 7 gives 0.7 while level 0 keeps the material value.
            filterContext.setIntensity(material.getCurrentValue());
            filterContext.setIdentifer("" + material.getEffectId());
            filterContext.setEffectId(material.getEffectId());
            filterContext.setPath(material.getPath());
            filterContext.setFshPath(material.getFshPath());
            filterContext.setVshPath(material.getVshPath());
            filterContext.setName(material.getTitle());
            filterContext.setDownLoadPath(material.getDownloadPath());
            filterContext.setParamsJsonPath(material.getParameterPath());
            if (filterApplyParams.getLevel() > 0) {
                filterContext.setIntensity(filterApplyParams.getLevel() / 10F);
            }
            filterContext.setPosition(filterApplyParams.getPosition());
            DynFilterInfo mDynFilterInfo = new DynFilterInfo();
            mDynFilterInfo.setFilterMaterial(material);
            filterContext.setDynFilterInfo(mDynFilterInfo);

        } else if (filterApplyParams.getFilterMaterial() != null && filterApplyParams.getFilterMaterial().getEffectId() == FilterMaterial.ORIGINAL_FILTER_EFFECT_ID) {
            // Choosing the original filter tears down the dynamic player, so the next dynamic
            // filter creates a new manager.
            if (dynFilterManager != null) {
                dynFilterManager.detachPlayView();
                dynFilterManager.releasePlayer();
                dynFilterManager = null;
            }
            filterContext = null;
        }

        // Every call sends the camera a new filter, with the bitmap decoded from the material path
        // when a material is given.
        BeautyParams params = new BeautyParams();
        if (filterApplyParams.getFilterMaterial() != null) {
            params.filterMaterial = filterApplyParams.getFilterMaterial();
            params.mFilterBmp = BitmapFactoryWrapper.decodeFile(SdkContext.getContext(), filterApplyParams.getFilterMaterial().getPath());
            filterId = "" + filterApplyParams.getFilterMaterial().getEffectId();
            filterName = filterApplyParams.getFilterMaterial().getTitle();
        }
        // The camera gets the raw level, while filterMixLevel stores it divided by 10.
        params.mFilterMixLevel = filterApplyParams.getLevel();
        cameraController.setFilter(params);
        filterMixLevel = filterApplyParams.getLevel() / 10.0f;
    }

    /**
     * 应用特效
     */
    @Override
    public void applyEffect(FilterApplyParams filterApplyParams) {
        // The effect material may be null; the camera still receives the change, but effectId and
        // effectName keep their last values.
        BeautyParams params = new BeautyParams();
        params.effectMaterial = filterApplyParams.getFilterMaterial();
        params.extraLevel = filterApplyParams.getExtraLevel();
        cameraController.applyEffectChange(params);
        if (filterApplyParams.getFilterMaterial() != null) {
            effectId = "" + filterApplyParams.getFilterMaterial().getEffectId();
            effectName = filterApplyParams.getFilterMaterial().getTitle();
        }
    }
}
