package com.fenvolin.lib.design.widget.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;

import androidx.appcompat.app.AppCompatDialog;

import com.fenvolin.lib.design.R;

/**
 * 避免出现WindowLeak的错误，不再使用的dialog都不应该显示出来
 */
public class SafeDialog extends AppCompatDialog {

    public SafeDialog(Context context) {
        this(context, 0);
    }

    public SafeDialog(Context context, int themeResId) {
        super(context, resolveDialogTheme(context, themeResId));
    }

    protected SafeDialog(Context context, boolean cancelable,
                         DialogInterface.OnCancelListener cancelListener) {
        this(context, 0);
        setCancelable(cancelable);
        setOnCancelListener(cancelListener);
    }

    static int resolveDialogTheme(Context context, int resId) {
        // Values at or above 0x01000000 are real resource IDs. Anything smaller, including 0,
        // means the theme's alertDialogTheme is used.
        if (resId >= 0x01000000) { // start of real resource IDs.
            return resId;
        }

        TypedValue outValue = new TypedValue();
        context.getTheme().resolveAttribute(R.attr.alertDialogTheme, outValue, true);
        return outValue.resourceId;
    }

    @Override
    public void show() {
        Activity activity = getActivity(getContext());
        // Showing over a missing or finishing activity leaks the window or throws, so the call is
        // only logged.
        if (activity != null && !activity.isFinishing()) {
            super.show();
        } else {
            Log.e("Dialog#show", activity == null ? "Activity == null" :
                    String.format("Activity[%s] is isFinishing() == true", activity.getClass().getName()));
        }
    }

    @Override
    public void dismiss() {
        Activity activity = getActivity(getContext());
        View decor = getWindow().peekDecorView();
        // A dismiss while the activity is finishing still goes through while the window is still
        // added (as from onDestroy), so it is removed and dismiss listeners fire. Once the window
        // manager has dropped it, removing it again would throw, so the call is only logged.
        if (activity != null && (!activity.isFinishing() || (decor != null && decor.getParent() != null))) {
            super.dismiss();
        } else {
            Log.e("Dialog#hide", activity == null ? "Activity == null" :
                    String.format("Activity[%s] is isFinishing() == true", activity.getClass().getName()));
        }
    }

    /**
     * 上溯寻找context对应的activity
     */
    private Activity getActivity(Context context) {
        // Unwraps ContextWrapper layers such as the dialog's ContextThemeWrapper. An application
        // or service context ends at a non-wrapper base and yields null.
        if (context instanceof Activity) {
            return (Activity) context;
        } else if (context instanceof ContextWrapper) {
            ContextWrapper contextWrapper = (ContextWrapper) context;
            return getActivity(contextWrapper.getBaseContext());
        } else {
            return null;
        }
    }
}
