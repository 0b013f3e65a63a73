package com.jalnelix.android.lib.popmenu;

import android.content.Context;

/**
 * Does the app-wide menu entries (messages, home, feedback); true when it handled the entry.
 */
public interface MenuClickHandler {
    boolean onMenuClick(Context context, WDBPopMenuHelper.WDBMenu menu);
}
