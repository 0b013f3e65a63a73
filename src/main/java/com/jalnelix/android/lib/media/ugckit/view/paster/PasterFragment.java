/*
 * Fragment around a PasterPanel that turns a chosen sticker material into a sticker element and
 * adds it to the StickerHost's container. onItemClick routes each choice three ways. Effect id
 * 3000000000L opens an external photo picker, and the picked image becomes a user sticker.
 * Location stickers first ask for location permission. All others are added at once. The host must
 * be set with setStickerHost before the view is created, because bindPanel wires the panel only
 * when a host exists. A tap outside the panel hides the host's sticker layer.
 */
package com.jalnelix.android.lib.media.ugckit.view.paster;

import android.animation.Animator;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.Nullable;

import com.fenvolin.compat.permission.OnFloatTipPermissionCallback;
import com.fenvolin.compat.permission.WDPermissionCompat;
import com.jalnelix.android.lib.media.base.flow.ActivityLauncher;
import com.jalnelix.android.lib.media.base.util.AsyncRunner;
import com.jalnelix.android.lib.media.base.util.BitmapUtil2;
import com.jalnelix.android.lib.media.base.widget.GestureFrameLayout;
import com.jalnelix.android.lib.media.materialbox.model.PasterMaterial;
import com.jalnelix.android.lib.media.materialbox.model.PasterMaterialList;
import com.jalnelix.android.lib.media.materialbox.model.SceneType;
import com.jalnelix.android.lib.media.ugckit.R;
import com.jalnelix.android.lib.media.ugckit.sticker.StickerElement;
import com.jalnelix.android.lib.media.ugckit.sticker.DecorationElementContainerView;
import com.jalnelix.android.lib.media.ugckit.sticker.StickerHelper;
import com.jalnelix.android.lib.media.ugckit.utils.PasterViewFactory;
import com.jalnelix.android.lib.media.ugckit.utils.ToastUtils2;
import com.jalnelix.android.lib.media.ugckit.view.BaseEffectFragment;
import com.jalnelix.android.lib.media.ugckit.view.TabLayoutEx;
import com.jalnelix.android.lib.ut.WDUT;
import melrelor.editor.VideoEditor2;
import melrelor.exif.ExifRotationReader;
import melrelor.overlay.BaseStickerElement;
import melrelor.service.Service2;
import melrelor.service.ServiceRegistry;
import melrelor.util4.UtTracker;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PasterFragment extends BaseEffectFragment implements PasterPanel.ItemClickListener{
    private final String TAG7 = "TCPasterFragment";
    private PasterPanel pasterPanel;
    private StickerHost stickerHost;

    private final int defaultMode = 1;
    private boolean isEditing = false;
    /**
     * Replaced in the constructor: SceneType.EDITING when isEditing is true, NON_EDITING
     * otherwise. Passed to the panel for tracking.
     */
    private String sceneType = SceneType.EDITING;

    public static final int HEIGHT_RATIO_DENOMINATOR = 4;

    /**
     * Registered in onCreate; the Activity Result API requires registration before the fragment is
     * started.
     */
    private ActivityResultLauncher pickPhotoLauncher = null;

    public PasterFragment() {
    }

    /**
     * isEditing also decides the flag passed to PasterViewFactory.createSticker, which receives
     * its negation.
     */
    public PasterFragment(boolean isEditing) {
        this.isEditing = isEditing;
        if (isEditing) {
            sceneType = SceneType.EDITING;
        } else {
            sceneType = SceneType.NON_EDITING;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.wdv_fragment_paster2, container, false);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        pickPhotoLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(), (result -> onImagePicked(result)));
    }

    /**
     * Only a non-empty "extra_picker_path" extra continues. Decoding, rotation and compression run
     * on AsyncRunner so the main thread is not blocked, and the sticker is added back on the UI
     * thread.
     */
    private void onImagePicked(ActivityResult result) {
        Log.i(TAG7, " current registerForActivityResult: " + result);
        if (result != null && result.getData() != null) {
            Intent data = result.getData();
            String path = data.getStringExtra("extra_picker_path");
            if (!TextUtils.isEmpty(path)) {
                // Taken on the main thread before the background work starts, since the background
                // runnable uses this activity for the cache file and to post back.
                final Activity activity = getActivity();
                AsyncRunner.execute(new Runnable() {
                    public void run() {
                        PasterMaterial material = PasterMaterialList.getAddUserPasterMaterial();
                        Bitmap b = BitmapUtil2.decodeScaledFile(path,  1024 * 1024, 400);
                        // A non-zero EXIF rotation is applied so the sticker shows the photo
                        // upright.
                        int rotation = ExifRotationReader.readRotation(path);
                        if (rotation != 0) {
                            b = BitmapUtil2.rotateBitmap(rotation, b);
                        }
                        // The material's path is set to the compressed JPEG in the cache, not to
                        // the picked file.
                        material.setPath(BitmapUtil2.compressJpegToCache(activity, b, 400));
                        int destWidth = 200;
                        int bitmapHeight = b.getHeight();
                        int bitmapWidth = b.getWidth();
                        int destHeight = 200;
                        // Scale the longer side to 200 and keep the aspect ratio
                        if (bitmapHeight > bitmapWidth) {
                            // Portrait case: for an 800-high by 400-wide bitmap the ratio is 2.0,
                            // so the width becomes 200 / 2.0 = 100 and the height stays 200.
                            destWidth = (int)(destWidth / (bitmapHeight * 1.0f / bitmapWidth));
                        } else {
                            // Landscape or square case: for 1000 wide by 400 high the ratio is
                            // 2.5, giving 200 by 80; a square bitmap gives a ratio of 1, so 200 by
                            // 200.
                            destHeight = (int)(destHeight / (bitmapWidth * 1.0f / bitmapHeight));
                        }
                        material.setWidth(destWidth);
                        material.setHeight(destHeight);
                        material.setSegmentSticker(true);
                        // addPaster creates and adds views, so it must run on the UI thread.
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The fragment may have detached while the image was decoding; in
                                // that case the sticker is not added.
                                if (getAttachedActivity() == null) {
                                    return;
                                }
                                addPaster(material);
                                reportAddUserPhoto();
                            }
                        });
                    }
                });
            }
        }
    }

    private void reportAddUserPhoto() {
        String pageName = UtTracker.getPageName(sceneType);
        Map<String, Object> params = new HashMap<>();
        params.put("sceneType", sceneType);
        params.put("materialType", "3");
        UtTracker.trackEvent(pageName, "add_user_photo_as_paster", params);
    }

    @Override
    public View getView() {
        return super.getView();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // bindPanel must run before the listener below is set, since the listener looks up the
        // panel inside this view.
        bindPanel(view);
        setupStickers();
        // The outside-tap behaviour exists only when the fragment's root view is a
        // GestureFrameLayout.
        if (this.getView() != null && this.getView() instanceof GestureFrameLayout) {
            ((GestureFrameLayout)this.getView()).setOnClickTouchListener(new GestureFrameLayout.OnClickTouchListener() {
                @Override
                public boolean onClick(MotionEvent event) {
                    Rect rect = new Rect();
                    getView().findViewById(R.id.ugc_paster_fragment_panel).getGlobalVisibleRect(rect);
                    // A tap outside the panel's visible rect hides the sticker host and consumes
                    // the event. A tap inside returns false, so the event is not consumed here.
                    boolean contains = rect.contains((int)event.getX(), (int)event.getY());
                    if (!contains) {
                        setStickerHostVisible(false);
                        return true;
                    }
                    return false;
                }
            });
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (pasterPanel != null) {
            // Categories are fetched again on every resume, so the panel reflects the latest list
            // from MaterialBoxManager.
            pasterPanel.refreshBizTypes();
        }
    }

    /**
     * Must be called before onViewCreated; otherwise bindPanel returns early and the panel gets no
     * click listener or scene type.
     */
    public void setStickerHost(StickerHost stickerHost) {
        this.stickerHost = stickerHost;
    }

    private ViewGroup stickerSnapshotContainer;
    private void bindPanel(View view) {
        // Without a host, pasterPanel stays null and panel clicks never reach onItemClick.
        if (stickerHost == null) {
            return;
        }
        pasterPanel = view.findViewById(R.id.ugc_paster_fragment_panel);
        pasterPanel.setItemClickListener(this);
        pasterPanel.setSceneType(sceneType);
        stickerSnapshotContainer = view.findViewById(R.id.sticker_snapshot_container);
    }

    private void setupStickers() {
        resetStickerState();
        StickerHelper.init(getContext());
    }

    @Override
    public void onItemClick(PasterMaterial pasterMaterial, int pos) {
        if (!pasterMaterial.isLocationSticker()) {
            // This effect id opens the photo picker instead of adding a sticker; the picked image
            // is added later from onImagePicked.
            if (pasterMaterial.getEffectId() == 3000000000L) {
                launchPhotoPicker(pasterMaterial);
                return;
            } else {
                addPaster(pasterMaterial);
            }
        } else {
            // Location stickers are added only after the permission request succeeds.
            requestLocationThenAdd(pasterMaterial);
        }
    }

    private void requestLocationThenAdd(final PasterMaterial pasterMaterial) {
        if (getAttachedActivity() == null) {
            return;
        }
        String[] needPermissions = new String[] {"android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION"};
        // Both fine and coarse location are requested with a float tip that explains why.
        // onGranted adds the sticker without checking the all flag. onDenied shows a toast and
        // adds nothing.
        WDPermissionCompat.requestFloatTipPermissions(getAttachedActivity(), "根据你的位置信息提供与位置相关的商品或功能，可在APP的设置-系统权限或手机系统设置中进行管理", new OnFloatTipPermissionCallback() {
            @Override
            public void onGranted(boolean all, List<String> granted) {
                addPaster(pasterMaterial);
            }

            @Override
            public void onDenied(List<String> denied) {
                ToastUtils2.showToast(getAttachedActivity(), "地址贴纸需要使用此设备的位置信息", Toast.LENGTH_SHORT);
            }
        }, needPermissions);
    }

    private void addPaster(PasterMaterial pasterMaterial) {
        if (pasterMaterial == null) {
            return;
        }
        // When the factory returns null, the material is built as a text sticker. It is rendered
        // inside stickerSnapshotContainer and arrives later through the callback, so that path is
        // asynchronous.
        BaseStickerElement sticker = PasterViewFactory.createSticker(getContext(), pasterMaterial, !isEditing);
        if (sticker != null) {
            addStickerToEditor(sticker, pasterMaterial);
        } else {
            PasterViewFactory.addTextSticker(getContext(), stickerSnapshotContainer, pasterMaterial, new PasterViewFactory.PasterCallback() {
                @Override
                public void onPasterCreated(BaseStickerElement element, PasterMaterial pasterMaterial) {
                    if (element != null) {
                        addStickerToEditor(element, pasterMaterial);
                    }
                }
            });
        }
    }

    private void launchPhotoPicker(PasterMaterial pasterMaterial) {
        // Uses the first registered service that is an ActivityLauncher. If none is registered,
        // the picker never opens and nothing happens.
        for (Service2 s : ServiceRegistry.getInstance().getServices()) {
            if (s instanceof ActivityLauncher) {
                ActivityLauncher activityLauncher = (ActivityLauncher)s;
                pickPhotoLauncher.launch(activityLauncher.createIntent());
                break;
            }
        }
    }

    @Override
    public Animator onCreateAnimator(int transit, boolean enter, int nextAnim) {
        return super.onCreateAnimator(transit, enter, nextAnim);
    }

    /**
     * With no host or no container, the sticker is dropped and no tracking event is sent.
     */
    private void addStickerToEditor(StickerElement pasterViewX, PasterMaterial pasterMaterial) {
        if (stickerHost != null && stickerHost.getStickerContainer() != null) {
            // Other elements are unselected before the new one is added to the container.
            stickerHost.getStickerContainer().unselectAll();
            stickerHost.getStickerContainer().addElement(pasterViewX);
            setStickerHostVisible(true);
            HashMap<String, Object> param = new HashMap<>(1);
            param.put("material", pasterMaterial.getDesc());
            WDUT.trackClickEvent("add_sticker", param);
            // Stores the source material on the sticker's content view so it can be read back from
            // the view later.
            pasterViewX.contentView.setTag(pasterMaterial);
        }
    }

    private void setStickerHostVisible(boolean visible) {
        if (stickerHost != null) {
            stickerHost.setStickerHostVisible(visible);
        }
    }

    @Override
    public void onEffectProgress(long position) {
        super.onEffectProgress(position);
    }

    @Override
    public void onEffectRelease() {

    }

    @Override
    public void clearEffect() {

    }

    @Override
    public void onEffectShow() {

    }

    @Override
    public void onEffectHide() {

    }

    @Override
    public String getEffectName() {
        return "editSticker";
    }

    @Override
    public void applyEffect() {

    }

    private void resetStickerState() {
        // Pauses editor playback while stickers are being chosen; called on setup and each time
        // the fragment is shown again.
        VideoEditor2.getInstance().pausePlayback();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // When shown again, playback is paused and, if the first tab is selected, the tab strip
        // scrolls back to its start.
        if (!hidden) {
            resetStickerState();
            TabLayoutEx tabLayoutEx = pasterPanel.getTabLayout();
            if (tabLayoutEx != null && tabLayoutEx.getSelectedTabPosition() == 0) {
                tabLayoutEx.setScrollPosition(0, 0, false);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Supplied by the screen that owns the sticker layer: the container that new elements go into,
     * and a switch for showing or hiding that layer.
     */
    public interface StickerHost {
        DecorationElementContainerView getStickerContainer();
        void setStickerHostVisible(boolean show);
    }
}
