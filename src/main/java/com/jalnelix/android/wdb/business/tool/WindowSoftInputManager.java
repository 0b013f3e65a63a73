/*
 * Shows, hides and toggles the soft keyboard through InputMethodManager. The Activity overloads
 * get the service from the application context, and the Context overloads get it from the given
 * context. Hiding needs a window token, so the caller passes a view or the Activity's focused view
 * is used.
 */
package com.jalnelix.android.wdb.business.tool;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public class WindowSoftInputManager {
    public static void closeSoftInput(Activity context) {
        if (context != null) {
            // Check if no view has focus:
            View view = context.getCurrentFocus();
            // When nothing has focus, the decor view supplies the window token instead.
            if (view == null) {
                // 取window decor_view
                view = context.getWindow().peekDecorView();
            }
            InputMethodManager imm = (InputMethodManager) context.getApplication().getSystemService(Activity.INPUT_METHOD_SERVICE);
            // HIDE_NOT_ALWAYS does not hide a keyboard shown with SHOW_FORCED, which is how the
            // open methods show it, so such a keyboard stays up after this call.
            imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    public static void closeSoftInput(Context context, View view) {
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Activity.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    public static void openSoftInput(Activity context, View view) {
        if (context != null) {
            InputMethodManager imm = (InputMethodManager) context.getApplication().getSystemService(Activity.INPUT_METHOD_SERVICE);
            // showSoftInput acts only when view is the input target the input method is serving,
            // so view normally needs focus first.
            imm.showSoftInput(view, InputMethodManager.SHOW_FORCED);
        }
    }

    public static void openSoftInput(Context context, View view) {
        if (context != null) {
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Activity.INPUT_METHOD_SERVICE);
            imm.isActive(view);
            imm.showSoftInput(view, InputMethodManager.SHOW_FORCED);
        }
    }

    public static void toggleSoftInput(Activity context) {
        if (context != null) {
            InputMethodManager imm = (InputMethodManager) context.getApplication().getSystemService(Activity.INPUT_METHOD_SERVICE);
            // Shows the keyboard if it is hidden and hides it if it is shown; showFlags 0 asks for
            // an implicit show.
            imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    public static void toggleSoftInput(Context context) {
        if (context != null) {
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Activity.INPUT_METHOD_SERVICE);
            imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }
}
