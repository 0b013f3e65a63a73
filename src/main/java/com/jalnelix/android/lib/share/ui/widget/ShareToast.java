package com.jalnelix.android.lib.share.ui.widget;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

/**
 * 居中显示的短 toast。
 */
public final class ShareToast {

    private ShareToast() {
    }

    public static Toast makeText(Context context, CharSequence text) {
        Toast toast = Toast.makeText(context.getApplicationContext(), text, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        return toast;
    }
}
