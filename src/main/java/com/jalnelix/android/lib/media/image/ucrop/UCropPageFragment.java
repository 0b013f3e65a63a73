/*
 * Runs an image-cropping screen inside its host activity. It reads the input and output URIs and
 * many styling and behaviour options from the activity's launch intent, configures a
 * gesture-driven crop image view with its overlay, and offers six aspect-ratio presets.
 * onViewCreated sets things up in a fixed order: colors and view lookup first, which fill
 * cropImageView, overlayView and the ratio maps, then a one-shot layout listener, then crop
 * options and image loading. After the first usable layout, any saved crop state from the intent
 * is reapplied on the UI thread. cropImage saves the crop, reports it through the activity result
 * and optionally a ResultReceiver, and finishes the activity; load and crop errors set result code
 * 96 and finish too.
 */
package com.jalnelix.android.lib.media.image.ucrop;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.text.TextUtils;
import android.util.ArrayMap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.FloatRange;
import androidx.annotation.IdRes;
import androidx.annotation.IntDef;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.transition.Transition;
import androidx.transition.TransitionManager;

import com.jalnelix.android.lib.media.base.util.AsyncRunner;
import com.jalnelix.android.lib.media.image.data.EditPhotoAsset;
import com.jalnelix.android.lib.media.image.ucrop.model.AspectRatio;
import com.jalnelix.android.lib.media.image.ucrop.model.SavedCropInfo;
import com.jalnelix.android.lib.media.image.ucrop.view.GestureCropImageView;
import com.jalnelix.android.lib.media.image.ucrop.view.OverlayView;
import com.jalnelix.android.lib.media.image.ucrop.view.TransformImageView;
import com.jalnelix.android.lib.media.image.ucrop.view.UCropView;
import com.jalnelix.android.lib.media.imagebox.R;
import com.jalnelix.android.lib.media.ugckit.view.WaitingDialogManager;
import melrelor.crop.CropResultCallback;
import melrelor.bitmap2.EditTracker;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Reads its intent, window and result through getActivity() without a null check, so every method
 * below assumes the fragment is attached to its activity.
 */
@SuppressWarnings("unused")
public class UCropPageFragment extends Fragment {
    /**
     * Default compression quality
     */
    public static final int DEFAULT_COMPRESSION_QUALITY = 90;
    /**
     * Values for the allowedGestures entries; applyAllowedGestures enables scaling only for
     * GESTURE_SCALE or GESTURE_ALL.
     */
    public static final int GESTURE_NONE = 0;
    public static final int GESTURE_SCALE = 1;
    public static final int GESTURE_ROTATE = 2;
    public static final int GESTURE_ALL = 3;
    public static final String EXTRA_ASSET_LIST = "com.jalnelix.android.lib.media.image.UCropActivity_assetlist";
    /**
     * Key under which onViewCreated reads the optional ResultReceiver from the activity's intent.
     */
    public static final String EXTRA_RESULT_RECEIVER = "com.jalnelix.android.lib.media.image.UCropActivity_result_receiver";
    private static final String TAG = "UCropActivity";
    private static final long DEFAULT_DELAY_MILLIS = 50L;
    /**
     * An AllowedGestures extra replaces the defaults only when it has exactly this many entries,
     * one per tab index that selectState passes: 0 scale, 1 rotate, 2 aspect ratio.
     */
    private static final int ALLOWED_GESTURE_COUNT = 3;
    private static final int TIMEOUT_MILLIS = 1000 * 15;
    private static final int REQUEST_CODE = 42;
    // 默认裁剪后的图片是Jpeg格式
    public static final Bitmap.CompressFormat DEFAULT_COMPRESS_FORMAT = Bitmap.CompressFormat.JPEG;
    /**
     * Set in onViewCreated; trackCropSave reports the time elapsed since then as "duration".
     */
    private long startTime;
    /**
     * May be null when the intent carries no receiver; sendResultToReceiver then does nothing.
     */
    private ResultReceiver resultReceiver;

    // Allows vector drawables to be loaded from resources
    static {
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    /**
     * True until the image view reports onLoadComplete; cropImage sets it back to true when saving
     * starts.
     */
    private boolean isProcessing = true;
    /**
     * Taken from the JustCrop extra in initCropView; when true, a successful crop is also sent to
     * resultReceiver.
     */
    private boolean justCrop = false;

    // Properties
    private TextView rotationText;
    /**
     * Like rotationText, these are null-checked before use in the show methods, so the readouts
     * are optional.
     */
    private TextView scaleText;
    private ViewGroup scaleTab;
    private ViewGroup rotateTab;
    private ViewGroup aspectRatioTab;
    private ViewGroup scalePanel;
    private ViewGroup rotatePanel;
    private ViewGroup aspectRatioPanel;
    private ViewGroup originRatioLayout;
    /**
     * The ratio layout most recently passed to selectRatioView; getCurrentRatioAction maps it back
     * to its action.
     */
    private View selectedRatioView;
    /**
     * Maps each ratio layout to its image and text children, whose selected state is toggled as a
     * group.
     */
    private final Map<View, List<View>> ratioChildViews = new ArrayMap<>();
    /**
     * viewToAction and actionToView are filled together in initRatioViews as inverse maps: the
     * first resolves clicks and the current action, the second finds the layout to highlight when
     * state is restored.
     */
    private final Map<View, CropRatioAction> viewToAction = new ArrayMap<>();
    private final Map<CropRatioAction, View> actionToView = new ArrayMap<>();
    private GestureCropImageView cropImageView;
    private UCropView ucropView;
    private OverlayView overlayView;
    /**
     * Set from the CropInfo extra in applyCropOptions; when non-null it is reapplied once the
     * first usable layout has happened.
     */
    private SavedCropInfo savedCropInfo;
    private Transition transition;

    /**
     * These display options are filled from intent extras in applyColorOptions, each falling back
     * to a resource value when the extra is absent.
     */
    private int toolbarColor;
    private int statusBarColor;
    private int activeControlsColor;
    private int toolbarWidgetColor;
    private int rootBackgroundColor;
    private int cancelDrawable;
    private int cropDrawable;
    private String titleText;
    private int logoColor;
    private boolean showBottomControls;

    /**
     * Registered on cropImageView in initCropView; forwards rotation and scale changes to the
     * readouts and ends the screen on load failure.
     */
    private final TransformImageView.TransformImageListener transformListener = new TransformImageView.TransformImageListener() {

        @Override
        public void onRotate(float rotateAngle) {
            showRotationAngle(rotateAngle);
        }

        @Override
        public void onScale(float currentScale) {
            showScalePercent(currentScale);
        }

        @Override
        public void onLoadComplete() {
            // Fades the whole crop view in over 300 ms; the inner cropImageView's own alpha is
            // handled separately by the layout listener and restoreCropInfo.
            ucropView.animate().alpha(1).setDuration(300).setInterpolator(new AccelerateInterpolator());
            isProcessing = false;
        }

        @Override
        public void onLoadFailure(Exception e) {
            // The error goes into the activity result before finish, so the caller receives code
            // 96 with the exception.
            setErrorResult(e);
            getActivity().finish();
        }
    };

    /**
     * These three defaults are overwritten by applyCropOptions when the intent supplies usable
     * values.
     */
    private Bitmap.CompressFormat compressFormat = DEFAULT_COMPRESS_FORMAT;
    private int compressQuality = DEFAULT_COMPRESSION_QUALITY;
    /**
     * Indexed by tab as passed from selectState: 0 scale, 1 rotate, 2 aspect ratio.
     */
    private int[] allowedGestures = new int[]{GESTURE_SCALE, GESTURE_ROTATE, GESTURE_ALL};

    /**
     * Shared by all six ratio layouts; the clicked view alone decides the action through
     * viewToAction.
     */
    private View.OnClickListener ratioClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            CropRatioAction action = viewToAction.get(view);
            // Clicks from views that are not registered in viewToAction are ignored.
            if (action == null) {
                return;
            }
            selectRatioView(view);
            // Every ratio click sets freestyle mode 2, including ORIGIN; restoreCropInfo chooses 1
            // or 0 instead.
            overlayView.setFreestyleCropMode(2);
            float aspectRatio = action.getRatio();
            // ORIGIN resets the image transform and clears the target ratio; every other preset
            // applies its own ratio to the current image.
            if (action != CropRatioAction.ORIGIN) {
                applyAspectRatio(aspectRatio);
            } else {
                resetToOriginRatio();
            }
            // The action's name is tracked after the ratio is applied, once per click, even when
            // the same preset is clicked again.
            trackCropRatio(action.getName());
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so the layout's root layout_* attributes are not resolved
        // against the container.
        return inflater.inflate(R.layout.ucrop_bkg_page_fragment, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        startTime = System.currentTimeMillis();
        Intent intent = getActivity().getIntent();
        resultReceiver = intent.getParcelableExtra(EXTRA_RESULT_RECEIVER);
        // Has to run first: besides reading colors it looks up the crop views and ratio views that
        // waitForLayout and setImageFromIntent use.
        applyColorOptions(intent);
        // The layout listener is registered before the image is set, so it is already in place for
        // the layout passes that follow loading.
        waitForLayout();
        setImageFromIntent(intent);
    }

    private void showLoadingDialog() {
        // Skips the dialog once the activity is finishing, for example after a load failure has
        // already called finish.
        if (getActivity().isFinishing()) {
            return;
        }
        WaitingDialogManager.showForFragment(this);
    }

    private void hideLoadingDialog() {
        WaitingDialogManager.dismiss();
    }

    /**
     * Sends one EditPhotoAsset whose source and raw-pick paths are the input path and whose crop
     * path is the output path, under "result_data" with RESULT_OK. Both URIs must be present;
     * setImageFromIntent finishes the activity when either one is missing.
     */
    private void sendResultToReceiver() {
        if (resultReceiver != null) {
            Uri inputUri = getActivityIntent().getParcelableExtra("com.jalnelix.android.lib.media.imagebox.InputUri");
            Uri outputUri = getActivityIntent().getParcelableExtra("com.jalnelix.android.lib.media.imagebox.OutputUri");
            EditPhotoAsset asset = new EditPhotoAsset(inputUri.getPath());
            asset.setCropPath(outputUri.getPath());
            asset.setRawPickPath(inputUri.getPath());
            ArrayList<EditPhotoAsset> assets = new ArrayList<>();
            assets.add(asset);
            Bundle bundle = new Bundle();
            bundle.putParcelableArrayList("result_data", assets);
            resultReceiver.send(Activity.RESULT_OK, bundle);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Stops any running image animations when the screen leaves the foreground; cropImageView
        // is null only if the views were never looked up.
        if (cropImageView != null) {
            cropImageView.cancelAllAnimations();
        }
    }

    private void setImageFromIntent(Intent intent) {
        Uri inputUri = intent.getParcelableExtra("com.jalnelix.android.lib.media.imagebox.InputUri");
        Uri outputUri = intent.getParcelableExtra("com.jalnelix.android.lib.media.imagebox.OutputUri");
        // Options are applied before the null check and before setImageUri, so limits such as the
        // maximum bitmap size and the target ratio are in place when loading starts.
        applyCropOptions(intent);
        if (inputUri != null && outputUri != null) {
            try {
                cropImageView.setImageUri(inputUri, outputUri);
            } catch (Exception e) {
                setErrorResult(e);
                getActivity().finish();
            }
        } else {
            // A missing input or output URI is reported as a NullPointerException carrying a
            // resource message, and the screen closes.
            setErrorResult(new NullPointerException(
                    getString(R.string.ucrop_error_input_data_is_absent)));
            getActivity().finish();
        }
    }

    /**
     * Reads every crop and overlay option from the intent, falling back to a default for each
     * absent extra; the deprecated getColor calls are why warnings are suppressed.
     */
    @SuppressWarnings("deprecation")
    private void applyCropOptions(Intent intent) {
        String compressionFormatName = intent.getStringExtra("com.jalnelix.android.lib.media.imagebox.CompressionFormatName");
        Bitmap.CompressFormat format = null;
        if (!TextUtils.isEmpty(compressionFormatName)) {
            // valueOf needs the exact constant name, such as JPEG or PNG; any other non-empty name
            // throws IllegalArgumentException.
            format = Bitmap.CompressFormat.valueOf(compressionFormatName);
        }
        // An absent or empty format name keeps JPEG.
        this.compressFormat = (format == null) ? DEFAULT_COMPRESS_FORMAT : format;
        this.compressQuality = intent.getIntExtra("com.jalnelix.android.lib.media.imagebox.CompressionQuality", DEFAULT_COMPRESSION_QUALITY);
        int[] allowedGestures = intent.getIntArrayExtra("com.jalnelix.android.lib.media.imagebox.AllowedGestures");
        // An array of any other length, or none at all, keeps the default {SCALE, ROTATE, ALL}.
        if (allowedGestures != null && allowedGestures.length == ALLOWED_GESTURE_COUNT) {
            this.allowedGestures = allowedGestures;
        }
        // Defaults when absent: maximum bitmap size 0, scale multiplier 10, and 500 ms for the
        // wrap-to-bounds animation.
        cropImageView.setMaxBitmapSize(intent.getIntExtra("com.jalnelix.android.lib.media.imagebox.MaxBitmapSize", 0));
        cropImageView.setMaxScaleMultiplier(intent.getFloatExtra("com.jalnelix.android.lib.media.imagebox.MaxScaleMultiplier", 10));
        cropImageView.setImageToWrapCropBoundsAnimDuration(intent.getIntExtra("com.jalnelix.android.lib.media.imagebox.ImageToCropBoundsAnimDuration", 500));
        overlayView.setDimmedColor(intent.getIntExtra("com.jalnelix.android.lib.media.imagebox.DimmedLayerColor", getResources().getColor(R.color.ucrop_color_default_dimmed)));
        overlayView.setCircleDimmedLayer(intent.getBooleanExtra("com.jalnelix.android.lib.media.imagebox.CircleDimmedLayer", false));
        overlayView.setShowCropFrame(intent.getBooleanExtra("com.jalnelix.android.lib.media.imagebox.ShowCropFrame", true));
        overlayView.setCropFrameColor(intent.getIntExtra("com.jalnelix.android.lib.media.imagebox.CropFrameColor", getResources().getColor(R.color.ucrop_color_default_crop_frame)));
        overlayView.setCropFrameStrokeWidth(intent.getIntExtra("com.jalnelix.android.lib.media.imagebox.CropFrameStrokeWidth", getResources().getDimensionPixelSize(R.dimen.ucrop_default_crop_frame_stoke_width)));
        overlayView.setShowCropCorner(intent.getBooleanExtra("com.jalnelix.android.lib.media.imagebox.ShowCropCorner", true));
        // Freestyle scaling is off only when FreeStyleCropScale is explicitly false and
        // AspectRatioMode is non-zero; both defaults turn it on.
        boolean isFreeStyle = intent.getBooleanExtra("com.jalnelix.android.lib.media.imagebox.FreeStyleCropScale", true) || intent.getIntExtra("com.jalnelix.android.lib.media.imagebox.AspectRatioMode", 0) == 0;
        overlayView.setFreestyleCropScaleEnabled(isFreeStyle);
        overlayView.setShowCropGrid(intent.getBooleanExtra("com.jalnelix.android.lib.media.imagebox.ShowCropGrid", true));
        overlayView.setCropGridRowCount(intent.getIntExtra("com.jalnelix.android.lib.media.imagebox.CropGridRowCount", 2));
        overlayView.setCropGridColumnCount(intent.getIntExtra("com.jalnelix.android.lib.media.imagebox.CropGridColumnCount", 2));
        overlayView.setCropGridColor(intent.getIntExtra("com.jalnelix.android.lib.media.imagebox.CropGridColor", getResources().getColor(R.color.ucrop_color_default_crop_grid)));
        overlayView.setCropGridStrokeWidth(intent.getIntExtra("com.jalnelix.android.lib.media.imagebox.CropGridStrokeWidth", getResources().getDimensionPixelSize(R.dimen.ucrop_default_crop_grid_stoke_width)));
        float ratioX = intent.getFloatExtra("com.jalnelix.android.lib.media.imagebox.AspectRatioX", 0);
        float ratioY = intent.getFloatExtra("com.jalnelix.android.lib.media.imagebox.AspectRatioY", 0);
        int aspectRatioSelectedByDefault = intent.getIntExtra("com.jalnelix.android.lib.media.imagebox.AspectRatioSelectedByDefault", 0);
        ArrayList<AspectRatio> aspectRatioList = intent.getParcelableArrayListExtra("com.jalnelix.android.lib.media.imagebox.AspectRatioOptions");
        // A fixed ratio from the intent wins and hides the ratio tab. For example X=16 and Y=9
        // give a target of about 1.778. Otherwise the preset list entry at the default index is
        // used, and otherwise the target is 0.
        if (ratioX > 0 && ratioY > 0) {
            if (aspectRatioTab != null) {
                aspectRatioTab.setVisibility(View.GONE);
            }
            cropImageView.setTargetAspectRatio(ratioX / ratioY);
        } else if (aspectRatioList != null && aspectRatioSelectedByDefault < aspectRatioList.size()) {
            cropImageView.setTargetAspectRatio(aspectRatioList.get(aspectRatioSelectedByDefault).getAspectRatioX() / aspectRatioList.get(aspectRatioSelectedByDefault).getAspectRatioY());
        } else {
            // With neither source the target is 0, the same value resetToOriginRatio applies.
            cropImageView.setTargetAspectRatio(0.0F);
        }
        int maxSizeX = intent.getIntExtra("com.jalnelix.android.lib.media.imagebox.MaxSizeX", 0);
        int maxSizeY = intent.getIntExtra("com.jalnelix.android.lib.media.imagebox.MaxSizeY", 0);
        // Both limits must be positive; a single positive value leaves the result size unlimited
        // in both directions.
        if (maxSizeX > 0 && maxSizeY > 0) {
            cropImageView.setMaxResultImageSizeX(maxSizeX);
            cropImageView.setMaxResultImageSizeY(maxSizeY);
        }
        // The saved state is only stored here; the layout listener in waitForLayout applies it.
        if (intent.hasExtra("com.jalnelix.android.lib.media.imagebox.CropInfo")) {
            savedCropInfo = (SavedCropInfo) intent.getSerializableExtra("com.jalnelix.android.lib.media.imagebox.CropInfo");
        }
    }

    /**
     * The cast is unchecked, so asking for the wrong view type fails with ClassCastException where
     * the result is assigned. getView() must be non-null, which holds from onViewCreated onward.
     */
    @SuppressWarnings("unchecked")
    private <T extends View> T findView(@IdRes int id) {
        return (T)getView().findViewById(id);
    }

    /**
     * Besides reading colors, this triggers the view setup, so callers rely on it having run
     * before any crop view is touched.
     */
    private void applyColorOptions(Intent intent) {
        statusBarColor = intent.getIntExtra("com.jalnelix.android.lib.media.imagebox.StatusBarColor", ContextCompat.getColor(getActivity(), R.color.ucrop_color_statusbar));
        toolbarColor = intent.getIntExtra("com.jalnelix.android.lib.media.imagebox.ToolbarColor", ContextCompat.getColor(getActivity(), R.color.ucrop_color_toolbar));
        activeControlsColor = intent.getIntExtra("com.jalnelix.android.lib.media.imagebox.UcropColorControlsWidgetActive", ContextCompat.getColor(getActivity(), R.color.ucrop_color_active_controls_color));
        toolbarWidgetColor = intent.getIntExtra("com.jalnelix.android.lib.media.imagebox.UcropToolbarWidgetColor", ContextCompat.getColor(getActivity(), R.color.ucrop_color_toolbar_widget));
        cancelDrawable = intent.getIntExtra("com.jalnelix.android.lib.media.imagebox.UcropToolbarCancelDrawable", R.drawable.ucrop_ic_cross);
        cropDrawable = intent.getIntExtra("com.jalnelix.android.lib.media.imagebox.UcropToolbarCropDrawable", R.drawable.ucrop_ic_done);
        titleText = intent.getStringExtra("com.jalnelix.android.lib.media.imagebox.UcropToolbarTitleText");
        // Only a missing title falls back to the resource string; an empty string is kept as
        // given.
        titleText = titleText == null ? getResources().getString(R.string.ucrop_label_edit_photo) : titleText;
        logoColor = intent.getIntExtra("com.jalnelix.android.lib.media.imagebox.UcropLogoColor", ContextCompat.getColor(getActivity(), R.color.ucrop_color_default_logo));
        // The extra is a hide flag, so it is inverted here; it defaults to showing the controls.
        showBottomControls = !intent.getBooleanExtra("com.jalnelix.android.lib.media.imagebox.HideBottomControls", false);
		rootBackgroundColor = intent.getIntExtra("com.jalnelix.android.lib.media.imagebox.UcropRootViewBackgroundColor", ContextCompat.getColor(getActivity(), R.color.ucrop_color_crop_background));
		findView(R.id.controls_wrapper).setBackgroundColor(rootBackgroundColor);
        applyStatusBar();
        // Runs after logoColor, rootBackgroundColor and showBottomControls are assigned, because
        // initCropView reads all three.
        initCropView();
        initRatioViews();
        initPlaceholder();
    }

    /**
     * Wires the six ratio layouts to the shared click listener and registers each one in all three
     * maps, then starts with ORIGIN highlighted.
     */
    private void initRatioViews() {
        View ratio1x1Image, ratio16x9Image, ratio9x16Image, ratio3x4Image, ratio4x3Image, originImage;
        View ratio1x1Text, ratio16x9Text, ratio9x16Text, ratio3x4Text, ratio4x3Text, originText;
        ViewGroup ratio1x1Layout, ratio16x9Layout, ratio9x16Layout, ratio3x4Layout, ratio4x3Layout;
        originRatioLayout = findView(R.id.ucrop_origin_ratio_layout);
        originImage = findView(R.id.ucrop_origin_ratio_image);
        originText = findView(R.id.ucrop_origin_ratio_text);
        ratio1x1Layout = findView(R.id.ucrop_1_1_ratio_layout);
        ratio1x1Image = findView(R.id.ucrop_1_1_ratio_image);
        ratio1x1Text = findView(R.id.ucrop_1_1_ratio_text);
        ratio16x9Layout = findView(R.id.ucrop_16_9_ratio_layout);
        ratio16x9Image = findView(R.id.ucrop_16_9_ratio_image);
        ratio16x9Text = findView(R.id.ucrop_16_9_ratio_text);
        ratio9x16Layout = findView(R.id.ucrop_9_16_ratio_layout);
        ratio9x16Image = findView(R.id.ucrop_9_16_ratio_image);
        ratio9x16Text = findView(R.id.ucrop_9_16_ratio_text);
        ratio3x4Layout = findView(R.id.ucrop_3_4_ratio_layout);
        ratio3x4Image = findView(R.id.ucrop_3_4_ratio_image);
        ratio3x4Text = findView(R.id.ucrop_3_4_ratio_text);
        ratio4x3Layout = findView(R.id.ucrop_4_3_ratio_layout);
        ratio4x3Image = findView(R.id.ucrop_4_3_ratio_image);
        ratio4x3Text = findView(R.id.ucrop_4_3_ratio_text);

        originRatioLayout.setOnClickListener(ratioClickListener);
        ratio1x1Layout.setOnClickListener(ratioClickListener);
        ratio16x9Layout.setOnClickListener(ratioClickListener);
        ratio9x16Layout.setOnClickListener(ratioClickListener);
        ratio3x4Layout.setOnClickListener(ratioClickListener);
        ratio4x3Layout.setOnClickListener(ratioClickListener);

        // Each layout is paired with its image and text, so selection highlights both together.
        ratioChildViews.put(originRatioLayout,Arrays.asList(originImage, originText));
        ratioChildViews.put(ratio1x1Layout,Arrays.asList(ratio1x1Image, ratio1x1Text));
        ratioChildViews.put(ratio16x9Layout,Arrays.asList(ratio16x9Image, ratio16x9Text));
        ratioChildViews.put(ratio9x16Layout,Arrays.asList(ratio9x16Image, ratio9x16Text));
        ratioChildViews.put(ratio3x4Layout,Arrays.asList(ratio3x4Image, ratio3x4Text));
        ratioChildViews.put(ratio4x3Layout,Arrays.asList(ratio4x3Image, ratio4x3Text));

        viewToAction.put(originRatioLayout, CropRatioAction.ORIGIN);
        viewToAction.put(ratio1x1Layout, CropRatioAction.RATIO_1_1);
        viewToAction.put(ratio16x9Layout, CropRatioAction.RATIO_16_9);
        viewToAction.put(ratio9x16Layout, CropRatioAction.RATIO_9_16);
        viewToAction.put(ratio3x4Layout, CropRatioAction.RATIO_3_4);
        viewToAction.put(ratio4x3Layout, CropRatioAction.RATIO_4_3);

        actionToView.put(CropRatioAction.ORIGIN, originRatioLayout);
        actionToView.put(CropRatioAction.RATIO_1_1, ratio1x1Layout);
        actionToView.put(CropRatioAction.RATIO_16_9, ratio16x9Layout);
        actionToView.put(CropRatioAction.RATIO_9_16, ratio9x16Layout);
        actionToView.put(CropRatioAction.RATIO_3_4, ratio3x4Layout);
        actionToView.put(CropRatioAction.RATIO_4_3, ratio4x3Layout);

        // The first selection happens before any saved state is restored; restoreCropInfo may then
        // change it.
        selectRatioView(originRatioLayout);
    }

	/**
	 * Clears gestures such as zoom and pan first, then sets a target ratio of 0 and refits the
	 * image.
	 */
	private void resetToOriginRatio() {
		cropImageView.resetImageTransform();
		applyAspectRatio(0.0F);
	}

	/**
	 * The target is set before setImageToWrapCropBounds, so the refit uses the new ratio. Values
	 * are expected to be 0 or greater.
	 */
	private void applyAspectRatio(@FloatRange(from =0) float aspectRatio) {
		cropImageView.setTargetAspectRatio(aspectRatio);
		cropImageView.setImageToWrapCropBounds();
	}

	private void initPlaceholder() {
    }

    private void applyStatusBar() {
        setStatusBarColor(statusBarColor);
    }

    /**
     * Reads the activity's intent on every call rather than caching it.
     */
    private Intent getActivityIntent() {
        return getActivity().getIntent();
    }

    private void initCropView() {
        ucropView = findView(R.id.ucrop);
        cropImageView = ucropView.getCropImageView();
        overlayView = ucropView.getOverlayView();
        // The check uses containsKey, so an absent key leaves the overlay's own freestyle setting
        // unchanged instead of forcing the default true.
        if (getActivityIntent().getExtras() != null && getActivityIntent().getExtras().containsKey("com.jalnelix.android.lib.media.imagebox.FreeStyleCrop")) {
            overlayView.setFreestyleCropEnabled(getActivityIntent().getExtras().getBoolean("com.jalnelix.android.lib.media.imagebox.FreeStyleCrop", true));
        }
        if (getActivityIntent().getExtras() != null && getActivityIntent().getExtras().containsKey("com.jalnelix.android.lib.media.imagebox.JustCrop")) {
            justCrop = getActivityIntent().getExtras().getBoolean("com.jalnelix.android.lib.media.imagebox.JustCrop", false);
        }

        // Registered before setImageFromIntent loads the image, so load success and failure both
        // reach transformListener.
        cropImageView.setTransformImageListener(transformListener);
        ((ImageView) findView(R.id.image_view_logo)).setColorFilter(logoColor, PorterDuff.Mode.SRC_ATOP);
        findView(R.id.ucrop_frame).setBackgroundColor(rootBackgroundColor);

        // With the bottom controls hidden, the crop frame's bottom margin is removed and a
        // relayout is requested so it takes effect. The cast requires the frame to sit inside a
        // RelativeLayout.
        if(!showBottomControls){
            ((RelativeLayout.LayoutParams)(findView(R.id.ucrop_frame).getLayoutParams())).bottomMargin = 0;
            findView(R.id.ucrop_frame).requestLayout();
        }
    }

    /**
     * Only on API 21 and up: the window flag must be set for the status bar color to be drawn.
     */
    private void setStatusBarColor(@ColorInt int color) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getActivity().getWindow();
            if (window != null) {
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(color);
            }
        }
    }

    /**
     * Captures target ratio, scale, translation and the current preset's ordinal. The caller can
     * pass it back as the CropInfo extra to rebuild the same crop, so the ordinal stays valid only
     * while the preset order stays the same.
     */
    private SavedCropInfo buildCropInfo() {
        SavedCropInfo cropInfo = new SavedCropInfo();
        cropInfo.setAspectRatio(cropImageView.getTargetAspectRatio());
        cropInfo.setImageScaleSize(cropImageView.getCurrentScale());
        cropInfo.setTranslateX(cropImageView.getTranslatedX());
        cropInfo.setTranslateY(cropImageView.getTranslatedY());
        cropInfo.setAspectRationModel(getCurrentRatioAction().ordinal());
        return cropInfo;
    }

    /**
     * Falls back to ORIGIN before any selection; after initRatioViews a layout is always selected.
     */
    private CropRatioAction getCurrentRatioAction() {
        if (selectedRatioView == null) {
            return CropRatioAction.ORIGIN;
        }
        return viewToAction.get(selectedRatioView);
    }

    /**
     * Queues the runnable on the view's UI-thread message queue; getView() must still be non-null
     * when this is called.
     */
    private void postToView(Runnable runnable) {
        this.getView().post(runnable);
    }

    /**
     * Without an input URI no listener is added; setImageFromIntent then reports the error and
     * finishes.
     */
    private void waitForLayout() {
        Uri inputUri = getActivityIntent().getParcelableExtra("com.jalnelix.android.lib.media.imagebox.InputUri");
        if (inputUri == null) {
            return;
        }
		cropImageView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				// Runs on every layout pass until the image is usable: shows the loading dialog
				// and hides the image each time.
				showLoadingDialog();
				cropImageView.setAlpha(0);
				// Keeps listening until the view reports a positive initial scale, meaning the
				// image has been fitted.
				if (cropImageView.getInitScale() <= 0) {
					return;
				}
				// Removes itself so the restore below runs once.
				cropImageView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
				// Switches to a background thread and posts straight back to the UI thread, so the
				// restore runs after the current layout pass has finished.
				AsyncRunner.runInBackground(new Runnable() {
					@Override
					public void run() {
						// With nothing to restore, the image is simply revealed and the dialog
						// dismissed.
						if (savedCropInfo == null) {
							postToView(new Runnable() {
								@Override
								public void run() {
									hideLoadingDialog();
									cropImageView.setAlpha(1);
								}
							});
							return;
						}
						postToView(new Runnable() {
							@Override
							public void run() {
								restoreCropInfo(savedCropInfo);
							}
						});
					}
				});
			}
		});
	}

    /**
     * Sets the ratio, highlights the matching preset and sets freestyle mode 1 for ORIGIN and 0
     * otherwise. After 500 ms it applies scale and translation and reveals the image.
     */
    private void restoreCropInfo(final SavedCropInfo cropInfo) {
        cropImageView.setTargetAspectRatio(cropInfo.getAspectRatio());
		CropRatioAction action = CropRatioAction.getAction(cropInfo.getAspectRationModel());
		View view = actionToView.get(action);
        // A stored model with no matching layout highlights the origin layout, while the freestyle
        // mode still follows the decoded action.
        if(view == null) {
            view = originRatioLayout;
        }
        selectRatioView(view);
        overlayView.setFreestyleCropMode(action == CropRatioAction.ORIGIN ? 1 : 0);
        // The dialog is dismissed and the image shown only inside this delayed runnable, so the
        // image stays hidden for those 500 ms.
        cropImageView.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (ucropView != null) {
					ucropView.applyCropInfo(cropInfo);
				}
				hideLoadingDialog();
				cropImageView.setAlpha(1);
			}
        }, 500);
    }

    /**
     * Null is ignored. Any other view becomes selectedRatioView, even one missing from
     * ratioChildViews.
     */
    private void selectRatioView(View view) {
        if (view == null) {
            return;
        }
        selectedRatioView = view;
        List<View> childViews = ratioChildViews.get(view);
        // For a registered layout, every preset's children are cleared first and then only the
        // chosen preset's are set, so exactly one preset is highlighted.
        if (childViews != null) {
            for (List<View> list : ratioChildViews.values()) {
                for (View v : list) {
                    v.setSelected(false);
                }
            }
            for(View v : childViews) {
                v.setSelected(true);
            }
        }
    }

    private void showRotationAngle(float rotationAngle) {
        if (rotationText != null) {
            // Formats with one decimal in the default locale, e.g. 12.345 becomes "12.3°", or
            // "12,3°" where the comma is the decimal separator.
            rotationText.setText(String.format(Locale.getDefault(), "%.1f°", rotationAngle));
        }
    }

    private void showScalePercent(float scalePercent) {
        if (scaleText != null) {
            // The scale factor is truncated to a whole percentage, e.g. 1.257 becomes "125%".
            scaleText.setText(String.format(Locale.getDefault(), "%d%%", (int) (scalePercent * 100)));
        }
    }

    /**
     * Does nothing when the bottom controls are hidden; otherwise the tab and panel fields must be
     * non-null.
     */
    private void selectState(int state) {
        if (!showBottomControls) {
            return;
        }
        aspectRatioTab.setSelected(state == R.id.state_aspect_ratio);
        rotateTab.setSelected(state == R.id.state_rotate);
        scaleTab.setSelected(state == R.id.state_scale);
        aspectRatioPanel.setVisibility(state == R.id.state_aspect_ratio ? View.VISIBLE : View.GONE);
        rotatePanel.setVisibility(state == R.id.state_rotate ? View.VISIBLE : View.GONE);
        scalePanel.setVisibility(state == R.id.state_scale ? View.VISIBLE : View.GONE);

        animateStateTabs(state);

        // Maps the tab to its allowedGestures index: scale 0, rotate 1, anything else 2.
        if (state == R.id.state_scale) {
            applyAllowedGestures(0);
        } else if (state == R.id.state_rotate) {
            applyAllowedGestures(1);
        } else {
            applyAllowedGestures(2);
        }
    }

    /**
     * Starts a delayed transition on the photobox root, so the label visibility changes below are
     * animated.
     */
    private void animateStateTabs(int state) {
        TransitionManager.beginDelayedTransition(findView(R.id.ucrop_photobox), transition);
        scaleTab.findViewById(R.id.text_view_scale).setVisibility(state == R.id.state_scale ? View.VISIBLE : View.GONE);
        aspectRatioTab.findViewById(R.id.text_view_crop).setVisibility(state == R.id.state_aspect_ratio ? View.VISIBLE : View.GONE);
        rotateTab.findViewById(R.id.text_view_rotate).setVisibility(state == R.id.state_rotate ? View.VISIBLE : View.GONE);
    }

    /**
     * Scaling follows the chosen entry; for example, index 1 in the default array is
     * GESTURE_ROTATE, so scaling is turned off. Rotation is always disabled, whatever the entry
     * says.
     */
    private void applyAllowedGestures(int index) {
        cropImageView.setScaleEnabled(allowedGestures[index] == GESTURE_ALL || allowedGestures[index] == GESTURE_SCALE);
        // 禁止旋转
        cropImageView.setRotateEnabled(false);
    }

    /**
     * Saves with the configured format and quality. Both callbacks dismiss the dialog, set the
     * activity result, track the save and finish the activity.
     */
    protected void cropImage() {
        isProcessing = true;
        final long start = System.currentTimeMillis();
        cropImageView.cropAndSaveImage(compressFormat, compressQuality,
                new CropResultCallback() {
                    @Override
                    public void onCropSuccess(Uri uri, int offsetX, int offsetY, int imageWidth, int imageHeight) {
                        hideLoadingDialog();
                        if(justCrop){
                            // The receiver is notified before the activity result is set, and only
                            // in just-crop mode.
                            sendResultToReceiver();
                        }
                        setCropResult(uri, cropImageView.getTargetAspectRatio(), offsetX, offsetY, imageWidth, imageHeight);
                        // Measures only the save itself; trackCropSave separately reports the time
                        // since the screen opened.
                        long duration = System.currentTimeMillis() - start;
                        trackCropSave(duration, imageWidth, imageHeight);
                        getActivity().finish();
                    }

                    @Override
                    public void onCropFailure(Throwable t) {
                        // The OK button is re-enabled before the screen closes on failure.
                        findView(R.id.ucrop_btn_ok).setEnabled(true);
                        hideLoadingDialog();
                        setErrorResult(t);
                        long duration = System.currentTimeMillis() - start;
                        trackCropSave(duration, 0, 0);
                        getActivity().finish();
                    }
                });
    }

    /**
     * Reports the source image size, the output size (0 by 0 on failure), the time since
     * onViewCreated as "duration" and the save time as "crop_duration"; rotation is always
     * reported as 0.
     */
    private void trackCropSave(long duration, int outputWidth, int outputHeight) {
        Map<String,Object> map = new HashMap<>();
        int width = cropImageView.getImageOriginWidth();
        int height = cropImageView.getImageOriginHeight();
        map.put("rotation", 0);
        map.put("width", width);
        map.put("height", height);
        map.put("outputWidth", outputWidth);
        map.put("outputHeight", outputHeight);
        map.put("duration", System.currentTimeMillis() - startTime);
        map.put("crop_duration", duration);
        EditTracker.trackEvent("clickCropSave", "photo_crop", map);
    }

    private void trackCropCancel() {
        EditTracker.trackWithPage("clickCropCancel", "photo_crop");
    }

    private void trackCropRatio(String ratio) {
        Map<String,Object> map = new HashMap<>();
        map.put("ratio", ratio);
        EditTracker.trackEvent("clickCropRatio", "photo_crop", map);
    }

    private void trackCropReset() {
        EditTracker.trackWithPage("clickCropReset", "photo_crop");
    }

    /**
     * The result carries the saved crop's URI, ratio, size and offsets, plus a CropInfo snapshot
     * under the same key that applyCropOptions reads, so a later launch can restore this crop.
     */
    protected void setCropResult(Uri uri, float ratio, int offsetX, int offsetY, int imageWidth, int imageHeight) {
        getActivity().setResult(Activity.RESULT_OK, new Intent()
                .putExtra("com.jalnelix.android.lib.media.imagebox.OutputUri", uri)
                .putExtra("com.jalnelix.android.lib.media.imagebox.CropAspectRatio", ratio)
                .putExtra("com.jalnelix.android.lib.media.imagebox.ImageWidth", imageWidth)
                .putExtra("com.jalnelix.android.lib.media.imagebox.ImageHeight", imageHeight)
                .putExtra("com.jalnelix.android.lib.media.imagebox.OffsetX", offsetX)
                .putExtra("com.jalnelix.android.lib.media.imagebox.OffsetY", offsetY)
                .putExtra("com.jalnelix.android.lib.media.imagebox.CropInfo", buildCropInfo()));
    }

    protected void setErrorResult(Throwable throwable) {
        // Result code 96 marks an error; the throwable travels as a Serializable extra under the
        // Error key.
        getActivity().setResult(96, new Intent()
                .putExtra("com.jalnelix.android.lib.media.imagebox.Error", throwable));
    }

    /**
     * Source-only annotation that limits int parameters and fields to the four GESTURE_* constants
     * for lint checks.
     */
    @Retention(RetentionPolicy.SOURCE)
    @IntDef({GESTURE_NONE, GESTURE_SCALE, GESTURE_ROTATE, GESTURE_ALL})
    public @interface GestureTypes {}

}
