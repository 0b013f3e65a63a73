package com.qualator.android.lib.navcpt;

import android.content.Intent;

/**
 * A navigation held until login: the intent to replay, its request code (0 for a plain start),
 * the page it was started from, and whether that page was the launcher activity.
 */
class PendingNavigation {
    Intent intent;
    int requestCode;
    String targetClassName;
    boolean isLauncher;
}
