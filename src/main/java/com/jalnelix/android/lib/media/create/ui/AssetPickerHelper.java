/*
 * Connects the album picker to a caller's AssetsCallback through local broadcasts.
 * registerResultReceiver installs a receiver that listens once for the success, cancel or fail
 * action, and a launch method then opens the picker screen. When one of those actions arrives, the
 * receiver turns picked items into photo or video assets (for success only), reports to the
 * callback, then unregisters itself and clears its reference so that a later registration builds a
 * new one. The receiver has to be registered before the picker sends its result, so launchPicker
 * registers first and starts the picker second.
 */
package com.jalnelix.android.lib.media.create.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.jalnelix.android.lib.media.base.AssetInterface;
import com.jalnelix.android.lib.media.base.flow.ActivityLauncher;
import com.jalnelix.android.lib.media.callback.AssetsCallback;
import com.jalnelix.android.lib.media.choose.data.PickerAsset;
import com.jalnelix.android.lib.media.choose.data.PickerConfig;
import com.jalnelix.android.lib.media.image.data.EditPhotoAsset;
import com.jalnelix.android.lib.media.ugckit.video.bean.VideoAssetImpl;
import melrelor.service.Service2;
import melrelor.service.ServiceRegistry;

import java.util.ArrayList;
import java.util.List;

/**
 * 封装选图入口
 */
public class AssetPickerHelper {

    /**
     * Non-null while a receiver is registered and waiting for one result. onReceive resets it to
     * null after unregistering, which lets registerResultReceiver register again.
     */
    private BroadcastReceiver receiver;

    /**
     * Built on the first registration and reused by later ones.
     */
    private IntentFilter filter;

    private AssetsCallback callback;

    /**
     * These action strings are added to the filter and matched in onReceive; any other action is
     * never delivered here.
     */
    public static final String SELECT_SUCCESS_ACTION = "inner_select_callback_success";
    public static final String SELECT_CANCEL_ACTION = "inner_select_callback_cancel";
    public static final String SELECT_FAIL_ACTION = "inner_select_callback_fail";

    public AssetPickerHelper(AssetsCallback callback) {
        this.callback = callback;
    }

    public void registerResultReceiver(Context context){
        // Returns early while a receiver is still pending, so repeated calls do not add a second
        // listener for the same pick.
        if (receiver != null) {
            if (receiver != null) {
                return;
            }
        }

        if(filter == null){
            filter = new IntentFilter();
            filter.addAction(SELECT_SUCCESS_ACTION);
            filter.addAction(SELECT_CANCEL_ACTION);
            filter.addAction(SELECT_FAIL_ACTION);
            // An intent with no categories still matches this filter; an intent that carries
            // categories must carry only this one.
            filter.addCategory(Intent.CATEGORY_DEFAULT);
        }

        if(receiver == null){
            receiver = new BroadcastReceiver() {

                @SuppressWarnings("unchecked")
                @Override
                public void onReceive(Context context, Intent intent) {
                    String action = intent.getAction();
                    switch (action) {
                        case SELECT_SUCCESS_ACTION:
                            if (callback != null) {
                                // The picked items arrive as a Parcelable list under the extra key
                                // "extra_picker_result".
                                ArrayList<PickerAsset> list = intent
                                        .getParcelableArrayListExtra("extra_picker_result");
                                List<AssetInterface> assetInterfaces = new ArrayList<>();
                                for (PickerAsset pickerAsset : list) {
                                    // Images become EditPhotoAsset objects that keep the picked
                                    // path as the raw path and the thumbnail as the new local
                                    // path. Every other item is treated as a video and gets only
                                    // its path. For example, two photos and one clip give three
                                    // assets in the picker's order.
                                    if(pickerAsset.isImage()){
                                        EditPhotoAsset asset = new EditPhotoAsset(pickerAsset.getPath());
                                        asset.setRawPickPath(pickerAsset.getPath());
                                        asset.setNewLocalPath(pickerAsset.getThumbnailImage());
                                        assetInterfaces.add(asset);
                                    } else {
                                        VideoAssetImpl videoAsset = new VideoAssetImpl();
                                        videoAsset.setPath(pickerAsset.getPath());
                                        assetInterfaces.add(videoAsset);
                                    }
                                }
                                callback.onResult(assetInterfaces);
                            }
                            break;
                        case SELECT_CANCEL_ACTION:
                            if (callback != null) {
                                callback.onCancel();
                            }
                            break;
                        case SELECT_FAIL_ACTION:
                            if (callback != null) {
                                // Failure is always reported with code 500 and a fixed message;
                                // nothing is read from the intent.
                                callback.onFailed(500, "选图功能内部异常");
                            }
                            break;
                        default:
                            break;
                    }
                    // Runs after every action received, so each registration delivers at most one
                    // result. Nulling the outer field is what allows the next
                    // registerResultReceiver call to create a fresh receiver.
                    try {
                        LocalBroadcastManager.getInstance(context)
                                .unregisterReceiver(receiver);
                        receiver = null;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            };
        }

        try {
            // Registration errors are printed and swallowed, so a failed registration reaches
            // neither the caller nor the callback.
            LocalBroadcastManager.getInstance(context).registerReceiver(receiver,
                    filter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same as startPickerActivity with showSelectOrigin set to false.
     */
    public void startPicker(Context context,String defaultAlbumName, int selectMode, int maxPickCount) {
        startPickerActivity(context,defaultAlbumName, selectMode, maxPickCount, false);
    }

    public void startPickerActivity(Context context, String defaultAlbumName, int selectMode, int maxPickCount, boolean showSelectOrigin) {

        Context realContext = context;
        // Uses only the first registered ActivityLauncher. The loop breaks there even when the
        // context is null. If no launcher is registered, nothing starts and the callback is never
        // called.
        for (Service2 service : ServiceRegistry.getInstance().getServices()) {
            if (service instanceof ActivityLauncher) {
                ActivityLauncher launcher = (ActivityLauncher) service;
                if (launcher != null && realContext != null) {
                    Intent mIntent = launcher.createIntentForAssetWithFlag(defaultAlbumName, selectMode, maxPickCount, showSelectOrigin);
                    realContext.startActivity(mIntent);
                }
                break;
            }
        }

    }

    /**
     * 选图
     * @param activity activity
     * @param configs 选图参数
     * @param callback 回调
     */
    public static void launchPicker(Activity activity, PickerConfig configs, AssetsCallback callback) {
        // The helper is held only by its registered receiver after this method returns.
        // Registering before startPicker ensures the result broadcast finds a listener.
        AssetPickerHelper helper = new AssetPickerHelper(callback);
        helper.registerResultReceiver(activity);
        configs.startPicker(activity, 1000);
    }
}
