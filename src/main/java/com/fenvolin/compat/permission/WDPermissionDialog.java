/*
 * Builds and shows a two-button AlertDialog for permission prompts. The setters chain on one
 * instance, keeping title, message and button labels in a private Bundle and the click callbacks
 * in fields. showDialog attaches that Bundle as the fragment arguments, removes any dialog already
 * added under the same tag and calls the overridden show. onCreateDialog reads the texts back from
 * the arguments and wires each button to its callback, followed by a dismiss.
 */
package com.fenvolin.compat.permission;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import java.lang.reflect.Field;

/**
 * @Description 权限申请Dialog
 */
public class WDPermissionDialog extends DialogFragment {

    /**
     * One fixed tag is shared by every instance, so showDialog can find and remove an earlier
     * dialog before adding a new one.
     */
    public static final String WD_PERMISSION_DIALOG_TAG = "com.jalnelix.permissions.WDPermissionDialog";

    /**
     * Holds the texts before the fragment is attached; it becomes the fragment arguments only when
     * showDialog runs.
     */
    private Bundle mBundle = new Bundle();
    private static final String TITLE = "title";
    private static final String MESSAGE = "message";
    private static final String NEGATIVE_STR = "negative_str";
    private static final String POSITIVE_STR = "positive_str";
    /**
     * Callbacks live only in these fields and are not put in the arguments, so a dialog the
     * framework recreates has both null, which the click handlers check for.
     */
    private OnSureClickListener mOnSureClickListener;
    private OnCancelClickListener mOnCancelClickListener;


    public static WDPermissionDialog newInstance() {
        return new WDPermissionDialog();
    }


    /**
     * 设置标题
     * @param title
     * @return
     */
    public WDPermissionDialog setTitle(String title) {
        mBundle.putString(TITLE,title);
        return this;
    }


    /**
     * 设置message
     * @param message
     */
    public WDPermissionDialog setMessage(String message) {
        mBundle.putString(MESSAGE,message);
        return this;
    }


    public WDPermissionDialog setNegative(String negativeStr) {
        mBundle.putString(NEGATIVE_STR,negativeStr);
        return this;
    }


    public WDPermissionDialog setPositive(String positiveStr) {
        mBundle.putString(POSITIVE_STR,positiveStr);
        return this;
    }


    /**
     * 点击确定按钮监听
     * @param onSureClickListener
     * @return
     */
    public WDPermissionDialog setOnSureClickListener(OnSureClickListener onSureClickListener) {
        this.mOnSureClickListener = onSureClickListener;
        return this;
    }


    /**
     * 点击取消按钮监听
     * @param onCancelClickListener
     * @return
     */
    public WDPermissionDialog setOnCancelClickListener(OnCancelClickListener onCancelClickListener) {
        this.mOnCancelClickListener = onCancelClickListener;
        return this;
    }


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Arguments are set only by showDialog, so the dialog must be shown through it; a key that
        // was never set gives a null title, message or label.
        Bundle data = getArguments();
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(data.getString(TITLE))
                .setMessage(data.getString(MESSAGE))
                .setNegativeButton(data.getString(NEGATIVE_STR),new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if(mOnCancelClickListener != null){
                            // The callback runs before dismiss, and which is the button constant
                            // AlertDialog passes, BUTTON_NEGATIVE for this button.
                            mOnCancelClickListener.onClick(which);
                        }
                        //取消点击按钮关闭窗口
                        if(dialog != null){
                            dialog.dismiss();
                        }
                    }
                }).setPositiveButton(data.getString(POSITIVE_STR),new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if(mOnSureClickListener != null){
                            // Same order as the negative button: callback with BUTTON_POSITIVE
                            // first, then dismiss.
                            mOnSureClickListener.onClick(which);
                        }
                        if(dialog != null){
                            dialog.dismiss();
                        }
                    }
                });
        AlertDialog dialog = builder.create();
        // Only touches outside the dialog are stopped from closing it; the back key is governed
        // separately by the dialog's cancelable flag.
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }


    public void showDialog(Activity activity){
        // Null activities and activities that are not a FragmentActivity show nothing, since only
        // FragmentActivity supplies the support FragmentManager.
        if(activity == null){
            return;
        }
        if(activity instanceof FragmentActivity){
            setArguments(mBundle);
            FragmentManager fm = ((FragmentActivity)activity).getSupportFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            // An earlier dialog under the same tag is removed in its own transaction, so a
            // repeated call replaces it instead of stacking a second one.
            Fragment prev = fm.findFragmentByTag(WD_PERMISSION_DIALOG_TAG);
            if (prev != null) {
                ft.remove(prev).commitAllowingStateLoss();
            }
            try{
                // Any exception thrown while showing is caught and dropped, so showDialog never
                // passes it to the caller.
                show(fm, WD_PERMISSION_DIALOG_TAG);
            } catch(Exception ex){
            }
        }
    }


    @Override
    public void show(FragmentManager manager, String tag) {
        // For this class the superclass is DialogFragment, whose private fields are then looked up
        // by name.
        Class<?> clazz = getClass().getSuperclass();
        try {
            Field dismissed = clazz.getDeclaredField("mDismissed");
            dismissed.setAccessible(true);
            // These set the two flags DialogFragment's own show sets, then the fragment is added
            // with commitAllowingStateLoss so the commit is allowed after the activity has saved
            // its state.
            dismissed.set(this, false);
            Field shown = clazz.getDeclaredField("mShownByMe");
            shown.setAccessible(true);
            shown.set(this, true);
            FragmentTransaction ft = manager.beginTransaction();
            ft.add(this, tag);
            ft.commitAllowingStateLoss();
        } catch (NoSuchFieldException e) {
            // If either field is missing or cannot be written, the standard show is used instead,
            // which commits without allowing state loss.
            e.printStackTrace();
            super.show(manager, tag);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
            super.show(manager, tag);
        }
    }

    /**
     * Both listener interfaces have the same shape; which receives the AlertDialog button
     * constant.
     */
    public interface OnSureClickListener extends IWDPermissionMix{
        void onClick(int which);
    }

    public interface OnCancelClickListener extends IWDPermissionMix{
        void onClick(int which);
    }
}
