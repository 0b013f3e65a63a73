/*
 * Shows a full-width dialog at the bottom of the screen that confirms removing a member, with two
 * checkbox options. Callers create it with newInstance, chain setMemberName and
 * setConfirmListener, and then call showDialog. showDialog removes any instance already added
 * under the same tag before showing this one. Tapping submit dismisses the dialog and passes both
 * checkbox states to the listener.
 */
package com.jalnelix.expcommunity.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.TextView;

import com.jalnelix.expcommunity.R;

public class RemoveMemberDialog extends DialogFragment {

    private String memberName;
    private OnConfirmListener confirmListener;
    private CheckBox deleteAllCheckBox;
    private CheckBox forbidJoinCheckBox;
    private TextView nameView;
    private TextView submitView;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setStyle has to be called before the dialog is created, which is why it runs in onCreate
        // rather than in onCreateView.
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.invite_dialog);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Dialog dialog = getDialog();
        if (dialog != null) {
            // The transparent window background lets the layout's own background show.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        View rootView = inflater.inflate(R.layout.wd_lib_exp_remove_member_dialog, container);
        deleteAllCheckBox = rootView.findViewById(R.id.cb_delete_all_in_group);
        forbidJoinCheckBox = rootView.findViewById(R.id.cb_forbid_join_again);
        nameView = rootView.findViewById(R.id.tv_name);
        submitView = rootView.findViewById(R.id.tv_submit);
        submitView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed first and the checkboxes are read afterwards; the fields
                // still hold the views, so their checked states are still available.
                dismissDialog();
                if (confirmListener != null){
                    confirmListener.onConfirm(deleteAllCheckBox.isChecked(), forbidJoinCheckBox.isChecked());
                }
            }
        });
        // A null or empty name leaves the text defined in the layout.
        if (!TextUtils.isEmpty(memberName)){
            nameView.setText(memberName);
        }
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null){
            Window window = dialog.getWindow();
            if (window != null){
                // Bottom gravity together with a MATCH_PARENT width makes a strip across the
                // bottom of the screen. The attributes are changed and then applied again with
                // setAttributes, in onStart, once the window exists.
                window.setGravity(Gravity.BOTTOM);
                WindowManager.LayoutParams params = window.getAttributes();
                params.width = ViewGroup.LayoutParams.MATCH_PARENT;
                window.setAttributes(params);
            }
        }
    }

    public void dismissDialog() {
        // When no dialog exists yet, nothing happens.
        Dialog dialog = getDialog();
        if (dialog != null){
            dialog.dismiss();
        }
    }

    public void showDialog(Context context) {
        if (context != null) {
            // The context has to be a FragmentActivity, otherwise the cast throws
            // ClassCastException; a null context does nothing.
            FragmentManager fm = ((FragmentActivity) context).getSupportFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            // The tag is the simple class name. executePendingTransactions finishes removing the
            // old instance before show adds the new one, so only one instance stays under that
            // tag.
            Fragment invitePhoneDialog = fm.findFragmentByTag(this.getClass().getSimpleName());
            if (invitePhoneDialog != null) {
                ft.remove(invitePhoneDialog).commitAllowingStateLoss();
                fm.executePendingTransactions();
            }
            this.show(fm, this.getClass().getSimpleName());
        }
    }

    public static RemoveMemberDialog newInstance() {
        return new RemoveMemberDialog();
    }

    public interface OnConfirmListener{
        /**
         * deleteAllMember carries the delete-all checkbox and forbidEntry carries the
         * forbid-join-again checkbox.
         */
        void onConfirm(boolean deleteAllMember, boolean forbidEntry);
    }

    /**
     * Returns this so calls can be chained; the listener has to be set before submit is tapped for
     * it to be called.
     */
    public RemoveMemberDialog setConfirmListener(OnConfirmListener confirmListener) {
        this.confirmListener = confirmListener;
        return this;
    }

    public RemoveMemberDialog setMemberName(String memberName) {
        this.memberName = memberName;
        return this;
    }
}
