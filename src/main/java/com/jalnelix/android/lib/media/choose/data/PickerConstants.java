package com.jalnelix.android.lib.media.choose.data;

/**
 * Sources ("from") that always get the new choose page in the follow scope; the cloud list
 * new_choose_from adds more.
 */
public final class PickerConstants {
    public static final String[] NEW_CHOOSE_FROM = {};

    private PickerConstants() {
    }
}
