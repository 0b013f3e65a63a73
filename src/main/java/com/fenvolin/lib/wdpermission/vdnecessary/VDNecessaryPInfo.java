package com.fenvolin.lib.wdpermission.vdnecessary;

import android.text.TextUtils;

/**
 * A permission the app can't work without: its name, the words and icon that explain it.
 */
public class VDNecessaryPInfo {
    public String name;
    public String desc;
    public int icon;
    /** The short phrase for the denied message, e.g. "开启存储权限". */
    public String tip;

    /** Whether the entry can be shown and asked for: a name, a description and an icon. */
    public boolean isCorrect() {
        return !TextUtils.isEmpty(name) && !TextUtils.isEmpty(desc) && icon != 0;
    }
}
