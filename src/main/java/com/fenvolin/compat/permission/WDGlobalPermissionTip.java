/*
 * Top-anchored permission notice built as a DialogFragment, with a title and explanatory text and
 * no buttons. Callers chain newInstance and setPermissions, then call showDialog. showDialog moves
 * the staged Bundle into the arguments, removes any fragment under the shared tag and adds this
 * one via the overridden show. onCreate sets a no-title style, onCreateDialog fills title and tip
 * from the arguments, and onStart sizes the window to the screen width measured in the display's
 * unrotated orientation.
 */
package com.fenvolin.compat.permission;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import java.lang.reflect.Field;

public class WDGlobalPermissionTip extends DialogFragment {

    private static final String PERMISSIONS = "permissions";
    private static  final String PERMISSIONS_TIP = "PERMISSIONS_TIP";
    /**
     * Same value as WDGlobalPermissionDialog's tag, so showDialog here also removes a shown
     * WDGlobalPermissionDialog, and the reverse.
     */
    public static final String WD_PERMISSION_DIALOG_TAG = "com.jalnelix.permissions.WDGlobalPermissionDialog";
    private Bundle mBundle = new Bundle();
    /**
     * Cached width in pixels; 0 means not yet measured, and it is computed at most once per
     * instance.
     */
    private int SCREEN_WIDTH = 0;

    public static WDGlobalPermissionTip newInstance() {
        return new WDGlobalPermissionTip();
    }


    public WDGlobalPermissionTip setPermissions(String permissions, String permissionsTip) {
        mBundle.putString(PERMISSIONS, permissions);
        mBundle.putString(PERMISSIONS_TIP, permissionsTip);
        return this;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set in onCreate so the style is in place before the dialog is built.
        setStyle(STYLE_NO_TITLE, R.style.WDPermissionDialogTheme);
    }

    @Override
    public void onStart() {
        super.onStart();
        // The window layout is applied in onStart, after the dialog exists: top center, full
        // unrotated width, content height, and a transparent background so only the inflated
        // layout draws.
        Window window = getDialog().getWindow();
        WindowManager.LayoutParams windowParams = window.getAttributes();
        windowParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;

        windowParams.width = getScreenWidth(getContext());
        Log.d("SCREEN_WIDTH", "SCREEN_WIDTH=" + SCREEN_WIDTH);
        windowParams.height = LinearLayout.LayoutParams.WRAP_CONTENT;

        window.setAttributes(windowParams);
        window.setBackgroundDrawableResource(android.R.color.transparent);
    }

    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState) {
        View v = LayoutInflater.from(getActivity()).inflate(R.layout.wd_permission_tips_view, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(v);
        final Dialog dialog = builder.create();
        // Touches outside the notice don't close it.
        dialog.setCanceledOnTouchOutside(false);
        TextView title = v.findViewById(R.id.text_title);
        TextView tip = v.findViewById(R.id.text_tip);
        Bundle bundle = getArguments();
        if (bundle != null) {
            String permissions = bundle.getString(PERMISSIONS);
            String permissionsTip = bundle.getString(PERMISSIONS_TIP);
            // Both texts are set only when the names are non-empty, so "camera" puts that name
            // into the title format; a null tip then shows as empty text.
            if (!TextUtils.isEmpty(permissions)) {
                title.setText(String.format("访问%s权限", permissions));
                tip.setText(permissionsTip);
            }

        }
        return dialog;
    }

    public void showDialog(Activity context) {
       if (context == null) {
           return;
       }

        // Callers that aren't a FragmentActivity get nothing shown.
        if (context instanceof FragmentActivity) {
            setArguments(mBundle);
            FragmentManager manager = ((FragmentActivity) context).getSupportFragmentManager();
            FragmentTransaction ft = manager.beginTransaction();
            Fragment prev = manager.findFragmentByTag(WD_PERMISSION_DIALOG_TAG);

            if (prev != null) {
                ft.remove(prev).commitAllowingStateLoss();
            }

            // Exceptions from showing are swallowed.
            try {
                this.show(manager, WD_PERMISSION_DIALOG_TAG);
            } catch (Exception e) {
            }
        }
    }

    @Override
    public void show(FragmentManager fm, String tag) {
        // reset DialogFragment's private show state via reflection and commit allowing state loss
        Class superClass =  this.getClass().getSuperclass();
        try {
            // Resetting these private flags lets the same instance be shown again; a missing
            // field, as when a subclass makes getSuperclass return something other than
            // DialogFragment, falls back to super.show.
            Field dismissedField = superClass.getDeclaredField("mDismissed");
            dismissedField.setAccessible(true);
            dismissedField.set(this, false);
            Field shownByMeField = superClass.getDeclaredField("mShownByMe");
            shownByMeField.setAccessible(true);
            shownByMeField.set(this, false);
            FragmentTransaction ft = fm.beginTransaction();
            ft.add(this, tag);
            // Allowing state loss avoids the exception a normal commit throws after
            // onSaveInstanceState.
            ft.commitAllowingStateLoss();
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
            super.show(fm, tag);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
            super.show(fm, tag);
        }
    }


    public interface OnSureClickListener extends IWDPermissionMix {

        /**
         *
         * @param i 固定为0，不使用
         */
        void onClick(int i);
    }

    public int getScreenWidth(Context context) {
        // Measures only once; later calls return the cached value even after the display rotates.
        if (SCREEN_WIDTH == 0) {
            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            Display display = wm.getDefaultDisplay();
            int rotation = display.getRotation();
            // In 90° or 270° rotation the current height is the unrotated width: a 1080x2340
            // portrait panel turned sideways reports 2340x1080, so 1080 is taken either way.
            if (rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_180) {
                SCREEN_WIDTH = display.getWidth();
            } else {
                SCREEN_WIDTH = display.getHeight();
            }
        }

        return SCREEN_WIDTH;
    }
}
