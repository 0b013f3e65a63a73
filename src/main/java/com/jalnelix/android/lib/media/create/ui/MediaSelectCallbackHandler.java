/*
 * Turns media-picker results, delivered as local broadcasts, into calls on an AssetsCallback.
 * startListening registers a receiver for the success, cancel and fail actions, and
 * openPickerWithOptions starts the picker through the first registered IntentFlow service. On
 * success the receiver converts each PickerAsset into an image or video asset before calling the
 * callback. After any single broadcast the receiver unregisters itself and clears its field, so
 * startListening must be called again, before openPicker, for every pick.
 */
package com.jalnelix.android.lib.media.create.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.jalnelix.android.lib.media.base.AssetInterface;
import com.jalnelix.android.lib.media.base.flow.IntentFlow;
import com.jalnelix.android.lib.media.callback.AssetsCallback;
import com.jalnelix.android.lib.media.choose.data.PickerAsset;
import com.jalnelix.android.lib.media.image.data.EditPhotoAsset;
import com.jalnelix.android.lib.media.ugckit.video.bean.VideoAssetImpl;

import java.util.ArrayList;
import java.util.List;

public class MediaSelectCallbackHandler
{
    public static final String SUCCESS_ACTION = "inner_select_callback_success";
    public static final String CANCEL_ACTION = "inner_select_callback_cancel";
    public static final String FAIL_ACTION = "inner_select_callback_fail";

    /**
     * Fixed at construction; when it is null, broadcasts are still received and the receiver still
     * unregisters, but nothing is reported.
     */
    private AssetsCallback callback;
    private IntentFilter filter;
    private BroadcastReceiver receiver;

    public MediaSelectCallbackHandler(AssetsCallback callback)
    {
        this.callback = callback;
    }

    public void startListening(Context context)
    {
        // Returns early while a receiver is registered, so repeated calls do not register it
        // twice; the field becomes null again once a broadcast has been handled.
        if (receiver != null && receiver != null)
        {
            return;
        }
        // The filter is built once and reused for every later registration.
        if (filter == null)
        {
            filter = new IntentFilter();
            filter.addAction(SUCCESS_ACTION);
            filter.addAction(CANCEL_ACTION);
            filter.addAction(FAIL_ACTION);
            filter.addCategory(Intent.CATEGORY_DEFAULT);
        }
        if (receiver == null)
        {
            receiver = new BroadcastReceiver()
            {
                @Override
                public void onReceive(Context context, Intent intent)
                {
                    // The filter only admits the three actions, so exactly one case runs.
                    switch (intent.getAction())
                    {
                        case SUCCESS_ACTION:
                            if (callback != null)
                            {
                                // Expects the "extra_picker_result" list to be present. Images
                                // become EditPhotoAssets that use the picked path as both source
                                // and raw path and the thumbnail as their new local path; every
                                // other asset becomes a VideoAssetImpl holding just the path, and
                                // the list keeps the picker's order.
                                ArrayList<PickerAsset> pickerAssetList = intent.getParcelableArrayListExtra("extra_picker_result");
                                List<AssetInterface> assetInterfaceList = new ArrayList<>();
                                for (PickerAsset pickerAsset : pickerAssetList)
                                {
                                    if (pickerAsset.isImage())
                                    {
                                        EditPhotoAsset editPhotoAsset = new EditPhotoAsset(pickerAsset.getPath());
                                        editPhotoAsset.setRawPickPath(pickerAsset.getPath());
                                        editPhotoAsset.setNewLocalPath(pickerAsset.getThumbnailImage());
                                        assetInterfaceList.add(editPhotoAsset);
                                    } else
                                    {
                                        VideoAssetImpl videoAsset = new VideoAssetImpl();
                                        videoAsset.setPath(pickerAsset.getPath());
                                        assetInterfaceList.add(videoAsset);
                                    }
                                }
                                callback.onResult(assetInterfaceList);
                            }
                            break;
                        case FAIL_ACTION:
                            if (callback != null)
                            {
                                // Failures are reported with code 500 and a fixed message, with no
                                // detail taken from the intent.
                                callback.onFailed(500, "选图功能内部异常");
                            }
                            break;
                        case CANCEL_ACTION:
                            if (callback != null)
                            {
                                callback.onCancel();
                            }
                            break;

                    }
                    // Runs after every action, so each registration delivers one result; clearing
                    // the field lets the next startListening create and register a new receiver.
                    try
                    {
                        LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver);
                        receiver = null;
                    } catch (Exception e)
                    {
                        e.printStackTrace();
                    }

                }
            };
        }
        try
        {
            LocalBroadcastManager.getInstance(context).registerReceiver(receiver, filter);
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Same as openPickerWithOptions with needUpdateRecent set to false.
     */
    public void openPicker(Context context, String from, int mediaType, int max)
    {
        openPickerWithOptions(context, from, mediaType, max, false);
    }

    public void openPickerWithOptions(Context context, String from, int mediaType, int max,
            boolean needUpdateRecent)
    {
        // Only the first service implementing IntentFlow is used, and the search stops there even
        // when context is null and nothing is started; with no such service the call does nothing.
        for (framework.service.Service2 service : framework.service.ServiceManager.getInstance().getServices())
        {
            if (service instanceof IntentFlow)
            {
                if (service != null && context != null)
                {
                    Intent intent = ((IntentFlow) service).createIntent(from, mediaType, max, needUpdateRecent);
                    context.startActivity(intent);
                }
                break;
            }
        }
    }
}
