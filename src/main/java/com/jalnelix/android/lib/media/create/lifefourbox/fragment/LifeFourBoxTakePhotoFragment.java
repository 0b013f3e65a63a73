/*
 * Runs a camera screen that fills a four-picture layout with shots, then composes and uploads them
 * and opens the resulting page. The fragment creates and opens a CameraControl in onCreate, then
 * attaches its preview into the video content layout once camera permission holds. Each capture
 * goes through PhotoProcessor into FourPictureView. Three activity-scoped view models form a
 * chain: LifeBoxViewModel downloads template resources that seed the export model, the picture
 * view and the filter; LifeBoxExportViewModel composes files when FourPictureView reports its
 * result; UploadViewModel uploads those files and returns the URL. Panels, the back key and
 * dialogs share the visibility flags and the single loadingDialog and commonDialog fields.
 */
package com.jalnelix.android.lib.media.create.lifefourbox.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProvider;

import com.fenvolin.compat.permission.OnFloatTipPermissionCallback;
import com.fenvolin.compat.permission.WDPermissionCompat;
import com.fenvolin.util.BitmapFactoryWrapper;
import com.jalnelix.android.lib.components.dialog.WDBCommonDialog;
import com.jalnelix.android.lib.media.base.SdkContext;
import com.jalnelix.android.lib.media.base.util.CacheFileManager;
import com.jalnelix.android.lib.media.choose.ui.widget.TemplateGenerateDialog;
import com.jalnelix.android.lib.media.create.R;
import com.jalnelix.android.lib.media.create.lifefourbox.models.BeautyFilterConfig;
import com.jalnelix.android.lib.media.create.lifefourbox.models.PhotoProcessor;
import com.jalnelix.android.lib.media.create.lifefourbox.view.FourPictureView;
import com.jalnelix.android.lib.media.create.lifefourbox.viewModel.ComposeMediaFiles;
import com.jalnelix.android.lib.media.create.lifefourbox.viewModel.ComposeProgress;
import com.jalnelix.android.lib.media.create.lifefourbox.viewModel.ComposeSettings;
import com.jalnelix.android.lib.media.create.lifefourbox.viewModel.UploadViewModel;
import com.jalnelix.android.lib.media.create.lifefourbox.viewModel.LifeBoxExportViewModel;
import com.jalnelix.android.lib.media.create.lifefourbox.viewModel.LifeBoxViewModel;
import com.jalnelix.android.lib.media.create.lifefourbox.viewModel.UploadProgress;
import com.jalnelix.android.lib.media.mediakit.camera.AspectMaskDrawable;
import com.jalnelix.android.lib.media.mediakit.camera.OrientationManager;
import com.jalnelix.android.lib.media.mediakit.camera.param.CameraConfig;
import com.jalnelix.android.lib.media.ugckit.camera.CameraControl;
import com.jalnelix.android.lib.media.ugckit.camera.CameraRegistry;
import com.jalnelix.android.lib.media.ugckit.camera.RecordCallback;
import com.jalnelix.android.lib.media.ugckit.utils.CameraCrashStore;
import com.jalnelix.android.lib.media.base.util.AppSettingsUtils;
import com.jalnelix.android.lib.media.ugckit.utils.ToastUtils2;
import com.jalnelix.android.lib.media.ugckit.utils.VideoReportUtil;
import com.jalnelix.android.lib.media.ugckit.view.filter.BeautyParams;
import com.jalnelix.android.lib.media.ugckit.view.filter.BeautyParamsListener;
import com.jalnelix.android.lib.media.ugckit.view.filter.BeautySettingPanel;
import com.jalnelix.android.lib.media.ugckit.view.filter.FilterApplyParams;
import com.jalnelix.android.lib.media.ugckit.view.filter.frag.FilterMainPanelFragment;
import com.jalnelix.android.wdb.business.common.hybrid.HybridClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

import melrelor.analytics.LifeFourCutsTracker;
import melrelor.bitmap2.EditTracker;
import melrelor.image.MediaLog;
import melrelor.imagefile.BitmapFileWriter;
import melrelor.listener.MediaListener;

/**
 * The fragment is its own click handler, camera record callback, beauty-panel listener and
 * filter-panel effect listener, so the camera and both panels call back into this one instance.
 */
public class LifeFourBoxTakePhotoFragment extends Fragment implements View.OnClickListener, RecordCallback, BeautyParamsListener, FilterMainPanelFragment.EffectListener {

    private TextView beautyNameView;

    private BeautySettingPanel beautyPanel;
    /**
     * Created lazily by ensureFilterPanel and then reused; it is shown and hidden as a child
     * fragment and never replaced.
     */
    private FilterMainPanelFragment filterPanelFragment; // 滤镜面板

    private View backView;
    private View switchCameraButton;
    private TextView torchButton;
    private RelativeLayout recordLayout = null;
    private FrameLayout contentLayout;
    private FrameLayout surfaceLayout = null;
    private AspectMaskDrawable frontSurface;
    private AspectMaskDrawable dynamicSurface;

    private CameraControl cameraController;
    private FourPictureView pictureView;

    /**
     * Panel flags are read by onBackPressed, which closes the beauty panel first, then the filter
     * panel, and only then leaves the screen.
     */
    private boolean beautyPanelShown;
    private boolean filterPanelShown;
    /**
     * Last mode passed to setBeautyMode. The beauty button toggles the panel only when this is
     * already 1; otherwise it always opens it.
     */
    private int beautyMode;

    /**
     * Holds the current filter, beauty params and material id so they can be pushed back to the
     * camera on resume. It is created only in initViewModels, so it stays null until that runs
     * with camera permission.
     */
    private BeautyFilterConfig resourceModel;

    private PhotoProcessor photoProcessor = new PhotoProcessor();
    private LifeBoxViewModel resourceViewModel;
    private UploadViewModel composeViewModel;
    private LifeBoxExportViewModel takePhotoViewModel;
    private TemplateGenerateDialog loadingDialog;
    private WDBCommonDialog commonDialog;
    private String activityId;
    /**
     * Set when FourPictureView delivers its result, and read in onUploadState to log how long
     * composing plus uploading took.
     */
    AtomicLong startTime = new AtomicLong();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The life-box cache is cleared at the start of each fragment instance, before the camera
        // is created.
        CacheFileManager.clearLifeBoxCache();
        // The camera is created and opened on every create. Preparing it to record waits for
        // permission; otherwise onStart asks for it.
        initCamera();
        if (hasCameraPermission()) {
            cameraController.prepareRecord(getActivity(), 3);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.wd_creative_play_life_fragment_take_photo, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // getArguments() must be non-null here. A null or empty activityId is allowed and only
        // means no resource fetch is started.
        activityId = getArguments().getString("activityId");
        // Order matters: initViews finds surfaceLayout, which setupCameraSurface reads without a
        // null check, and initViewModels must run before any FourPictureView result arrives.
        initViews();
        initViewModels();
        setupCameraSurface();
        setupEmpty();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (hasCameraPermission())
            cameraController.startRecordWithMode(getActivity(), 3);
    }

    /**
     * Finds the preview container, installs aspect masks on it and on the dynamic filter surface,
     * and attaches the preview only when permission holds. onPermissionGranted calls it again;
     * reusing an existing AspectMaskDrawable foreground keeps that second call from stacking a new
     * mask.
     */
    private void setupCameraSurface() {
        if (getActivity() == null || !isAdded())
            return;
        // The activity's view is searched first with getVideoContentId, then the fragment's own
        // view; if neither holds the container, nothing is set up.
        contentLayout = getActivity().findViewById(getVideoContentId());
        if (contentLayout == null)
            contentLayout = findView(R.id.video_content);
        if (contentLayout == null)
            return;

        contentLayout.setBackgroundColor(Color.BLACK);
        if (contentLayout.getForeground() instanceof AspectMaskDrawable) {
            frontSurface = (AspectMaskDrawable) contentLayout.getForeground();
        } else {
            frontSurface = new AspectMaskDrawable();
            frontSurface.setAspectMode(cameraController.getAspectRatio());
            contentLayout.setForeground(frontSurface);
        }

        // surfaceLayout comes from initViews, which must have run before this point.
        if (surfaceLayout.getForeground() instanceof AspectMaskDrawable) {
            dynamicSurface = (AspectMaskDrawable) surfaceLayout.getForeground();
        } else {
            dynamicSurface = new AspectMaskDrawable();
            dynamicSurface.setAspectMode(cameraController.getAspectRatio());
            surfaceLayout.setForeground(dynamicSurface);
        }

        // Starts with only the back button visible and the action layout gone, until permission or
        // a finished capture restores them.
        showControls(false);
        if (!hasCameraPermission())
            return;

        attachCameraView();
    }

    /**
     * attachPreview may return null, in which case nothing is added and the mask keeps its
     * previous preview layout. onResume calls this again whenever the container has no children.
     */
    private void attachCameraView() {
        View preview = cameraController.attachPreview(contentLayout);
        if (preview != null) {
            contentLayout.addView(preview);
            frontSurface.setPreviewLayout(cameraController.getPreviewLayout());
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // checkCameraPermission also starts the permission request when it is missing, so the
        // first start triggers the prompt; the granted callback then repeats this startup.
        if (checkCameraPermission()) {
            try {
                cameraController.prepareRecord(getActivity(), 3);
                // The front camera is forced on every start: if the back camera is active, it is
                // switched once.
                if (!cameraController.isFrontCamera())
                    cameraController.switchCamera();
                cameraController.onStart();
            } catch (Exception e) {
                Map<String, Object> args = new HashMap<>(3);
                args.put("open_exception", e.getMessage());
                args.put("type", "photo");
                args.put("version", cameraController.getVersion());
                EditTracker.trackCapture("camera_exception", args);
                CameraCrashStore.markCameraCrashed();
                ToastUtils2.showToast(getContext(), "相机权限未授权,无法正常使用", Toast.LENGTH_SHORT);
            }
        }
    }

    private void initCamera() {
        // The settings are written on the shared instance returned by CameraConfig.getInstance,
        // all before openCamera is called; the timeouts are in milliseconds, for example 60000 for
        // focus and 6000 for capture.
        cameraController = CameraRegistry.createCamera(getActivity(), Manifest.permission.CAMERA);
        CameraConfig config = CameraConfig.getInstance();
        config.previewWidth = 2560;
        config.previewHeight = 1440;
        config.aspectRatio = 0.75f;
        config.focusTimeoutMs = 60000;
        config.autoFocusDelayMs = 3000;
        config.captureTimeoutMs = 6000;
        config.stabilizationEnabled = false;
        cameraController.openCamera();
        // Registering this fragment routes onRecordComplete, onRecordCancel and onRecordError back
        // here.
        cameraController.setRecordCallback(this);
        Map<String, Object> args = new HashMap<>(1);
        args.put("type", "photo");
        EditTracker.trackCapture("camera", args);
    }

    private void initViews() {
        pictureView = (FourPictureView) findView(R.id.layoutFourPicture);
        // Bridges FourPictureView events to the camera and to the export view model.
        MediaListener listener = new MediaListener() {
            @Override public void onToggle(boolean show) {
                // Controls are shown when the view reports show as false and hidden when it
                // reports true.
                showControls(!show);
            }

            @Override public void onResult(List<String> lifePaths, List<String> demoPaths) {
                // The timestamp marks the start of composing; results come back through
                // onComposeData and then onUploadState.
                startTime.set(System.currentTimeMillis());
                takePhotoViewModel.exportMedia(lifePaths, demoPaths);
            }

            @Override
            public void onError(String code) {
                // A non-empty code is taken as a material id and applied to the camera as an
                // effect; an empty or null code is ignored.
                if (!TextUtils.isEmpty(code)) {
                    resourceModel.setMaterialId(code);
                    cameraController.setEffectMaterial(resourceModel.toMaterial());
                }
            }

            @Override public void onStart() {
                hideControls();
                cameraController.getMaxZoomIndex();
            }

            @Override public void onPause() {
                cameraController.resetRecord();
            }

            @Override public void onStop() {
                cameraController.release();
            }
        };
        pictureView.setLifeBoxActionCallback(listener);

        backView = findView(R.id.back_ll);
        beautyPanel = findView(R.id.take_photo_beauty_panel_layout);
        beautyPanel.setApplyAllVisible(false);
        beautyPanel.setBeautyParamsChangeListener(this);
        recordLayout = findView(R.id.record_layout);
        torchButton = findView(R.id.btn_torch);
        switchCameraButton = findView(R.id.btn_switch_camera);
        beautyNameView = findView(R.id.take_photo_tv_beauty_name);
        findView(R.id.btn_beauty).setOnClickListener(this);
        findView(R.id.btn_filter).setOnClickListener(this);
        switchCameraButton.setOnClickListener(this);
        backView.setOnClickListener(this);
        torchButton.setOnClickListener(this);

        // surfaceLayout must be found here, before setupCameraSurface reads its foreground.
        surfaceLayout = findView(R.id.dynamic_filter_surface);
    }

    /**
     * Runs only with camera permission and only once: the non-null takePhotoViewModel guard stops
     * the later call from onPermissionGranted from adding duplicate observers. Observers use the
     * activity as lifecycle owner, so they follow the activity rather than this fragment's view.
     */
    private void initViewModels() {
        if (!hasCameraPermission())
            return;
        if (takePhotoViewModel != null)
            return;
        LifeFourCutsTracker.Companion.getInstance().startSession(activityId);
        resourceModel = new BeautyFilterConfig();
        takePhotoViewModel = new ViewModelProvider(getActivity()).get(LifeBoxExportViewModel.class);
        takePhotoViewModel.getResultLiveData().observe(getActivity(), this::onComposeData);
        takePhotoViewModel.getStateLiveData().observe(getActivity(), this::onComposeState);
        resourceViewModel = new ViewModelProvider(getActivity()).get(LifeBoxViewModel.class);
        // The resource download starts only with a non-empty activityId; its progress arrives in
        // onTemplateState.
        if (!TextUtils.isEmpty(activityId))
            resourceViewModel.fetchResource(getContext(), activityId);
        resourceViewModel.getStateLiveData().observe(getActivity(), this::onTemplateState);
        composeViewModel = new ViewModelProvider(getActivity()).get(UploadViewModel.class);
        composeViewModel.getProgressLiveData().observe(getActivity(), this::onUploadState);
    }

    /**
     * Waits until all four outputs exist. With any of them null it returns and nothing is
     * uploaded. The two videos are passed in a fixed order: height video first, then long video.
     */
    private void onComposeData(ComposeMediaFiles files) {
        if (files.getPicturesFile() == null ||
            files.getPictureFile() == null ||
            files.getHeightVideo() == null ||
            files.getLongVideo() == null) {
            return;
        }
        List videoFiles = new ArrayList<>();
        videoFiles.add(files.getHeightVideo());
        videoFiles.add(files.getLongVideo());
        composeViewModel.startUpload(getContext(), files.getPicturesFile(), files.getPictureFile(), videoFiles);
    }

    /**
     * A start state updates the shared progress dialog and an error state swaps it for a retry
     * dialog; any other state leaves the dialog as it is, so the upload can keep using it.
     */
    private void onComposeState(ComposeProgress progress) {
        if (progress.isStart()) {
            showProgress("人生四格合成\n中…", progress.getAllProgress());
        } else if (progress.isError()) {
            dismissProgress();
            showDialog("人生四格合成出错了~","", "退出", "重试", this::onComposeErrorChoice);
        }
    }

    /**
     * The negative button notifies FourPictureView that the pictures changed and reports the retry
     * click; any other button finishes the activity. Each choice reports code 502 and returns
     * true.
     */
    private boolean onComposeErrorChoice(int choice) {
        if (choice == DialogInterface.BUTTON_NEGATIVE) {
            pictureView.notifyPicturesChanged();
            LifeFourCutsTracker.Companion.getInstance()
                    .reportDialogClick("tryComposeResource", Integer.toString(502));
        } else {
            finishActivity();
            LifeFourCutsTracker.Companion.getInstance()
                    .reportDialogClick("finish", Integer.toString(502));
        }
        return true;
    }

    /**
     * Index 0 to 2 means downloading: a closable progress dialog shows the offset, for example
     * index 1 with offset 40 shows 40. Index 3 means ready: the cover file starts the export model
     * and passes the ids to the upload model, image paths go to the picture view and the filter
     * goes to the camera. Index 500 shows an error dialog with settings.getTitle(). Any other
     * index only dismisses progress.
     */
    private void onTemplateState(ComposeSettings settings) {
        if (settings.getIndex() >= 0 && settings.getIndex() <= 2) {
            showProgressDialog("模版下载中", settings.getOffset(), this::onUserClose);
        } else {
            dismissProgress();
            if (settings.getIndex() == 3) {
                if (settings.getCoverFile() != null) {
                    takePhotoViewModel.init(getContext(), settings.getCoverFile());
                    composeViewModel.setItemId(resourceViewModel.getItemId());
                    composeViewModel.setActivityId(activityId);
                }
                if (settings.getImagePaths() != null) {
                    // An empty path list leaves the picture view's strikes unchanged.
                    if (settings.getImagePaths().size() > 0)
                        pictureView.setStrikes(settings.getImagePaths());
                }
                if (settings.getFilter() != null) {
                    resourceModel.setFilter(settings.getFilter());
                    // The filter is stored in resourceModel first so onResume and the filter panel
                    // arguments see the template's filter.
                    resourceModel.applyToCamera(cameraController);
                }
            } else if (settings.getIndex() == 500) {
                showDialog(settings.getTitle(),"", "退出", "重试", this::onResourceErrorChoice);
            }
        }
    }

    /**
     * Close handler of the download progress dialog: it reports code 2, dismisses progress and
     * finishes the activity.
     */
    private void onUserClose(View button) {
        LifeFourCutsTracker.Companion.getInstance()
                .reportDialogClick("userClose", Integer.toString(2));
        dismissProgress();
        finishActivity();
    }

    /**
     * The negative button repeats the resource fetch, and only with a non-empty activityId; any
     * other button finishes. Each choice reports code 500.
     */
    private boolean onResourceErrorChoice(int choice) {
        if (choice == DialogInterface.BUTTON_NEGATIVE) {
            LifeFourCutsTracker.Companion.getInstance()
                    .reportDialogClick("requestLifeBoxResource", Integer.toString(500));
            if (!TextUtils.isEmpty(activityId))
                resourceViewModel.fetchResource(getContext(), activityId);
        } else {
            LifeFourCutsTracker.Companion.getInstance()
                    .reportDialogClick("finish", Integer.toString(500));
            finishActivity();
        }
        return true;
    }

    /**
     * A start state updates progress and an error state offers a retry. Any other state counts as
     * done: the elapsed time since startTime is logged and, only when a result URL exists, the
     * dialog is set to 100 and dismissed, the URL is opened as a static H5 page and the activity
     * finishes. A done state without a URL leaves the dialog showing.
     */
    private void onUploadState(UploadProgress progress) {
        if (progress.isStart()) {
            showProgress("人生四格合成\n中…", progress.getAllProgress());
        } else if (progress.isError()) {
            dismissProgress();
            showDialog("人生四格合成出错了~","", "退出", "重试", this::onUploadErrorChoice);
        } else {
            MediaLog.debug("<><> cost time " + (System.currentTimeMillis() - startTime.get()));
            if (!TextUtils.isEmpty(progress.getResultUrl())) {
                showProgress("人生四格合成\n中…", 100);
                dismissProgress();
                HybridClient.toStaticH5(getContext(), progress.getResultUrl());
                finishActivity();
            }
        }
    }

    /**
     * The negative button asks the upload model to retry; any other button finishes. Each choice
     * reports code 501.
     */
    private boolean onUploadErrorChoice(int choice) {
        if (choice == DialogInterface.BUTTON_NEGATIVE) {
            composeViewModel.retryUpload(getContext());
            LifeFourCutsTracker.Companion.getInstance()
                    .reportDialogClick("tryUploadResource", Integer.toString(501));
        } else {
            finishActivity();
            LifeFourCutsTracker.Companion.getInstance()
                    .reportDialogClick("finish", Integer.toString(501));
        }
        return true;
    }

    /**
     * Decodes the saved photo, rotates it by minus the device rotation and writes it back over the
     * same path before processing. For example, a rotation of 90 gives postRotate(-90). A rotation
     * of 0 or less, or a failed decode, leaves the file untouched. An OutOfMemoryError during
     * decode or rotation is swallowed, and processing goes on with the file as it stands.
     */
    @Override
    public void onRecordComplete(String filePath) {
        try {
            Bitmap src = BitmapFactory.decodeFile(filePath);
            int theta = OrientationManager.getRotationDegrees();
            if (theta > 0 && src != null) {
                Matrix matrix = new Matrix();
                matrix.postRotate(-theta);
                src = Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), matrix, false);
                BitmapFileWriter.write(filePath, src);
            }
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }
        // On success the picture and video path pair fills the current slot of FourPictureView; on
        // error that slot is cleared later and the message is reported.
        photoProcessor.processPhoto(filePath, new PhotoProcessor.Callback() {
            @Override
            public void onSuccess(String picturePath, String videoPath) {
                pictureView.setCurrentPicture(picturePath, videoPath);
            }

            @Override
            public void onError(String message) {
                pictureView.clearCurrentPictureLater();
                LifeFourCutsTracker.Companion.getInstance().reportError("SyncResError", message);
            }
        });
    }

    @Override
    public void onRecordCancel() {
        // A cancelled capture clears the current slot, just like a processing failure.
        pictureView.clearCurrentPictureLater();
        LifeFourCutsTracker.Companion.getInstance().reportError("SyncResError", "onPhotoTakeFailure");
    }

    @Override
    public void onRecordError(int resultCode, String result, String path, String jsonRes) {
        // Result code 0 takes the success route: the path is processed by processRecord and feeds
        // the same slot as a photo. Any other code shows a toast, reports the code and reason, and
        // clears the slot.
        if (resultCode == 0) {
            photoProcessor.processRecord(path, new PhotoProcessor.Callback() {
                @Override
                public void onSuccess(String picturePath, String videoPath) {
                    pictureView.setCurrentPicture(picturePath, videoPath);
                }

                @Override
                public void onError(String message) {
                    pictureView.clearCurrentPictureLater();
                    LifeFourCutsTracker.Companion.getInstance().reportError("SyncResError", message);
                }
            });
        } else {
            ToastUtils2.showToast(getContext(),"录制异常，请重试~", Toast.LENGTH_SHORT);
            HashMap<String, Object> params = new HashMap<>();
            params.put("result", resultCode);
            params.put("reason", result);
            params.put("resultCode", resultCode);
            LifeFourCutsTracker.Companion.getInstance().reportEvent("RecordError", params);
            pictureView.clearCurrentPictureLater();
        }
        // Both routes unlock focus and return to the state with the back button visible and the
        // action layout gone.
        cameraController.unlockFocus();
        showControls(false);
    }

    @Override
    public void onPause() {
        super.onPause();
        cameraController.onPause();
        // The camera is always paused; recording is stopped and focus unlocked only when
        // showPreviewIfCountDownDone returns true.
        if (pictureView.showPreviewIfCountDownDone()) {
            cameraController.stopRecording();
            cameraController.unlockFocus();
        }
    }

    /**
     * Reattaches the preview if the container is empty, resumes the camera, then rewires back-key
     * and touch handling, resets panels and re-applies aspect masks and saved settings. Camera
     * failures are tracked and marked as a crash without a toast.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (hasCameraPermission()) {
            try {
                if (this.contentLayout != null && this.contentLayout.getChildCount() == 0) {
                    attachCameraView();
                }
                cameraController.onResume();
            } catch (Exception e) {
                Map<String, Object> args = new HashMap<>(3);
                args.put("open_exception", e.getMessage());
                args.put("type", "photo");
                args.put("version", cameraController.getVersion());
                EditTracker.trackCapture("camera_exception", args);
                CameraCrashStore.markCameraCrashed();
            }
        }

        if (getView() == null)
            return;
        // The root view needs focus for its key listener to receive the back key.
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Acts only on ACTION_UP, so one press calls onBackPressed once.
                if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
                    onBackPressed();
                    return true;
                } else {
                    return false;
                }
            }
        });
        View videoContent = findView(R.id.video_content);
        if (videoContent != null)
            videoContent.setOnTouchListener(touchListener);
        // reset ui state
        resetUi();
        // Only the front mask's animation end refreshes beauty and filter, through onSurfaceReady;
        // the dynamic mask is given a no-op completion.
        if (frontSurface != null)
            frontSurface.animateAspectMode(cameraController.getAspectRatio(), this::onSurfaceReady);
        if (dynamicSurface != null)
            dynamicSurface.animateAspectMode(cameraController.getAspectRatio(), LifeFourBoxTakePhotoFragment::doNothing);
        // resourceModel is null until initViewModels has run with permission; once it exists, the
        // saved filter and beauty state are handed back to the camera here.
        if (resourceModel != null)
            resourceModel.applyToCamera(cameraController);
    }

    private void onSurfaceReady() {
        refreshCameraConfig();
    }


    /**
     * Exceptions from applying beauty and filter are printed, tracked and marked in
     * CameraCrashStore, not rethrown.
     */
    private void refreshCameraConfig() {
        try {
            cameraController.applyBeautyAndFilter();
        } catch (Exception e) {
            e.printStackTrace();
            Map<String, Object> args = new HashMap<>(3);
            args.put("refreshConfig_exception", e.getMessage());
            args.put("type", "photo");
            args.put("version", cameraController.getVersion());
            EditTracker.trackCapture("camera_exception", args);
            CameraCrashStore.markCameraCrashed();
        }
    }

    /**
     * Completion callback for animations that need no follow-up.
     */
    private static void doNothing() {}

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            // Camera listener teardown failures are tracked and marked as a crash so the rest of
            // destruction still runs.
            cameraController.unregisterListeners();
        } catch (Exception e) {
            Map<String, Object> args = new HashMap<>(3);
            args.put("close_exception", e.getMessage());
            args.put("type", "photo");
            args.put("version", cameraController.getVersion());
            EditTracker.trackCapture("camera_exception", args);
            CameraCrashStore.markCameraCrashed();
        }
        // pictureView is null if the view was never created; otherwise its picture files are
        // deleted.
        if (pictureView != null)
            pictureView.deletePictureFiles();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onClick(View v) {
        // Back and switch-camera are matched by identity, the other buttons by id below; the id
        // checks run after the identity checks too, but match none of those two views.
        if (v == backView) {
            onBackPressed();
        } else if (v == switchCameraButton) {
            try {
                cameraController.switchCamera();
                // The torch button is refreshed after switching because it is hidden for the front
                // camera. The tracked value is 0 for the front camera and 1 for the back one.
                updateTorchButton();
                Map<String, Object> args = new HashMap<>(1);
                args.put("front", cameraController.isFrontCamera() ? 0 : 1);
                EditTracker.trackCapture("clickFront", args);
            } catch (Exception e) {
                e.printStackTrace();
                Map<String, Object> args = new HashMap<>(3);
                args.put("switch_exception", e.getMessage());
                args.put("type", "photo");
                args.put("version", cameraController.getVersion());
                EditTracker.trackCapture("camera_exception", args);
                ToastUtils2.showToast(getContext(), "相机权限未授权,无法正常使用", Toast.LENGTH_SHORT);
            }
        }
        int id = v.getId();
        if (id == R.id.btn_torch) {
            try {
                cameraController.toggleTorch();
            } catch (Exception e) {
                Map<String, Object> args = new HashMap<>(3);
                args.put("flash_exception", e.getMessage());
                args.put("type", "photo");
                args.put("version", cameraController.getVersion());
                EditTracker.trackCapture("camera_exception", args);
            }
            // The button is refreshed even after a failed toggle, so its selected state follows
            // what the camera reports.
            updateTorchButton();
        } else if (id == R.id.btn_filter) {
            setFilterShown(!filterPanelShown);
            hideControls();
        } else if (id == R.id.btn_beauty) {
            // Example: beautyMode starts at 0, so the first tap opens the panel and sets mode 1;
            // the next tap toggles it closed.
            if (beautyMode == 1) {
                setBeautyPanelShown(!beautyPanelShown);
            } else {
                setBeautyPanelShown(true);
            }
            hideControls();
            setBeautyMode(1);
        }
    }

    /**
     * The back button is always made visible; showOnly controls only the action layout.
     */
    private void showControls(boolean showOnly) {
        backView.setVisibility(View.VISIBLE);
        findView(R.id.action_layout).setVisibility(showOnly ? View.VISIBLE : View.GONE);
    }

    private void hideControls() {
        backView.setVisibility(View.GONE);
        findView(R.id.action_layout).setVisibility(View.GONE);
    }

    /**
     * Hiding the beauty panel also restores the record layout and the action buttons; showing it
     * hides the record layout.
     */
    private void setBeautyPanelShown(boolean shown) {
        if (shown) {
            if (beautyPanel != null)
                beautyPanel.setVisibility(View.VISIBLE);
            recordLayout.setVisibility(View.GONE);
        } else {
            if (beautyPanel != null)
                beautyPanel.setVisibility(View.GONE);
            recordLayout.setVisibility(View.VISIBLE);
            showControls(true);
        }
        beautyPanelShown = shown;
    }

    private void showFilterPanel() {
        ensureFilterPanel();
        showChildFragment(filterPanelFragment);
    }

    /**
     * The first call creates the panel with its listeners and arguments; later calls refresh the
     * arguments so the selected filter id follows resourceModel.
     */
    private void ensureFilterPanel() {
        if (filterPanelFragment == null) {
            filterPanelFragment = new FilterMainPanelFragment();
            filterPanelFragment.setEffectListener(this);
            filterPanelFragment.setTapListener(this::onFilterClosed);
            filterPanelFragment.setArguments(createFilterArguments());
        } else {
            filterPanelFragment.applyArguments(createFilterArguments());
        }
    }

    /**
     * Tap listener of the filter panel: restores controls and hides the panel.
     */
    private void onFilterClosed() {
        showControls(true);
        setFilterShown(false);
    }

    @Override
    public void applyEffect(FilterApplyParams params) {

    }

    /**
     * The filter bitmap is decoded only when a material is present; the mix level is always set.
     * The same filter is stored in resourceModel so onResume and later panel arguments use it.
     */
    @Override
    public void applyFilter(FilterApplyParams filter) {
        BeautyParams params = new BeautyParams();
        if (filter.getFilterMaterial() != null) {
            params.filterMaterial = filter.getFilterMaterial();
            params.mFilterBmp = BitmapFactoryWrapper.decodeFile(SdkContext.getContext(), filter.getFilterMaterial().getPath());
        }
        params.mFilterMixLevel = filter.getMixLevel();
        cameraController.setFilter(params);
        resourceModel.setFilter(filter);
    }

    /**
     * The mode is stored with setMixLevel next to the params. The beauty name pops up only for
     * modes 1, 5 and 10, and only when the change came from a click.
     */
    @Override
    public void onBeautyParamsChange(BeautyParams beautyParams, int beautyMode) {
        cameraController.updateBeauty(beautyParams, beautyMode);
        resourceModel.setBeautyParams(beautyParams);
        resourceModel.setMixLevel(beautyMode);
        if ((beautyMode == 1 || beautyMode == 5 || beautyMode == 10) && beautyParams.isClick) {
            showBeautyName(beautyParams.mBeautyName);
        }
    }

    /**
     * Returns early if the fragment is already visible; otherwise it is added to the filter panel
     * container the first time and shown after that. commitAllowingStateLoss lets the transaction
     * run even after state has been saved.
     */
    private void showChildFragment(Fragment fragment) {
        FragmentTransaction ft = getChildFragmentManager().beginTransaction();
        ft.setCustomAnimations(R.anim.wdv_slide_in_bottom, R.anim.wdv_slide_out_bottom,
                R.anim.wdv_slide_in_bottom, R.anim.wdv_slide_out_bottom);
        if(fragment != null && fragment.isVisible()){
            return;
        }
        try {
            if (!fragment.isAdded()) {
                ft.add(R.id.take_photo_filter_panel_layout, fragment);
            } else {
                ft.show(fragment);
            }
            ft.commitAllowingStateLoss();
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Does nothing when the filter panel was never created.
     */
    public void hideChildFragment(Fragment fragment) {
        if (fragment == null) {
            return;
        }
        FragmentTransaction ft = getChildFragmentManager().beginTransaction();
        ft.hide(fragment);
        ft.commitAllowingStateLoss();
    }

    /**
     * Starts from the camera's tracking bundle and adds scene type 7; filter_id is set only when a
     * filter with a material is stored, so the panel can preselect it.
     */
    private Bundle createFilterArguments() {
        Bundle args = cameraController.buildTrackBundle();
        args.putInt("filter_scene_type", 7);
        if (resourceModel.getFilter() != null && resourceModel.getFilter().getFilterMaterial() != null)
            args.putLong("filter_id", resourceModel.getFilter().getFilterMaterial().getEffectId());
        args.putBoolean("filter_applyToAll", false);
        return args;
    }

    /**
     * Hiding the filter panel restores the record layout and controls only while the beauty panel
     * is not showing; the action buttons come back only with camera permission.
     */
    private void setFilterShown(boolean shown) {
        if (shown) {
            showFilterPanel();
            recordLayout.setVisibility(View.GONE);
        } else {
            hideChildFragment(filterPanelFragment);
            if (beautyPanelShown || beautyPanel.getVisibility() == View.VISIBLE) return;
            recordLayout.setVisibility(View.VISIBLE);
            showControls(hasCameraPermission());
        }
        filterPanelShown = shown;
    }

    /**
     * The panel receives business 7 together with the mode.
     */
    private void setBeautyMode(int mode) {
        beautyMode = mode;
        if (beautyPanel != null) {
            beautyPanel.setBusinessAndStyle(7, mode);
        }
    }

    /**
     * Unlike hasCameraPermission, this starts the permission request when CAMERA is denied and
     * returns false. Below API 23 the permission is granted at install, so it returns true. Each
     * true result tracks a requestPermission event with result 0 and action type 0.
     */
    private boolean checkCameraPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            List<String> denyPermissions = new ArrayList<>();
            if (ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                denyPermissions.add(Manifest.permission.CAMERA);
            }

            if (denyPermissions.contains(Manifest.permission.CAMERA)) {
                requestCameraPermission();
            }

            if (denyPermissions.size() != 0) {
                return false;
            }
        }

        Map<String, Object> args = new HashMap<>(2);
        args.put("result", 0);
        args.put("actionType", 0);
        EditTracker.trackCapture("requestPermission", args);
        return true;
    }

    /**
     * Touches are never consumed (it returns false). The hit area runs from the bottom of the back
     * button down to the top of the beauty panel and from x = 0 to the left of the action layout;
     * a touch inside closes the beauty panel. If the action layout is missing, right stays 0 and
     * the empty rect contains no point.
     */
    private View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            RectF rect = new RectF();
            rect.top = backView == null ? 0 : backView.getBottom();
            View actionLayout = findView(R.id.action_layout);
            if (actionLayout != null)
                rect.right = actionLayout.getLeft();
            rect.bottom = beautyPanel == null ? 0 : beautyPanel.getTop();
            if (rect.contains(event.getRawX(), event.getRawY())) {
                setBeautyPanelShown(false);
                showControls(true);
            }
            return false;
        }
    };

    /**
     * Shows the tip and the system prompt for CAMERA only, routing the outcome to
     * onPermissionGranted or onPermissionDenied.
     */
    private void requestCameraPermission() {
        WDPermissionCompat.requestFloatTipPermissions(getActivity(),
                getString(R.string.request_photo_permission_tip), new OnFloatTipPermissionCallback() {
                    @Override
                    public void onGranted(boolean all, List<String> granted) {
                        onPermissionGranted();
                    }

                    @Override
                    public void onDenied(List<String> denied) {
                        onPermissionDenied();
                    }
                }, new String[]{Manifest.permission.CAMERA});
    }

    /**
     * Rechecks permission, then repeats the onStart camera setup and the setupCameraSurface and
     * initViewModels work that was skipped without permission. Failures here are reported through
     * VideoReportUtil, not marked as a camera crash.
     */
    private void onPermissionGranted() {
        if (!hasCameraPermission()) return;

        showControls(true);
        Map<String, Object> args = new HashMap<>(2);
        args.put("result", 0);
        args.put("actionType", 1);
        EditTracker.trackCapture("requestPermission", args);
        try {
            cameraController.prepareRecord(getActivity(), 3);
            if (!cameraController.isFrontCamera())
                cameraController.switchCamera();
            cameraController.onStart();
            setupCameraSurface();
            initViewModels();
        } catch (Exception e) {
            Map<String, Object> reparams = new HashMap<>(3);
            reparams.put("request_exception", e.getMessage());
            reparams.put("type", "photo");
            reparams.put("version", cameraController.getVersion());
            VideoReportUtil.report("camera_exception", reparams);
        }
    }

    /**
     * The dialog has no left button; its only button opens app settings through
     * onPermissionDialogResult.
     */
    private void onPermissionDenied() {
        showControls(false);
        Map<String, Object> args = new HashMap<>(2);
        args.put("result", 1);
        args.put("actionType", 1);
        EditTracker.trackCapture("requestPermission", args);
        showDialog("温馨提示","您没有开启\"摄像头\"权限\n无法进行拍摄\n请在设置中开启摄像头权限", null, "去开启", this::onPermissionDialogResult);
    }

    /**
     * Only the negative button opens the app settings; the method returns true for every button.
     */
    private boolean onPermissionDialogResult(int button) {
        if (button == DialogInterface.BUTTON_NEGATIVE)
            AppSettingsUtils.openAppSettings(getContext());
        return true;
    }

    /**
     * A pure check: unlike checkCameraPermission, it neither prompts nor tracks anything.
     */
    private boolean hasCameraPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            List<String> denyPermissions = new ArrayList<>();

            if (ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                denyPermissions.add(Manifest.permission.CAMERA);
            }

            if (denyPermissions.size() != 0) {
                return false;
            }
        }
        return true;
    }

    /**
     * Empty or null names are ignored; otherwise the name shows for 500 ms and is then hidden.
     */
    private void showBeautyName(final String beautyName) {
        if (TextUtils.isEmpty(beautyName)) {
            return;
        }
        beautyNameView.setVisibility(View.VISIBLE);
        beautyNameView.setText(beautyName);
        beautyNameView.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (beautyNameView != null) {
                    beautyNameView.setVisibility(View.GONE);
                }
            }
        }, 500);
    }

    private void onBackPressed() {
        if (beautyPanelShown) {
            setBeautyPanelShown(false);
        } else if (filterPanelShown) {
            setFilterShown(false);
        } else {
            // With no picture taken the screen closes at once and reports code -1; with any
            // picture, a confirmation dialog guards against losing it.
            if (!pictureView.hasAnyPicture()) {
                LifeFourCutsTracker.Companion.getInstance()
                        .reportDialogClick("keycodeBack", Integer.toString(-1));
                finishActivity();
            } else {
                showDialog("确认退出吗","退出后将不会保存", "取消", "退出", this::onExitConfirmed);
            }
        }
    }

    /**
     * Only the negative button finishes and reports code 3; any other choice just returns true and
     * leaves the screen open.
     */
    private boolean onExitConfirmed(int button) {
        if (button == DialogInterface.BUTTON_NEGATIVE) {
            finishActivity();
            LifeFourCutsTracker.Companion.getInstance()
                    .reportDialogClick("finish", Integer.toString(3));
        }
        return true;
    }

    private void showProgress(String title, int progress) {
        showProgressDialog(title, progress, null);
    }

    /**
     * The dialog is built once, with the listener of the first call. Later calls only show or hide
     * the close button depending on whether a listener is passed; they never replace it. Example:
     * the download creates it with onUserClose, and a later compose update passes null, which
     * hides the close button.
     */
    private void showProgressDialog(String title, int progress, View.OnClickListener listener) {
        if (loadingDialog == null) {
            loadingDialog = new TemplateGenerateDialog(getContext(), listener);
            loadingDialog.show();
        } else {
            loadingDialog.setCloseButtonVisible(listener != null);
        }
        loadingDialog.setMessage(title);
        loadingDialog.setProgress(progress);
        if (!loadingDialog.isShowing()) {
            loadingDialog.show();
        }
    }

    /**
     * The dialog is dismissed but kept, so the next progress call reuses it.
     */
    private void dismissProgress() {
        if (loadingDialog != null)
            loadingDialog.dismiss();
    }

    /**
     * Any common dialog still showing is dismissed first, so one shows at a time. Empty content or
     * button texts are left out of the builder, and the right button is drawn blue.
     */
    private void showDialog(String title, String content, String leftText, String rightText, WDBCommonDialog.OnDialogItemClickListener listener) {
        if (commonDialog != null && commonDialog.isShowing()) {
            commonDialog.dismiss();
        }
        WDBCommonDialog.Builder builder = new WDBCommonDialog.Builder(getContext());
        builder.title(title);
        if (!TextUtils.isEmpty(content))
            builder.content(content);
        builder.onClickListener(listener);
        if (!TextUtils.isEmpty(leftText))
            builder.leftButtonText(leftText);
        if (!TextUtils.isEmpty(rightText)) {
            builder.rightButtonText(rightText).rightButtonTextColorBlue();
        }
        commonDialog = builder.build();
        commonDialog.show();
    }

    /**
     * 重置页面UI
     */
    public void resetUi() {
        // Closing both panels restores the record layout, and the torch button is brought back in
        // line with the active camera.
        setBeautyPanelShown(false);
        setFilterShown(false);
        updateTorchButton();
        backView.setVisibility(View.VISIBLE);
    }

    private void updateTorchButton() {
        // The torch is offered only for the back camera; the selected state follows
        // isTorchEnabled.
        if (!cameraController.isFrontCamera()) {
            torchButton.setVisibility(View.VISIBLE);
        } else {
            torchButton.setVisibility(View.GONE);
        }
        torchButton.setSelected(cameraController.isTorchEnabled());
    }

    <T extends View> T findView(int resId) {
        // getView() must be non-null, so this can only be used between onCreateView and
        // onDestroyView.
        return getView().findViewById(resId);
    }

    public void finishActivity() {
        // The activity is captured now and finished 250 ms later on the main looper; with no
        // activity attached, nothing happens.
        final Activity activity = getActivity();
        if (activity != null)
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    activity.finish();
                }
            }, 250);
    }

    private void setupEmpty() {

    }

    /**
     * setupCameraSurface looks up this id in the activity's view before the fragment's own.
     */
    public int getVideoContentId() {
        return R.id.video_content;
    }
}
