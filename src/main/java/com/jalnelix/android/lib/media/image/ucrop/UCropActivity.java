/*
 * Runs a photo crop screen: it reads crop, color and layout options from the launching intent,
 * loads the input image into a gesture crop view, and offers six fixed aspect-ratio buttons plus a
 * second tab that hosts a background fragment. onCreate must call applyToolbarOptions first,
 * because it finds the crop views and wires every control that setupInitialLayout and
 * loadInputUris then use. When a saved crop state comes in, it is applied only after the image
 * view reports a positive initial scale. Confirming writes the crop to a file and returns it
 * through setResult, and also through an optional ResultReceiver in just-crop mode.
 */
package com.jalnelix.android.lib.media.image.ucrop;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.text.TextUtils;
import android.util.ArrayMap;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.DrawableRes;
import androidx.annotation.IdRes;
import androidx.annotation.IntDef;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProvider;
import androidx.transition.Transition;
import androidx.transition.TransitionManager;

import com.google.android.material.tabs.TabLayout;
import com.jalnelix.android.lib.media.image.data.EditPhotoAsset;
import com.jalnelix.android.lib.media.image.ucrop.model.AspectRatio;
import com.jalnelix.android.lib.media.image.ucrop.model.SavedCropInfo;
import com.jalnelix.android.lib.media.image.ucrop.view.GestureCropImageView;
import com.jalnelix.android.lib.media.image.ucrop.view.OverlayView;
import com.jalnelix.android.lib.media.image.ucrop.view.TransformImageView;
import com.jalnelix.android.lib.media.image.ucrop.view.UCropView;
import com.jalnelix.android.lib.media.imagebox.R;
import com.jalnelix.android.lib.media.ugckit.view.WaitingDialogManager;
import com.jalnelix.android.lib.vicon.VIcon;
import com.vidan.android.navtomain.ActivityStore;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import melrelor.bitmap2.EditTracker;
import melrelor.crop.CropSaveCallback;

/**
 * Success results use RESULT_OK with extras under imagebox keys. Every error result uses code 96
 * with the throwable under the Error key, and each path that sets one then calls finish.
 */
public class UCropActivity extends AppCompatActivity {

    /**
     * Used when the intent has no CompressionQuality extra, and as the field's starting value.
     */
    public static final int DEFAULT_COMPRESS_QUALITY = 90;
    /**
     * Used when the intent has no compression format name, or an empty one.
     */
    public static final Bitmap.CompressFormat DEFAULT_COMPRESS_FORMAT = Bitmap.CompressFormat.JPEG;
    /**
     * Cleared when the image finishes loading and set again each time cropAndSave starts.
     */
    private boolean pendingFadeIn = true;
    public static final String EXTRA_ASSET_LIST = "com.jalnelix.android.lib.media.image.UCropActivity_assetlist";
    /**
     * Key of the ResultReceiver read in onCreate; sendResultBundle uses it only in just-crop mode.
     */
    public static final String EXTRA_RESULT_RECEIVER = "com.jalnelix.android.lib.media.image.UCropActivity_result_receiver";
    /**
     * When true, the confirm buttons dismiss the waiting dialog instead of showing it while the
     * crop runs.
     */
    public static final String EXTRA_HIDE_LOADING_ON_CROP = "com.jalnelix.android.lib.media.image.UCropActivity_hide_loading_on_crop";
    /**
     * Argument key under which savedCropInfo is handed to the background fragment.
     */
    public static final String KEY_CROP_INFO = "crop_info";
    /**
     * Gesture codes stored in allowedGestures; applyGestureMode compares entries against SCALE and
     * ALL.
     */
    public static final int NONE = 0;
    public static final int SCALE = 1;
    public static final int ROTATE = 2;
    public static final int ALL = 3;
    private ViewGroup rotateControls;
    private ViewGroup scaleControls;
    private ViewGroup aspectRatioControls;
    private ViewGroup aspectRatioTab, rotateTab, scaleTab;
    private UCropView cropView;
    private GestureCropImageView cropImageView;
    private OverlayView overlayView;
    private TextView angleText;
    private TextView scaleText;
    private ViewGroup originRatioLayout;
    /**
     * The ratio layout now highlighted; getSelectedRatio treats null as ORIGIN.
     */
    private View selectedRatioView;
    /**
     * Read from the JustCrop extra in initCropViews; hides the full controls and adds the
     * ResultReceiver reply.
     */
    private boolean justCrop = false;
    private Transition transition;
    /**
     * Read in initCropViews; in just-crop mode it picks the title layout over the single-controls
     * wrapper.
     */
    private boolean toolbarMode = false;
    /**
     * Crop state from an earlier session. It drives the delayed restore after layout and the
     * background fragment's arguments, and buildCropInfo reuses this same object as the result it
     * fills in.
     */
    private SavedCropInfo savedCropInfo;

    /**
     * Maps each ratio layout to its image and text children, whose selected state shows the
     * highlight.
     */
    private final Map<View, List<View>> ratioViewsByView = new ArrayMap<>();
    /**
     * Maps each ratio layout to the action applied when it is clicked.
     */
    private final Map<View, CropRatioAction> ratioActionByView = new ArrayMap<>();
    /**
     * Reverse of ratioActionByView, so a restored ratio ordinal can find its layout to highlight.
     */
    private final Map<CropRatioAction, View> viewByRatioAction = new ArrayMap<>();
    /**
     * Kept invisible from setupInitialLayout until the image is laid out and any saved state is
     * applied.
     */
    private FrameLayout cropFrame = null;

    /**
     * Registered on the crop image view in initCropViews; it updates the angle and scale labels
     * and handles load results.
     */
    private final TransformImageView.TransformListener transformListener = new TransformImageView.TransformListener() {

        @Override
        public void onRotate(float rotateAngle) {
            updateAngleText(rotateAngle);
        }

        @Override
        public void onScale(float currentScale) {
            updateScaleText(currentScale);
        }

        @Override
        public void onLoadComplete() {
            // Fades the crop view in over 300 ms once the bitmap is ready.
            cropView.animate().alpha(1).setDuration(300).setInterpolator(new AccelerateInterpolator());
            pendingFadeIn = false;
        }

        @Override
        public void onLoadFailure(Exception e) {
            // A failed image load ends the screen with the error result.
            setErrorResult(e);
            finish();
        }
    };

    static {
        // Runs in a static initializer so AppCompat can inflate vector drawables before any layout
        // of this class is inflated.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    private static final long LOAD_POLL_INTERVAL_MS = 50;
    /**
     * Activity-scoped view model, created last in onCreate. It holds the background crop style,
     * the Uri produced for the background tab and the background material, and it is read only
     * from onBkgTabClick, buildCropInfo and cropAndSave.
     */
    private CropViewModel bkgViewModel;
    /**
     * Skipped while finishing, so no dialog is attached to an activity that is closing.
     */
    private void showLoading(){
        if (isFinishing()){
            return;
        }
        WaitingDialogManager.showForActivity(this);
    }

    private void hideLoading(){
        WaitingDialogManager.dismiss();
    }
    /**
     * Set in onCreate; trackCropEvent reports the time elapsed since then as the total duration.
     */
    private long startTime;
    private ResultReceiver resultReceiver;
    private boolean hideLoadingOnCrop;
    private String toolbarTitle;
    @ColorInt
    private int toolbarColor;
    @ColorInt
    private int statusBarColor;
    @ColorInt
    private int activeControlsColor;
    @ColorInt
    private int toolbarWidgetColor;
    @ColorInt
    private int rootBackgroundColor;
    @DrawableRes
    private int cancelDrawable;
    @DrawableRes
    private int cropDrawable;
    @ColorInt
    private int logoColor;
    private boolean showBottomControls;
    private Bitmap.CompressFormat compressFormat = DEFAULT_COMPRESS_FORMAT;
    private int compressQuality = DEFAULT_COMPRESS_QUALITY;
    @GestureTypes
    private int[] allowedGestures = {SCALE, ROTATE, ALL};
    /**
     * Created lazily on the first background tab click; once it exists, cropAndSave hands it a
     * bitmap and may take the shortcut result.
     */
    private UCropBkgFragment bkgFragment = null;



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before any findViewById in the setup calls below.
        setContentView(R.layout.ucrop_activity_photobox);

        startTime = System.currentTimeMillis();
        Intent intent = getIntent();
        resultReceiver = intent.getParcelableExtra(EXTRA_RESULT_RECEIVER);
        hideLoadingOnCrop = intent.getBooleanExtra(EXTRA_HIDE_LOADING_ON_CROP, false);

        // Also finds the crop views and sets justCrop and toolbarMode, so it must run before the
        // two calls that follow.
        applyToolbarOptions(intent);
        setupInitialLayout();
        // Applies crop options and starts loading the image, or finishes with an error when either
        // Uri is missing.
        loadInputUris(intent);
        bkgViewModel = new ViewModelProvider(this).get(CropViewModel.class);
    }

    /**
     * Shared by all six ratio layouts; a view with no mapped action is ignored.
     */
    private View.OnClickListener ratioClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            CropRatioAction cropRatioAction = ratioActionByView.get(v);
            if (cropRatioAction == null) {
                return;
            }
            selectRatioView(v);
            overlayView.setFreestyleCropMode(2);
            float ratio = cropRatioAction.getRatio();
            // ORIGIN does not use its own ratio value: it resets the image transform and sets a
            // target ratio of 0.
            if (cropRatioAction != CropRatioAction.ORIGIN){
                setAspectRatio(ratio);
            }else {
                resetToOrigin();
            }
            // Reports the clicked ratio's name to the tracker.
            trackRatioClick(cropRatioAction.getName());
        }
    };

    @Override
    protected void onStop() {
        super.onStop();
        if (cropImageView != null) {
            // Stops running crop view animations when the screen is no longer visible.
            cropImageView.cancelAllAnimations();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void finish() {
        super.finish();
        // Called after super.finish so the slide-out-to-bottom animation applies to this close.
        overridePendingTransition(0, R.anim.activity_slide_out_to_bottom);
        ActivityStore.detectAppTask(this);
    }

    /**
     * Wraps the input path (as both the asset path and the raw pick path) and the output path (as
     * the crop path) into a one-item list, then sends it with RESULT_OK under "result_data". It
     * dereferences both Uris, which loadInputUris requires to be present before any image loads.
     */
    private void sendResultBundle() {
        if (resultReceiver != null) {
            Uri inputUri = getIntent().getParcelableExtra("com.jalnelix.android.lib.media.imagebox.InputUri");
            Uri outputUri = getIntent().getParcelableExtra("com.jalnelix.android.lib.media.imagebox.OutputUri");
            EditPhotoAsset asset = new EditPhotoAsset(inputUri.getPath());
            asset.setRawPickPath(inputUri.getPath());
            asset.setCropPath(outputUri.getPath());
            ArrayList<EditPhotoAsset> resultAssetList = new ArrayList<>();
            resultAssetList.add(asset);
            Bundle resultData = new Bundle();
            resultData.putParcelableArrayList("result_data", resultAssetList);
            resultReceiver.send(RESULT_OK, resultData);
        }
    }

    /**
     * This method extracts all data from the incoming intent and setups views properly.
     */
    private void loadInputUris(Intent intent) {
        Uri inputUri = intent.getParcelableExtra("com.jalnelix.android.lib.media.imagebox.InputUri");
        Uri outputUri = intent.getParcelableExtra("com.jalnelix.android.lib.media.imagebox.OutputUri");

        // Options are applied before setImageUri, so limits such as the max bitmap size are set
        // before the image loads.
        applyCropOptions(intent);

        if (inputUri != null && outputUri != null) {
            try {
                // Loading can throw; any exception becomes the error result and closes the screen.
                cropImageView.setImageUri(inputUri, outputUri);
            } catch (Exception e) {
                setErrorResult(e);
                finish();
            }
        } else {
            // A missing input or output Uri is reported as a NullPointerException that carries a
            // string resource message.
            setErrorResult(new NullPointerException(getString(R.string.ucrop_error_input_data_is_absent)));
            finish();
        }
    }

    /**
     * Reads the crop options from the incoming intent and applies them to the
     * {@link GestureCropImageView} and the {@link OverlayView}.
     */
    @SuppressWarnings("deprecation")
    private void applyCropOptions(@NonNull Intent intent) {

        final String compressionFormatName = intent.getStringExtra("com.jalnelix.android.lib.media.imagebox.CompressionFormatName");
        Bitmap.CompressFormat compressFormat = null;
        if (!TextUtils.isEmpty(compressionFormatName)) {
            // The name must match a Bitmap.CompressFormat constant, such as JPEG.
            compressFormat = Bitmap.CompressFormat.valueOf(compressionFormatName);
        }
        this.compressFormat = (compressFormat == null) ? DEFAULT_COMPRESS_FORMAT : compressFormat;

        compressQuality = intent.getIntExtra("com.jalnelix.android.lib.media.imagebox.CompressionQuality", DEFAULT_COMPRESS_QUALITY);
        int[] allowedGestures = intent.getIntArrayExtra("com.jalnelix.android.lib.media.imagebox.AllowedGestures");
        // An array of any other length is ignored and the default stays in place.
        if (allowedGestures != null && allowedGestures.length == 3) {
            this.allowedGestures = allowedGestures;
        }

        cropImageView.setMaxBitmapSize(intent.getIntExtra("com.jalnelix.android.lib.media.imagebox.MaxBitmapSize", 0));
        // Defaults to 10 when the extra is absent.
        cropImageView.setMaxScaleMultiplier(intent.getFloatExtra("com.jalnelix.android.lib.media.imagebox.MaxScaleMultiplier", 10.0F));
        // Defaults to 500 ms when the extra is absent.
        cropImageView.setImageToWrapCropBoundsAnimDuration(intent.getIntExtra("com.jalnelix.android.lib.media.imagebox.ImageToCropBoundsAnimDuration", 500));

        overlayView.setDimmedColor(intent.getIntExtra("com.jalnelix.android.lib.media.imagebox.DimmedLayerColor", getResources().getColor(R.color.ucrop_color_default_dimmed)));
        overlayView.setCircleDimmedLayer(intent.getBooleanExtra("com.jalnelix.android.lib.media.imagebox.CircleDimmedLayer", false));
        overlayView.setShowCropFrame(intent.getBooleanExtra("com.jalnelix.android.lib.media.imagebox.ShowCropFrame", true));
        overlayView.setCropFrameColor(intent.getIntExtra("com.jalnelix.android.lib.media.imagebox.CropFrameColor", getResources().getColor(R.color.ucrop_color_default_crop_frame)));
        overlayView.setCropFrameStrokeWidth(intent.getIntExtra("com.jalnelix.android.lib.media.imagebox.CropFrameStrokeWidth", getResources().getDimensionPixelSize(R.dimen.ucrop_default_crop_frame_stoke_width)));
        overlayView.setShowCropCorner(intent.getBooleanExtra("com.jalnelix.android.lib.media.imagebox.ShowCropCorner", true));
        // Freestyle scaling is off only when FreeStyleCropScale is false and AspectRatioMode is
        // not 0. For example false with mode 1 disables it, while false with mode 0 still enables
        // it.
        boolean freestyleCrop = intent.getBooleanExtra("com.jalnelix.android.lib.media.imagebox.FreeStyleCropScale", true) || intent.getIntExtra("com.jalnelix.android.lib.media.imagebox.AspectRatioMode", 0) == 0;
        overlayView.setFreestyleCropScaleEnabled(freestyleCrop);
        overlayView.setShowCropGrid(intent.getBooleanExtra("com.jalnelix.android.lib.media.imagebox.ShowCropGrid", true));
        overlayView.setCropGridRowCount(intent.getIntExtra("com.jalnelix.android.lib.media.imagebox.CropGridRowCount", 2));
        overlayView.setCropGridColumnCount(intent.getIntExtra("com.jalnelix.android.lib.media.imagebox.CropGridColumnCount", 2));
        overlayView.setCropGridColor(intent.getIntExtra("com.jalnelix.android.lib.media.imagebox.CropGridColor", getResources().getColor(R.color.ucrop_color_default_crop_grid)));
        overlayView.setCropGridStrokeWidth(intent.getIntExtra("com.jalnelix.android.lib.media.imagebox.CropGridStrokeWidth", getResources().getDimensionPixelSize(R.dimen.ucrop_default_crop_grid_stoke_width)));

        final float aspectRatioX = intent.getFloatExtra("com.jalnelix.android.lib.media.imagebox.AspectRatioX", 0);
        final float aspectRatioY = intent.getFloatExtra("com.jalnelix.android.lib.media.imagebox.AspectRatioY", 0);
        final int selectedByDefault = intent.getIntExtra("com.jalnelix.android.lib.media.imagebox.AspectRatioSelectedByDefault", 0);
        final ArrayList<AspectRatio> aspectRatioList = intent.getParcelableArrayListExtra("com.jalnelix.android.lib.media.imagebox.AspectRatioOptions");

        // An explicit ratio takes priority and also hides the ratio tab; for example X 16 and Y 9
        // give a target of about 1.778.
        if (aspectRatioX > 0 && aspectRatioY > 0) {
            if (aspectRatioTab != null) {
                aspectRatioTab.setVisibility(View.GONE);
            }
            cropImageView.setTargetAspectRatio(aspectRatioX / aspectRatioY);
        } else if (aspectRatioList != null && selectedByDefault < aspectRatioList.size()) {
            cropImageView.setTargetAspectRatio(aspectRatioList.get(selectedByDefault).getAspectRatioX() / aspectRatioList.get(selectedByDefault).getAspectRatioY());
        } else {
            // Without either, the target is 0, the same value resetToOrigin sets for the original
            // ratio.
            cropImageView.setTargetAspectRatio(0.0F);
        }

        final int maxSizeX = intent.getIntExtra("com.jalnelix.android.lib.media.imagebox.MaxSizeX", 0);
        final int maxSizeY = intent.getIntExtra("com.jalnelix.android.lib.media.imagebox.MaxSizeY", 0);

        // Both limits must be positive; a single bound on its own is ignored.
        if (maxSizeX > 0 && maxSizeY > 0) {
            cropImageView.setMaxResultImageSizeX(maxSizeX);
            cropImageView.setMaxResultImageSizeY(maxSizeY);
        }
        // Saved state is only stored here; it is applied after the first usable layout pass.
        if (intent.hasExtra("com.jalnelix.android.lib.media.imagebox.CropInfo")){
            this.savedCropInfo = (SavedCropInfo)intent.getSerializableExtra("com.jalnelix.android.lib.media.imagebox.CropInfo");
        }
    }

    /**
     * Reads the toolbar and color options from the incoming intent and sets up the views.
     *
     * @param intent - intent with the toolbar and color options
     */
    private void applyToolbarOptions(@NonNull Intent intent) {
        // Besides reading colors and drawables, this method does the main view setup, because
        // initCropViews sets justCrop and toolbarMode before the block below reads them.
        statusBarColor = intent.getIntExtra("com.jalnelix.android.lib.media.imagebox.StatusBarColor", ContextCompat.getColor(this, R.color.ucrop_color_statusbar));
        toolbarColor = intent.getIntExtra("com.jalnelix.android.lib.media.imagebox.ToolbarColor", ContextCompat.getColor(this, R.color.ucrop_color_toolbar));
        activeControlsColor = intent.getIntExtra("com.jalnelix.android.lib.media.imagebox.UcropColorControlsWidgetActive", ContextCompat.getColor(this, R.color.ucrop_color_active_controls_color));
        toolbarWidgetColor = intent.getIntExtra("com.jalnelix.android.lib.media.imagebox.UcropToolbarWidgetColor", ContextCompat.getColor(this, R.color.ucrop_color_toolbar_widget));
        cancelDrawable = intent.getIntExtra("com.jalnelix.android.lib.media.imagebox.UcropToolbarCancelDrawable", R.drawable.ucrop_ic_cross);
        cropDrawable = intent.getIntExtra("com.jalnelix.android.lib.media.imagebox.UcropToolbarCropDrawable", R.drawable.ucrop_ic_done);
        toolbarTitle = intent.getStringExtra("com.jalnelix.android.lib.media.imagebox.UcropToolbarTitleText");
        // Falls back to the default edit-photo title when the extra is absent.
        toolbarTitle = toolbarTitle == null ? getResources().getString(R.string.ucrop_label_edit_photo) : toolbarTitle;
        logoColor = intent.getIntExtra("com.jalnelix.android.lib.media.imagebox.UcropLogoColor", ContextCompat.getColor(this, R.color.ucrop_color_default_logo));
        // The extra is inverted, so controls show unless HideBottomControls is true.
        showBottomControls = !intent.getBooleanExtra("com.jalnelix.android.lib.media.imagebox.HideBottomControls", false);
        rootBackgroundColor = intent.getIntExtra("com.jalnelix.android.lib.media.imagebox.UcropRootViewBackgroundColor", ContextCompat.getColor(this, R.color.ucrop_color_crop_background));
        // The controls wrapper is recolored only when a non-default background color was supplied.
        if (rootBackgroundColor != ContextCompat.getColor(this, R.color.ucrop_color_crop_background)) {
            findViewById(R.id.controls_wrapper).setBackgroundColor(rootBackgroundColor);
        }
        cropFrame = findViewById(R.id.ucrop_frame);
        // The bottom view always takes the root background color, default or not.
        findViewById(R.id.bottomView).setBackgroundColor(rootBackgroundColor);
        applyRootBackground();
        initCropViews();
        setupRatioViews();
        // Just-crop mode hides the full controls and the tab strip, and shows either the title
        // layout or the single-controls wrapper.
        if (justCrop) {
            findViewById(R.id.controls_wrapper).setVisibility(View.GONE);
            if (toolbarMode){
                findViewById(R.id.ucrop_title_layout).setVisibility(View.VISIBLE);
                findViewById(R.id.ucrop_single_controls_wrapper).setVisibility(View.GONE);
            }else {
                findViewById(R.id.ucrop_title_layout).setVisibility(View.GONE);
                findViewById(R.id.ucrop_single_controls_wrapper).setVisibility(View.VISIBLE);
            }
            findViewById(R.id.switch_crop_tab).setVisibility(View.GONE);
        }
        setupButtons();
        setupTabs();
    }

    /**
     * Adds two tabs, with click listeners on each tab's own view. This lets selectBkgTabIfNeeded
     * run the second handler with performClick.
     */
    private void setupTabs(){
        TabLayout tabLayout = findViewById(R.id.switch_crop_tab);
        TabLayout.Tab tab = tabLayout.newTab();
        tab.view.setOnClickListener(v -> {
            onCropTabClick(v);
        });
        tab.setText(getTabLabel(0));
        tabLayout.addTab(tab);
        tab = tabLayout.newTab();
        tab.view.setOnClickListener(v -> {
            onBkgTabClick(v);
        });
        tab.setText(getTabLabel(1));
        tabLayout.addTab(tab);
    }

    private void onCropTabClick(View view){
        // The fragment is hidden, not removed, so its state survives until the background tab is
        // clicked again.
        if (bkgFragment != null) {
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.hide(bkgFragment);
            // commitAllowingStateLoss lets the commit go through even after state is saved, at the
            // cost of losing the change on restore.
            fragmentTransaction.commitAllowingStateLoss();
        }
        trackBkgSwitch(getTabLabel(0));
    }

    private void onBkgTabClick(View view) {
        ensureBkgFragment();
        trackBkgSwitch(getTabLabel(1));
        // Maps the highlighted ratio to a background crop style.
        AspectRatio2 select = toBkgOption(getSelectedRatio());
        // Crops only when the style differs from the one last stored, so repeated clicks with the
        // same ratio reuse the previous result.
        if (bkgViewModel.getCropStyle() != select) {
            bkgViewModel.setCropStyle(select);
            cropImageView.cropAndSaveImage(compressFormat, compressQuality, new CropSaveCallback() {
                @Override
                public void onCropSaved(Uri resultUri, int offsetX, int offsetY, int imageWidth, int imageHeight) {
                    // Stores the cropped file's Uri in the view model; cropAndSave returns that
                    // Uri directly when the ratio has not changed.
                    bkgViewModel.getResultUri().setValue(resultUri);
                }

                @Override
                public void onCropFailed(Throwable t) {
                }
            });
        }
    }

    private void trackBkgSwitch(String label) {
        HashMap<String,Object> extra = new HashMap<>();
        extra.put("item", label);
        EditTracker.trackEvent("crop_bg_switchItem", "photo_crop", extra);
    }

    /**
     * Creates the fragment once and passes savedCropInfo as its argument only when the saved
     * background info marks the background tab as selected.
     */
    private void ensureBkgFragment() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        if (bkgFragment == null){
            bkgFragment = new UCropBkgFragment();
            if (savedCropInfo != null && savedCropInfo.getCropBkgInfo() != null) {
                if (savedCropInfo.getCropBkgInfo().getBkgTabSelected()) {
                    Bundle bundle = new Bundle();
                    bundle.putSerializable(KEY_CROP_INFO, savedCropInfo);
                    bkgFragment.setArguments(bundle);
                }
            }
        }
        // An already visible fragment needs no transaction.
        if (bkgFragment != null && bkgFragment.isVisible()) {
            return;
        }
        try {
            // The first call adds the fragment to the crop_bkg_content container; later calls show
            // the hidden instance.
            if (!bkgFragment.isAdded()) {
                fragmentTransaction.add(R.id.crop_bkg_content, bkgFragment);
            } else {
                fragmentTransaction.show(bkgFragment);
            }
            fragmentTransaction.commitAllowingStateLoss();
        }catch (Exception e){
            // A failing transaction is logged and the current tab state is left as it was.
            e.printStackTrace();
        }
    }

    // 1/1, 16/9, 4/3, 3/4, 9/16, 原图
    private void setupRatioViews() {
        // Each ratio layout is wired to the shared click listener and recorded in all three maps.
        originRatioLayout = findViewById(R.id.ucrop_origin_ratio_layout);
        View originRatioImage = findViewById(R.id.ucrop_origin_ratio_image);
        View originRatioText = findViewById(R.id.ucrop_origin_ratio_text);

        ViewGroup ratio1To1Layout = findViewById(R.id.ucrop_1_1_ratio_layout);
        View ratio1To1Image = findViewById(R.id.ucrop_1_1_ratio_image);
        View ratio1To1Text = findViewById(R.id.ucrop_1_1_ratio_text);

        ViewGroup ratio16To9Layout = findViewById(R.id.ucrop_16_9_ratio_layout);
        View ratio16To9Image = findViewById(R.id.ucrop_16_9_ratio_image);
        View ratio16To9Text = findViewById(R.id.ucrop_16_9_ratio_text);

        ViewGroup ratio9To16Layout = findViewById(R.id.ucrop_9_16_ratio_layout);
        View ratio9To16Image = findViewById(R.id.ucrop_9_16_ratio_image);
        View ratio9To16Text = findViewById(R.id.ucrop_9_16_ratio_text);

        ViewGroup ratio3To4Layout = findViewById(R.id.ucrop_3_4_ratio_layout);
        View ratio3To4Image = findViewById(R.id.ucrop_3_4_ratio_image);
        View ratio3To4Text = findViewById(R.id.ucrop_3_4_ratio_text);

        ViewGroup ratio4To3Layout = findViewById(R.id.ucrop_4_3_ratio_layout);
        View ratio4To3Image = findViewById(R.id.ucrop_4_3_ratio_image);
        View ratio4To3Text = findViewById(R.id.ucrop_4_3_ratio_text);

        originRatioLayout.setOnClickListener(ratioClickListener);
        ratio1To1Layout.setOnClickListener(ratioClickListener);
        ratio16To9Layout.setOnClickListener(ratioClickListener);
        ratio9To16Layout.setOnClickListener(ratioClickListener);
        ratio3To4Layout.setOnClickListener(ratioClickListener);
        ratio4To3Layout.setOnClickListener(ratioClickListener);

        ratioViewsByView.put(originRatioLayout, Arrays.asList(originRatioImage, originRatioText));
        ratioViewsByView.put(ratio1To1Layout, Arrays.asList(ratio1To1Image, ratio1To1Text));
        ratioViewsByView.put(ratio16To9Layout, Arrays.asList(ratio16To9Image, ratio16To9Text));
        ratioViewsByView.put(ratio9To16Layout, Arrays.asList(ratio9To16Image, ratio9To16Text));
        ratioViewsByView.put(ratio3To4Layout, Arrays.asList(ratio3To4Image, ratio3To4Text));
        ratioViewsByView.put(ratio4To3Layout, Arrays.asList(ratio4To3Image, ratio4To3Text));

        ratioActionByView.put(originRatioLayout, CropRatioAction.ORIGIN);
        ratioActionByView.put(ratio1To1Layout, CropRatioAction.RATIO_1_1);
        ratioActionByView.put(ratio16To9Layout, CropRatioAction.RATIO_16_9);
        ratioActionByView.put(ratio9To16Layout, CropRatioAction.RATIO_9_16);
        ratioActionByView.put(ratio3To4Layout, CropRatioAction.RATIO_3_4);
        ratioActionByView.put(ratio4To3Layout, CropRatioAction.RATIO_4_3);

        viewByRatioAction.put(CropRatioAction.ORIGIN, originRatioLayout);
        viewByRatioAction.put(CropRatioAction.RATIO_1_1, ratio1To1Layout);
        viewByRatioAction.put(CropRatioAction.RATIO_16_9, ratio16To9Layout);
        viewByRatioAction.put(CropRatioAction.RATIO_9_16, ratio9To16Layout);
        viewByRatioAction.put(CropRatioAction.RATIO_3_4, ratio3To4Layout);
        viewByRatioAction.put(CropRatioAction.RATIO_4_3, ratio4To3Layout);
        // Origin starts highlighted, so getSelectedRatio returns ORIGIN before any click.
        selectRatioView(originRatioLayout);
    }

    private void setupButtons() {
        // The ok icon and the complete button both crop and save; the back icon and the close icon
        // both log a cancel and finish.
        VIcon icOk = findViewById(R.id.ucrop_btn_ok);
        icOk.setColor(Color.WHITE);
        icOk.setAlpha(1);
        icOk.setOnClickListener(this::onOkClick);

        VIcon icBack = findViewById(R.id.ucrop_btn_back);
        icBack.setColor(Color.WHITE);
        icBack.setAlpha(1);
        icBack.setOnClickListener(this::onCloseClick);

        ImageView rlIcon = findViewById(R.id.rl_ucrop_btn_back);
        rlIcon.setOnClickListener(this::onBackClick);

        TextView btnComplete = findViewById(R.id.btn_complete);
        // The button text is set here in code, which replaces any text from the layout.
        btnComplete.setText("下一步");
        btnComplete.setOnClickListener(this::onCompleteClick);
    }

    private void onOkClick(View view) {
        // Disabled to block a second tap while the crop runs; onCropFailed enables it again.
        findViewById(R.id.ucrop_btn_ok).setEnabled(false);
        toggleLoading();
        cropAndSave();
    }

    private void onCloseClick(View view) {
        trackCancelBg();
        finish();
    }

    private void onBackClick(View view) {
        trackCancelBg();
        finish();
    }

    private void onCompleteClick(View view) {
        findViewById(R.id.btn_complete).setEnabled(false);
        toggleLoading();
        cropAndSave();
    }

    /**
     * Shows the waiting dialog unless hideLoadingOnCrop asks for it to be dismissed instead.
     */
    private void toggleLoading(){
        if (hideLoadingOnCrop){
            hideLoading();
        }else {
            showLoading();
        }
    }

    /**
     * Compares the action's name with each known action's name; an action that matches none maps
     * to CropDefaults.
     */
    private AspectRatio2 toBkgOption(CropRatioAction ratio) {
        AspectRatio2 select = AspectRatio2.CropDefaults.INSTANCE;
        if (ratio.getName() == CropRatioAction.ORIGIN.getName()){
            select = AspectRatio2.RatioOrigin.INSTANCE;
        }else if (ratio.getName() == CropRatioAction.RATIO_1_1.getName()){
            select = AspectRatio2.RatioOneOne.INSTANCE;
        }else if (ratio.getName() == CropRatioAction.RATIO_3_4.getName()){
            select = AspectRatio2.RatioThreeFour.INSTANCE;
        }else if (ratio.getName() == CropRatioAction.RATIO_4_3.getName()){
            select = AspectRatio2.RatioFourThree.INSTANCE;
        }else if (ratio.getName() == CropRatioAction.RATIO_16_9.getName()){
            select = AspectRatio2.RatioSixteenNine.INSTANCE;
        }else if (ratio.getName() == CropRatioAction.RATIO_9_16.getName()){
            select = AspectRatio2.RatioNineSixteen.INSTANCE;
        }
        return select;
    }

    /**
     * Clears the image transform first, then sets the target ratio to 0.
     */
    private void resetToOrigin() {
        cropImageView.resetImage();
        setAspectRatio(0.0F);
    }

    private void setAspectRatio(float ratio) {
        cropImageView.setTargetAspectRatio(ratio);
        // Called after the new ratio is set, so the bounds are recalculated against that value.
        cropImageView.updateCropBounds();
    }

    private void applyRootBackground() {
        // The status bar takes the root background color, not statusBarColor.
        setStatusBarColor(rootBackgroundColor);
    }

    /**
     * Finds the crop views and applies the intent extras that configure them.
     */
    private void initCropViews() {

        //noinspection ConstantConditions
        cropView = findViewById(R.id.ucrop);
        // The image view and the overlay come from the UCropView container, and applyCropOptions
        // configures both.
        cropImageView = cropView.getCropImageView();
        overlayView = cropView.getOverlayView();

        // Each of these extras is applied only when its key is present, so an absent key keeps the
        // current value.
        if (getIntent().getExtras() != null && getIntent().getExtras().containsKey("com.jalnelix.android.lib.media.imagebox.FreeStyleCrop")){
            overlayView.setFreestyleCropEnabled(getIntent().getExtras().getBoolean("com.jalnelix.android.lib.media.imagebox.FreeStyleCrop", true));
        }
        if (getIntent().getExtras() != null && getIntent().getExtras().containsKey("com.jalnelix.android.lib.media.imagebox.JustCrop")){
            justCrop = getIntent().getExtras().getBoolean("com.jalnelix.android.lib.media.imagebox.JustCrop", false);
        }
        if (getIntent().getExtras() != null && getIntent().getExtras().containsKey("com.jalnelix.android.lib.media.imagebox.toolbar")){
            toolbarMode = getIntent().getExtras().getBoolean("com.jalnelix.android.lib.media.imagebox.toolbar", false);
        }
        // From here on, load results and transform changes reach transformListener.
        cropImageView.setTransformImageListener(transformListener);
        ((ImageView) findViewById(R.id.image_view_logo)).setColorFilter(logoColor, PorterDuff.Mode.SRC_ATOP);
        findViewById(R.id.ucrop_frame).setBackgroundColor(rootBackgroundColor);
        // With bottom controls hidden, the frame's bottom margin drops to 0 and requestLayout lets
        // it grow to the freed space.
        if (!showBottomControls) {
            ((RelativeLayout.LayoutParams) findViewById(R.id.ucrop_frame)
                    .getLayoutParams()).bottomMargin = 0;
            findViewById(R.id.ucrop_frame).requestLayout();
        }
    }

    /**
     * Sets the status bar color.
     *
     * @param color - any color
     */
    private void setStatusBarColor(@ColorInt int color) {
        // Status bar color needs Lollipop or later, and FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS must be
        // set for setStatusBarColor to take effect.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            if (window != null) {
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(color);
            }
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    private SavedCropInfo buildCropInfo(){
        // Fills the incoming saved object in place when there is one, so fields not set below keep
        // their earlier values.
        SavedCropInfo cropInfo = this.savedCropInfo != null ? this.savedCropInfo : new SavedCropInfo();
        cropInfo.setAspectRatio(cropImageView.getTargetAspectRatio());
        cropInfo.setImageScaleSize(cropImageView.getCurrentScale());
        cropInfo.setTranslateX(cropImageView.getTranslatedX());
        cropInfo.setTranslateY(cropImageView.getTranslatedY());
        // Stored as an enum ordinal, which restoreCropState maps back through
        // CropRatioAction.getAction. Reordering the enum would therefore change which ratio older
        // saved data restores.
        cropInfo.setAspectRationModel(getSelectedRatio().ordinal());
        // Background material is written only when the view model has one, and the fragment adds
        // its own fields only while it is attached.
        if (bkgViewModel.getBkgMaterial() != null){
            cropInfo.setBkgMaterial(bkgViewModel.getBkgMaterial());
        }
        if (bkgFragment != null && bkgFragment.isAdded()){
            bkgFragment.fillCropInfo(cropInfo);
        }
        return cropInfo;
    }

    private CropRatioAction getSelectedRatio(){
        // Before any selection the origin ratio is assumed.
        if (selectedRatioView == null) return CropRatioAction.ORIGIN;
        return ratioActionByView.get(selectedRatioView);
    }

    private void setupInitialLayout() {
        Uri inputUri = getIntent().getParcelableExtra("com.jalnelix.android.lib.media.imagebox.InputUri");
        // Without an input Uri nothing is scheduled; loadInputUris will end the screen.
        if (inputUri == null) return;

        cropFrame.setVisibility(View.INVISIBLE);
        // Layout passes repeat until the image view has a positive initial scale. Each pass shows
        // the waiting dialog and keeps the image transparent, and the listener removes itself only
        // once the scale is ready.
        cropImageView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                showLoading();
                cropImageView.setAlpha(0f);
                if (cropImageView.getInitScale() <= 0)
                    return;
                cropImageView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                // Without saved state the image is revealed at once; otherwise revealing waits for
                // restoreCropState.
                if (savedCropInfo == null){
                    hideLoading();
                    cropImageView.setAlpha(1f);
                    cropFrame.setVisibility(View.VISIBLE);
                }else {
                    restoreCropState(savedCropInfo);
                }
            }
        });
    }

    private void selectBkgTabIfNeeded(SavedCropInfo cropInfo){
        // Called only with savedCropInfo, so both background-info checks read the same object; a
        // match clicks the second tab, which runs onBkgTabClick.
        if (cropInfo != null && savedCropInfo.getCropBkgInfo() != null && cropInfo.getCropBkgInfo().getBkgTabSelected()) {
            ((TabLayout) findViewById(R.id.switch_crop_tab)).getTabAt(1).view.performClick();
        }
    }

    private void restoreCropState(SavedCropInfo cropInfo) {
        this.cropImageView.setTargetAspectRatio(cropInfo.getAspectRatio());
        // An ordinal with no mapped layout falls back to highlighting origin.
        CropRatioAction cropRatioAction = CropRatioAction.getAction(cropInfo.getAspectRationModel());
        View anchorView = viewByRatioAction.get(cropRatioAction);
        selectRatioView(anchorView == null ? originRatioLayout : anchorView);
        // The overlay mode is 1 for the origin ratio and 0 for every other ratio.
        overlayView.setFreestyleCropMode(cropRatioAction == CropRatioAction.ORIGIN ? 1 : 0);
        // The rest of the restore waits 500 ms on the image view's queue; until then the dialog
        // stays up and the frame stays hidden.
        cropImageView.postDelayed(() -> {
            applyCropInfo(cropInfo);
        }, 500);
    }

    /**
     * Applies the saved transform, then reveals the image, reopens the background tab if needed,
     * and finally shows the frame.
     */
    private void applyCropInfo(SavedCropInfo cropInfo) {
        if (cropView != null) {
            cropView.restoreCropInfo(cropInfo);
        }
        hideLoading();
        cropImageView.setAlpha(1f);
        selectBkgTabIfNeeded(cropInfo);
        cropFrame.setVisibility(View.VISIBLE);
    }

    /**
     * Clears the selected state on every ratio's children, then selects the given layout's image
     * and text; a layout with no entry in the map changes no highlight.
     */
    private void selectRatioView(View view) {
        if (view == null) return;
        selectedRatioView = view;
        List<View> ratioView = ratioViewsByView.get(view);
        if (ratioView != null) {
            Iterator<List<View>> iterator = ratioViewsByView.values().iterator();
            while (iterator.hasNext()){
                List<View> views = iterator.next();
                for (View selectableRatioView : views) {
                    selectableRatioView.setSelected(false);
                }
            }
            for (View selectedRatio : ratioView) {
                selectedRatio.setSelected(true);
            }
        }
    }

    private void updateAngleText(float rotateAngle) {
        if (angleText != null) {
            // One decimal in the default locale, so 12.345 becomes "12.3°", or "12,3°" where a
            // comma is the decimal separator.
            angleText.setText(String.format(Locale.getDefault(), "%.1f°", rotateAngle));
        }
    }

    private void updateScaleText(float currentScale) {
        if (scaleText != null) {
            // Truncates scale times 100, so 1.5 becomes "150%" and 1.234 becomes "123%".
            scaleText.setText(String.format(Locale.getDefault(), "%d%%", (int) (currentScale * 100)));
        }
    }

    @SuppressWarnings("ConstantConditions")
    private void updateStateTabs(@IdRes int id) {
        if (!showBottomControls) return;
        aspectRatioTab.setSelected(id == R.id.state_aspect_ratio);
        rotateTab.setSelected(id == R.id.state_rotate);
        scaleTab.setSelected(id == R.id.state_scale);
        aspectRatioControls.setVisibility(id == R.id.state_aspect_ratio ? View.VISIBLE : View.GONE);
        rotateControls.setVisibility(id == R.id.state_rotate ? View.VISIBLE : View.GONE);
        scaleControls.setVisibility(id == R.id.state_scale ? View.VISIBLE : View.GONE);
        updateStateVisibility(id);
        if (id == R.id.state_scale) {
            applyGestureMode(0);
        } else if (id == R.id.state_rotate) {
            applyGestureMode(1);
        } else {
            applyGestureMode(2);
        }
    }

    private void updateStateVisibility(@IdRes int id) {
        // Changes made after beginDelayedTransition on the root layout are animated with
        // transition.
        TransitionManager.beginDelayedTransition((ViewGroup) findViewById(R.id.ucrop_photobox), transition);
        scaleTab.findViewById(R.id.text_view_scale).setVisibility(id == R.id.state_scale ? View.VISIBLE : View.GONE);
        aspectRatioTab.findViewById(R.id.text_view_crop).setVisibility(id == R.id.state_aspect_ratio ? View.VISIBLE : View.GONE);
        rotateTab.findViewById(R.id.text_view_rotate).setVisibility(id == R.id.state_rotate ? View.VISIBLE : View.GONE);
    }

    // resultId is an index into allowedGestures
    private void applyGestureMode(int resultId) {
        // Scaling is enabled when the entry is SCALE or ALL; with the default array, index 1 holds
        // ROTATE and turns scaling off.
        cropImageView.setScaleEnabled(allowedGestures[resultId] == ALL || allowedGestures[resultId] == SCALE);
        // Rotation stays disabled whatever the entry says.
        cropImageView.setRotateEnabled(false);
    }

    protected void cropAndSave() {
        // Called from both confirm buttons; work runs asynchronously and each outcome ends the
        // screen.
        pendingFadeIn = true;
        long time = System.currentTimeMillis();
        // Requires saved state and an exactly equal float target ratio; for example a saved 0.75
        // and a current 0.75 count as unchanged.
        final boolean isNotRatioChanged = savedCropInfo != null && savedCropInfo.getAspectRatio() == cropImageView.getTargetAspectRatio();
        // With the background fragment attached and the ratio unchanged, the Uri from
        // onBkgTabClick is returned without cropping again.
        if (bkgFragment != null && bkgFragment.isAdded() && isNotRatioChanged){
            finishWithUri(bkgViewModel.getResultUri().getValue());
            return;
        }
        cropImageView.cropAndSaveImage(compressFormat, compressQuality,
                new CropSaveCallback() {
                    @Override
                    public void onCropSaved(Uri resultUri, int offsetX, int offsetY, int imageWidth, int imageHeight) {
                        hideLoading();
                        if (justCrop){
                            sendResultBundle();
                        }
                        if (bkgFragment != null) {
                            // A blank RGB_565 bitmap uses 2 bytes per pixel, so a 1080 by 1080
                            // output takes about 2.3 MB.
                            Bitmap layoutedBitmap = Bitmap.createBitmap(imageWidth, imageHeight, Bitmap.Config.RGB_565);
                            bkgFragment.fillWindowLayout(layoutedBitmap);
                        }
                        setResultData(resultUri, cropImageView.getTargetAspectRatio(), offsetX, offsetY, imageWidth, imageHeight);
                        // Crop duration is measured from the click, separate from the total time
                        // since onCreate.
                        trackCropEvent(System.currentTimeMillis() - time, imageWidth, imageHeight, "clickCropSave");
                        finish();
                    }

                    @Override
                    public void onCropFailed(Throwable t) {
                        // Both confirm buttons are enabled again before the error result is set
                        // and the screen closes.
                        findViewById(R.id.ucrop_btn_ok).setEnabled(true);
                        findViewById(R.id.btn_complete).setEnabled(true);
                        hideLoading();
                        setErrorResult(t);
                        trackCropEvent(System.currentTimeMillis() - time, 0, 0, "clickCropSave");
                        finish();
                    }
                });
    }

    /**
     * Shortcut result with offsets and size all 0, since no new crop ran.
     */
    private void finishWithUri(Uri resultUri){
        hideLoading();
        if (justCrop){
            sendResultBundle();
        }
        setResultData(resultUri, cropImageView.getTargetAspectRatio(), 0, 0, 0, 0);
        finish();
    }

    /**
     * Logs the source image size, the output size, a rotation that is always 0, the total time
     * since onCreate and the crop time. For example, a 4000 by 3000 source cropped to 1080 by 1080
     * in 350 ms is sent with those numbers.
     */
    private void trackCropEvent(long cropDuration, int imageWidth, int imageHeight, String trackUrl) {
        Map<String, Object> map = new HashMap<>();
        int width = cropImageView.getImageOriginWidth();
        int height = cropImageView.getImageOriginHeight();
        int rotate = 0;
        map.put("rotation", rotate);
        map.put("width", width);
        map.put("height", height);
        map.put("outputWidth", imageWidth);
        map.put("outputHeight", imageHeight);
        map.put("duration", System.currentTimeMillis() - startTime);
        map.put("crop_duration", cropDuration);
        EditTracker.trackEvent(trackUrl, "photo_crop", map);
    }

    private void trackCancelBg(){
        EditTracker.trackWithPage("clickBgCancel", "photo_crop");
    }

    private void trackRatioClick(String ratioName){
        Map<String, Object> map = new HashMap<>();
        map.put("ratio", ratioName);
        EditTracker.trackEvent("clickCropRatio", "photo_crop", map);
    }

    private void trackResetClick(){
        EditTracker.trackWithPage("clickCropReset", "photo_crop");
    }

    /**
     * The crop info is built at call time, so it records the view state at the moment the result
     * is set.
     */
    protected void setResultData(@Nullable Uri imageUri, float resultAspectRatio, int offsetX, int offsetY, int imageWidth, int imageHeight) {
        setResult(RESULT_OK, new Intent()
                .putExtra("com.jalnelix.android.lib.media.imagebox.OutputUri", imageUri)
                .putExtra("com.jalnelix.android.lib.media.imagebox.CropAspectRatio", resultAspectRatio)
                .putExtra("com.jalnelix.android.lib.media.imagebox.ImageWidth", imageWidth)
                .putExtra("com.jalnelix.android.lib.media.imagebox.ImageHeight", imageHeight)
                .putExtra("com.jalnelix.android.lib.media.imagebox.OffsetX", offsetX)
                .putExtra("com.jalnelix.android.lib.media.imagebox.OffsetY", offsetY)
                .putExtra("com.jalnelix.android.lib.media.imagebox.CropInfo", buildCropInfo()));
    }

    protected void setErrorResult(@NonNull Throwable throwable) {
        // Callers tell errors apart by result code 96; the throwable is put into the intent as a
        // Serializable extra.
        setResult(96, new Intent().putExtra("com.jalnelix.android.lib.media.imagebox.Error", throwable));
    }

    /**
     * Source-retention IntDef for lint checks only; it is not kept in compiled classes.
     */
    @IntDef({NONE, SCALE, ROTATE, ALL})
    @Retention(RetentionPolicy.SOURCE)
    public @interface GestureTypes {
    }

    private String getTabLabel(int index) {
        // Index 0 gives the first tab's label; any other index gives the second.
        switch (index) {
            case 0:
                return "裁剪";
            default:
                return "背景";
        }
    }

    @Override
    public void startActivities(Intent[] intents, Bundle options) {
        super.startActivities(intents, options);
        // Each activity-start override notifies ActivityStore; here that happens after the super
        // call.
        ActivityStore.recordStartNext(this);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode, @Nullable Bundle options) {
        super.startActivityForResult(intent, requestCode, options);
        ActivityStore.recordStartNext(this);
    }

    @Override
    public boolean startActivityIfNeeded(@NonNull Intent intent, int requestCode, @Nullable Bundle options) {
        // Unlike the two overrides above, this one notifies ActivityStore before the super call.
        ActivityStore.recordStartNext(this);
        return super.startActivityIfNeeded(intent, requestCode, options);
    }
}
