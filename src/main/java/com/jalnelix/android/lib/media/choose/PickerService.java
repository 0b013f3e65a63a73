/*
 * Activity launcher that sets up the shared picker state and then starts or returns an intent for
 * MediaPickerActivity. Each intent builder writes its settings into the PickerConfig stored under
 * SERVICE_NAME, makes that config current with select, and activates the SelectionItemCollection
 * of the same name. The returned intents carry no extras, so the settings exist only in that
 * static state. shutdown undoes this: it releases both keyed objects and switches back to the
 * default ones.
 */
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
        // resetDefault resets whichever config is current. After an intent builder has run, that
        // is this service's config unless shutdown has run since.
        PickerConfig pickerConfig = PickerConfig.resetDefault();
        pickerConfig.maxImageCount = 1;
        pickerConfig.doneText = null;
        pickerConfig.mimeTypes = MimeType.ofImage();
        pickerConfig.multiSelect = true;
        SelectionItemCollection.getInstance(SERVICE_NAME);
        SelectionItemCollection.activate(SERVICE_NAME);
        // The result comes back to the calling activity with request code 300.
        pickerConfig.startPickerForResult(activity, 300);
    }

    @Override
    public Intent createIntent() {
        // buildIntent rewrites every field set here. The net result is images only, GIF excluded,
        // one image, one total and no back button.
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
    public Intent createIntentForAssetWithFlag(String mediaType, int selectCount, int maxCount, boolean showBack) {
        return buildIntent(mediaType, false, selectCount, maxCount, showBack);
    }

    @Override
    public Intent createIntentForRequest(int maxVideoCount, int maxVideoDuration) {
        // Video-only request that does not go through buildIntent. maxTotalCount is fixed at 1,
        // GIF is excluded, the minimum duration is 3 and the back button is always hidden.
        // maxImageCount keeps whatever value the keyed config already had.
        PickerConfig pickerConfig = PickerConfig.getOrCreate(SERVICE_NAME);
        PickerConfig.select(SERVICE_NAME);
        pickerConfig.maxVideoCount = maxVideoCount;
        pickerConfig.maxTotalCount = 1;
        pickerConfig.doneText = null;
        pickerConfig.minVideoDuration = 3L;
        pickerConfig.maxVideoDuration = maxVideoDuration;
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
    public Intent createIntentForAsset(String mediaType, int selectCount, int maxCount) {
        return buildIntent(mediaType, false, selectCount, maxCount, false);
    }

    public static Intent createIntent(String mediaType, boolean excludeGif, int selectCount, int maxCount) {
        return createIntent(mediaType, excludeGif, selectCount, maxCount, false);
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

    /**
     * selectCount caps both images and videos, while maxCount caps the total. Example:
     * ("image_no_gif", false, 3, 5, true) gives ofImageNoGif with excludeGif forced to true, so
     * GIF is excluded; it allows 3 images or 3 videos, 5 items in total, and shows the back icon.
     */
    private static Intent buildIntent(String mediaType, boolean excludeGif, int selectCount, int maxCount, boolean showBack) {
        PickerConfig pickerConfig = PickerConfig.getOrCreate(SERVICE_NAME);
        PickerConfig.select(SERVICE_NAME);
        pickerConfig.maxImageCount = selectCount;
        pickerConfig.maxVideoCount = selectCount;
        pickerConfig.maxTotalCount = maxCount;
        pickerConfig.doneText = null;
        // Video is the fallback: "video" and any unmatched mediaType both end with ofVideo. A null
        // mediaType throws NullPointerException in the string switch.
        Set<MimeType> mimeTypes = MimeType.ofVideo();
        switch (mediaType) {
            case "all":
                mimeTypes = MimeType.ofAll();
                break;
            case "image":
                mimeTypes = MimeType.ofImage();
                break;
            case "video":
                mimeTypes = MimeType.ofVideo();
                break;
            case "image_no_gif":
                mimeTypes = MimeType.ofImageNoGif();
                excludeGif = true;
                break;
            default:
                break;
        }
        pickerConfig.mimeTypes = mimeTypes;
        if (excludeGif) {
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
        // Reactivates the "key_instance" collection and the default config, so later picks made
        // outside this service do not use the released objects.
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
