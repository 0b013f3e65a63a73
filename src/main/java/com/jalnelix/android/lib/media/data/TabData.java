package com.jalnelix.android.lib.media.data;

import android.text.TextUtils;

/**
 * What one tab of the creation home shows, taken from its capture step: the key as text, or an
 * icon pair from two image addresses (title2 selected, subtitle not) or from two resources
 * (iconRes selected, titleRes not).
 */
public class TabData {
    public String key;
    public String title2;
    public String subtitle;
    public int iconRes;
    public int titleRes;

    public boolean hasUrlIcon() {
        return !TextUtils.isEmpty(title2) && !TextUtils.isEmpty(subtitle);
    }

    public boolean hasResIcon() {
        return iconRes != 0;
    }
}
