package com.jalnelix.android.wdb.business.common.util;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

import com.jalnelix.android.wdb.business.tool.AppUtil;

/** Short messages of the business screens. */
public final class ToastUtil {
    private ToastUtil() {}

    public static void showToast(Context context, CharSequence text) {
        showToast(context, text, Toast.LENGTH_SHORT);
    }

    public static void showToast(Context context, CharSequence text, int duration) {
        if (context == null || text == null || text.length() == 0) {
            return;
        }
        Toast.makeText(context.getApplicationContext(), text, duration).show();
    }

    public static void show(int resId, int duration) {
        Context context = AppUtil.getAppContext();
        showToast(context, context.getString(resId), duration);
    }

    /** A toast in the middle of the screen. */
    public static void showTextCenterToast(CharSequence text, Context context) {
        showUTTextToast(text, context, Toast.LENGTH_SHORT, Gravity.CENTER, 0, 0);
    }

    /** A toast placed with the given gravity and offsets. */
    public static void showUTTextToast(CharSequence text, Context context, int duration, int gravity, int xOffset, int yOffset) {
        if (context == null || text == null || text.length() == 0) {
            return;
        }
        Toast toast = Toast.makeText(context.getApplicationContext(), text, duration);
        toast.setGravity(gravity, xOffset, yOffset);
        toast.show();
    }
}
