package com.jalnelix.android.lib.media.data;

/**
 * One tab of the capture tab layout: its title, its icon and type, and the drawables of its
 * indicator and of its selected state.
 */
public class TabItem {
    public String title;
    public int icon;
    public int type;
    public int indicatorRes;
    public int selectedRes;
}
