package com.fenvolin.qualator.buyer.util;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.view.View;

import java.lang.reflect.Method;

/**
 * Meizu's smart bar (the bottom bar of Flyme phones, where the system's Build says it has one):
 * whether the phone has it, and hiding it for a full-screen page.
 */
public final class MXSmartBarUtils {

    private MXSmartBarUtils() {
    }

    public static boolean hasSmartBar(Context context) {
        try {
            Method method = Build.class.getMethod("hasSmartBar");
            return Boolean.TRUE.equals(method.invoke(null));
        } catch (Exception e) {
            return false;
        }
    }

    public static void hideSmartBar(Activity activity) {
        if (!hasSmartBar(activity)) {
            return;
        }
        View decor = activity.getWindow().getDecorView();
        decor.setSystemUiVisibility(decor.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
    }
}
