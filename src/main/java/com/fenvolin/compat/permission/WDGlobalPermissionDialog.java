/*
 * Modal permission prompt built as a DialogFragment: callers chain newInstance, setPermissions and
 * setOnSureClickListener, then call showDialog. showDialog copies the staged Bundle into the
 * fragment arguments, removes any fragment already under the shared tag, and adds this one through
 * the overridden show, which commits allowing state loss. onCreateDialog inflates the layout,
 * fills the tip from the arguments and wires the agree view to call the listener and then dismiss.
 */
package com.fenvolin.compat.permission;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import java.lang.reflect.Field;

public class WDGlobalPermissionDialog extends DialogFragment {
    private static final String PERMISSIONS = "permissions";
    public static final String WD_PERMISSION_DIALOG_TAG = "com.jalnelix.permissions.WDGlobalPermissionDialog";
    /**
     * Staging Bundle; it becomes the arguments only in showDialog, so showing the dialog another
     * way leaves the layout's default tip text.
     */
    private Bundle mBundle = new Bundle();
    /**
     * Held only in this field and not in the arguments, so a dialog recreated by the system has no
     * listener and the agree view just dismisses.
     */
    private OnSureClickListener mOnSureClickListener;

    public static WDGlobalPermissionDialog newInstance() {
        return new WDGlobalPermissionDialog();
    }


    public WDGlobalPermissionDialog setPermissions(String permissions) {
        mBundle.putString(PERMISSIONS, permissions);
        return this;
    }

    public WDGlobalPermissionDialog setOnSureClickListener(OnSureClickListener onSureClickListener) {
        mOnSureClickListener = onSureClickListener;
        return this;
    }

    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState) {
        View v = LayoutInflater.from(getActivity()).inflate(R.layout.wd_permission_tips_dialog, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.WDPermissionDialogTheme);
        builder.setView(v);
        final Dialog dialog = builder.create();
        // Touches outside the dialog don't close it; the agree view dismisses it.
        dialog.setCanceledOnTouchOutside(false);
        View mAgree = v.findViewById(R.id.tv_agree_img);
        TextView tip = v.findViewById(R.id.text_tip);
        Bundle bundle = getArguments();
        if (bundle != null) {
            String permissions = bundle.getString(PERMISSIONS);
            // Null or empty names keep the layout's own tip text; otherwise the name string fills
            // the %s slot of the two-line message.
            if (!TextUtils.isEmpty(permissions)) {
                tip.setText(String.format("为了帮助您安全地使用示例应用\n需要您允许我们获取%s权限", permissions));
            }
        }

        mAgree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnSureClickListener != null) {
                    mOnSureClickListener.onClick(0);
                }

                if (dialog != null) {
                    dialog.dismiss();
                }
            }
        });
        Window window = dialog.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.gravity = Gravity.CENTER;
        window.setAttributes(params);
        return dialog;
    }

    public void showDialog(Activity context) {
       if (context == null) {
           return;
       }

        // Only a FragmentActivity gets the dialog; other activities return without showing
        // anything.
        if (context instanceof FragmentActivity) {
            setArguments(mBundle);
            FragmentManager manager = ((FragmentActivity) context).getSupportFragmentManager();
            FragmentTransaction ft = manager.beginTransaction();
            // An earlier fragment under the same tag is removed first, so only one is attached at
            // a time.
            Fragment prev = manager.findFragmentByTag(WD_PERMISSION_DIALOG_TAG);

            if (prev != null) {
                ft.remove(prev).commitAllowingStateLoss();
            }

            // Exceptions from showing are swallowed, so a failed show is silent.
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
            // Clearing these flags lets the same instance be shown again after an earlier dismiss;
            // getSuperclass is DialogFragment only while this class isn't subclassed, otherwise
            // the lookup fails and the fallback runs.
            Field dismissedField = superClass.getDeclaredField("mDismissed");
            dismissedField.setAccessible(true);
            dismissedField.set(this, false);
            Field shownByMeField = superClass.getDeclaredField("mShownByMe");
            shownByMeField.setAccessible(true);
            shownByMeField.set(this, false);
            FragmentTransaction ft = fm.beginTransaction();
            ft.add(this, tag);
            // Committing while allowing state loss means a show after onSaveInstanceState doesn't
            // throw, though the dialog may not survive state restoration.
            ft.commitAllowingStateLoss();
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
            // Falls back to the stock show, which commits normally.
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
}
