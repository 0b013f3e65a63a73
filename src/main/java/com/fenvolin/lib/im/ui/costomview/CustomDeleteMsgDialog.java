package com.fenvolin.lib.im.ui.costomview;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Confirms deleting a group message: a title and a single choice of reasons (the first chosen
 * at the start); getDelReason gives the chosen one, "" when there are none.
 */
public class CustomDeleteMsgDialog {

    private final Context mContext;
    private CharSequence mMessage;
    private final List<String> mReasons = new ArrayList<>();
    private int mChecked;
    private String mPositiveText;
    private DialogInterface.OnClickListener mPositiveListener;
    private String mNegativeText;
    private DialogInterface.OnClickListener mNegativeListener;
    private AlertDialog mDialog;

    public CustomDeleteMsgDialog(Context context) {
        mContext = context;
    }

    public void setMessage(CharSequence message) {
        mMessage = message;
    }

    public void setDelReasonList(List<String> reasons) {
        mReasons.clear();
        if (reasons != null) {
            mReasons.addAll(reasons);
        }
        mChecked = 0;
    }

    public String getDelReason() {
        return mChecked >= 0 && mChecked < mReasons.size() ? mReasons.get(mChecked) : "";
    }

    public void setPositiveButton(String text, DialogInterface.OnClickListener listener) {
        mPositiveText = text;
        mPositiveListener = listener;
    }

    public void setNegativeButton(String text, DialogInterface.OnClickListener listener) {
        mNegativeText = text;
        mNegativeListener = listener;
    }

    public void show() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext).setTitle(mMessage);
        if (!mReasons.isEmpty()) {
            builder.setSingleChoiceItems(mReasons.toArray(new String[0]), mChecked, (d, which) -> mChecked = which);
        }
        if (!TextUtils.isEmpty(mPositiveText)) {
            builder.setPositiveButton(mPositiveText, mPositiveListener);
        }
        if (!TextUtils.isEmpty(mNegativeText)) {
            builder.setNegativeButton(mNegativeText, mNegativeListener);
        }
        mDialog = builder.create();
        mDialog.show();
    }
}
