/*
 * Picker settings plus a static registry of named configs, one of which is current. getOrCreate
 * returns the config for a key, and select makes a registered key current. getDefault returns
 * whatever is current; it creates and registers a config under KEY_DEFAULT_CHOOSE only when
 * nothing is current yet. Readers that go through getDefault therefore see the most recently
 * selected config. release removes and resets a config but does not move current.
 */
package com.jalnelix.android.lib.media.choose.data;

import android.app.Activity;
import android.content.Intent;

import com.jalnelix.android.lib.media.choose.ui.MediaPickerActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Set;

public class PickerConfig {
    private static PickerConfig current;
    private static HashMap<String, PickerConfig> configs = new HashMap<>();
    public static final String EXTRA_PICKER_RESULT = "extra_picker_result";
    public static final String EXTRA_PICKER_PATH = "extra_picker_path";
    public static final String KEY_DEFAULT_CHOOSE = "key_default_choose";
    private static final String DEFAULT_DONE_TEXT = "发送";

    public static PickerConfig getDefault() {
        if (current == null) {
            current = new PickerConfig();
            configs.put(KEY_DEFAULT_CHOOSE, current);
        }
        return current;
    }

    public static PickerConfig resetDefault() {
        PickerConfig defaultPicker = getDefault();
        defaultPicker.reset();
        return defaultPicker;
    }

    public static PickerConfig getOrCreate(String str) {
        if (configs.containsKey(str)) {
            return configs.get(str);
        }
        PickerConfig newPickerConfig = new PickerConfig();
        configs.put(str, newPickerConfig);
        return newPickerConfig;
    }

    /**
     * An unknown key leaves current unchanged.
     */
    public static void select(String str) {
        if (configs.containsKey(str)) {
            current = configs.get(str);
        }
    }

    /**
     * The removed config is reset before it is dropped. Anyone still holding it sees the reset
     * values, including current if it was selected.
     */
    public static void release(String str) {
        if (configs.containsKey(str)) {
            configs.remove(str).reset();
        }
    }

    public int pickerRowCount;
    /**
     * Durations are stored in seconds and sizes in kilobytes; the getters below convert them.
     */
    public long maxVideoDuration;
    public Set<MimeType> mimeTypes;
    public long minVideoDuration;
    public long maxVideoSize;
    public long maxImageSize;
    public ArrayList<String> unsupportedMimeTypes;
    public int maxVideoCount;
    public int maxImageCount;
    public boolean multiSelect;
    public MimeType excludedMimeType;
    public String doneText;
    public boolean showBackButton;
    public int backIconRes;
    /** Whether a picked picture goes through cropping. */
    public boolean hasCrop;

    /**
     * maxVideoCount and maxImageCount stay 0, and mimeTypes stays null, until reset or a caller
     * sets them.
     */
    public PickerConfig() {
        this.pickerRowCount = 3;
        this.maxVideoDuration = 1200;
        this.minVideoDuration = 3;
        this.unsupportedMimeTypes = new ArrayList<>(Arrays.asList("application/octet-stream"));
        this.doneText = "发送";
        this.backIconRes = 0;
    }

    /**
     * Example: the default of 1200 gives 1,200,000 ms, and the minimum of 3 gives 3,000 ms.
     */
    public long getMaxVideoDurationMillis() {
        return this.maxVideoDuration * 1000;
    }

    public long getMinVideoDurationMillis() {
        return this.minVideoDuration * 1000;
    }

    /**
     * Kilobytes to bytes; for example, 2048 gives 2,097,152, and the reset value 0 gives 0.
     */
    public long getMaxImageSizeBytes() {
        return this.maxImageSize * 1024;
    }

    public long getMaxVideoSizeBytes() {
        return this.maxVideoSize * 1024;
    }

    public String getDoneText() {
        return this.doneText;
    }

    /**
     * Copies every setting field from the source. mimeTypes and unsupportedMimeTypes are assigned
     * by reference, so later changes to those collections show in both configs. A null source
     * leaves this config unchanged.
     */
    public void applyFrom(PickerConfig pickerConfig) {
        if (pickerConfig != null) {
            this.pickerRowCount = pickerConfig.pickerRowCount;
            this.mimeTypes = pickerConfig.mimeTypes;
            this.maxVideoSize = pickerConfig.maxVideoSize;
            this.maxImageSize = pickerConfig.maxImageSize;
            this.maxVideoDuration = pickerConfig.maxVideoDuration;
            this.minVideoDuration = pickerConfig.minVideoDuration;
            this.unsupportedMimeTypes = pickerConfig.unsupportedMimeTypes;
            this.maxVideoCount = pickerConfig.maxVideoCount;
            this.maxImageCount = pickerConfig.maxImageCount;
            this.maxTotalCount = pickerConfig.maxTotalCount;
            this.multiSelect = pickerConfig.multiSelect;
            this.excludedMimeType = pickerConfig.excludedMimeType;
            this.doneText = pickerConfig.doneText;
            this.showBackButton = pickerConfig.showBackButton;
            this.backIconRes = pickerConfig.backIconRes;
            this.hasCrop = pickerConfig.hasCrop;
        }
    }

    /**
     * Builds a new config with the same fields. As in applyFrom, the two collections are shared,
     * not duplicated. A null argument throws NullPointerException.
     */
    public static PickerConfig copyOf(PickerConfig pickerConfig) {
        PickerConfig copy = new PickerConfig();
        copy.mimeTypes = pickerConfig.mimeTypes;
        copy.maxVideoSize = pickerConfig.maxVideoSize;
        copy.maxImageSize = pickerConfig.maxImageSize;
        copy.maxVideoDuration = pickerConfig.maxVideoDuration;
        copy.minVideoDuration = pickerConfig.minVideoDuration;
        copy.maxVideoCount = pickerConfig.maxVideoCount;
        copy.maxImageCount = pickerConfig.maxImageCount;
        copy.doneText = pickerConfig.doneText;
        copy.showBackButton = pickerConfig.showBackButton;
        copy.backIconRes = pickerConfig.backIconRes;
        copy.multiSelect = pickerConfig.multiSelect;
        copy.hasCrop = pickerConfig.hasCrop;
        copy.pickerRowCount = pickerConfig.pickerRowCount;
        copy.maxTotalCount = pickerConfig.maxTotalCount;
        copy.excludedMimeType = pickerConfig.excludedMimeType;
        copy.unsupportedMimeTypes = pickerConfig.unsupportedMimeTypes;
        return copy;
    }

    /**
     * Restores counts, durations, sizes and flags to their defaults. pickerRowCount and
     * unsupportedMimeTypes keep their current values.
     */
    public void reset() {
        this.mimeTypes = null;
        this.maxVideoSize = 0;
        this.maxImageSize = 0;
        this.maxVideoDuration = 1200;
        this.minVideoDuration = 3;
        this.maxVideoCount = 1;
        this.maxImageCount = 9;
        this.doneText = "发送";
        this.backIconRes = 0;
        this.showBackButton = false;
        this.multiSelect = false;
        this.hasCrop = false;
        this.maxTotalCount = 0;
        this.excludedMimeType = null;
    }

    /**
     * True when multiSelect is on and every type in mimeTypes is an image type. With null
     * mimeTypes the result is just multiSelect, so multiSelect with null types makes both this and
     * isVideoOnly true. An empty set does the same, because any set contains all of an empty set.
     */
    public boolean isImageOnly() {
        if (this.mimeTypes != null) {
            return multiSelect && MimeType.ofImage().containsAll(this.mimeTypes);
        }
        return multiSelect;
    }

    public boolean isVideoOnly() {
        if (this.mimeTypes != null) {
            return multiSelect && MimeType.ofVideo().containsAll(this.mimeTypes);
        }
        return multiSelect;
    }

    /**
     * The intent carries no extras, so the settings prepared in the static configs are not passed
     * through it. i comes back as the request code.
     */
    public void startPickerForResult(Activity activity, int i) {
        Intent intent = new Intent(activity, MediaPickerActivity.class);
        activity.startActivityForResult(intent, i);
    }

    public void startPicker(Activity activity, int i) {
        Intent intent = new Intent(activity, MediaPickerActivity.class);
        activity.startActivity(intent);
    }

    /**
     * Upper bound on the total number of picked items; reset sets it to 0.
     */
    public int maxTotalCount;
}
