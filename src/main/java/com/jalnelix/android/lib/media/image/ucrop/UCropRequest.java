package com.jalnelix.android.lib.media.image.ucrop;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.jalnelix.android.lib.media.image.ucrop.model.AspectRatio;
import com.jalnelix.android.lib.media.image.ucrop.model.SavedCropInfo;

import java.util.ArrayList;

/**
 * Builds the crop page's intent: the picture to crop, where to write the result, the ratio (the
 * picture's own, a fixed one, or the ratio bar with one preset selected) and options. The crop
 * page answers request code 69 with the output uri.
 */
public class UCropRequest {

    public static final int REQUEST_CROP = 69;
    private static final String EXTRA_PREFIX = "com.jalnelix.android.lib.media.imagebox";
    static final String EXTRA_INPUT_URI = EXTRA_PREFIX + ".InputUri";
    static final String EXTRA_OUTPUT_URI = EXTRA_PREFIX + ".OutputUri";

    private final Bundle extras = new Bundle();
    private Intent intent;

    /**
     * Crop settings passed on to the crop page.
     */
    public static class Options {
        private final Bundle options = new Bundle();

        public void setFreeStyleCrop(boolean enabled) {
            options.putBoolean(EXTRA_PREFIX + ".FreeStyleCrop", enabled);
        }

        public void setQuality(int quality) {
            options.putInt(EXTRA_PREFIX + ".CompressionQuality", quality);
        }

        /**
         * The crop to open on, from an earlier visit.
         */
        public void setSavedCropInfo(SavedCropInfo cropInfo) {
            options.putSerializable(EXTRA_PREFIX + ".CropInfo", cropInfo);
        }
    }

    private UCropRequest(Uri source, Uri destination) {
        extras.putParcelable(EXTRA_INPUT_URI, source);
        extras.putParcelable(EXTRA_OUTPUT_URI, destination);
    }

    public static UCropRequest of(Uri source, Uri destination) {
        return new UCropRequest(source, destination);
    }

    /**
     * The cropped picture's uri in the crop page's result, or null.
     */
    public static Uri getOutput(Intent result) {
        return result == null ? null : result.getParcelableExtra(EXTRA_OUTPUT_URI);
    }

    public UCropRequest prepare() {
        return this;
    }

    /**
     * The crop frame takes the picture's own ratio.
     */
    public UCropRequest useSourceRatio() {
        extras.putFloat(EXTRA_PREFIX + ".AspectRatioX", 0);
        extras.putFloat(EXTRA_PREFIX + ".AspectRatioY", 0);
        extras.putInt(EXTRA_PREFIX + ".AspectRatioMode", 0);
        return this;
    }

    /**
     * A fixed width to height ratio.
     */
    public UCropRequest withRatio(double ratio) {
        extras.putFloat(EXTRA_PREFIX + ".AspectRatioX", (float) ratio);
        extras.putFloat(EXTRA_PREFIX + ".AspectRatioY", 1f);
        extras.putInt(EXTRA_PREFIX + ".AspectRatioMode", 1);
        return this;
    }

    public UCropRequest setAspectRatio(double ratio) {
        return withRatio(ratio);
    }

    /**
     * The ratio bar's presets (CropRatioAction's order), with the one at index selected.
     */
    public UCropRequest withRatioIndex(int index) {
        ArrayList<AspectRatio> ratios = new ArrayList<>();
        for (CropRatioAction action : CropRatioAction.values()) {
            ratios.add(new AspectRatio(action.getName(), action.getRatio(), 1f));
        }
        extras.putParcelableArrayList(EXTRA_PREFIX + ".AspectRatioOptions", ratios);
        extras.putInt(EXTRA_PREFIX + ".AspectRatioSelectedByDefault", index);
        extras.putInt(EXTRA_PREFIX + ".AspectRatioMode", 1);
        return this;
    }

    public UCropRequest setOptions(Options options) {
        extras.putAll(options.options);
        if (intent != null) {
            intent.putExtras(options.options);
        }
        return this;
    }

    /**
     * The crop page's intent; the same instance on every call, so extras put on it go along.
     */
    public Intent getIntent(Context context) {
        if (intent == null) {
            intent = new Intent(context, UCropActivity.class);
            intent.putExtras(extras);
        }
        return intent;
    }

    public Intent createIntent(Context context) {
        return getIntent(context);
    }

    public void start(Activity activity) {
        activity.startActivityForResult(getIntent(activity), REQUEST_CROP);
    }
}
