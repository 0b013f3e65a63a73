/*
 * Keeps one shared Toast, so each new message cancels the one on screen before it shows.
 */
package com.jalnelix.android.lib.media.ugckit.utils;

import android.content.Context;
import android.widget.Toast;

public class ToastUtils2 {

    private static Toast toast;

    public static void showToast(Context _context, String msg, int duration) {
        if (toast != null) {
            toast.cancel();
        }
        if (msg == null || (_context == null && toast == null)) return;

        // With no context, the existing toast is reused with the new text; otherwise a new toast
        // is built on the application context.
        if(_context==null && toast!=null) {
            toast.setText(msg);
            toast.setDuration(duration);
        } else {
            toast = Toast.makeText(_context.getApplicationContext(), msg, duration);
        }
        toast.show();
    }
}
