package com.jalnelix.android.lib.media.data;

import android.text.TextUtils;

/**
 * One tab of the capture container, taken from its step: key (also the tab's text), title and
 * icon resources, or two image urls (title2 for the tab, subtitle for its selected state).
 */
public class TabData {
    public String key;
    public int titleRes;
    public int iconRes;
    public String title2;
    public String subtitle;

    public boolean hasUrlIcon() {
        return !TextUtils.isEmpty(title2);
    }

    public boolean hasResIcon() {
        return iconRes != 0;
    }
}
