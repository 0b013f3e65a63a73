package com.fenvolin.lib.im.ui.costomview;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;

/**
 * 聊天模块的确认框：一段说明文字，一个或两个按钮；按钮文字为空时不显示该按钮，点按钮后框关闭
 */
public class CustomDialog {

    private final Context mContext;
    private CharSequence mMessage;
    private String mPositiveText;
    private DialogInterface.OnClickListener mPositiveListener;
    private String mNegativeText;
    private DialogInterface.OnClickListener mNegativeListener;
    private AlertDialog mDialog;

    public CustomDialog(Context context) {
        mContext = context;
    }

    public void setMessage(CharSequence message) {
        mMessage = message;
    }

    public void setPositiveButton(String text, DialogInterface.OnClickListener listener) {
        mPositiveText = text;
        mPositiveListener = listener;
    }

    public void setNegativeButton(String text, DialogInterface.OnClickListener listener) {
        mNegativeText = text;
        mNegativeListener = listener;
    }

    /** Shows the dialog with the positive button alone. */
    public void hideNegativeButton() {
        mNegativeText = null;
        mNegativeListener = null;
    }

    public void show() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext).setMessage(mMessage);
        if (!TextUtils.isEmpty(mPositiveText)) {
            builder.setPositiveButton(mPositiveText, mPositiveListener);
        }
        if (!TextUtils.isEmpty(mNegativeText)) {
            builder.setNegativeButton(mNegativeText, mNegativeListener);
        }
        mDialog = builder.create();
        mDialog.show();
    }

    public boolean isShowing() {
        return mDialog != null && mDialog.isShowing();
    }

    public void dismiss() {
        if (mDialog != null) {
            mDialog.dismiss();
        }
    }
}
