/*
 * Runs a video-recording screen on top of a CameraControl taken from CameraRegistry: it wires the
 * on-screen buttons, the beauty, filter and speed panels and a segmented progress bar to that
 * controller, and reports lifecycle, permission and result events through VideoReportUtil and
 * UtTracker. The controller is created and prepared in onCreate, so it exists for every later
 * callback. Its preview is attached only once both camera and audio permissions are held, either
 * from setupCameraForeground or from onResume. Progress arrives through
 * RecordCallback.onRecordProgress and is kept in recordedDuration, which decides whether
 * completing is allowed and whether back exits at once or asks first. Beauty, filter and effect
 * choices are pushed to the controller and remembered in protected fields that are reported after
 * a successful result, and refreshUi rebuilds most of the screen from controller state after each
 * state change.
 */
package com.jalnelix.android.lib.media.video.ui.record;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.RectF;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.alibaba.fastjson.JSON;
import com.fenvolin.compat.permission.OnFloatTipPermissionCallback;
import com.fenvolin.compat.permission.WDPermissionCompat;
import com.fenvolin.util.BitmapFactoryWrapper;
import com.jalnelix.android.lib.media.base.SdkContext;
import com.jalnelix.android.lib.media.base.util.DebugLogger;
import com.jalnelix.android.lib.media.base.util.ScreenUtils;
import com.jalnelix.android.lib.media.base.widget.LoadingDialog;
import com.jalnelix.android.lib.media.materialbox.model.EffectMaterial;
import com.jalnelix.android.lib.media.materialbox.model.FilterMaterial;
import com.jalnelix.android.lib.media.materialbox.model.SceneType;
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
import com.jalnelix.android.lib.media.video.R;
import com.jalnelix.android.lib.media.video.common.ugccommon.UgcDialogs;
import com.jalnelix.android.lib.media.video.ui.edit.filter.FilterAnimationSwitchView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import melrelor.editor.VideoEditor2;
import melrelor.util4.UtTracker;

/**
 * Subclasses can fill in onRecordStart, onRecordStop, onRecordFailed and onBeforeExit, which are
 * empty here and are called at panel, progress and exit transitions, and can return a different
 * container id from getContentLayoutId.
 */
public class VideoRecordFragment extends Fragment implements View.OnClickListener, RecordCallback, BeautyParamsListener, FilterMainPanelFragment.EffectListener {

    private View switchCameraButton;
    private TextView torchButton;
    private FrameLayout contentLayout;
    /**
     * Mask drawn over contentLayout. It is reused if the layout already carries one, and it
     * animates aspect changes before running a callback.
     */
    private AspectMaskDrawable cameraForeground;
    private ImageView scaleButton;
    private View backView;
    private TextView progressTimeText;
    private RecordProgressView progressView;
    protected ComposeRecordBtn recordButton;
    private RelativeLayout recordLayout = null;
    private TextView completeButton;
    private RadioGroup speedGroup;
    private RadioButton normalSpeedButton;
    private ViewGroup actionLayout;
    private FilterAnimationSwitchView filterSwitchView;
    private TextView beautyNameText;

    private BeautySettingPanel beautyPanel;

    private TextView deleteLastButton;
    private CameraControl cameraController;
    /**
     * True while the filter panel is meant to be open; toggleSpeedPanel and onBackPressed read it
     * to close the panel first.
     */
    private boolean filterShown;
    /**
     * Lets toggleBeautyPanel detect real hidden-to-shown and shown-to-hidden changes, so
     * onRecordStart and onRecordStop fire on transitions and not on repeated calls.
     */
    private boolean beautyShown;
    /**
     * Last value given to setBeautySecondPicker. The beauty button toggles the panel only when
     * this is already 1; otherwise it forces the panel open.
     */
    private int secondPickerMode;
    /**
     * Null or invalid when the arguments name no usable template, in which case no material is
     * applied on start.
     */
    private MaterialLoader createSameTemplate;

    /*数据上报*/
    protected String fromSource;
    /**
     * Stamped when processing starts or when progress hits the maximum; onRecordError subtracts it
     * to report how long processing took.
     */
    private long processStartTime;
    private FilterMainPanelFragment filterPanelFragment;
    /**
     * Last clamped progress in milliseconds from updateProgress. A value above 0 means something
     * has been recorded, which changes how back and complete behave.
     */
    private long recordedDuration;
    /**
     * Set in onStart; onPause reports the time elapsed since then as the page duration.
     */
    private long pageAppearTime = 0;
    /**
     * The beauty, filter and effect fields below hold the last applied choice.
     * reportAppliedEffects sends each one only when its name is non-empty and differs from
     * DEFAULT_LABEL.
     */
    protected String beautyName = NONE_LABEL;
    protected String filterName = DEFAULT_LABEL;
    protected String filterId = "0";
    /**
     * Mix level divided by 10; for example a mix level of 7 is stored as 0.7.
     */
    protected float filterLevel = 0;
    protected String beautyId = "0";
    protected int beautyLevel = 0;
    protected String effectName = DEFAULT_LABEL;
    protected String effectId = "0";
    protected static final String DEFAULT_LABEL = "原图";
    /**
     * Holds the same text as DEFAULT_LABEL, so the initial beautyName is also skipped when beauty
     * is reported.
     */
    protected static final String NONE_LABEL = "原图";
    private LoadingDialog loadingDialog;

    /**
     * Creates and prepares the camera before any view exists, so later lifecycle methods and view
     * setup can use cameraController without a null check. A new report session starts only when
     * VideoEditor2 is not ready.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!VideoEditor2.getInstance().isReady()) {
            VideoReportUtil.initSession();
        }
        initCameraController();
        DebugLogger.logMessage("<> page  VideoRecordFragment onCreate");
        cameraController.prepareRecord(getActivity(), 0);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        DebugLogger.logMessage("<> page  VideoRecordFragment onCreateView");
        return inflater.inflate(R.layout.wdv_fragment_video_record, container, false);
    }

    /**
     * initViews must run first, because setupCameraForeground and adjustStatusBarPadding use the
     * views it looks up. The fragment must have arguments here, since both the template loader and
     * fromSource read them. The top controls end hidden until a permission check or grant shows
     * them again.
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews();
        setupCameraForeground();
        adjustStatusBarPadding();
        DebugLogger.logMessage("<> page VideoRecordFragment onViewCreated");
        loadCreateSameTemplate();
        fromSource = getArguments().getString("from", "");
        setControlsVisible(false);

    }


    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        cameraController.startRecordWithMode(getActivity(), 0);
        DebugLogger.logMessage("<> page VideoRecordFragment onSaveInstanceState");
    }

    /**
     * Pushes the back view, scale button and action layout down to the status-bar height, but only
     * when that height is positive and differs from the back view's current top margin by more
     * than 10. For example, a height of 72 against a margin of 24 moves all three to 72, while 72
     * against 66 changes nothing.
     */
    private void adjustStatusBarPadding() {
        int topMargin = ScreenUtils.getStatusBarHeight(getActivity());
        RelativeLayout.LayoutParams mlpBackView = (RelativeLayout.LayoutParams) backView.getLayoutParams();

        if (Math.abs(topMargin - mlpBackView.topMargin) > 10 && topMargin > 0) {

            mlpBackView.topMargin = topMargin;

            RelativeLayout.LayoutParams mlpScaleBtn = (RelativeLayout.LayoutParams) scaleButton.getLayoutParams();
            mlpScaleBtn.topMargin = topMargin;

            RelativeLayout.LayoutParams mlpActionlayout = (RelativeLayout.LayoutParams) findViewById2(R.id.action_layout).getLayoutParams();
            mlpActionlayout.topMargin = topMargin;

        }


    }


    /**
     * The template name comes from create_same_mt and the id from create_same_id, which defaults
     * to 0. Each loaded material is handed to applyMaterial.
     */
    private void loadCreateSameTemplate() {
        String templateName = getArguments().getString("create_same_mt");
        long oid = getArguments().getLong("create_same_id", 0);
        createSameTemplate = TemplateLoader.create(templateName, oid);
        if (createSameTemplate != null && createSameTemplate.isValid()) {
            createSameTemplate.load(this::applyMaterial);
        }
    }


    /**
     * Callback for template loading; it returns null in every path. A FilterMaterial's default
     * value is scaled by 10 and truncated to get the mix level, so 0.85 becomes 8. An
     * EffectMaterial is turned into a FilterMaterial by parsing its toString() as JSON, and then
     * goes through applyEffect. Any other type is ignored.
     */
    private Object applyMaterial(Object m) {
        if (m == null) {
            return null;
        }
        if (m instanceof FilterMaterial) {
            FilterMaterial material = (FilterMaterial) m;
            FilterApplyParams p = new FilterApplyParams();
            p.setMaterial(material);
            p.setMixLevel((int) (((FilterMaterial) material).getDefaultValue() * 10f));
            applyFilter(p);
        } else if (m instanceof EffectMaterial) {
            EffectMaterial effect = (EffectMaterial) m;
            FilterApplyParams params = new FilterApplyParams();
            FilterMaterial filterMaterial = JSON.parseObject(effect.toString(), FilterMaterial.class);
            params.setMaterial(filterMaterial);
            params.setMixLevel((int) (effect.getDefaultValue() * 10f));
            applyEffect(params);
        }
        return null;
    }

    /**
     * Runs the task at once on the calling thread, so callers finish its work before they return.
     */
    private void runTask(Runnable runnable) {
        runnable.run();
    }

    /**
     * Looks for the preview container first in the activity under getContentLayoutId(), and then
     * in this fragment's own view. If it already has an AspectMaskDrawable foreground, that mask
     * is reused, so repeated calls after permission grants do not stack masks; a new mask starts
     * at the controller's current aspect ratio. The preview itself is attached only when both
     * permissions are held.
     */
    private void setupCameraForeground() {
        if (getActivity() == null || !isAdded()) {
            return;
        }
        contentLayout = (FrameLayout) (getActivity()).findViewById(getContentLayoutId());
        if (contentLayout == null) {
            contentLayout = (FrameLayout) findViewById2(R.id.video_content);
        }
        if (contentLayout == null) {
            return;

        }

        contentLayout.setBackgroundColor(0xFF000000);
        if (contentLayout.getForeground() instanceof AspectMaskDrawable) {
            cameraForeground = (AspectMaskDrawable) contentLayout.getForeground();
        } else {
            cameraForeground = new AspectMaskDrawable();
            cameraForeground.setAspectMode(cameraController.getAspectRatio());
            contentLayout.setForeground(cameraForeground);
        }
        if (!checkPermissions()) {
            return;
        }
        attachCameraView();
    }

    /**
     * A null preview view from the controller means nothing is added and the mask keeps its
     * previous preview layout.
     */
    private void attachCameraView() {

        View cameraView = cameraController.attachPreview(contentLayout);
        if (cameraView != null) {
            contentLayout.addView(cameraView);
            cameraForeground.setPreviewLayout(cameraController.getPreviewLayout());
        }
    }

    /**
     * Registers this fragment as the RecordCallback, so progress, events and results from the
     * controller come back to onRecordProgress, onRecordEvent and onRecordError.
     */
    private void initCameraController() {
        cameraController = CameraRegistry.createCamera(getActivity());
        cameraController.openCamera();
        cameraController.setRecordCallback(this);
        Map<String, Object> arg = new HashMap<>(2);
        arg.put("type", "video");
        VideoReportUtil.trackEvent("camera", arg);
    }

    /**
     * With permissions held, it attaches the preview if the container is still empty, for example
     * when permission was missing during onViewCreated, and then resumes the controller. A failure
     * is reported and flagged in CameraCrashStore instead of being thrown.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (checkPermissions()) {
            try {
                if (contentLayout != null && contentLayout.getChildCount() == 0) {
                    attachCameraView();
                };
                cameraController.onResume();
            } catch (Exception e) {
                e.printStackTrace();
                Map<String, Object> params = new HashMap<>(3);
                params.put("open_exception", e.getMessage());
                params.put("type", "video");
                params.put("version", cameraController.getVersion());
                VideoReportUtil.trackEvent("camera_exception", params);
                CameraCrashStore.markCameraCrashed();
            }

        }
        DebugLogger.logMessage("<>  VideoRecordFragment onResume");
        if (getView() == null) {
            return;
        }
        // Focus on the root view is needed for the key listener to receive the back key. Only
        // ACTION_UP is handled, so one press runs onBackPressed once.
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
                    onBackPressed();
                    return true;
                }
                return false;
            }
        });
        // Because this runs on every resume, each view's touch listener is replaced, not added
        // twice; refreshUi then resets the panels, and the mask animates to the current ratio
        // before the camera config is refreshed.
        attachTouchListener(getView());
        refreshUi();
        cameraForeground.animateAspectMode(cameraController.getAspectRatio(), this::onForegroundReady);
    }

    /**
     * Builds a rectangle with left 0, top at the back view's bottom, right at the action layout's
     * left and bottom at the beauty panel's top. A touch inside it closes the beauty panel and
     * restores the controls. For example, with bottom 200, left 900 and top 1500, a touch at (400,
     * 800) matches. If the beauty panel is null the bottom is 0, the rectangle is empty and
     * contains() never matches. It returns false so the touched view still handles the event.
     */
    private View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            RectF rectF = new RectF();
            rectF.top = backView == null ? 0 : backView.getBottom();
            View actionLayout = findViewById2(R.id.action_layout);
            if (actionLayout != null) {
                rectF.right = actionLayout.getLeft();
            }
            rectF.bottom = beautyPanel == null ? 0 : beautyPanel.getTop();
            if (rectF.contains(event.getRawX(), event.getRawY())) {
                toggleBeautyPanel(false);
                showControls();
            }
            return false;
        }
    };
    /**
     * Runs once the mask's aspect animation finishes, so the filter is reapplied to the final
     * preview shape.
     */
    private void onForegroundReady() {
        refreshCameraConfig();
    }

    /**
     * Walks the whole subtree depth-first and gives every view, groups included, the same shared
     * touchListener.
     */
    private void attachTouchListener(View view) {
        if (view instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) view;
            int childCount = viewGroup.getChildCount();
            for (int i = 0; i < childCount; i++) {
                attachTouchListener(viewGroup.getChildAt(i));
            }
            view.setOnTouchListener(touchListener);
        } else {
            view.setOnTouchListener(touchListener);
        }
    }

    /**
     * Requires getView() to be non-null. The record button gets its own click listener rather than
     * this fragment's, and its press and end events go to onRecordPressed and handleRecordResult.
     */
    private void initViews() {
        loadingDialog = new LoadingDialog(getActivity());
        loadingDialog.setCancelable(true);
        backView = findViewById2(R.id.back_ll);
        filterSwitchView = findViewById2(R.id.filter_switch_view);

        completeButton = findViewById2(R.id.btn_complete);
        progressTimeText = findViewById2(R.id.progress_time);
        deleteLastButton = findViewById2(R.id.btn_delete_last_part);
        actionLayout = findViewById2(R.id.action_layout);
        scaleButton = findViewById2(R.id.iv_scale);
        recordLayout = findViewById2(R.id.record_layout);
        progressView = findViewById2(R.id.record_progress_view);
        torchButton = findViewById2(R.id.btn_torch);
        recordButton = findViewById2(R.id.compose_record_btn);
        speedGroup = findViewById2(R.id.rg_record_speed);
        switchCameraButton = findViewById2(R.id.btn_switch_camera);
        normalSpeedButton = findViewById2(R.id.rb_normal);
        beautyPanel = findViewById2(R.id.record_video_beauty_panel_layout);
        beautyPanel.setVisibility(View.GONE);
        beautyPanel.setBeautyParamsChangeListener(this);

        beautyNameText = findViewById2(R.id.record_tv_beauty_name);
        findViewById2(R.id.btn_switch_speed).setOnClickListener(this);
        findViewById2(R.id.btn_beauty).setOnClickListener(this);
        findViewById2(R.id.btn_filter).setOnClickListener(this);
        switchCameraButton.setOnClickListener(this);
        backView.setOnClickListener(this);
        completeButton.setOnClickListener(this);
        deleteLastButton.setOnClickListener(this);
        scaleButton.setOnClickListener(this);
        torchButton.setOnClickListener(this);
        scaleButton.setEnabled(true);

        recordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onRecordButtonClick();
            }
        });
        recordButton.setRecordMode(2);
        recordButton.setOnRecordButtonListener(new ComposeRecordBtn.OnRecordButtonListener() {
            @Override
            public void onRecordEnd() {
                handleRecordResult();
            }

            @Override
            public void onRecordPress() {
                VideoRecordFragment.this.onRecordPressed();

            }
        });
        // Maps buttons to speed values: slowest 0, slow 1, normal 2, fast 3, fastest 4. An unknown
        // id falls back to 2. refreshUi uses the reverse of this mapping.
        speedGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                int speed = 2;
                if (checkedId == R.id.rb_fast) {
                    speed = 3;
                } else if (checkedId == R.id.rb_fastest) {
                    speed = 4;
                } else if (checkedId == R.id.rb_normal) {
                    speed = 2;
                } else if (checkedId == R.id.rb_slow) {
                    speed = 1;
                } else if (checkedId == R.id.rb_slowest) {
                    speed = 0;
                }
                cameraController.setRecordSpeed(speed);
            }
        });
    }

    /**
     * Touches only the action layout and the scale button; the back view is shown and hidden
     * separately.
     */
    private void setControlsVisible(boolean visible) {
        // 设置上侧控件是否显示
        actionLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
        scaleButton.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * checkPermissions shows the action layout and scale button as a side effect, but only when
     * both permissions are held.
     */
    private void showControls() {
        backView.setVisibility(View.VISIBLE);
        checkPermissions();
    }

    private void hideControls() {
        backView.setVisibility(View.GONE);
        actionLayout.setVisibility(View.GONE);
        scaleButton.setVisibility(View.GONE);
    }

    /**
     * Reports the time since onStart, for example 25,500 − 10,000 = 15,500 ms, then pauses the
     * controller and stops the record button.
     */
    @Override
    public void onPause() {
        super.onPause();
        Map<String, Object> arg = new HashMap<>();
        arg.put("duration", System.currentTimeMillis() - pageAppearTime);
        VideoReportUtil.trackEvent("video_record", "recordPageDisappear", arg);
        DebugLogger.logMessage("<> page  VideoRecordFragment onPause");
        cameraController.onPause();
        recordButton.stop();


    }

    /**
     * checkCameraPermission may start permission requests and returns true only when nothing is
     * missing, so the controller starts here only with both permissions. The appear time and page
     * event are recorded either way.
     */
    @Override
    public void onStart() {
        super.onStart();
        DebugLogger.logMessage("<> page VideoRecordFragment onStart");
        if (checkCameraPermission()) {
            try {
                cameraController.onStart();
            } catch (Exception e) {
                e.printStackTrace();
                Map<String, Object> params = new HashMap<>(3);
                params.put("open_exception", e.getMessage());
                params.put("type", "video");
                params.put("version", cameraController.getVersion());
                VideoReportUtil.trackEvent("camera_exception", params);
                CameraCrashStore.markCameraCrashed();
                ToastUtils2.showToast(getContext(),"相机权限未授权,无法正常使用", Toast.LENGTH_SHORT);
            }
        }
        pageAppearTime = System.currentTimeMillis();
        VideoReportUtil.trackPage("video_record", "recordPageAppear");


    }

    /**
     * Reapplies the controller's filter. A failure is reported with its own key and flagged as a
     * camera crash.
     */
    private void refreshCameraConfig() {
        try {
            cameraController.applyFilter();
        } catch (Exception e) {
            e.printStackTrace();
            Map<String, Object> params = new HashMap<>(3);
            params.put("refreshConfig_exception", e.getMessage());
            params.put("type", "video");
            params.put("version", cameraController.getVersion());
            VideoReportUtil.trackEvent("camera_exception", params);
            CameraCrashStore.markCameraCrashed();
        }

    }

    /**
     * Releases the progress view before unregistering the controller's listeners. An unregister
     * failure is reported under close_exception.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        DebugLogger.logMessage("<> page VideoRecordFragment onDestroy");
        progressView.release();
        try {
            cameraController.unregisterListeners();
        } catch (Exception e) {
            Map<String, Object> params = new HashMap<>(3);
            params.put("close_exception", e.getMessage());
            params.put("type", "video");
            params.put("version", cameraController.getVersion());
            VideoReportUtil.trackEvent("camera_exception", params);
            CameraCrashStore.markCameraCrashed();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        DebugLogger.logMessage("<> page VideoRecordFragment onDestroyView");
    }

    /**
     * The first chain matches views by identity and the second by id, so the two chains handle
     * different buttons.
     */
    @Override
    public void onClick(View v) {
        if (v == backView) {
            onBackPressed();
        } else if (v == completeButton) {
            // Completion is refused while recordedDuration is below getMinBitrate(). The toast
            // shows that value divided by 1000 in integer seconds, so 3000 shows 3.
            if (recordedDuration < cameraController.getMinBitrate()) {
                Toast.makeText(getAppContext(), "视频不能短于" + cameraController.getMinBitrate() / 1000 + "秒哦", Toast.LENGTH_LONG).show();
                return;
            }
            recordButton.stop();
            runTask(this::onCompleteClicked);
        } else if (v == switchCameraButton) {
            try {
                cameraController.switchCamera();
                updateTorchButton();

            } catch (Exception e) {
                Map<String, Object> params = new HashMap<>(3);
                params.put("switch_exception", e.getMessage());
                params.put("type", "video");
                params.put("version", cameraController.getVersion());
                VideoReportUtil.trackEvent("camera_exception", params);
                ToastUtils2.showToast(getContext(),"相机权限未授权,无法正常使用", Toast.LENGTH_SHORT);
            }
        }

        int viewId = v.getId();
        // Cycles the aspect ratio 0 → 1 → 2 → 0; any other value stays as it is. The icon changes
        // at once, but the controller gets the new ratio only after the mask animation ends.
        // finalRatioId exists because the lambda needs an effectively final copy.
        if (viewId == R.id.iv_scale) {
            int ratioId = cameraController.getAspectRatio();
            if (cameraController.getAspectRatio() == 0) {
                ratioId = 1;
            } else if (cameraController.getAspectRatio() == 1) {
                ratioId = 2;
            } else if (cameraController.getAspectRatio() == 2) {
                ratioId = 0;
            }

            updateScaleIcon(ratioId);
            int finalRatioId = ratioId;
            cameraForeground.animateAspectMode(ratioId, () -> setVideoRatio(finalRatioId));

        } else if (viewId == R.id.btn_delete_last_part) {
            deleteLastPart();
        } else if (viewId == R.id.btn_torch) {
            try {
                cameraController.toggleTorch();
            } catch (Exception e) {
                Map<String, Object> params = new HashMap<>(3);
                params.put("flash_exception", e.getMessage());
                params.put("type", "video");
                params.put("version", cameraController.getVersion());
                VideoReportUtil.trackEvent("camera_exception", params);
            }

            Map<String, Object> arg0 = new HashMap<>();
            // Reports "0" for the front camera and "1" otherwise, read after the toggle.
            arg0.put("front", cameraController.isFrontCamera() ? "0" : "1");
            VideoReportUtil.trackEvent("video_record", "clickFront", arg0);

            updateTorchButton();

        } else if (viewId == R.id.btn_switch_speed) {
            if (speedGroup.getVisibility() == View.VISIBLE) {
                toggleSpeedPanel(false);
            } else {
                toggleSpeedPanel(true);
            }
        } else if (viewId == R.id.btn_filter) {
            toggleFilterPanel(!filterShown);
            hideControls();
            if (speedGroup.getVisibility() == View.VISIBLE) {
                toggleSpeedPanel(false);
            }

        } else if (viewId == R.id.btn_beauty) {
            hideControls();
            if (secondPickerMode == 1) {
                toggleBeautyPanel(!beautyShown);
            } else {
                toggleBeautyPanel(true);
            }
            setBeautySecondPicker(1);
            if (speedGroup.getVisibility() == View.VISIBLE) {
                toggleSpeedPanel(false);
            }
        }

    }

    private void onCompleteClicked() {
        processRecordedVideo();

    }

    /**
     * The aspect ratio is set before updateFilterMaterial runs.
     */
    private void setVideoRatio(int scaleMode) {
        cameraController.setAspectRatio3(scaleMode);
        cameraController.updateFilterMaterial();

    }

    /**
     * Does nothing while getCurrentZoom() is 0. Otherwise it drops the last segment from the
     * progress bar, calls lockFocus, and rebuilds the UI from controller state.
     */
    private void deleteLastPart() {
        if (cameraController.getCurrentZoom() == 0) {
            return;
        }

        progressView.removeLastSegment();
        cameraController.lockFocus();
        refreshUi();

    }

    /**
     * onRecordStart fires only when going from hidden to shown. onRecordStop fires only when going
     * from shown to hidden while getCurrentZoom() is 0. The record controls are hidden while the
     * panel is visible.
     */
    private void toggleBeautyPanel(boolean show) {
        if (!beautyShown && show) {
            onRecordStart();
        } else if (beautyShown && !show) {
            if (cameraController.getCurrentZoom() == 0) {
                onRecordStop();
            }
        }
        beautyShown = show;
        if (show) {
            if (beautyPanel != null) {
                beautyPanel.setVisibility(View.VISIBLE);
            }
            recordLayout.setVisibility(View.GONE);

        } else {

            if (beautyPanel != null) {
                beautyPanel.setVisibility(View.GONE);
            }

            recordLayout.setVisibility(View.VISIBLE);

        }

    }


    /**
     * The panel fragment is created once; later calls only pass it fresh arguments. Its apply-all
     * callback closes the panel and restores the controls.
     */
    private void showFilterPanel() {
        if (filterPanelFragment == null) {
            filterPanelFragment = new FilterMainPanelFragment();
            filterPanelFragment.setEffectListener(this);
            filterPanelFragment.setApplyAllListener((materialType, isEffect) -> onFilterPanelClosed());
            filterPanelFragment.setArguments(buildFilterArgs());
        } else {
            filterPanelFragment.applyArguments(buildFilterArgs());
        }
    }

    private void onFilterPanelClosed() {
        showControls();
        toggleFilterPanel(false);
    }

    /**
     * Does nothing if the fragment is already visible. The first time it is added into the filter
     * container, and afterwards it is only shown. commitAllowingStateLoss avoids the exception a
     * normal commit throws after state is saved, and any other exception is printed and swallowed.
     */
    private void showFilterFragment(Fragment toShowFragment) {
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        transaction.setCustomAnimations(
                R.anim.wdv_slide_in_bottom,
                R.anim.wdv_slide_out_bottom,
                R.anim.wdv_slide_in_bottom,
                R.anim.wdv_slide_out_bottom);
        if (toShowFragment != null && toShowFragment.isVisible()) {
            return;
        }
        try {
            if (!toShowFragment.isAdded()) {
                transaction.add(R.id.record_video_filter_panel_layout, toShowFragment);
            } else {
                transaction.show(toShowFragment);
            }
            transaction.commitAllowingStateLoss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void hideFragment(Fragment toHidderFragment) {
        if (toHidderFragment == null) {
            return;
        }
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        transaction.hide(toHidderFragment);
        transaction.commitAllowingStateLoss();
    }

    /**
     * Starts from the controller's bundle and adds scene type 3 with apply-to-all off.
     */
    private Bundle buildFilterArgs() {
        Bundle args = cameraController.buildTrackBundle();
        args.putInt("filter_scene_type", 3);
        args.putBoolean("filter_applyToAll", false);
        return args;
    }

    private void openFilterPanel() {
        showFilterPanel();
        showFilterFragment(filterPanelFragment);
    }

    /**
     * Unlike the beauty panel, opening calls onRecordStart on every show. Closing hides the
     * fragment only if it is visible, restores the controls and the record layout, and calls
     * onRecordStop only when getCurrentZoom() is 0.
     */
    private void toggleFilterPanel(boolean show) {
        filterShown = show; // 保存状态标记
        if (show) {
            openFilterPanel();
            recordLayout.setVisibility(View.GONE);
            onRecordStart();

        } else {
            if (filterPanelFragment != null && filterPanelFragment.isVisible()) {
                hideFragment(filterPanelFragment);
            }
            showControls();
            recordLayout.setVisibility(View.VISIBLE);
            if (cameraController.getCurrentZoom() != 0) {
                return;
            }
            onRecordStop();
        }


    }

    /**
     * Empty hook for subclasses; it is called when panels close or progress drops back to zero.
     */
    public void onRecordStop() {

    }

    /**
     * Empty hook for subclasses; it is called when panels open, when progress first rises above
     * zero, and before each record result is handled.
     */
    public void onRecordStart() {

    }

    /**
     * Stores the mode even if the beauty panel is missing, so the beauty button's toggle logic
     * stays consistent.
     */
    private void setBeautySecondPicker(int libNum) {
        secondPickerMode = libNum;
        if (beautyPanel != null) {
            beautyPanel.setSecondPickerList(libNum);
        }
    }

    /**
     * Showing the speed panel first closes the beauty and filter panels, so only one panel is open
     * at a time. Hiding it shows the time label when getExposure()/1000 is above 0, with integer
     * division: 1500 shows it, 800 does not.
     */
    private void toggleSpeedPanel(boolean show) {
        if (show) {
            if (beautyShown) {
                toggleBeautyPanel(false);
            }
            if (filterShown) {
                toggleFilterPanel(false);
            }
            speedGroup.setVisibility(View.VISIBLE);
        } else {
            speedGroup.setVisibility(View.GONE);
            long timeLong = cameraController.getExposure() / 1000;
            if (timeLong > 0) {
                progressTimeText.setVisibility(View.VISIBLE);
            }
        }

    }

    /**
     * Disables the record button while settings are committed. Because runTask runs synchronously,
     * the button is refreshed and enabled again before this method returns.
     */
    private void onRecordPressed() {
        cameraController.commitSettings();
        recordButton.setCanClick(false);
        runTask(this::resetRecordButton);

    }

    private void resetRecordButton() {
        refreshUi();
        recordButton.setCanClick(true);
    }

    /**
     * The loading dialog appears only when getCurrentZoom() is above 0. processStartTime is
     * stamped so onRecordError can report how long processing took, and the ratio is sent as its
     * mapRatioToCode value.
     */
    private void processRecordedVideo() {
        if (cameraController.getCurrentZoom() > 0) {
            loadingDialog.setMessage("处理中...");
            loadingDialog.show();
        }
        cameraController.resetRecord();
        processStartTime = System.currentTimeMillis();
        Map<String, Object> args = new HashMap<>();
        args.put("videoRatio", mapRatioToCode(cameraController.getAspectRatio()));
        args.put("recordSpeed", cameraController.getSpeedIndex());
        VideoReportUtil.trackEvent("video_record", "recordProcessVideoStart", args);

        refreshUi();
    }



    /**
     * onRecordStart runs first whatever the result. Result 0 hides the top controls. Codes −1 to
     * −5 each get a toast and a reason. Any other nonzero code gets no toast and an empty reason,
     * but still resets the button and calls onRecordFailed.
     */
    private void handleRecordResult() {
        onRecordStart();
        int startRecordResult = cameraController.getMaxZoomIndex();
        if (startRecordResult == 0) {
            refreshUi();
            backView.setVisibility(View.GONE);
            actionLayout.setVisibility(View.GONE);
            scaleButton.setVisibility(View.GONE);
        } else {
            String reason = "";
            if (startRecordResult == -3) {
                reason = "系统版本太低";
                Toast.makeText(getAppContext(), "系统版本太低", Toast.LENGTH_SHORT).show();
            } else if (startRecordResult == -5) {
                reason = "licence校验失败";
                Toast.makeText(getAppContext(), "licence校验失败", Toast.LENGTH_SHORT).show();

            } else if (startRecordResult == -2) {
                reason = "传入的视频路径为空";
                Toast.makeText(getAppContext(), "传入的视频路径为空", Toast.LENGTH_SHORT).show();
            } else if (startRecordResult == -1) {
                reason = "还有录制的任务没有结束";
                Toast.makeText(getAppContext(), "还有录制的任务没有结束", Toast.LENGTH_SHORT).show();
            } else if (startRecordResult == -4) {
                reason = "别着急，画面还没出来";
                Toast.makeText(getAppContext(), "别着急，画面还没出来", Toast.LENGTH_SHORT).show();
            }
            recordButton.reset();
            onRecordFailed(startRecordResult, reason);
        }
    }

    /**
     * Empty hook for subclasses; it gets both start codes from handleRecordResult and negative
     * result codes from onRecordError.
     */
    public void onRecordFailed(int startRecordResult, String reason) {

    }

    /**
     * The controller is updated for every key; only some keys update the report fields. Keys 1, 2
     * and 10 store the beauty id and name with the base level (forced to 0 when mBeautyStyle is
     * −1), the white level or the ruddy level. Key 5 stores the filter id, name and level, and key
     * 6 stores only the level, for example a mix level of 6 becomes 0.6. The name appears only for
     * clicks.
     */
    @Override
    public void onBeautyParamsChange(BeautyParams params, int key) {
        cameraController.updateBeauty(params, key);
        switch (key) {
            case 1:
                beautyId = params.identifer;
                beautyName = params.mBeautyName;
                beautyLevel = params.mBeautyLevel;
                if (params.mBeautyStyle == -1) {
                    beautyLevel = 0;
                }
                if (params.isClick) {
                    showBeautyName(params.mBeautyName);
                }
                break;
            case 2:
                beautyId = params.identifer;
                beautyName = params.mBeautyName;
                beautyLevel = params.mWhiteLevel;
                if (params.isClick) {
                    showBeautyName(params.mBeautyName);
                }
                break;
            case 5:

                filterId = params.identifer;
                filterName = params.mBeautyName;
                filterLevel = params.mFilterMixLevel / 10.0f;
                break;
            case 6:
                filterLevel = params.mFilterMixLevel / 10.0f;
                break;
            case 10:
                beautyId = params.identifer;
                beautyName = params.mBeautyName;
                beautyLevel = params.mRuddyLevel;
                if (params.isClick) {
                    showBeautyName(params.mBeautyName);
                }
                break;

        }


    }

    /**
     * Empty names are ignored. Otherwise the name shows for 500 ms and is then hidden, and the
     * delayed task checks the view for null first.
     */
    private void showBeautyName(String beautyName) {
        if (TextUtils.isEmpty(beautyName)) {
            return;
        }
        beautyNameText.setVisibility(View.VISIBLE);
        beautyNameText.setText(beautyName);
        beautyNameText.postDelayed(new Runnable() {
            @Override
            public void run() {

                if (beautyNameText != null) {
                    beautyNameText.setVisibility(View.GONE);
                }
            }
        }, 500);
    }

    /**
     * Event 1 closes the current segment on the progress bar. Events 3 and 4 show the camera and
     * microphone error toasts, and other events are ignored.
     */
    @Override
    public void onRecordEvent(int event, Bundle param) {
        if (event == 1) {
            progressView.endSegment();
        } else if (event == 3) {
            String errorTip = getResources().getString(R.string.wdv_tc_video_record_activity_on_record_event_evt_camera_cannot_use);
            Toast.makeText(getContext(), errorTip, Toast.LENGTH_SHORT).show();
        } else if (event == 4) {
            String errorTip = getResources().getString(R.string.wdv_tc_video_record_activity_on_record_event_evt_mic_cannot_use);
            Toast.makeText(getContext(), getResources().getString(R.string.wdv_tc_video_record_activity_on_record_event_evt_mic_cannot_use), Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Makes recordProcessVideoStart be reported once each time progress reaches the maximum; it is
     * cleared as soon as progress falls below it.
     */
    private boolean reachedMaxDuration = false;

    @Override
    public void onRecordProgress(long milliSecond) {
        updateProgress(milliSecond);

    }

    /**
     * Clamps the value into the range from getExposure() to getMaxBitrate(). With exposure 4000,
     * an input of 1200 becomes 4000; with a maximum of 15000, an input of 15200 becomes 15000 and
     * restamps processStartTime. Comparing with the previous recordedDuration, a change from 0 to
     * positive calls onRecordStart and a change from positive to 0 calls onRecordStop. The label
     * uses one decimal, so 4321 shows as 4.3. At zero the time, bar and complete button are
     * hidden.
     */
    private void updateProgress(long milliSecond) {
        if (milliSecond <= cameraController.getExposure()) {
            milliSecond = cameraController.getExposure();
        }
        if (milliSecond >= cameraController.getMaxBitrate()) {
            milliSecond = cameraController.getMaxBitrate();
            processStartTime = System.currentTimeMillis();
            if (!reachedMaxDuration) {
                Map<String, Object> args = new HashMap<>();
                args.put("videoRatio", mapRatioToCode(cameraController.getAspectRatio()));
                args.put("recordSpeed", cameraController.getSpeedIndex());
                VideoReportUtil.trackEvent("video_record", "recordProcessVideoStart", args);
            }
            reachedMaxDuration = true;
        } else {
            reachedMaxDuration = false;
        }
        /**
         * 处理record start状态
         */
        if (milliSecond > 0 && recordedDuration <= 0) {
            onRecordStart();
        } else if (milliSecond <= 0 && recordedDuration > 0) {
            onRecordStop();
        }
        recordedDuration = milliSecond;
        progressTimeText.setText(String.format(Locale.CHINA, "%.1f", milliSecond / 1000f) + "秒");
        progressView.setProgress((int) milliSecond);
        if (milliSecond <= 0) {
            progressTimeText.setVisibility(View.GONE);
            progressView.setVisibility(View.INVISIBLE);
            completeButton.setVisibility(View.GONE);
        } else {
            progressTimeText.setVisibility(View.VISIBLE);
            progressView.setVisibility(View.VISIBLE);
            completeButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * An errorCode of 0 or more is handled as success: it reports recordComplete and the applied
     * effects. A negative code shows a toast with the message and code and calls onRecordFailed.
     * Both paths report the code, whether it succeeded (0) or failed (1), and the time since
     * processStartTime.
     */
    @Override
    public void onRecordError(int errorCode, String errorMsg, String s1, String s2) {
        loadingDialog.dismiss();
        recordButton.stop();
        Map<String, Object> args = new HashMap<>();
        args.put("result", errorCode);
        args.put("reason", errorMsg);
        args.put("videoProcessResult", errorCode >= 0 ? 0 : 1);
        args.put("duration", System.currentTimeMillis() - processStartTime);
        if (errorCode >= 0) {
            VideoReportUtil.trackPage("video_record", "recordComplete");
            reportAppliedEffects(s1);
        } else {
            String tip = getResources().getString(R.string.wdv_tc_video_record_activity_on_record_complete_fail_tip) + errorMsg + "错误码：" + errorCode;
            Toast.makeText(getAppContext(), tip, Toast.LENGTH_SHORT).show();
            onRecordFailed(errorCode, errorMsg);

        }
        args.put("resultCode", errorCode);
        VideoReportUtil.trackEvent("video_record", "recordProcessVideoEnd", args);
    }


    /**
     * Sends filter, then effect, then beauty; each is skipped when its name is empty or equals
     * DEFAULT_LABEL.
     */
    public void reportAppliedEffects(String outputPath) {
        reportFilterApplied();
        reportEffectApplied();
        reportBeautyApplied();
    }

    /**
     * The level is the raw beautyLevel integer, which is 0 when key 1 came with mBeautyStyle −1.
     */
    private void reportBeautyApplied() {
        if (!TextUtils.isEmpty(beautyName) && !TextUtils.equals(beautyName, DEFAULT_LABEL)) {
            Map<String, Object> params = new HashMap<>(4);
            params.put("sceneType", SceneType.VIDEO);
            params.put("id", beautyId);
            params.put("name", beautyName);
            params.put("level", beautyLevel);
            UtTracker.trackEvent("video_record", "appliedFaceBeauty", params);

        }
    }

    /**
     * The level is the stored mix level divided by 10, and the type is fixed at 0.
     */
    private void reportFilterApplied() {
        if (!TextUtils.isEmpty(filterName) && !TextUtils.equals(filterName, DEFAULT_LABEL)) {
            Map<String, Object> params = new HashMap<>(4);
            params.put("sceneType", SceneType.VIDEO);
            params.put("id", filterId);
            params.put("name", filterName);
            params.put("level", filterLevel);
            params.put("type", 0);
            UtTracker.trackEvent("video_record", "appliedFilter", params);
        }

    }

    /**
     * Unlike filter and beauty, no level is sent for effects.
     */
    private void reportEffectApplied() {
        if (!TextUtils.isEmpty(effectName) && !TextUtils.equals(effectName, DEFAULT_LABEL)) {
            Map<String, Object> params = new HashMap<>(4);
            params.put("sceneType", SceneType.VIDEO);
            params.put("id", effectId);
            params.put("name", effectName);
            UtTracker.trackEvent("video_record", "appliedFxEffects", params);
        }
    }

    /**
     * Handles only request code 100. The first denied result disables recording, shows a toast,
     * reports result 1 and stops. If all are granted and checkPermissions still passes, it reports
     * result 0, starts the controller, attaches the preview and enables recording. A start failure
     * is reported without a crash flag.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 100) {
            for (int ret : grantResults) {
                if (ret != PackageManager.PERMISSION_GRANTED) {
                    recordButton.setCanClick(false);
                    String errorTip = getResources()
                            .getString(R.string.wdv_tc_video_record_activity_on_request_permissions_result_failed_to_get_permission);
                    Toast.makeText(getAppContext(), errorTip, Toast.LENGTH_SHORT).show();
                    Map<String, Object> param = new HashMap<>();
                    param.put("result", "1");
                    param.put("actionType", "1");
                    VideoReportUtil.trackEvent("video_record", "recordRequestCameraPermission", param);
                    return;
                }
            }
            if (!checkPermissions()) {
                return;
            }
            Map<String, Object> param = new HashMap<>();
            param.put("result", "0");
            param.put("actionType", "1");
            VideoReportUtil.trackEvent("video_record", "recordRequestCameraPermission", param);
            try {
                cameraController.onStart();
                setupCameraForeground();
                recordButton.setCanClick(true);
            } catch (Exception e) {
                Map<String, Object> params = new HashMap<>(3);
                params.put("request_exception", e.getMessage());
                params.put("type", "video");
                params.put("version", cameraController.getVersion());
                VideoReportUtil.trackEvent("camera_exception", params);
            }
        }
    }

    /**
     * On Android M and later it collects what is missing. The camera is requested first, and audio
     * follows from that request's grant callback; audio alone is requested only when the camera is
     * already held. It returns false while anything is missing. Only the already-granted path
     * reports actionType 0, and below M it always returns true.
     */
    private boolean checkCameraPermission() {
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            List<String> lackedPermission = new ArrayList<String>();
            if (!(ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED)) {
                lackedPermission.add(Manifest.permission.CAMERA);
            }

            if (!(ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED)) {
                lackedPermission.add(Manifest.permission.RECORD_AUDIO);
            }
            if (lackedPermission.contains(Manifest.permission.CAMERA)) {
                requestCameraPermission();
            } else if (lackedPermission.contains(Manifest.permission.RECORD_AUDIO)) {
                requestAudioPermission();
            }
            // 权限都已经有了，那么直接调用SDK
            if (lackedPermission.size() != 0) {
                return false;
            }
        }
        Map<String, Object> map = new HashMap<>();
        map.put("result", "0");
        map.put("actionType", "0");
        VideoReportUtil.trackEvent("video_record", "recordRequestCameraPermission", map);
        return true;
    }

    /**
     * If audio is still missing after the camera is granted, that request runs next, so granting
     * both takes two prompts before onPermissionGranted.
     */
    private void requestCameraPermission() {
        WDPermissionCompat.requestFloatTipPermissions(getActivity(),
                getResources().getString(R.string.request_photo_permission_tip),
                new OnFloatTipPermissionCallback() {
                    @Override
                    public void onGranted(boolean all, List<String> granted) {
                        int audioPermission = ActivityCompat.checkSelfPermission(getContext(),
                                Manifest.permission.RECORD_AUDIO);
                        if (audioPermission != PackageManager.PERMISSION_GRANTED) {
                            requestAudioPermission();
                        } else {
                            onPermissionGranted();
                        }
                    }

                    @Override
                    public void onDenied(List<String> deniedPermissions) {
                        onPermissionDenied();
                    }
                },
                new String[]{Manifest.permission.CAMERA});
    }

    private void requestAudioPermission() {
        WDPermissionCompat.requestFloatTipPermissions(getActivity(),
                getResources().getString(R.string.request_audio_permission_tip),
                new OnFloatTipPermissionCallback() {
                    @Override
                    public void onGranted(boolean all, List<String> granted) {
                        onPermissionGranted();
                    }

                    @Override
                    public void onDenied(List<String> deniedPermissions) {
                        onPermissionDenied();
                    }
                },
                new String[]{Manifest.permission.RECORD_AUDIO});
    }

    /**
     * Checks again that both permissions are held, since the callback may come from a partial
     * grant. Then it starts the controller, attaches the preview, enables recording and shows the
     * controls.
     */
    private void onPermissionGranted() {
        if (!checkPermissions()) {
            return;
        }

        Map<String, Object> param = new HashMap<>();
        param.put("result", "0");
        param.put("actionType", "1");
        VideoReportUtil.trackEvent("video_record", "recordRequestCameraPermission", param);
        try {
            cameraController.onStart();
            setupCameraForeground();
            recordButton.setCanClick(true);
            setControlsVisible(true);
        } catch (Exception e) {
            Map<String, Object> params = new HashMap<>(3);
            params.put("request_exception", e.getMessage());
            params.put("type", "video");
            params.put("version", cameraController.getVersion());
            VideoReportUtil.trackEvent("camera_exception", params);
        }
    }

    /**
     * Hides the top controls and blocks recording until permissions are granted later.
     */
    private void onPermissionDenied() {
        setControlsVisible(false);
        recordButton.setCanClick(false);
        String errorTip = getResources()
                .getString(R.string.wdv_tc_video_record_activity_on_request_permissions_result_failed_to_get_permission);
        Toast.makeText(getAppContext(), errorTip, Toast.LENGTH_SHORT).show();
        Map<String, Object> param = new HashMap<>();
        param.put("result", "1");
        param.put("actionType", "1");
        VideoReportUtil.trackEvent("video_record", "recordRequestCameraPermission", param);
    }

    /**
     * Unlike checkCameraPermission, this never requests anything and reports nothing. When both
     * permissions are held it shows the action layout and scale button, which showControls and
     * refreshUi rely on.
     */
    private boolean checkPermissions() {
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            List<String> lackedPermission = new ArrayList<String>();
            if (!(ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED)) {
                lackedPermission.add(Manifest.permission.CAMERA);
            }

            if (!(ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED)) {
                lackedPermission.add(Manifest.permission.RECORD_AUDIO);
            }

            // 权限都已经有了，那么直接调用SDK
            if (lackedPermission.size() != 0) {
                return false;
            }
        }
        setControlsVisible(true);
        return true;
    }


    /**
     * Closes the beauty panel first, then the filter panel, each using up one press. With nothing
     * recorded it exits at once. Otherwise it stops recording and asks: giving up exits, while
     * re-recording calls unlockFocus, clears the segments and rebuilds the UI.
     */
    private void onBackPressed() {

        if (beautyShown) {
            toggleBeautyPanel(false);
            return;
        }

        if (filterShown) {
            toggleFilterPanel(false);
            return;
        }
        if (recordedDuration <= 0) {
            Map<String, Object> param = new HashMap<>();
            param.put("type", "redirect");
            VideoReportUtil.trackEvent("video_record", "recordBack", param);

            onBeforeExit();
            finishActivity();
            return;
        }
        recordButton.stop();
        UgcDialogs.showConfirmDialog(getActivity(),
                getString(R.string.wdv_cancel_record),
                getString(R.string.wdv_confirm_cancel_record_content),
                getString(R.string.wdv_give_up),
                getString(R.string.wdv_re_record),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onBeforeExit();
                        finishActivity();
                        Map<String, Object> param = new HashMap<>();
                        param.put("type", "dialogBack");
                        VideoReportUtil.trackEvent("video_record", "recordBack", param);
                    }
                },
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        cameraController.unlockFocus();
                        progressView.clearSegments();
                        refreshUi();
                        Map<String, Object> param = new HashMap<>();
                        param.put("type", "dialogRefresh");
                        VideoReportUtil.trackEvent("video_record", "recordBack", param);
                    }
                }, true);
    }

    /**
     * Empty hook for subclasses, called just before the activity is finished.
     */
    public void onBeforeExit() {

    }

    /**
     * Closing all three panels here can fire the onRecordStop hook. When getCurrentZoom() is 0 the
     * scale button is enabled at full alpha and progress restarts from 0, which updateProgress
     * clamps to getExposure(). Otherwise the scale button is disabled at alpha 0x7d (125 of 255),
     * progress shows getExposure(), and delete appears only if isBeautyEnabled() is false.
     * Checking a different speed button makes the initViews listener write the same speed back to
     * the controller.
     */
    public void refreshUi() {
        toggleSpeedPanel(false);
        toggleBeautyPanel(false);
        toggleFilterPanel(false);
        updateTorchButton();
        progressView.setMaxDuration(cameraController.getMaxBitrate());
        progressView.setMinDuration(cameraController.getMinBitrate());
        boolean isBeautyEnabled = cameraController.isBeautyEnabled();
        long duration = cameraController.getExposure();
        if (cameraController.getCurrentZoom() == 0) {
            scaleButton.setEnabled(true);
            scaleButton.setImageAlpha(0xff);
            updateProgress(0);
            completeButton.setVisibility(View.GONE);
            deleteLastButton.setVisibility(View.GONE);
        } else {
            scaleButton.setEnabled(false);
            scaleButton.setImageAlpha(0x7d);
            updateProgress(duration);

            if (isBeautyEnabled) {
                deleteLastButton.setVisibility(View.GONE);
            } else {
                deleteLastButton.setVisibility(View.VISIBLE);
            }
        }
        if (isBeautyEnabled) {
            backView.setVisibility(View.GONE);
            actionLayout.setVisibility(View.GONE);
            scaleButton.setVisibility(View.GONE);
        } else {
            backView.setVisibility(View.VISIBLE);
            checkPermissions();
        }

        int speed = cameraController.getSpeedIndex();

        if (speed == 3) {
            speedGroup.check(R.id.rb_fast);
        } else if (speed == 4) {
            speedGroup.check(R.id.rb_fastest);
        } else if (speed == 2) {
            speedGroup.check(R.id.rb_normal);
        } else if (speed == 1) {
            speedGroup.check(R.id.rb_slow);
        } else if (speed == 0) {
            speedGroup.check(R.id.rb_slowest);
        }
    }

    /**
     * The torch button is hidden for the front camera or when isBeautyEnabled() is true, and its
     * selected state follows the torch. The ratio icon is refreshed on every call.
     */
    private void updateTorchButton() {
        if (cameraController.isBeautyEnabled() || cameraController.isFrontCamera()) {
            torchButton.setVisibility(View.GONE);
        } else {
            torchButton.setVisibility(View.VISIBLE);
        }
        torchButton.setSelected(cameraController.isTorchEnabled());
        refreshRatioIcon();
    }

    private void refreshRatioIcon() {
        int currentRatio = cameraController.getAspectRatio();
        updateScaleIcon(currentRatio);
    }

    /**
     * Ratio 0 uses the 9:16 icon, 1 the 3:4 icon and 2 the 1:1 icon; any other value keeps the
     * current icon.
     */
    private void updateScaleIcon(int currentRatio) {
        if (currentRatio == 0) {
            scaleButton.setImageResource(R.drawable.wdv_take_video_la_9_16);
        } else if (currentRatio == 2) {
            scaleButton.setImageResource(R.drawable.wdv_take_video_la_1_1);
        } else if (currentRatio == 1) {
            scaleButton.setImageResource(R.drawable.wdv_take_video_la_3_4);
        }
    }

    /**
     * The cast is unchecked, so a wrong target type throws ClassCastException at the caller's
     * assignment. getView() must be non-null, which means between onCreateView and onDestroyView.
     */
    @SuppressWarnings("unchecked")
    <T extends View> T findViewById2(@IdRes int id) {
        return (T) getView().findViewById(id);
    }

    /**
     * Needs the fragment to be attached, since getContext() is used directly.
     */
    Context getAppContext() {
        return getContext().getApplicationContext();
    }

    public void finishActivity() {
        Activity activity = getActivity();
        if (activity != null) {
            activity.finish();
        }
    }


    /**
     * Recording starts only with both permissions; the check also shows the top controls again.
     */
    public void onRecordButtonClick() {
        if (recordButton != null) {
            if (checkPermissions()) {
                recordButton.start();
            }
        }
    }

    /**
     * setupCameraForeground looks for this id in the activity before looking in the fragment, so a
     * subclass can point it at a container outside this layout.
     */
    public int getContentLayoutId() {
        return R.id.video_content;
    }

    /**
     * With a material it sets the resource path, decodes the material's image from its path, and
     * stores the id and name. Without one, the previous id and name stay, but the mix level is
     * still sent and stored divided by 10, so 8 becomes 0.8.
     */
    @Override
    public void applyFilter(FilterApplyParams params) {
        BeautyParams p = new BeautyParams();
        if (params.getMaterial() != null) {
            p.alphaVideoPath = params.getMaterial().getResourcePath();
            p.filterMaterial = params.getMaterial();
            p.mFilterBmp = BitmapFactoryWrapper.decodeFile(SdkContext.getContext(), params.getMaterial().getPath());
            filterId = params.getMaterial().getEffectId() + "";
            filterName = params.getMaterial().getTitle();
        }
        p.mFilterMixLevel = params.getMixLevel();
        cameraController.setFilter(p);
        filterLevel = params.getMixLevel() / 10.0f;

    }

    /**
     * The material may be null and is passed on as is with the extra level. The effect id and name
     * change only when a material is present.
     */
    @Override
    public void applyEffect(FilterApplyParams params) {
        BeautyParams param = new BeautyParams();
        param.effectMaterial = params.getMaterial();
        param.extraLevel = params.getExtraLevel();
        cameraController.applyEffectChange(param);
        if (params.getMaterial() != null) {
            effectId = params.getMaterial().getEffectId() + "";
            effectName = params.getMaterial().getTitle();
        }

    }

    /**
     * Swaps ratio modes 0 and 1, keeps 2 and 3, and maps anything else to −1; for example, mode 0
     * is reported as 1.
     */
    protected int mapRatioToCode(int ratioMode) {
        switch (ratioMode) {
            case 1:
                return 0;
            case 0:
                return 1;
            case 2:
                return 2;
            case 3:
                return 3;
        }
        return -1;
    }
}
