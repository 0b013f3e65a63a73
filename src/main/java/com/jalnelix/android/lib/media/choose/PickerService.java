package com.jalnelix.android.lib.media.choose;

import android.app.Activity;
import android.content.Intent;

import com.jalnelix.android.lib.media.base.SdkContext;
import com.jalnelix.android.lib.media.base.flow.ActivityLauncher;
import com.jalnelix.android.lib.media.base.flow.CaptureConfig;
import com.jalnelix.android.lib.media.choose.data.MimeType;
import com.jalnelix.android.lib.media.choose.data.PickerConfig;
import com.jalnelix.android.lib.media.choose.data.SelectionItemCollection;
import com.jalnelix.android.lib.media.choose.ui.MediaPickerActivity;

import java.util.Set;

public final class PickerService implements ActivityLauncher {
    public static final String SERVICE_NAME = "pick_media_service";

    @Override
    public void launch(Activity activity, CaptureConfig captureConfig) {
        PickerConfig pickerConfig = PickerConfig.resetDefault();
        pickerConfig.maxImageCount = 1;
        pickerConfig.doneText = null;
        pickerConfig.mimeTypes = MimeType.ofImage();
        pickerConfig.multiSelect = true;
        SelectionItemCollection.getInstance(SERVICE_NAME);
        SelectionItemCollection.activate(SERVICE_NAME);
        pickerConfig.startPickerForResult(activity, 300);
    }

    @Override
    public Intent createIntent() {
        PickerConfig pickerConfig = PickerConfig.getOrCreate(SERVICE_NAME);
        PickerConfig.select(SERVICE_NAME);
        pickerConfig.maxImageCount = 1;
        pickerConfig.doneText = null;
        pickerConfig.mimeTypes = MimeType.ofImage();
        pickerConfig.multiSelect = true;
        SelectionItemCollection.getInstance(SERVICE_NAME);
        SelectionItemCollection.activate(SERVICE_NAME);
        return buildIntent("image", true, 1, 1, false);
    }

    @Override
    public Intent createIntentForAssetWithFlag(String str, int i, int i2, boolean z) {
        return buildIntent(str, false, i, i2, z);
    }

    @Override
    public Intent createIntentForRequest(int i, int i2) {
        PickerConfig pickerConfig = PickerConfig.getOrCreate(SERVICE_NAME);
        PickerConfig.select(SERVICE_NAME);
        pickerConfig.maxVideoCount = i;
        pickerConfig.maxTotalCount = 1;
        pickerConfig.doneText = null;
        pickerConfig.minVideoDuration = 3L;
        pickerConfig.maxVideoDuration = i2;
        pickerConfig.mimeTypes = MimeType.ofVideo();
        pickerConfig.excludedMimeType = MimeType.GIF;
        pickerConfig.multiSelect = true;
        pickerConfig.showBackButton = false;
        pickerConfig.backIconRes = 0;
        SelectionItemCollection.getInstance(SERVICE_NAME);
        SelectionItemCollection.activate(SERVICE_NAME);
        return new Intent(SdkContext.getContext(), MediaPickerActivity.class);
    }

    @Override
    public Intent createIntentForAsset(String str, int i, int i2) {
        return buildIntent(str, false, i, i2, false);
    }

    public static Intent createIntent(String str, boolean z, int i, int i2) {
        return createIntent(str, z, i, i2, false);
    }

    /**
     * @param mediaType   media type
     * @param excludeGif  exclude gif
     * @param selectCount select count
     * @param maxCount    max count
     * @param showBack    show back button
     */
    public static Intent createIntent(String mediaType, boolean excludeGif, int selectCount, int maxCount, boolean showBack) {
        return buildIntent(mediaType, excludeGif, selectCount, maxCount, showBack);
    }

    private static Intent buildIntent(String str, boolean z, int i, int i2, boolean showBack) {
        PickerConfig pickerConfig = PickerConfig.getOrCreate(SERVICE_NAME);
        PickerConfig.select(SERVICE_NAME);
        pickerConfig.maxImageCount = i;
        pickerConfig.maxVideoCount = i;
        pickerConfig.maxTotalCount = i2;
        pickerConfig.doneText = null;
        Set<MimeType> ofVideo = MimeType.ofVideo();
        switch (str) {
            case "all":
                ofVideo = MimeType.ofAll();
                break;
            case "image":
                ofVideo = MimeType.ofImage();
                break;
            case "video":
                ofVideo = MimeType.ofVideo();
                break;
            case "image_no_gif":
                ofVideo = MimeType.ofImageNoGif();
                z = true;
                break;
            default:
                break;
        }
        pickerConfig.mimeTypes = ofVideo;
        if (z) {
            pickerConfig.excludedMimeType = MimeType.GIF;
        } else {
            pickerConfig.excludedMimeType = null;
        }
        pickerConfig.multiSelect = true;
        pickerConfig.showBackButton = showBack;
        pickerConfig.backIconRes = showBack ? R.drawable.wdv_btn_back_no_shadow : 0;
        SelectionItemCollection.getInstance(SERVICE_NAME);
        SelectionItemCollection.activate(SERVICE_NAME);
        return new Intent(SdkContext.getContext(), MediaPickerActivity.class);
    }

    @Override
    public void shutdown() {
        SelectionItemCollection.release(SERVICE_NAME);
        SelectionItemCollection.activate("key_instance");
        PickerConfig.release(SERVICE_NAME);
        PickerConfig.select(PickerConfig.KEY_DEFAULT_CHOOSE);
    }

    @Override
    public String getServiceName() {
        return SERVICE_NAME;
    }
}
