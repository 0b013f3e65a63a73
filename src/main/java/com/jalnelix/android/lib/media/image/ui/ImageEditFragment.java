/*
 * Hosts the single-photo editor: it decodes the asset passed in its arguments through
 * ImageEditController, shows it in a GPU image view wrapper, and restores the saved rotation,
 * filter, effect, picture template, bubbles, pasters and tags from the asset's edit context. User
 * actions from the host ImageEditActivity and its panels arrive as listener callbacks, and they
 * change the current filter, effect, template and sticker elements held in fields here.
 * getPhotoAsset writes that state back into the edit context. When hasEditChanges finds a change,
 * it also renders and saves a new bitmap. A main-looper handler polls readiness after resume and
 * reports a timeout, and a GIF that is still pending blocks most edits until the user confirms a
 * dialog.
 */
package com.jalnelix.android.lib.media.image.ui;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.util.Size;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;

import com.alibaba.fastjson.JSON;
import com.fenvolin.util.BitmapFactoryWrapper;
import com.jalnelix.android.lib.media.base.IBubbleInfo;
import com.jalnelix.android.lib.media.base.IBubbles;
import com.jalnelix.android.lib.media.base.IFilterContext;
import com.jalnelix.android.lib.media.base.IPasterContext;
import com.jalnelix.android.lib.media.base.IPasters;
import com.jalnelix.android.lib.media.base.ImageAssetInfo;
import com.jalnelix.android.lib.media.base.editcontext.ICropInfo;
import com.jalnelix.android.lib.media.base.editcontext.IPictureTemplateInfo;
import com.jalnelix.android.lib.media.base.flow.EditContext;
import com.jalnelix.android.lib.media.base.helper.KeyboardHeightObserver;
import com.jalnelix.android.lib.media.base.tag.TagData;
import com.jalnelix.android.lib.media.base.util.AsyncRunner;
import com.jalnelix.android.lib.media.base.util.BitmapUtil2;
import com.jalnelix.android.lib.media.base.util.CacheFileManager;
import com.jalnelix.android.lib.media.base.util.DebugLogger;
import com.jalnelix.android.lib.media.base.util.DebugUtils;
import com.jalnelix.android.lib.media.base.util.ScreenUtils;
import com.jalnelix.android.lib.media.base.widget.ConfirmDialog;
import com.jalnelix.android.lib.media.image.ImageEditConfig;
import com.jalnelix.android.lib.media.image.data.EditBitmapInfo;
import com.jalnelix.android.lib.media.image.data.EditPhotoAsset;
import com.jalnelix.android.lib.media.image.data.FilterContext;
import com.jalnelix.android.lib.media.image.filter.FilterChangeListener;
import com.jalnelix.android.lib.media.image.gpuimage.filter.GPUImageFilter;
import com.jalnelix.android.lib.media.image.gpuimage.filter.core.ImageFilterEngine;
import com.jalnelix.android.lib.media.image.ucrop.UCropRequest;
import com.jalnelix.android.lib.media.image.ucrop.model.CropBkgInfo;
import com.jalnelix.android.lib.media.image.ucrop.model.SavedCropInfo;
import com.jalnelix.android.lib.media.image.ui.widget.GPUImageViewWrapper3;
import com.jalnelix.android.lib.media.image.ui.widget.PicElement;
import com.jalnelix.android.lib.media.image.ui.widget.pic_template.PicTemplate;
import com.jalnelix.android.lib.media.imagebox.R;
import com.jalnelix.android.lib.media.materialbox.effect.paster.TCPasterViewInfo;
import com.jalnelix.android.lib.media.materialbox.model.BizPicTemplateMaterial;
import com.jalnelix.android.lib.media.materialbox.model.FilterBizMaterialList;
import com.jalnelix.android.lib.media.materialbox.model.FilterMaterial;
import com.jalnelix.android.lib.media.materialbox.model.Material;
import com.jalnelix.android.lib.media.materialbox.model.MusicMaterial;
import com.jalnelix.android.lib.media.materialbox.model.PasterMaterial;
import com.jalnelix.android.lib.media.materialbox.model.PicTemplateBackgroundInfo;
import com.jalnelix.android.lib.media.materialbox.model.PicTemplateTransform;
import com.jalnelix.android.lib.media.materialbox.model.PicTmpImageInfo;
import com.jalnelix.android.lib.media.materialbox.model.PictureTemplateMaterial;
import com.jalnelix.android.lib.media.materialbox.model.TransformItem;
import com.jalnelix.android.lib.media.ugckit.bubble.viewmodels.BubbleEditViewModel;
import com.jalnelix.android.lib.media.ugckit.sticker.DecorationElement;
import com.jalnelix.android.lib.media.ugckit.sticker.DecorationElementContainerView;
import com.jalnelix.android.lib.media.ugckit.sticker.ElementContainerView;
import com.jalnelix.android.lib.media.ugckit.sticker.RuleLineElementContainerView;
import com.jalnelix.android.lib.media.ugckit.sticker.StickerElement;
import com.jalnelix.android.lib.media.ugckit.sticker.StickerHelper;
import com.jalnelix.android.lib.media.ugckit.utils.ListUtils;
import com.jalnelix.android.lib.media.ugckit.utils.PasterViewFactory;
import com.jalnelix.android.lib.media.ugckit.utils.ToastUtils2;
import com.jalnelix.android.lib.media.ugckit.video.player.MusicPlayer2;
import com.jalnelix.android.lib.media.ugckit.view.OperateCategoryListPanel;
import com.jalnelix.android.lib.media.ugckit.view.WaitingDialogManager;
import com.jalnelix.android.lib.media.ugckit.view.bubble.TCBubbleViewInfo;
import com.jalnelix.android.lib.media.ugckit.view.bubble.TCBubbleViewParams;
import com.jalnelix.android.lib.media.ugckit.view.filter.FilterApplyParams;
import com.jalnelix.android.lib.media.ugckit.view.music.data.MusicInfo;
import com.jalnelix.android.lib.media.ugckit.view.pictemplate.data.PicTemplateInfo;

import melrelor.bitmap2.EditTracker;
import melrelor.bitmap2.RectUtils;
import melrelor.dialog2.ConfirmListener;
import melrelor.imagefilter.AssetApplierHub;
import melrelor.imagefilter.BitmapMergeHelper;
import melrelor.imagefilter.ImageFilterPipeline;
import melrelor.imageedit.ImageEditController;
import melrelor.overlay.BaseStickerElement;
import melrelor.overlay.CutoutStickerElement;
import melrelor.overlay.FontBubbleSticker;
import melrelor.photoedit.PhotoViewModel;
import melrelor.tag2.PhotoAssetProvider;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;

/**
 * Description: 编辑图片fragment
 *
 */
public class ImageEditFragment extends Fragment implements FilterChangeListener,
        OperateCategoryListPanel.TagClickListener, OperateCategoryListPanel.PanelFrontClickListener,
        OperateCategoryListPanel.TapTouchListener, PhotoAssetProvider {

    /**
     * One tag is shared by DebugLogger and android.util.Log output, so every trace from this class
     * can be filtered together.
     */
    private static final String              TAG                 = "ImageEditFragment";
    /**
     * Readiness check posted from onResume; handleMessage switches on the literal 1, so this value
     * and that case label must stay equal.
     */
    private static final int MSG_CHECK_READY = 1;
    /**
     * Delay before the first readiness check; if the fragment is still not ready then, the loading
     * dialog is shown.
     */
    private static final long                CHECK_DELAY_MS = 300L;
    /**
     * Timeout message; handleMessage switches on the literal 2, so this value and that case label
     * must stay equal.
     */
    private static final int MSG_TIMEOUT = 2;
    /**
     * After this delay, a fragment that is still not ready makes the controller report that its
     * load thread was skipped.
     */
    private static final long                TIMEOUT_MS = 3000L;

    /**
     * Argument key holding the Parcelable EditPhotoAsset read in onViewCreated; without it
     * photoAsset stays null and loading fails.
     */
    public static final String EXTRA_IMAGE_ASSET  = "ImageShowFragment_image_path";
    /**
     * Argument key for the pixel limit; a value below ImageEditConfig.loadMaxPhotoPixel() is
     * raised to that configured minimum.
     */
    public static final String EXTRA_MAX_PHOTO_PIXEL = "max_photo_pixel";
    /**
     * Argument key for a boolean handed to the controller's setThumbEnabled; it defaults to false
     * when absent.
     */
    public static final String EXTRA_MAX_MAKE_COMPRESS = "max_make_compress";
    /** 是否自动添加标签 */
    public  static final String EXTRA_AUTO_ADD_TAG = "auto_add_tag";
    /** 是否预加载 */
    public static final String EXTRA_PRE_LOAD = "is_pre_load_frag";

    /**
     * Assigned in onViewCreated; every display, template and filter call goes through it, so it is
     * null only before the view exists.
     */
    private GPUImageViewWrapper3 imageWrapper                   = null;
    /**
     * Filter in use; applyFilter sets it to null when it receives the filter whose effect id is
     * FilterMaterial.ORIGINAL_FILTER_EFFECT_ID.
     */
    private FilterContext                    currentFilter = null;
    /**
     * Effect in use; unlike currentFilter it is replaced by every IFilterContext passed to
     * applyEffect and is never set back to null here.
     */
    private FilterContext                    currentEffect = null;

    /**
     * Bubble infos rebuilt from the saved edit context; hasEditChanges compares this list with
     * savedBubbles.
     */
    private final ArrayList<TCBubbleViewInfo> bubbleViews = new ArrayList<>();
    /**
     * Snapshot of the asset's bubbles taken in syncEditContext; also read by collectMaterialIds to
     * add bubble material ids.
     */
    private final ArrayList<IBubbleInfo>      savedBubbles        = new ArrayList<>();
    /**
     * Paster infos restored from the edit context by addPasters; compared with savedPasters in
     * hasEditChanges.
     */
    private final ArrayList<TCPasterViewInfo> pasterViewInfos     = new ArrayList<>();
    /**
     * Snapshot of the asset's pasters taken in syncEditContext, then read by collectMaterialIds.
     */
    private final ArrayList<IPasterContext>   savedPasters        = new ArrayList<>();

    /**
     * Filter and effect contexts found in the asset when it was loaded; they are the baselines
     * that filter and effect changes are measured against.
     */
    private FilterContext baselineFilter;
    private FilterContext baselineEffect;
    /**
     * Rebuilt as a new object on each syncEditContext and stored into the image info.
     */
    private PicTemplateInfo      picTemplateInfo;

    /**
     * Activity-scoped, so the bubble selection it holds is shared with the bubble panel fragment.
     */
    protected BubbleEditViewModel           bubbleViewModel      = null;

    /**
     * Set to true after a successful crop result and not cleared in this class, so from then on
     * hasEditChanges always reports a change.
     */
    private   boolean                       cropChanged;

    /**
     * Owns the tag (PicElement) layer; set to null in releaseAll, so tag calls must not run after
     * onDestroy.
     */
    private TagPasterManager                                         tagManager        = null;
    private final Map<Material, StickerElement> materialElements = new HashMap<>();
    /**
     * Crop result extra kept when it is a SavedCropInfo; when set, updateGpuBitmap lays the image
     * out over the crop background, and the id of that background is recorded.
     */
    private SavedCropInfo savedCropInfo;

    /**
     * Runs on the main looper, so the readiness checks and the loading dialog calls in
     * handleMessage happen on the UI thread.
     */
    private Handler                           readyHandler        = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            DebugLogger.logWithTag(TAG, "handleMessage=>" + msg.what);
            // Both messages are posted together from onResume; neither case posts itself again, so
            // each resume gives one check and one timeout.
            switch (msg.what) {
                // Readiness check: when ready, pending checks are dropped; otherwise the loading
                // dialog is shown and stays up until dismissLoadingProgress runs.
                case 1:
                    // 处理条件检查
                    if (isReady()) {
                        DebugLogger.logWithTag(TAG, "isReady");
                        this.removeMessages(1);
                    } else {
                        showLoadingProgress();
                    }
                    break;
                // Timeout: fires only if onFragmentReady has not yet run, and only while the
                // controller exists.
                case 2:
                    //超时处理
                    if (!isReady() && imageEditController != null) {
                        imageEditController.reportLoadThreadSkipped();
                    }
                    break;
            }
        }
    };

    /**
     * The bitmap last handed over by the loader or the crop; rotation is applied on top of it when
     * shown, and it is the source for refreshBitmap.
     */
    private Bitmap                            loadedBitmap;

    /**
     * Current display angle; 0 and 360 both mean unrotated, and applyRotatedBitmap stores 360 as
     * 0.
     */
    private int rotation;

    private EditPhotoAsset photoAsset;

    private ImageEditController imageEditController;

    private AssetApplierHub                          assetApplierHub;

    /**
     * Pixel limit for decoding the crop result and compressing the composed output; never below
     * the configured minimum.
     */
    private int maxPixel;

    /** 图片的角度 （编辑前）*/
    private int editRotation;

    /**
     * Template applied now, or null for none; resetToOriginal sets it back to null.
     */
    private BizPicTemplateMaterial picTemplateMaterial;
    /**
     * Template waiting for the bitmap to load; applyPendingTemplate applies it once
     * applyLoadedBitmap has finished.
     */
    private BizPicTemplateMaterial pendingPicTemplate;

    /**
     * Guards confirmGifEdit so that repeated taps while the dialog is open do not stack more
     * dialogs; the dialog's dismiss listener clears it.
     */
    private boolean gifWarningShowing = false;
    
    /**
     * When false, restoreTags does nothing and onIntercept never takes touch events.
     */
    private boolean autoAddTag;

    /**标记是否是预加载界面*/
    private boolean preLoad;
    /**
     * Activity-scoped model that receives the finished asset and the fragment tags for shown and
     * hidden fragments.
     */
    private PhotoViewModel         photoViewModel;
    /**
     * Time in milliseconds when loading started; onLoadFinish receives the time elapsed since
     * then.
     */
    private long loadStartTime;
    /**
     * Declared volatile so a write on one thread is seen on any other; the handler reads it on the
     * main looper.
     */
    private volatile boolean                     ready;
    public static ImageEditFragment newInstance() {
        return new ImageEditFragment();
    }

    /**
     * Delegates to the controller, which only exists after onViewCreated; every edit entry point
     * checks this first.
     */
    public boolean isGifPending() {
        return imageEditController.isGifPending();
    }

    /**
     * The positive button leaves the tags in place and goes straight to the crop screen; the
     * negative button only closes the dialog.
     */
    private void showRemoveTagDialog() {
        AlertDialog dialog = new AlertDialog.Builder(getContext())
                .create();
        dialog.setMessage(getString(R.string.crop_remove_tag_tip));
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.crop_confirm_txt), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                releaseAndCrop();
            }
        });
        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.crop_cancel_txt), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        dialog.show();
    }

    /**
     * Returns whether a GIF is pending even when no dialog is shown because one is already open,
     * so callers can block their action either way.
     */
    private boolean confirmGifEdit(ConfirmListener listener) {
        boolean show = isGifPending();
        if (show && !gifWarningShowing) {
            ImageEditFragment frag = this;
            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
            builder.setMessage("编辑后，GIF将会变为静态图，确定继续吗？");
            builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    // Captured fragment reference so the dismiss listener clears the flag,
                    // whichever button closed the dialog.
                    frag.gifWarningShowing = false;
                }
            });
            builder.setPositiveButton(getString(R.string.str_btn_confirm),
                    (dialog, which) -> frag.onGifConfirm(listener, dialog, which));
            builder.setNegativeButton(getString(R.string.str_btn_cancel),
                    (dialog, which) -> onGifCancel(listener, dialog, which));
            builder.show();
            gifWarningShowing = true;
        }
        return show;
    }

    /**
     * Resumes the GIF edit before notifying the listener, so a deferred action such as
     * applyPicTemplateWhenReady sees a non-pending state.
     */
    private void onGifConfirm(ConfirmListener listener, DialogInterface dialog, int which) {
        imageEditController.resumeGifEdit(photoAsset);
        Map<String, Object> map = new HashMap<>();
        map.put("result", "1");
        EditTracker.trackEvent("gifTransitionAlert", "photo_edit", map);
        if (listener != null) {
            listener.onPositiveButtonClick();
        }
    }

    /**
     * Static because it needs no fragment state; it logs the refusal with result "0" and lets the
     * listener undo whatever waited.
     */
    private static void onGifCancel(ConfirmListener listener, DialogInterface dialog, int which) {
        Map<String, Object> map = new HashMap<>();
        map.put("result", "0");
        EditTracker.trackEvent("gifTransitionAlert", "photo_edit", map);
        if (listener != null) {
            listener.onDismiss();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DebugLogger.logWithTag(TAG, "onCreate = " + System.currentTimeMillis());
    }

    /**
     * Both view models come from the activity's store, so other fragments of the same activity
     * share the same instances.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        bubbleViewModel = new ViewModelProvider(requireActivity()).get(BubbleEditViewModel.class);
        photoViewModel = new ViewModelProvider(requireActivity()).get(PhotoViewModel.class);
        DebugLogger.logWithTag(TAG, "onCreateView = " + System.currentTimeMillis());
        return inflater.inflate(R.layout.take_fragment_edit_image, container, false);
    }

    /**
     * Order matters: the controller must exist before its limits are set, the wrapper and
     * container must exist before TagPasterManager, and loadAsset runs last, once every target is
     * wired up.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        DebugLogger.logWithTag(TAG, "onViewCreated = " + System.currentTimeMillis());
        StickerHelper.init(getActivity());
        imageEditController = new ImageEditController(this);
        Bundle bundle = getArguments();
        // Required arguments; a null Bundle throws here, since getArguments is not checked.
        photoAsset = bundle.getParcelable(EXTRA_IMAGE_ASSET);
        autoAddTag = bundle.getBoolean(EXTRA_AUTO_ADD_TAG);
        preLoad = bundle.getBoolean(EXTRA_PRE_LOAD, false);

        // Example: an argument of 1,000,000 with a configured minimum of 2,000,000 gives maxPixel
        // 2,000,000; a larger argument is kept.
        maxPixel = getArguments().getInt(EXTRA_MAX_PHOTO_PIXEL, ImageEditConfig.loadMaxPhotoPixel());
        if (maxPixel < ImageEditConfig.loadMaxPhotoPixel()) {
            maxPixel = ImageEditConfig.loadMaxPhotoPixel();
        }
        imageEditController.setSizeLimit(maxPixel);
        boolean thumbEnabled = getArguments().getBoolean(EXTRA_MAX_MAKE_COMPRESS, false);
        imageEditController.setThumbEnabled(thumbEnabled);
        assetApplierHub = new AssetApplierHub(getActivity());
        GPUImageViewWrapper3 gpuImageWrapper = view.findViewById(R.id.image_edit_gpu_image_wrapper);
        ViewGroup.LayoutParams layoutParams = gpuImageWrapper.getLayoutParams();
        // The view is sized to the usable screen area before any bitmap arrives, so the first
        // layout pass already has its final size.
        Size screenSize = computeGpuSize();
        layoutParams.width = screenSize.getWidth();
        layoutParams.height = screenSize.getHeight();
        gpuImageWrapper.bindAsset(photoAsset);
        this.imageWrapper = gpuImageWrapper;
        // The container comes from the wrapper; setElementContainer later replaces it when the
        // wrapper builds a new one for a template.
        this.elementContainer = gpuImageWrapper.getMaterialContainer();
        // The wrapper follows the fragment lifecycle, so it receives the same lifecycle events as
        // this fragment.
        getLifecycle().addObserver(imageWrapper);
        imageEditController.setImageView(imageWrapper);
        initCommentPanel(view);
        tagManager = new TagPasterManager(this, elementContainer);
        bindGestureListeners();
        loadStartTime = System.currentTimeMillis();
        // The decoded bitmap comes back through onBitmapLoaded, possibly from a worker thread.
        imageEditController.loadAsset(preLoad, photoAsset);
    }

    /**
     * The wrapper asks through this callback whether it should keep a gesture, and it reports each
     * touch so the host's horizontal paging can be paused while the user drags.
     */
    private void bindGestureListeners() {
        imageWrapper.setEventConsumeCallback(new GPUImageViewWrapper3.EventCallback() {

            @Override
            public void onReset() {
                disableHorizontalScroll();
            }

            @Override
            public boolean onIntercept(MotionEvent ev) {
                // ACTION_DOWN is never intercepted, so every gesture can start; a pending GIF or
                // autoAddTag being off also leaves events alone.
                if (ev.getAction() == MotionEvent.ACTION_DOWN)
                    return false;
                if (isGifPending()) {
                    return false;
                }
                // With tags enabled, the gesture is taken unless the host exists and reports that
                // it just hid a panel; that tap only closes the panel.
                if (autoAddTag) {
                    return !(ImageEditFragment.this.getHostActivity() != null
                            && ImageEditFragment.this.getHostActivity().hidePanelFragment());
                }
                return false;
            }

            // MOVE pauses the host's horizontal scrolling and UP or CANCEL restores it, so
            // dragging on the image never flips pages.
            @Override
            public void onEvent(MotionEvent ev) {
                if (null != ev) {
                    switch (ev.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            break;
                        case MotionEvent.ACTION_UP:
                        case MotionEvent.ACTION_CANCEL:
                            enableHorizontalScroll();
                            break;
                        case MotionEvent.ACTION_MOVE:
                            disableHorizontalScroll();
                            break;
                        default:
                            break;
                    }
                }
            }
        });
        //预防释放资源，也会重新获取新资源
        elementContainer.post(() -> prepareStickerHelper());
    }

    /**
     * Runs one frame later through elementContainer.post and is skipped once the fragment is
     * detached, because StickerHelper needs an activity.
     */
    private void prepareStickerHelper() {
        if (getActivity() != null) {
            StickerHelper.init(getActivity());
        }
    }

    /**
     * Teardown happens in onDestroy rather than onDestroyView, so the controller and handler live
     * as long as the fragment object.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        releaseAll();
    }

    /**
     * Detaches the controller, clears the keyboard listener, drops tagManager and pending
     * messages, then the container reference.
     */
    private void releaseAll() {
        imageEditController.detach();
        if (this.keyboardHelper != null) {
            this.keyboardHelper.setListener(null);
        }
        tagManager = null;
        if (readyHandler != null) {
            readyHandler.removeMessages(1);
            // A null token drops every pending message and callback, the timeout included, so none
            // reaches a destroyed fragment.
            readyHandler.removeCallbacksAndMessages(null);
        }
        releaseViews();
    }

    private void releaseViews() {
        DebugLogger.logWithTag(TAG, "releaseViews");
        try {
            elementContainer = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //评论面板
    private KeyboardHeightObserver keyboardHelper;
    /**
     * Inline caption editor: commentInput edits editingBubble's text live while commentPanel is
     * shown above the keyboard.
     */
    private EditText commentInput;
    private View commentPanel;
    /**
     * Three paths end in the same place: the keyboard Done action and the send button both call
     * submitComment, and each text change is copied to the bubble at once.
     */
    private void initCommentPanel(View view) {
        commentPanel  = view.findViewById(R.id.edt_comment_content);
        //设置评论面板背景颜色
        commentPanel.setBackgroundColor(0xFF000000);
        commentInput = view.findViewById(R.id.edt_comment_input);
        View commitBtnView = view.findViewById(R.id.tv_comment_send);
        commitBtnView.setVisibility(View.VISIBLE);
        // The Done action makes the keyboard show a Done key; onEditorAction returns true for it
        // so the editor does not handle it again.
        commentInput.setImeOptions(EditorInfo.IME_ACTION_DONE);
        commentInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    submitComment();
                    return true;
                }
                return false;
            }
        });

        commentInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            // Copies each change into the bubble as it is typed, so the sticker already shows the
            // text before submitComment runs.
            @Override
            public void afterTextChanged(Editable s) {
                if (s != null) {
                    updateBubbleText(s.toString());
                }
            }
        });
        commitBtnView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               submitComment();
            }
        });
        //键盘显示隐藏监听
        initKeyboardHelper();
    }

    /**
     * Panel placement follows the keyboard: it is pinned above the keyboard while shown and hidden
     * when the keyboard closes.
     */
    private void initKeyboardHelper() {
        keyboardHelper = new KeyboardHeightObserver(getActivity());
        //监听键盘的变化，高度位移
        keyboardHelper.setListener(new KeyboardHeightObserver.KeyboardListener() {
            @Override
            public void onKeyboardShown(int h) {
                // Example: a keyboard 800 px high and a bottom panel dimension of 200 px give a
                // bottom margin of 600 px; gravity is only set when the params are FrameLayout
                // params.
                if (commentPanel.getVisibility() == View.VISIBLE){
                    //LinearLayout.LayoutParams 没有gravity属性，需要使用FrameLayout.LayoutParams
                    ViewGroup.LayoutParams params = commentPanel.getLayoutParams();
                    if (params instanceof FrameLayout.LayoutParams) {
                        ((FrameLayout.LayoutParams) params).gravity = Gravity.BOTTOM;
                    }
                    if (params instanceof ViewGroup.MarginLayoutParams) {
                        int offset = getResources().getDimensionPixelSize(R.dimen.wdv_image_edit_bottom_panel_height);
                        ((ViewGroup.MarginLayoutParams) params).bottomMargin = h - offset;
                    }
                    commentPanel.setLayoutParams(params);
                }
            }

            // Closing the keyboard by any means hides the panel; the text already typed stays on
            // the bubble.
            @Override
            public void onKeyboardHidden(int h) {
                if (commentPanel != null && commentPanel.getVisibility() == View.VISIBLE){
                    commentPanel.setVisibility(View.GONE);
                }
            }

        });
    }

    /**
     * Restores ADJUST_PAN, which showCommentPanelFor switched to ADJUST_RESIZE, and hides the
     * keyboard first; with empty text it stops there, leaving the panel visible and the bubble
     * selected.
     */
    private void submitComment() {
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        hideKeyboard(commentInput);
        Editable text = commentInput.getText();
        if (TextUtils.isEmpty(text)) {
            return;
        }
        updateBubbleText(text.toString());
        commentPanel.setVisibility(View.GONE);
        elementContainer.unselectAll();
    }

    /**
     * Empty text shows the hint in the input and is still passed on, so the bubble falls back to
     * its own hint text instead of going blank.
     */
    private void updateBubbleText(String text) {
        if (text.isEmpty()) {
            if (commentInput != null) {
                commentInput.setHint(com.jalnelix.android.lib.media.ugckit.R.string.wdv_edit_hint);
            }
        }
        if (editingBubble != null) {
            applyBubbleText(editingBubble, text);
        }
    }

    /**
     * Writes through the sticker's shared params object: empty text is replaced by the bubble
     * material's text hint before the sticker is redrawn.
     */
    private void applyBubbleText(FontBubbleSticker sticker, String text) {
        TCBubbleViewParams params = sticker.getParams();
        if(!TextUtils.isEmpty(text)) {
            params.text = text;
        } else {
            params.text = params.wordParamsInfo.getBubbleInfo().getTextHint();
        }
        sticker.setText(params.text);
    }

    /**
     * Container for all sticker, bubble and tag elements shown over the image.
     */
    private RuleLineElementContainerView elementContainer;
    /**
     * Created once and re-added to each new container, so the same callbacks follow the user
     * through template switches.
     */
    private ElementContainerView.ElementActionListener elementListener     = null;
    /**
     * Rebinds everything that depends on the container: the tag manager, the listener set copied
     * from the old container, selection and touch settings, and this fragment's listener; a null
     * argument changes nothing.
     */
    private void setElementContainer(RuleLineElementContainerView rContainer) {
        if (rContainer == null)
            return;
        RuleLineElementContainerView oldEditContainer = this.elementContainer;
        this.elementContainer = rContainer;
        if (tagManager != null) {
            tagManager.setTagContainer(elementContainer);
        }
        // Copies listeners that other code attached to the old container, which would otherwise
        // stop receiving element events.
        if (oldEditContainer != null) {
            //如果之前有绑定外部监听事件，需要事先取出，再设置事件集合
            elementContainer.setElementActionListenerSet(oldEditContainer.getElementActionListenerSet());
        }
        elementContainer.setNeedAutoUnSelect(false);
        elementContainer.setEnableTouch(true);
        if (null != elementListener) {
            elementContainer.addElementActionListener(elementListener);
        } else {
            elementListener = new ElementContainerView.SimpleElementActionListener() {

                // Selecting a bubble selects its material in the shared view model unless it is
                // already that exact object; selecting an unlocked tag opens tag editing.
                @Override
                public void onElementSelected(StickerElement baseStickerElement) {
                    super.onElementSelected(baseStickerElement);
                    if (getHostActivity() == null) {
                        return;
                    }
                    if (baseStickerElement instanceof FontBubbleSticker) {
                        FontBubbleSticker bubbleView = (FontBubbleSticker) baseStickerElement;
                        // Reference comparison: the view model is only updated when a different
                        // bubble material instance is selected, which avoids a repeated selection
                        // event.
                        if (bubbleViewModel.getSelectedMaterial() != bubbleView.getParams().wordParamsInfo.getBubbleInfo()) {
                            bubbleViewModel.selectMaterial(bubbleViewModel.createSelection(bubbleView.getParams()));
                        }
                    } else if (baseStickerElement instanceof PicElement) {
                        PicElement pictureElement = (PicElement) baseStickerElement;
                        // Locked tags can be selected but never opened for editing.
                        if (!pictureElement.isLocked()) {
                            if(getHostActivity() != null) {
                                getHostActivity().hideBubbleFragmentAndSoftKey();
                            }
                            tagManager.editTag(pictureElement.getContent());
                        }
                    }
                    disableHorizontalScroll();
                }

                @Override
                public void onElementRemoved(StickerElement baseStickerElement) {
                    super.onElementRemoved(baseStickerElement);
                    bubbleViewModel.clearSelection();
                }

                @Override
                public void onElementReleased(StickerElement baseStickerElement) {
                    super.onElementReleased(baseStickerElement);
                    enableHorizontalScroll();
                    bubbleViewModel.clearSelection();
                }

                // unselectAll reports whether anything had been selected. For an unlocked tag, the
                // event becomes ACTION_UP and the method runs again; nothing is selected on that
                // second pass, so it returns at once.
                @Override
                public void onElementTouched(StickerElement baseStickerElement, MotionEvent event) {
                    super.onElementTouched(baseStickerElement, event);
                    boolean hasSelectedElement = elementContainer.unselectAll();//先隐藏贴纸的边框和删除按钮，然后判断上次有几个选中的物体
                    if (hasSelectedElement) {
                        if (baseStickerElement instanceof PicElement) {
                            if (!((PicElement) baseStickerElement).isLocked()) {
                                event.setAction(MotionEvent.ACTION_UP);
                                onElementTouched(baseStickerElement, event);
                                return;
                            }
                        }
                        enableHorizontalScroll();
                        if (getHostActivity() != null) {
                            getHostActivity().hideSoftKey();
                        }
                    }
                }

                // A click on a tag opens tag editing and a click on a bubble goes to
                // onBubbleTapped; any other element only closes the bubble panel and keyboard.
                @Override
                public void onElementClicked(StickerElement baseStickerElement) {
                    super.onElementClicked(baseStickerElement);
                    if (baseStickerElement instanceof PicElement) {
                        if (getHostActivity() != null) {
                            getHostActivity().hideBubbleFragmentAndSoftKey();
                        }
                        tagManager.editTag(((PicElement) baseStickerElement).getContent());
                    } else if (baseStickerElement instanceof FontBubbleSticker) {
                        onBubbleTapped((FontBubbleSticker) baseStickerElement);
                    } else {
                        if (getHostActivity() != null) {
                            getHostActivity().hideBubbleFragmentAndSoftKey();
                        }
                    }
                }

                // Same routing as a click, raised by the element's edit decoration; it does not
                // hide the bubble panel first.
                @Override
                public void onDecorationEdit(DecorationElement baseStickerElement) {
                    super.onDecorationEdit(baseStickerElement);
                    if (baseStickerElement instanceof PicElement) {
                        tagManager.editTag(((PicElement) baseStickerElement).getContent());
                    } else if (baseStickerElement instanceof FontBubbleSticker) {
                        onBubbleTapped((FontBubbleSticker) baseStickerElement);
                    }
                }

                // Deleting a tag through its decoration also deletes its content object, so that
                // tag is missing from the next collectTagData.
                @Override
                public void onDecorationDelete(DecorationElement baseStickerElement) {
                    super.onDecorationDelete(baseStickerElement);
                    if (baseStickerElement instanceof PicElement) {
                        ((PicElement) baseStickerElement).getContent().delete();
                    }
                }
            };
            this.elementContainer.addElementActionListener(elementListener);
        }
    }

    /**
     * Bubble whose text the inline panel edits; set in showCommentPanelFor and written by
     * updateBubbleText.
     */
    private FontBubbleSticker editingBubble;
    /**
     * If the wrapper accepts the touch, the bubble is edited inline in the comment panel;
     * otherwise the host's bubble fragment opens. An exception from handleTouch aborts without
     * opening either.
     */
    protected void onBubbleTapped(FontBubbleSticker source) {
        if (getHostActivity() == null) {
            return;
        }
        TCBubbleViewParams bubbleViewParams = source.getParams();
        try {
            if(imageWrapper.handleTouch(source)) {
                showCommentPanelFor(source);
                return;
            }
        } catch (Exception e) {
            return;
        }
        getHostActivity().showBubbleFragment(bubbleViewParams);
    }

    private void showCommentPanelFor(FontBubbleSticker source) {
        //显示评论面板
        //1、修改window；
        //2、显示评论面板；
        //3、修改贴纸位移；
        //4、edittext获取焦点；
        //5、显示键盘
        commentPanel.setVisibility(View.VISIBLE);
        // The window stays in resize mode only while the panel is open; submitComment switches it
        // back to pan mode.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        editingBubble = source;
        commentInput.setScrollContainer(true);
        String text = source.getParams().text;
        commentInput.setText(text);
        // Places the cursor after the existing text; the text must not be null, since its length
        // is read here.
        commentInput.setSelection(text.length());
        commentInput.requestFocus();
        showKeyboard(commentInput);
    }

    /**
     * SHOW_IMPLICIT asks for the keyboard without forcing it; the input must already have focus,
     * which requestFocus gives it first.
     */
    private void showKeyboard(EditText targetView) {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(targetView, InputMethodManager.SHOW_IMPLICIT);
    }

    /**
     * When hiding with HIDE_NOT_ALWAYS returns false, a second attempt is made with
     * HIDE_IMPLICIT_ONLY.
     */
    private void hideKeyboard(EditText targetView) {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        //隐藏软键盘
        if (!imm.hideSoftInputFromWindow(targetView.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS)) {
            imm.hideSoftInputFromWindow(targetView.getWindowToken(), InputMethodManager.HIDE_IMPLICIT_ONLY);
        }
    }

    /**
     * Runs after every bitmap load; applyPicTemplate ignores a template already in use, so a
     * pending template that is kept is not applied twice.
     */
    private void applyPendingTemplate() {
        if (pendingPicTemplate != null) {
            applyPicTemplate(pendingPicTemplate, true);
        }
    }

    /**
     * Fits the bitmap into the box while keeping its aspect ratio. Example: 4000x3000 (1.33) in
     * 1080x1920 (0.5625) is limited by width and gives 1080x810; 1000x3000 (0.33) is limited by
     * height and gives 640x1920.
     */
    private Size computeFitSize(Bitmap loadedBitmap, Size screenSize) {
        int width = loadedBitmap.getWidth();
        int height = loadedBitmap.getHeight();
        int fitWidth,fitHeight;
        //表示原始比例大于屏幕比例
        if(width * 1f / (height * 1f) >= screenSize.getWidth() / (screenSize.getHeight() * 1f)) {
            fitWidth = screenSize.getWidth();
            fitHeight = (int) (fitWidth / (width * 1f / height));
        } else {
            fitHeight = (int) (screenSize.getHeight() * 1f);
            fitWidth = (int) (screenSize.getHeight() * 1f * (width * 1f / height));
        }
        return new Size(fitWidth, fitHeight);
    }

    /**
     * Entry point for the loader; createSame defaults to false.
     */
    public void onBitmapLoaded(Bitmap loadedBitmap) {
        onBitmapLoaded(loadedBitmap, false);
    }

    /**
     * The bitmap is stored on the calling thread; the view work is moved to the UI thread, and
     * nothing happens once the host activity is gone.
     */
    public void onBitmapLoaded(Bitmap loadedBitmap, boolean createSame) {
        DebugLogger.logWithTag(TAG, "loaded = " + System.currentTimeMillis());
        if (getHostActivity() == null) {
            return;
        }
        this.loadedBitmap = loadedBitmap;
        getHostActivity().runOnUiThread(() -> applyLoadedBitmap(loadedBitmap, createSame));
    }

    /**
     * Restore order matters: the container is rebound before any element is added, the bitmap is
     * shown before rotation, tags come last because they need the final edit rect, and a pending
     * template is applied after everything restored.
     */
    private void applyLoadedBitmap(Bitmap loadedBitmap, boolean createSame) {
        dismissLoadingProgress();
        setElementContainer(imageWrapper.getMaterialContainer());
        DebugLogger.logWithTag(TAG, "runOnUiThread = " + System.currentTimeMillis());
        updateGpuBitmap(loadedBitmap);
        applyRotation(photoAsset.getEditContext());
        restoreFilters(photoAsset.getEditContext());
        restorePicTemplate(photoAsset.getEditContext());
        restoreBubbles(photoAsset.getEditContext());
        restorePasters(photoAsset.getEditContext());
        restoreTags(photoAsset);
        try {
            if (createSame) {
                notifyCreateSameMaterial();
            }
            // Example: started at 1000 ms and finished at 1450 ms gives 450; a start time of 0
            // reports 0.
            long duration = loadStartTime > 0 ? (System.currentTimeMillis() - loadStartTime) : 0;
            getHostActivity().onLoadFinish(duration);
        } catch (Exception e) {
            e.printStackTrace();
        }
        applyPendingTemplate();
    }

    /**
     * Only tells the host when this fragment is on screen; the call is moved to the UI thread when
     * needed, and any exception is printed.
     */
    public void notifyCreateSameMaterial() {
        try {
            if (!isShowingToUser()) {
                return;
            }
            if (Looper.myLooper() != Looper.getMainLooper()) {
                getHostActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        getHostActivity().onLoadCreateSameMaterial();
                    }
                });
            } else {
                getHostActivity().onLoadCreateSameMaterial();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets the flag that handleMessage polls, so later checks stop, then tells the host and
     * removes the loading dialog.
     */
    public void onFragmentReady() {
        DebugLogger.logWithTag(TAG, "ready");
        this.ready = true;
        getHostActivity().fragmentReady(this);
        dismissLoadingProgress();
    }

    public boolean isReady() {
        return this.ready;
    }

    /**
     * Before the view is attached to a window, the dialog is shown through the view's post queue
     * instead.
     */
    public void showLoadingProgress() {
        DebugLogger.logWithTag(TAG, "showLoadingProgressbar");
        if (getView() == null) {
            return;
        }
        if (getView().getWindowToken() == null) {
            getView().post(new Runnable() {
                @Override
                public void run() {
                    doShowLoadingProgress();
                }
            });
        } else {
            doShowLoadingProgress();
        }
    }

    /**
     * Checks visibility again when the posted call runs, because the fragment may have left the
     * screen in the meantime.
     */
    private void doShowLoadingProgress() {
        DebugLogger.logWithTag(TAG, "doLoadingBitmapShow");
        if (!isShowingToUser()) {
            return;
        }
        WaitingDialogManager.showForFragment(this);
    }

    /**
     * True when visible and resumed, or when the host reports this fragment as the current one; a
     * preloaded page can count through the second test.
     */
    private boolean isShowingToUser() {
        return (this.isVisible() && isResumed()) || getHostActivity().isCurrentShowing(this);
    }

    /**
     * Same window-token check as showLoadingProgress, so dismissal waits until the view is
     * attached.
     */
    public void dismissLoadingProgress() {
        DebugLogger.logWithTag(TAG, "dismissWaitingProgressbar");
        if (getView() == null) {
            return;
        }
        if (getView().getWindowToken() == null) {
            getView().post(new Runnable() {
                @Override
                public void run() {
                    WaitingDialogManager.dismiss();
                }
            });
        } else {
            WaitingDialogManager.dismiss();
        }
    }

    /**
     * Each resume before readiness posts both the check and the timeout; the photo is loaded again
     * if the controller has not finished loading.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (isShowingToUser()) {
            DebugLogger.logWithTag(TAG, "Fragment onResume = " + System.currentTimeMillis());
            photoViewModel.addFragmentTag(this);
        }
        if (!isReady()) {
            readyHandler.sendEmptyMessageDelayed(MSG_CHECK_READY, CHECK_DELAY_MS);
            readyHandler.sendEmptyMessageDelayed(MSG_TIMEOUT, TIMEOUT_MS);
        }
        if (!imageEditController.isLoaded()) {
            imageEditController.loadPhoto(photoAsset);
        }
    }

    /**
     * Builds the values the activity passes back for the filter and effect panels. Example:
     * intensity 0.75 gives level 7 (truncated), and a missing effect gives "{}" for effect_level.
     */
    public Bundle getFilterEffectBundle() {
        int effectPos = -1;
        int filterPos = -1;
        long filterId = -1L;
        long effectId = -1L;
        int level = -1;
        Map<String, Float> dynLevel = new HashMap<>();

        if (currentFilter != null) {
            level = (int) (currentFilter.getIntensity() * 10);
        }
        if (currentEffect != null) {
            dynLevel = currentEffect.getExtraValues();
        }
        if (currentFilter != null) {
            filterPos = currentFilter.getPosition();
        }
        if (currentEffect != null) {
            effectPos = currentEffect.getPosition();
        }
        if (currentFilter != null) {
            filterId = currentFilter.getEffectId();
        }
        if (currentEffect != null) {
            effectId = currentEffect.getEffectId();
        }
        // An id of 1000000000 is reported like no selection: position and id both become -1.
        if (effectId == 1000000000L) {
            effectPos = -1;
            effectId = -1;
        }
        if (filterId == 1000000000L) {
            filterPos = -1;
            filterId = -1;
        }

        Bundle bundle = new Bundle();
        bundle.putInt("effect_position", effectPos);
        bundle.putInt("filter_position", filterPos);
        bundle.putLong("effect_id", effectId);
        bundle.putLong("filter_id", filterId);
        bundle.putInt("filter_level", level);
        String valueJson = JSON.toJSONString(dynLevel);
        bundle.putString("effect_level", valueJson);
        // Scene type is always 4 for this screen.
        bundle.putInt("filter_scene_type", 4);
        return bundle;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Both helpers do nothing without an ImageEditActivity host, so touch callbacks that arrive
     * after detach are harmless.
     */
    private void disableHorizontalScroll() {
        if (getHostActivity() == null) {
            return;
        }
        getHostActivity().disEnableHorizonScroll();
    }

    private void enableHorizontalScroll() {
        if (getHostActivity() == null) {
            return;
        }
        getHostActivity().enableHorizonScroll();
    }

    /**
     * Only positive angles are restored. Both fields get the same value, so a restored rotation
     * alone is not counted by hasEditChanges; the stored loadedBitmap is rotated for display.
     */
    private void applyRotation(EditContext context) {
        if (context != null && context.getImageInfo() != null) {
            int rotation = context.getImageInfo().getRotateAngle();
            if (rotation > 0) {
                this.editRotation = rotation;
                this.rotation = rotation;
                applyRotatedBitmap(this.loadedBitmap);
            }
        }
    }

    /**
     * Filter and effect are rebuilt from the saved contexts; each is used only when the engine
     * returns a FilterContext. The baselines keep the saved context objects, not the new filters,
     * so later comparisons use the saved identifiers.
     */
    private void restoreFilters(EditContext context) {
        if (context != null && context.getImageInfo() != null) {
            if (context.getImageInfo().getFilterInfo() instanceof FilterContext) {
                IFilterContext filterContext = context.getImageInfo().getFilterInfo();
                GPUImageFilter filter = ImageFilterEngine.getInstance().createFilterFromContext(getContext(), (FilterContext) filterContext);
                if (filter != null && filter instanceof FilterContext) {
                    this.baselineFilter = (FilterContext) filterContext;
                    ((FilterContext) filter).setDynFilterInfo(((FilterContext) filterContext).getDynFilterInfo());
                    applyFilter(filter);
                }
            }
            if(context.getImageInfo().getEffectInfo() instanceof FilterContext) {
                IFilterContext effectContext = context.getImageInfo().getEffectInfo();
                GPUImageFilter effect = ImageFilterEngine.getInstance().createFilterFromContext(getContext(), (FilterContext) effectContext);
                if (effect != null && effect instanceof FilterContext) {
                    this.baselineEffect = (FilterContext) effectContext;
                    applyEffect(effect);
                }
            }
        }
    }

    /**
     * Both bubble lists are cleared before restoring, so loading twice does not add entries twice;
     * entries of other IBubbleInfo types are skipped.
     */
    private void restoreBubbles(EditContext context) {
        if (context != null && context.getImageInfo() != null) {
            IBubbles bubbleInfos = context.getImageInfo().getBubbles();
            bubbleViews.clear();
            savedBubbles.clear();
            ArrayList<IBubbleInfo> filtered = new ArrayList<>();
            if (bubbleInfos != null) {
                List<IBubbleInfo> list = bubbleInfos.getBubbles();
                if (list != null) {
                    for (IBubbleInfo info : list) {
                        if (info instanceof TCBubbleViewInfo) {
                            filtered.add(info);
                        }
                    }
                }
            }
            if (filtered.size() > 0) {
                restoreBubbleViews(filtered);
            }
        }
    }

    /**
     * Any failure, such as a template info of another type, is logged and leaves the image without
     * a template.
     */
    private void restorePicTemplate(EditContext context) {
        try {
            PicTemplateInfo picTemplateInfo = (PicTemplateInfo) context.getImageInfo()
                    .getPictureTemplateInfo();
            if (picTemplateInfo != null && picTemplateInfo.getMaterial() != null) {
                this.picTemplateMaterial = new BizPicTemplateMaterial(picTemplateInfo.getMaterial(), picTemplateInfo.getBizTypeId());
                if (picTemplateInfo.getMaterial() != null) {
                    imageWrapper.applyTemplateInfo(picTemplateInfo);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            DebugLogger.logWithTag(TAG, "recoverPicTemplateFromContext Exception");
        }
    }

    /**
     * Restores the asset's tags on the UI thread once the image is shown by other means than
     * onBitmapLoaded (a GIF, or after the load); a tag layer that already holds tags is kept.
     */
    public void restoreTagData() {
        if (getHostActivity() == null) {
            return;
        }
        getHostActivity().runOnUiThread(() -> {
            // Only an empty tag layer is filled, so tags already placed by onBitmapLoaded are not
            // added twice.
            if (tagManager != null && tagManager.getTagCount() == 0) {
                restoreTags(photoAsset);
            }
        });
    }

    /**
     * Does nothing unless tags are enabled and no GIF is pending. Saved tags are placed against
     * the edit rect; without any, a watermark tag is added unless the rect is too narrow.
     */
    private void restoreTags(EditPhotoAsset photoAsset) {
        if(!autoAddTag || isGifPending()) {
            return;
        }
        List<TagData> tags = photoAsset.getTag();
        RectF editRect = imageWrapper.getEditRectF();
        if (tags == null || tags.size() == 0 || editRect.width() == 0) {
            // Example: a 400x1000 rect (0.4) gets no watermark tag, while 1080x810 (1.33) gets
            // one.
            if (editRect.width() / editRect.height() <= 0.45f) {
                return;
            }
            tagManager.addWatermarkTag(editRect);
        } else {
            for (TagData tag : tags) {
                tagManager.restoreTag(tag, editRect);
            }
        }
    }

    /**
     * Restores the saved pasters; missing image info or paster list leaves the current ones alone,
     * and StickerHelper is set up again before stickers are built.
     */
    private void restorePasters(EditContext context) {
        if (context == null || context.getImageInfo() == null) {
            return;
        }
        IPasters sLinePasterInfos = context.getImageInfo().getPasters();
        if (sLinePasterInfos == null) {
            return;
        }
        ArrayList<IPasterContext> filtered = sLinePasterInfos.getPasters();
        pasterViewInfos.clear();
        StickerHelper.init(getActivity());
        if (filtered != null) {
            addPasters(filtered);
        }
    }

    /**
     * Entries without a material or that the factory cannot rebuild are skipped; only stickers
     * that were added go into pasterViewInfos, which keeps the change check in step with what is
     * shown.
     */
    private void addPasters(List<IPasterContext> list) {
        if (list == null) {
            return;
        }
        for (IPasterContext pasterContext : list) {
            if (pasterContext instanceof TCPasterViewInfo) {
                TCPasterViewInfo pasterViewInfo = (TCPasterViewInfo) pasterContext;
                PasterMaterial tcPasterInfo = pasterViewInfo.getTcPasterInfo();
                if (tcPasterInfo == null) {
                    continue;
                }
                BaseStickerElement stickerElement = PasterViewFactory.restoreSticker(getContext(), tcPasterInfo, pasterViewInfo, false);
                if (stickerElement == null) {
                    continue;
                }
                stickerElement.setPosX(pasterViewInfo.getMovex());
                stickerElement.setPosY(pasterViewInfo.getMovey());
                stickerElement.setScale(pasterViewInfo.getImageScale());
                stickerElement.setRotation(pasterViewInfo.getRotate());
                stickerElement.setEditRect(pasterViewInfo.getEditRect());
                stickerElement.setLayer(pasterViewInfo.getLayerInfo().getLayer());
                stickerElement.setMovable(pasterViewInfo.isMovable());
                if (stickerElement instanceof CutoutStickerElement) {
                    ((CutoutStickerElement) stickerElement).setCutoutEnabled(pasterViewInfo.isSegmentEnable());
                }
                // Elements are added and then deselected before bindView, so none of the restored
                // stickers appears selected after loading.
                elementContainer.addElement(stickerElement);
                elementContainer.unselectAll();
                stickerElement.bindView();
                // The shown view carries its material as a view tag.
                stickerElement.getShowingView().setTag(tcPasterInfo);
                pasterViewInfos.add(pasterViewInfo);
            }
        }
    }

    /**
     * Deselects every element, if the container exists; used when the user taps the panel area.
     */
    public void refreshElementContainer() {
        if(elementContainer != null) {
            elementContainer.unselectAll();
        }

    }

    public DecorationElementContainerView getElementContainer() {
        return elementContainer;
    }

    /**
     * Only without a template: the element editing rect is recomputed from the showing bitmap
     * inside the edit layer, so stickers stay bound to the visible image after rotation or
     * refresh.
     */
    private void updateTemplateRect() {
        if (imageWrapper.getPicTemplate() == null) {
            PicTemplate picTemplate = imageWrapper.getImageEditLayer();
            RectF deltaRect = RectUtils.computeImageRect(imageWrapper.getShowingBmp(), picTemplate);
            elementContainer.setEditorRect(deltaRect);
        }
    }

    /**
     * The first matching case wins: a pending GIF asks for confirmation; tags ask to keep them; a
     * type 1 dynamic filter without a template asks to reset it; a template whose effect id starts
     * with "15" asks to revert it; otherwise the crop screen opens.
     */
    public void onBackPressed() {
        if (isGifPending()) {
            confirmGifEdit(null);
        } else if (tagManager.getTagCount() > 0) {
            showRemoveTagDialog();
        } else if (isEmptyPicTemplateEffect() && imageWrapper.getPicTemplate() == null) {
            ConfirmDialog dialog = new ConfirmDialog(getContext());
            dialog.setMessage(getString(R.string.crop_revert_dyn_filter_tip));
            dialog.setConfirmText(getString(R.string.crop_revert_template_confirm_txt));
            dialog.setOnCancelClickListener(v -> dismissRevertDialog(dialog, v));
            dialog.setOnConfirmClickListener(v -> resetEffectAndCrop(dialog, v));
            dialog.show();
        } else if (!isCropped()) {
            ConfirmDialog dialog = new ConfirmDialog(getContext());
            dialog.setOnCancelClickListener(v -> dismissCropDialog(dialog, v));
            dialog.setOnConfirmClickListener(v -> revertAndCrop(dialog, v));
            dialog.show();
        } else {
            releaseAndCrop();
        }
    }

    private static void dismissRevertDialog(ConfirmDialog dialog, View v) {
        dialog.dismiss();
    }

    /**
     * Resets the host's filter selection before opening the crop screen, then closes the dialog.
     */
    private void resetEffectAndCrop(ConfirmDialog dialog, View v) {
        getHostActivity().resetFilterEffect();
        releaseAndCrop();
        dialog.dismiss();
    }

    private static void dismissCropDialog(ConfirmDialog dialog, View v) {
        dialog.dismiss();
    }

    /**
     * Reverts template, stickers and filter to the original, then opens the crop screen and closes
     * the dialog.
     */
    private void revertAndCrop(ConfirmDialog dialog, View v) {
        resetToOriginal();
        releaseAndCrop();
        dialog.dismiss();
    }

    /**
     * False only when a template is set and its effect id, written out in decimal, starts with
     * "15"; with no template it is true.
     */
    private boolean isCropped() {
        if (getPictureTemplateMaterialOrNull() == null){
            return true;
        }
        return !String.valueOf(getPictureTemplateMaterialOrNull().getEffectId()).startsWith("15");
    }

    /**
     * True only for a current filter whose dynamic filter material has filter type 1; any null
     * link along the way gives false.
     */
    private boolean isEmptyPicTemplateEffect() {
        return currentFilter != null && currentFilter.getDynFilterInfo() != null
                && currentFilter.getDynFilterInfo().getFilterMaterial() != null
                && currentFilter.getDynFilterInfo().getFilterMaterial().getFilterType() == 1;
    }

    /**
     * The reset needs the host: it removes every element except tags, drops the template, resets
     * the wrapper, redraws the bitmap on the next frame and applies the original filter. The
     * container is rebound in any case.
     */
    private void resetToOriginal() {
        if((getHostActivity() != null)) {
            clearElementsExceptPic();
            picTemplateMaterial = null;
            imageWrapper.reset();
            refreshBitmapLater();
            applyOriginalFilter();
        }
        setElementContainer(imageWrapper.getMaterialContainer());
    }

    /**
     * Always crops from the raw path, not the last crop, and writes into a cache path named after
     * the source file; the result comes back through onActivityResult.
     */
    private void releaseAndCrop() {
        File srcFile = new File(photoAsset.getRawPath());
        String targetPath = CacheFileManager.createCompressedImagePath(srcFile.getName());
        UCropRequest request = UCropRequest.of(Uri.fromFile(srcFile), Uri.fromFile(new File(targetPath)));
        configureCrop(request);
        request.start(getHostActivity());
        EditTracker.trackWithPage("clickCrop", "photo_edit");
    }

    /**
     * Adding a tag waits for GIF confirmation and is refused when the tag manager finds the base
     * bitmap too narrow.
     */
    @Override
    public void onTagClick(View v) {
        if (isGifPending()) {
            confirmGifEdit(null);
        } else if (!tagManager.isBitmapTooNarrow(imageWrapper.getBaseBitmap())) {
            tagManager.addTag();
        }
    }

    /**
     * Both checks run one after the other, so a success and a failure code are each handled on
     * their own.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 69: 裁剪请求码，96: 裁剪出错
        if (resultCode == Activity.RESULT_OK && requestCode == UCropRequest.REQUEST_CROP) {
            handleCropResult(data);
        }
        if (resultCode == 96) {
            showCropFailed();
        }
    }

    /**
     * Stores the crop path and info, decodes a scaled bitmap, shows it with the current rotation,
     * applies the current effect and filter to it again, and refreshes tag images. A missing
     * output URI shows the failure toast; a bitmap that cannot be decoded returns without any
     * message.
     */
    private void handleCropResult(Intent data) {
        final Uri resultUri = UCropRequest.getOutput(data);
        if (resultUri != null) {
            photoAsset.setCropPath(resultUri.getPath());
            try {
                photoAsset.getEditContext().getImageInfo().setCropInfo(
                        (ICropInfo) data.getSerializableExtra("com.jalnelix.android.lib.media.imagebox.CropInfo"));
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Decoding is bounded by both 1024*1024 and maxPixel.
            Bitmap temp = BitmapUtil2.decodeScaledFile(resultUri.getPath(), 1024 * 1024, maxPixel);
            if(temp == null) {
                return;
            }
            tagManager.showCanNotShowTip(temp.getWidth(), temp.getHeight());
            cropChanged = true;
            Serializable cropExtra = data.getSerializableExtra("com.jalnelix.android.lib.media.imagebox.CropInfo");
            if (cropExtra instanceof SavedCropInfo) {
                // savedCropInfo is set before applyRotatedBitmap, so updateGpuBitmap takes its
                // crop-background branch for the new bitmap.
                savedCropInfo = (SavedCropInfo) cropExtra;
            }
            // The new bitmap is shown first and only then becomes loadedBitmap, the source for
            // later refreshes.
            applyRotatedBitmap(temp);
            loadedBitmap = temp;
            if (photoAsset.getEditContext() != null && photoAsset.getEditContext().getImageInfo() != null) {
                // The effect is applied before the filter, so the new GPU image gets both again.
                if (currentEffect != null) {
                    applyEffect(currentEffect);
                }
                if (currentFilter != null) {
                    applyFilter(currentFilter);
                }
            }
            //重置贴纸的动图
            if (tagManager.getTagCount() > 0) {
                for (PicElement tagView : tagManager.getTagElements()) {
                    tagView.refreshImage();
                }
            }
        } else {
            showCropFailed();
        }
    }

    private void showCropFailed() {
        ToastUtils2.showToast(getHostActivity(), "裁剪失败,请重试", Toast.LENGTH_SHORT);
    }

    /**
     * Fixed-ratio cropping at quality 100; the previous crop info is passed so the crop screen
     * opens in its earlier state, and a missing or different type is only printed.
     */
    private void configureCrop(UCropRequest request) {
        UCropRequest cropRequest = request.prepare();
        UCropRequest.Options options = new UCropRequest.Options();
        options.setFreeStyleCrop(false);
        options.setQuality(100);
        try {
            options.setSavedCropInfo((SavedCropInfo) photoAsset.getEditContext().getImageInfo().getCropInfo());
        } catch (Exception e) {
            e.printStackTrace();
        }
        cropRequest.setOptions(options);
    }

    /**
     * Rotation works on the bitmap passed in, which is normally the unrotated one, so angles never
     * add up. Example: rotation 90 rotates once; 0 or 360 shows it unchanged and stores 0.
     */
    private void applyRotatedBitmap(Bitmap bitmap) {
        if (this.rotation != 360 && this.rotation != 0) {
            bitmap = BitmapUtil2.rotateBitmap(this.rotation, bitmap);
            this.updateGpuBitmap(bitmap);
        } else {
            this.rotation = 0;
            this.updateGpuBitmap(bitmap);
        }
        updateTemplateRect();
    }

    /**
     * Runs the whole save off the calling thread; the finished asset is handed to photoViewModel.
     */
    public void composeAsync() {
        AsyncRunner.runAsync(() -> composeAndSave());
    }

    private void composeAndSave() {
        DebugLogger.logWithTag("ImageEditActivity", "composeAsync开始");
        try {
            EditPhotoAsset photoAsset = getPhotoAsset();
            photoViewModel.addAsset(photoAsset);
        } catch (Exception e) {
            e.printStackTrace();
        }
        DebugLogger.logWithTag("ImageEditActivity", "composeAsync结束");
    }

    /**
     * Sequence: sync the edit context, render only if hasEditChanges, record the dynamic filter
     * GIF, make the thumbnail, collect tags, log, gather material ids, and record output size. A
     * failure part way is printed and the asset is returned as it stands.
     */
    @Override
    public EditPhotoAsset getPhotoAsset() {
        try {
            // Must run before hasEditChanges, because it fills the saved paster and bubble
            // snapshots that the check compares against.
            syncEditContext();
            if (hasEditChanges()) {
                try {
                    photoViewModel.addHiddenFragmentTag(this);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                composeEditedBitmap();
            }
            if (currentFilter != null && currentFilter.getDynFilterInfo() != null) {
                photoAsset.getAssetInfo().setDynFilterGif(currentFilter.getDynFilterInfo().getFilterMaterial().getImageMask());
            }
            if (imageEditController != null) {
                imageEditController.makeThumb(photoAsset);
            }
            imageWrapper.getEditRectF();
            List tagDataList = tagManager.collectTagData();
            ArrayList<TagData> arrayList = new ArrayList<>();
            for (Object o : tagDataList) {
                arrayList.add((TagData) o);
            }
            // Tags are collected on every call, whether or not a new bitmap was rendered.
            photoAsset.setTag(arrayList);
            logEditEvents(arrayList);
            collectMaterialIds();
            updateBitmapInfo();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return photoAsset;
    }

    /**
     * If the controller has not finished loading, the bitmap is decoded here, from the crop path
     * when one exists. A non-original template is rendered by merging the template; otherwise the
     * showing bitmap runs through a pipeline with the stickers, filter and effect at the edit
     * layer's size.
     */
    private EditPhotoAsset composeEditedBitmap() {
        try {
            ImageEditController controller = imageEditController;
            if (controller == null || controller.isLoaded()) {
                // ignore
            } else {
                String preLoadPath = null == photoAsset.getCropPath() ? photoAsset.getRawPath() : photoAsset.getCropPath();
                this.loadedBitmap = imageEditController.decodeBitmap(photoAsset, preLoadPath);
                imageWrapper.setShowingBmp(loadedBitmap);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        Bitmap outputBitmap = null;
        try {
            if(getPictureTemplateMaterialOrNull() != null && !getPictureTemplateMaterialOrNull().isOriginal()) {
                outputBitmap = BitmapMergeHelper.mergeTemplate(imageWrapper.getPicTemplate());
            } else {
                ImageFilterPipeline filterPipeline = new ImageFilterPipeline();
                filterPipeline.setStickers(elementContainer.getElementList());
                filterPipeline.setFirstContext(currentFilter);
                Bitmap origin = null;

                int editWidth = imageWrapper.getImageEditLayer().getWidth();
                int editHeight = imageWrapper.getImageEditLayer().getHeight();
                filterPipeline.setSecondContext(currentEffect);
                filterPipeline.setWidth(editWidth);
                filterPipeline.setHeight(editHeight);
                origin = imageWrapper.getShowingBmp();
                if (imageWrapper.getImageEditLayer() != null) {
                    PictureTemplateMaterial templateMaterial = imageWrapper.getImageEditLayer().getMaterial();
                    // An edit layer whose material id is not -1 is merged first, so the pipeline
                    // runs on the merged image rather than the bare bitmap.
                    if (templateMaterial != null && templateMaterial.getEffectId() != -1L) {
                        origin = BitmapMergeHelper.mergeTemplate(imageWrapper.getImageEditLayer());
                    }
                }
                if (origin != null) {
                    outputBitmap = filterPipeline.process(origin);
                }
            }
            String path = saveComposedBitmap(outputBitmap);
            if (!TextUtils.isEmpty(path)) {
                // The path is only stored when the save returned one.
                photoAsset.setNewLocalPath(path);
            }
        } catch (Exception e) {
            DebugLogger.logWithTag(TAG, "合成出现异常==>" + e.getMessage());
            e.printStackTrace();
            reportComposeException(e);
        }
        return photoAsset;
    }

    /**
     * The exception message is the only detail sent to the capture event.
     */
    private void reportComposeException(Exception e) {
        Map<String, Object> map = new HashMap<>();
        map.put("cause", e.getMessage());
        EditTracker.trackCapture("composeException", map);
    }

    /**
     * Logs filter, effect, captions, pasters, template, tags and crop background; a failure in any
     * step skips the remaining ones and is only printed.
     */
    private void logEditEvents(ArrayList<? extends TagData> tagDataList) {
        try {
            EditEventTracker.logFilterEvent(currentFilter, "appliedFilter");
            EditEventTracker.logFilterEvent(currentEffect, "appliedFxEffects");
            EditEventTracker.logAppliedCaptions(elementContainer, materialElements);
            EditEventTracker.logAppliedPasters(elementContainer, materialElements);
            if (picTemplateMaterial != null) {
                EditEventTracker.logBizTemplateApplied(picTemplateMaterial);
            }
            if (tagDataList != null) {
                EditEventTracker.logAppliedTags((List) tagDataList);
            }
            if (savedCropInfo != null) {
                EditEventTracker.logCropBackground(savedCropInfo);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes the current edit state into the asset's image info: filter unless original, stickers,
     * effect, template and template layers. It then copies the stored pasters and bubbles into the
     * saved lists used by the change check and id collection.
     */
    private void syncEditContext() {
        try {
            ImageAssetInfo imageAssetInfo = photoAsset.getEditContext().getImageInfo();
            if (currentFilter != null && !currentFilter.getIdentifer()
                    .equals(String.valueOf(FilterMaterial.ORIGINAL_FILTER_EFFECT_ID))) {
                imageAssetInfo.setFilterInfo(currentFilter);
            }
            // The hub may return a different asset object, so the field is reassigned and later
            // steps use the result.
            photoAsset = assetApplierHub.applySticker(photoAsset, elementContainer);
            if (currentEffect != null) {
                imageAssetInfo.setEffectInfo(currentEffect);
            }
            photoAsset = assetApplierHub.applyPicTemplate(photoAsset, picTemplateMaterial);
            IPictureTemplateInfo templateInfo = imageAssetInfo.getPictureTemplateInfo();
            // A fresh info is built each time, so fields set by a previous sync do not carry over.
            picTemplateInfo = new PicTemplateInfo();
            if(templateInfo instanceof PicTemplateInfo){
                PictureTemplateMaterial material = ((PicTemplateInfo) templateInfo).getMaterial();
                // An original template material is not stored, but bubbles and pasters from the
                // template info are still carried over.
                if (material != null && !material.isOriginal()) {
                    picTemplateInfo.setMaterial(material);
                    picTemplateInfo.setBizTypeId(((PicTemplateInfo) templateInfo).getBizTypeId());
                }
                picTemplateInfo.setBubbles(((PicTemplateInfo) templateInfo).getBubbles());
                picTemplateInfo.setPasters(((PicTemplateInfo) templateInfo).getPasters());
                if (picTemplateMaterial != null) {
                    picTemplateInfo.setImageLayoutInfo(imageWrapper.getPicTemplate().getTemplateImageLayoutInfo());
                    if (imageWrapper.getPicTemplate().getUserPicLayer() != null) {
                        IFilterContext picFilterInfo = null;
                        if (imageWrapper.getPicTemplate().getUserPicLayer().getGPUImageView().getFilter() instanceof IFilterContext) {
                            picFilterInfo = (IFilterContext) imageWrapper.getPicTemplate().getUserPicLayer().getGPUImageView().getFilter();
                            picTemplateInfo.setFilterInfo(picFilterInfo);
                        }
                        IFilterContext picEffectInfo = null;
                        if (imageWrapper.getPicTemplate().getUserPicLayer().getGPUImageView().getEffect() instanceof IFilterContext) {
                            picEffectInfo = (IFilterContext) imageWrapper.getPicTemplate().getUserPicLayer().getGPUImageView().getEffect();
                            picTemplateInfo.setFxEffect(picEffectInfo);
                        }
                    }
                    picTemplateInfo.setTemplateInfoList(imageWrapper.getPicTemplate().getPicTemplateInfoList());
                    boolean segmentNotNull = picTemplateMaterial.getPictureTemplateMaterial().getImageInfo() != null
                            && picTemplateMaterial.getPictureTemplateMaterial().getImageInfo().getImage() != null
                            && picTemplateMaterial.getPictureTemplateMaterial().getImageInfo().getImage().getSegment() != null;
                    // When the template image has segment data, the wrapper's cached bitmap is
                    // saved as a PNG and its path is stored for restoring.
                    if (segmentNotNull) {
                        //图片保存
                        GPUImageViewWrapper3.BitmapBridge bitmapBridge = imageWrapper.getBitmapBridge();
                        if (bitmapBridge != null && bitmapBridge.getCachedBitmap() != null) {
                            String segmentImagePath = BitmapUtil2.saveAsPng(bitmapBridge.getCachedBitmap());
                            picTemplateInfo.setSegmentBitmapPath(segmentImagePath);
                        }
                    }

                }

            }
            imageAssetInfo.setPictureTemplateInfo(picTemplateInfo);
            savedPasters.clear();
            savedPasters.addAll(imageAssetInfo.getPasters().getPasters());
            savedBubbles.clear();
            savedBubbles.addAll(imageAssetInfo.getBubbles().getBubbles());

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads only the bounds of the output file, the new path when set, else the raw path; the
     * rotation and output size are recorded even if decoding fails.
     */
    private void updateBitmapInfo() {
        String path = TextUtils.isEmpty(photoAsset.getNewLocalPath()) ?
                photoAsset.getRawPath() : photoAsset.getNewLocalPath();
        EditBitmapInfo editBitmapInfo = photoAsset.getEditBitmapInfo();
        if (editBitmapInfo == null) {
            editBitmapInfo = new EditBitmapInfo();
        }
        try {
            editBitmapInfo.rotation = rotation;
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactoryWrapper.decodeFile(getContext(), path, options);
            editBitmapInfo.outWidth = options.outWidth;
            editBitmapInfo.outHeight = options.outHeight;
        } catch (Exception e) {
            e.printStackTrace();
        }
        photoAsset.setEditBitmapInfo(editBitmapInfo);
    }

    private PictureTemplateMaterial getPictureTemplateMaterialOrNull() {
        if (this.picTemplateMaterial != null) {
            return this.picTemplateMaterial.getPictureTemplateMaterial();
        }
        return null;
    }

    /**
     * True when a template is set and its effect id, written out in decimal, starts with "15".
     */
    private boolean isPictureTemplateEffect() {
        return getPictureTemplateMaterialOrNull() != null && String.valueOf(getPictureTemplateMaterialOrNull().getEffectId()).startsWith("15");
    }

    /**
     * Rebuilds the material id list from scratch in a fixed order: template, filter, extra ids,
     * effect, crop background, the asset's extra ids, pasters, bubbles, music. Extra ids are moved
     * and then cleared, so a second call does not add them again.
     */
    private void collectMaterialIds() {
        if (photoAsset.getAssetInfo() == null) {
            return;
        }
        photoAsset.getAssetInfo().getMaterialIds().clear();
        if (isPictureTemplateEffect()) {
            photoAsset.getAssetInfo().addMaterialId(getPictureTemplateMaterialOrNull().getEffectId());
        }
        if (currentFilter != null) {
            if (!"1000000000".equals(currentFilter.getIdentifer())) {
                // The identifier must parse as a long; for example "123" adds 123, and
                // "1000000000" is skipped by the check above.
                photoAsset.getAssetInfo().addMaterialId(Long.parseLong(currentFilter.getIdentifer()));
            }
        }
        if (photoAsset.getAssetInfo().getExtraIds().size() > 0) {
            for (Long extraId : photoAsset.getAssetInfo().getExtraIds()) {
                photoAsset.getAssetInfo().addMaterialId(extraId);
            }
            photoAsset.getAssetInfo().getExtraIds().clear();
        }

        if (currentEffect != null) {
            if (!"1000000000".equals(currentEffect.getIdentifer())) {
                photoAsset.getAssetInfo().addMaterialId(Long.parseLong(currentEffect.getIdentifer()));
            }
        }
        if (savedCropInfo != null && savedCropInfo.getBkgMaterial() != null) {
            // The crop background id is left out when a "15" template is in use.
            if (!isPictureTemplateEffect()) {
                photoAsset.getAssetInfo().addMaterialId(savedCropInfo.getBkgMaterial().getEffectId());
            }
        }
        if (photoAsset.getExtraMaterialIds() != null && photoAsset.getExtraMaterialIds().size() > 0) {
            photoAsset.getAssetInfo().getMaterialIds().addAll(photoAsset.getExtraMaterialIds());
        }
        for (int index = 0; index < savedPasters.size(); index++) {
            IPasterContext pasterInfo = savedPasters.get(index);
            if (!(pasterInfo instanceof TCPasterViewInfo)) continue;
            TCPasterViewInfo tcPasterViewInfo = (TCPasterViewInfo) pasterInfo;
            if (tcPasterViewInfo.getTcPasterInfo() != null) {
                photoAsset.getAssetInfo().addMaterialId(tcPasterViewInfo.getTcPasterInfo().getEffectId());
            }
        }
        for (int index = 0; index < savedBubbles.size(); index++) {
            IBubbleInfo bubbleInfo = savedBubbles.get(index);
            if (!(bubbleInfo instanceof TCBubbleViewInfo)) continue;
            TCBubbleViewInfo tcBubbleViewInfo = (TCBubbleViewInfo) bubbleInfo;
            if (tcBubbleViewInfo.getViewParams() != null && tcBubbleViewInfo.getViewParams().wordParamsInfo != null
                    && tcBubbleViewInfo.getViewParams().wordParamsInfo.getBubbleInfo() != null) {
                photoAsset.getAssetInfo().addMaterialId(tcBubbleViewInfo.getViewParams().wordParamsInfo.getBubbleInfo().getEffectId());
            }
        }
        // The music currently held by the player is saved into the image info, and without one any
        // saved music info is cleared.
        MusicMaterial material = MusicPlayer2.getInstance().getCurrentMaterial();
        if(material != null) {
            photoAsset.getAssetInfo().addMaterialId(material.getEffectId());
            MusicInfo musicInfo = new MusicInfo();
            musicInfo.setMusicMaterial(material);
            photoAsset.getEditContext().getImageInfo().setMusicInfo(musicInfo);
        } else {
            photoAsset.getEditContext().getImageInfo().setMusicInfo(null);
        }
    }

    public EditPhotoAsset getAsset() {
        return photoAsset;
    }

    /**
     * Any one of seven differences forces a new render: rotation, pasters, bubbles, filter,
     * effect, a loaded template, or a completed crop.
     */
    public boolean hasEditChanges() {

        boolean rotateChanged = editRotation != rotation;
        boolean pastersChanged = !ListUtils.isSameList(pasterViewInfos, savedPasters);
        boolean bubbleChanged = !ListUtils.isSameList(savedBubbles, bubbleViews);
        boolean filterChanged = baselineFilterChanged();
        boolean effectChanged = effectChanged();
        boolean templateChanged = picTemplateChanged();
        return rotateChanged || pastersChanged || bubbleChanged || filterChanged || effectChanged || templateChanged || cropChanged;
    }

    /**
     * Any template that has finished loading counts as a change, even if it is the one restored
     * from the asset.
     */
    private boolean picTemplateChanged() {
        if (imageWrapper.getPicTemplate() != null) {
            boolean changed = imageWrapper.getPicTemplate().isLoaded();
            Log.i(TAG, " current pic template changed: " + changed);
            return changed;
        } else {
            return false;
        }
    }

    /**
     * With no baseline, a type 1 dynamic filter does not count as a change; every other case goes
     * to isFilterChanged.
     */
    private boolean baselineFilterChanged() {
        if (baselineFilter == null && currentFilter != null && currentFilter.getDynFilterInfo() != null
                && currentFilter.getDynFilterInfo().getFilterMaterial() != null
                && currentFilter.getDynFilterInfo().getFilterMaterial().getFilterType() == 1) {
            return false;
        }
        return isFilterChanged(baselineFilter, currentFilter);
    }

    private boolean effectChanged() {
        return isEffectChanged(baselineEffect, currentEffect);
    }

    /**
     * Both null: unchanged; one null: changed; different identifiers: changed; same identifier
     * with a different intensity: changed. Example: "12" at 0.5 against "12" at 0.8 is a change.
     */
    private boolean isFilterChanged(IFilterContext f1, IFilterContext f2) {
        if (DebugUtils.isDebug()) {
            Log.i(TAG, " image filter changed f1: " + f1 + " this2 : " + f2 + " this: " + this);
        }
        if (f1 == null && f2 == null) {
            return false;
        } else if (f1 != null && f2 == null) {
            return true;
        } else if(f1 == null && f2 != null) {
            return true;
        } else if (!TextUtils.equals(f1.getIdentifer(), f2.getIdentifer())) {
            return true;
        } else if(f1.getIntensity() != f2.getIntensity()
                && (f1.getIdentifer() != null && f1.getIdentifer().equals(f2.getIdentifer()))) {
            return true;
        }
        return false;
    }

    /**
     * Same null and identifier rules as filters, but parameters are compared by their JSON text,
     * so differing extra values count as a change.
     */
    private boolean isEffectChanged(IFilterContext f1, IFilterContext f2) {
        if (DebugUtils.isDebug()) {
            Log.i(TAG, " image filter changed f1: " + f1 + " this2 : " + f2 + " this: " + this);
        }
        if (f1 == null && f2 == null) {
            return false;
        } else if (f1 != null && f2 == null) {
            return true;
        } else if(f1 == null && f2 != null) {
            return true;
        } else if (!TextUtils.equals(f1.getIdentifer(), f2.getIdentifer())) {
            return true;
        } else if(!JSON.toJSONString(f1.getExtraValues()).equals(JSON.toJSONString(f2.getExtraValues()))) {
            return true;
        }
        return false;
    }

    /**
     * A "15" template without its own filter puts the original filter back first; the container is
     * rebound because the template can bring its own; the template's filters are applied on the
     * next frame, after the new container is in place.
     */
    protected void applyPictureTemplate(PictureTemplateMaterial material) {
        if (material.getFilter() == null && String.valueOf(material.getEffectId()).startsWith("15")) {
            applyOriginalFilter();
        }
        imageWrapper.updateTemplate(material, false);
        setElementContainer(imageWrapper.getMaterialContainer());
        elementContainer.post(() -> showTemplateFilters(material));
    }

    /**
     * The intensity is the material default times ten, truncated; 0.6 gives 6. Only type 1 filters
     * are applied, while any fx is; both go through the normal selection path, which refuses while
     * a GIF is pending.
     */
    private void showTemplateFilters(PictureTemplateMaterial material) {
        PicTmpImageInfo picTmpImageInfo = material.getImageInfo();
        if(picTmpImageInfo != null && picTmpImageInfo.getImage() != null) {
            if(picTmpImageInfo.getImage().getFilter() != null
                    && picTmpImageInfo.getImage().getFilter().getFilterType() == 1) {
                FilterMaterial filterMaterial = material.getImageInfo().getImage().getFilter();
                FilterApplyParams filterApplyParams = new FilterApplyParams();
                filterApplyParams.setFilter(filterMaterial);
                filterApplyParams.setIntensity((int) (filterMaterial.getDefaultValue() * 10));
                filterApplyParams.setAutoApply(true);
                onFilterSelected(filterApplyParams);
            }
            if(picTmpImageInfo.getImage().getFx() != null) {
                FilterMaterial effectMaterial = material.getImageInfo().getImage().getFx();
                FilterApplyParams effectApplyParams = new FilterApplyParams();
                effectApplyParams.setFilter(effectMaterial);
                effectApplyParams.setIntensity((int) (effectMaterial.getDefaultValue() * 10));
                effectApplyParams.setAutoApply(true);
                onEffectSelected(effectApplyParams);
            }
        }
    }

    /**
     * Posting defers the redraw until after the wrapper's reset has taken effect; getView must not
     * be null when this is called.
     */
    private void refreshBitmapLater() {
        getView().post(() -> refreshBitmap());
    }

    /**
     * Redraws loadedBitmap, telling the view whether a filter is active, and updates the editing
     * rect.
     */
    private void refreshBitmap() {
        imageWrapper.showBitmap(currentFilter != null, loadedBitmap);
        imageWrapper.setShowingBmp(loadedBitmap);
        updateTemplateRect();
    }

    /**
     * The same original filter object is used as both filter and effect; applyFilter then clears
     * currentFilter for it, so currentEffect is the one that keeps it.
     */
    private void applyOriginalFilter() {
        FilterMaterial originFilterMaterial = FilterBizMaterialList.getOriginFilterMaterial();
        if (originFilterMaterial != null) {
            FilterApplyParams filterApplyParams = FilterApplyParams.create(originFilterMaterial, -1, true);
            GPUImageFilter originFilter = ImageFilterEngine.getInstance().createFilterFromMaterial(getContext(), filterApplyParams);
            if (originFilter instanceof FilterContext) {
                applyFilter(originFilter);//原片滤镜
                applyEffect(originFilter);//原片效果
            }
        }
    }

    /**
     * Tags survive; every other element is released before it is removed, and a
     * NoSuchElementException is only printed.
     */
    private void clearElementsExceptPic() {
        for (StickerElement drawableSticker : elementContainer.getElementList()) {
            if (drawableSticker != null) {
                if (!(drawableSticker instanceof PicElement)) {
                    try {
                        drawableSticker.release();
                        elementContainer.removeElement(drawableSticker);
                    } catch (NoSuchElementException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    public BizPicTemplateMaterial getPicTemplateMaterial() {
        return picTemplateMaterial;
    }

    /**
     * A pending GIF asks for confirmation and drops this selection; otherwise the filter is built,
     * applied and the activity receives the updated bundle.
     */
    @Override
    public void onFilterSelected(FilterApplyParams filterApplyParams) {
        if(isGifPending()) {
            confirmGifEdit(null);
            return;
        }
        if (filterApplyParams != null && filterApplyParams.getFilter() != null) {
            GPUImageFilter baseFilter = ImageFilterEngine.getInstance().createFilterFromMaterial(this.getHostActivity(), filterApplyParams);
            applyFilter(baseFilter);
            //滤镜回传参数
            if (getActivity() != null && getActivity() instanceof ImageEditActivity) {
                ImageEditActivity baseEditActivity = (ImageEditActivity) getActivity();
                baseEditActivity.setFilterEffectBundle(getFilterEffectBundle());
            }
        }
    }

    /**
     * Non-context filters are ignored entirely, so the view and currentFilter stay in step.
     */
    private void applyFilter(GPUImageFilter baseFilter) {
        if (baseFilter instanceof IFilterContext) {
            imageWrapper.setFilter(baseFilter);
            FilterContext filterContext = (FilterContext) baseFilter;
            if(filterContext.getEffectId() != FilterMaterial.ORIGINAL_FILTER_EFFECT_ID) {
                currentFilter = filterContext;
            } else {
                currentFilter = null;//如果是原片，清空当前滤镜
            }
        }
    }

    @Override
    public void onEffectParamsChanged(HashMap<String, Float> map) {

    }

    /**
     * Mirrors onFilterSelected for the effect slot, including the GIF check and the bundle update.
     */
    @Override
    public void onEffectSelected(FilterApplyParams filterApplyParams) {
        if(isGifPending()) {
            confirmGifEdit(null);
            return;
        }
        if (filterApplyParams != null && filterApplyParams.getFilter() != null) {
            GPUImageFilter baseFilter = ImageFilterEngine.getInstance().createFilterFromMaterial(this.getHostActivity(), filterApplyParams);
            applyEffect(baseFilter);
            if (getActivity() != null && getActivity() instanceof ImageEditActivity) {
                ImageEditActivity baseEditActivity = (ImageEditActivity) getActivity();
                baseEditActivity.setFilterEffectBundle(getFilterEffectBundle());
            }
        }
    }

    /**
     * The view gets any filter, but only IFilterContext effects are remembered, so a different
     * type leaves currentEffect pointing at the previous effect.
     */
    private void applyEffect(GPUImageFilter baseFilter) {
        imageWrapper.setEffect(baseFilter);
        if (baseFilter instanceof IFilterContext) {
            currentEffect = (FilterContext) baseFilter;
        }
    }

    /**
     * Ignored when there is no current filter; otherwise the stored intensity and the view change
     * together, so change checks see the new value.
     */
    @Override
    public void onFilterIntensityChanged(float ratio) {
        if(currentFilter != null) {
            currentFilter.setIntensity(ratio);
            //动态设置滤镜参数
            imageWrapper.setRatio(ratio);
        }

    }

    @Override
    public void onEffectParamChanged(String key, float ratio) {
        // A copy of the extra-values map is updated and written back, so the restored baseline
        // keeps its values; the view receives the same key and ratio.
        if (currentEffect != null) {
            HashMap<String, Float> extraValues = new HashMap<>(currentEffect.getExtraValues());
            extraValues.put(key, ratio);
            currentEffect.putExtraValues(extraValues);
            imageWrapper.setParam(key, ratio);
        }
    }

    /**
     * Scans column by column until it finds a pixel equal to 0, fully transparent black, and
     * passes that as hasAlpha to the compressor. Without a new local path a file is created;
     * otherwise that path is written again.
     */
    private String saveComposedBitmap(Bitmap resultBitmap) {
        boolean hasAlpha = false;
        int width = resultBitmap.getWidth();
        int height = resultBitmap.getHeight();
        // In the worst case this makes one getPixel call per pixel, e.g. 1080x1440 gives 1,555,200
        // calls.
        for (int i = 0; i < width && !hasAlpha; i++) {
            for (int j = 0; j < height; j++) {
                int color = resultBitmap.getPixel(i, j);
                if (color == 0) {
                    hasAlpha = true;
                    break;
                }
            }
        }
        if (TextUtils.isEmpty(photoAsset.getNewLocalPath())) {
            return BitmapUtil2.compressToFile(getContext(), resultBitmap, maxPixel, hasAlpha);
        } else {
            return BitmapUtil2.compressToPath(getContext(), resultBitmap, maxPixel, photoAsset.getNewLocalPath(), hasAlpha);
        }
    }

    /**
     * Returns null when detached or hosted elsewhere; callers check it before using host methods.
     */
    private ImageEditActivity getHostActivity() {
        FragmentActivity activity = getActivity();
        if (activity instanceof ImageEditActivity) {
            return (ImageEditActivity) activity;
        }
        return null;
    }

    /**
     * Params are cloned twice, so neither the saved info nor the sticker shares an object with the
     * other; a bubble that fails is printed and left out of bubbleViews.
     */
    private void restoreBubbleViews(List<IBubbleInfo> bubbleViewInfos) {
        for (int i = 0; i < bubbleViewInfos.size(); i++) {
            if (!(bubbleViewInfos.get(i) instanceof TCBubbleViewInfo))
                continue;
            TCBubbleViewInfo bubbleViewInfo = (TCBubbleViewInfo) bubbleViewInfos.get(i);
            try {
                TCBubbleViewParams bubbleViewParams = bubbleViewInfo.getViewParams().clone();
                FontBubbleSticker bubbleStickerView = new FontBubbleSticker(getContext(), bubbleViewParams.clone());
                bubbleStickerView.setPosX(bubbleViewInfo.getViewCenterX());
                bubbleStickerView.setPosY(bubbleViewInfo.getViewCenterY());
                bubbleStickerView.setScale(bubbleViewInfo.getScale());
                bubbleStickerView.setRotation(bubbleViewInfo.getRotation());
                bubbleStickerView.setEditRect(bubbleViewInfo.getEditRect());
                bubbleStickerView.setLayer(bubbleViewInfo.getLayerInfo().getLayer());
                bubbleStickerView.setMovable(bubbleViewInfo.isMovable());
                elementContainer.addElement(bubbleStickerView);
                elementContainer.unselectAll();
                bubbleStickerView.bindView();
                bubbleViews.add(bubbleViewInfo);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns true while a GIF is pending, so the panel click is consumed until the user answers.
     */
    @Override
    public boolean onPanelFrontClick(View v) {
        return confirmGifEdit(null);
    }

    public BizPicTemplateMaterial getTemplateMaterial() {
        return picTemplateMaterial;
    }

    /**
     * True when the container reports a selected element.
     */
    public boolean hasSelectedElement() {
        return elementContainer.getSelectElement() != null;
    }

    /**
     * A tap on the panel's tab area only deselects the elements.
     */
    @Override
    public void onTap() {
        refreshElementContainer();
    }

    /**
     * Example: a 1080x2340 screen with a 400 px panel and an 80 px status bar gives 1080x1860.
     */
    private Size computeGpuSize() {
        int showWidth = ScreenUtils.getScreenWidth(getContext());
        int showHeight = ScreenUtils.getScreenHeight(getContext());
        showHeight -= getResources().getDimensionPixelSize(R.dimen.wdv_image_edit_bottom_panel_top_bottom_height); //底部panel高度
        showHeight -= ScreenUtils.getStatusBarHeight(getContext());
        Size showSize = new Size(showWidth, showHeight);
        Log.i(TAG, "updateGpuBitmap getShowImageSize: height: " + showHeight);
        return showSize;
    }

    /**
     * Showing the same bitmap object again does nothing. For a plain image or after a crop, the
     * view is resized and a placeholder template is built to the fitted size, or the crop
     * background replaces it, so stickers attach to the image area.
     */
    private void updateGpuBitmap(Bitmap showBitmap) {
        if (imageWrapper.getShowingBmp() == showBitmap) {
            return;
        }
        boolean hasFilter = currentFilter != null;
        imageWrapper.showBitmap(hasFilter, showBitmap);
        imageWrapper.setShowingBmp(showBitmap);
        if (isPlainImage() || this.savedCropInfo != null) {
            Size showSize = computeGpuSize();
            Log.d(TAG, "updateGpuBitmap width: " + showSize.getWidth() + " height: " + showSize.getHeight());
            ViewGroup.LayoutParams layoutParams = imageWrapper.getLayoutParams();
            layoutParams.width = showSize.getWidth();
            layoutParams.height = showSize.getHeight();
            Size showImageSize = computeFitSize(showBitmap, showSize);
            Log.d(TAG, "after updateGpuBitmap size width: " + showImageSize.getWidth() + " size height: " + showImageSize.getHeight());

            int containerWidth = showImageSize.getWidth();
            int containerHeight = showImageSize.getHeight();
            // Share of the box width taken by the image: a 1080 px fit in a 1080 px box gives 1.0,
            // a 640 px fit gives about 0.59.
            float contentRatio = (1.0f * (float) showImageSize.getWidth()) / ((float) showSize.getWidth());
            PictureTemplateMaterial material = GPUImageViewWrapper3.Companion.createPlaceholderMaterial(containerWidth, containerHeight, contentRatio);
            //设置占位纹理的位置
            if (this.savedCropInfo != null && this.savedCropInfo.getCropBkgInfo() != null) {
                material = this.savedCropInfo.getMaterial();
                float bkgRatio = this.savedCropInfo.getCropBkgInfo().getBkgBmpRatio();
                float layoutW = 1;
                // Example: box 1080x1860 (0.58) with a background ratio of 0.5 gives a layout
                // width of 1860*0.5/1080 = 0.861; a ratio of 0.75 leaves it at 1.
                if ((1.f * showSize.getWidth()) / showSize.getHeight() > bkgRatio) {
                    //如果容器比例>背景图比例，按高度撑开
                    layoutW = (showSize.getHeight() * bkgRatio) / showSize.getWidth();
                }
                material.getLayoutInfo().getPosition().setW(layoutW);
            }
            // The image inside the placeholder can't be moved or scaled.
            material.getImageInfo().getImage().setMovable(false);
            material.getImageInfo().getImage().setScaleable(false);
            //更新为自定义的背景信息
            if (this.savedCropInfo != null && this.savedCropInfo.getCropBkgInfo() != null) {
                CropBkgInfo cropBkgInfo = this.savedCropInfo.getCropBkgInfo();
                PicTemplateTransform transform = new PicTemplateTransform();
                TransformItem rotation = new TransformItem();
                rotation.setZ(cropBkgInfo.getBkgRotation());
                transform.setRotation(rotation);

                TransformItem translate = new TransformItem();
                translate.setX(cropBkgInfo.getBkgBmpTranslateX());
                translate.setY(cropBkgInfo.getBkgBmpTranslateY());
                transform.setTranslate(translate);

                TransformItem scale = new TransformItem();
                scale.setX(cropBkgInfo.getBkgBmpScale());
                scale.setY(cropBkgInfo.getBkgBmpScale());
                transform.setScale(scale);
                material.getImageInfo().getImage().setTransform(transform);
                if(material.getBackgroundInfo() != null) {
                    PicTemplateBackgroundInfo bgInfo = material.getBackgroundInfo();
                    if(cropBkgInfo.getBkgColor() != null) {
                        bgInfo.setColor(cropBkgInfo.getBkgColor());
                    }
                    if(cropBkgInfo.getBkgPath() != null) {
                        bgInfo.setPath(cropBkgInfo.getBkgPath());
                    }
                }
                material.setEffectId(1L);//模板置为原图

                // The current filter is captured before applyPicTemplate and applied again after,
                // so a reset to the original filter on the template path does not replace the
                // user's filter.
                BizPicTemplateMaterial bizMaterial = new BizPicTemplateMaterial(material, "-2");
                FilterContext filterContext = currentFilter;

                applyPicTemplate(bizMaterial, false);

                Log.i(TAG, " setGupImageFilter: " + filterContext);
                applyFilter(filterContext);
            } else {
                applyPictureTemplate(material);
            }
        }
    }

    /**
     * Plain means no template now, none pending and none saved in the asset's edit context; a
     * saved template material always makes it false.
     */
    private boolean isPlainImage() {
        boolean plainImage = picTemplateMaterial == null && pendingPicTemplate == null;
        if (this.photoAsset != null && this.photoAsset.getEditContext() != null && this.photoAsset.getEditContext().getImageInfo() != null
                && this.photoAsset.getEditContext().getImageInfo().getPictureTemplateInfo() != null
                && ((PicTemplateInfo) this.photoAsset.getEditContext().getImageInfo().getPictureTemplateInfo()).getMaterial() != null) {
            return false;
        } else {
            return plainImage;
        }
    }

    /**
     * Skips a null material, the template already in use, and an original template when none is
     * set. A pending GIF defers the call behind the dialog; clear strips elements and filters
     * first. Choosing the original resets everything, which sets picTemplateMaterial back to null.
     */
    public void applyPicTemplate(BizPicTemplateMaterial material, boolean clear) {
        if(material == null) return;
        PictureTemplateMaterial templateMaterial = material.getPictureTemplateMaterial();
        if(templateMaterial == null || templateMaterial == getPictureTemplateMaterialOrNull() ||
                (getPictureTemplateMaterialOrNull() == null && templateMaterial.isOriginal())) {
            return;
        }
        if (isGifPending()) {
            confirmGifEdit( () -> applyPicTemplateWhenReady(material, clear ));
            return;
        }
        if (clear) {
            clearElementsExceptPic();
            applyOriginalFilter();
        }
        picTemplateMaterial = material;
        if(templateMaterial.isOriginal()) {
            resetToOriginal();
        } else {
            applyPictureTemplate(templateMaterial);
            EditEventTracker.logPictureTemplateClick(templateMaterial);
        }
    }

    /**
     * Without a loaded and shown bitmap the template waits in pendingPicTemplate until
     * applyLoadedBitmap runs; otherwise it is applied at once.
     */
    private void applyPicTemplateWhenReady(BizPicTemplateMaterial material, boolean clear) {
        if(loadedBitmap == null || imageWrapper.getShowingBmp() == null) {
            pendingPicTemplate = material;
        } else {
            applyPicTemplate(material, clear);
        }
    }

}
