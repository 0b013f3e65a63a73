package com.jalnelix.androd.lib.toast;

import android.view.Gravity;

/**
 * How the app's toasts are placed and how long they stay (during in milliseconds).
 */
public class ToastConfig {
    public int during = 2000;
    public int gravity = Gravity.CENTER;
    public int xOffset = 0;
    public int yOffset = 0;
}
