package com.fenvolin.qualator.buyer.backuser.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;

/**
 * Asked on a long press of a comment: the ones the buyer may delete (isAuth) offer deleting; confirming calls the
 * listener.
 */
public class BackUserDeleteDialog {

    public interface ConfirmListener {
        void onConfirm();
    }

    public static void show(Activity activity, View anchor, boolean isAuth, final ConfirmListener listener) {
        if (!isAuth) {
            return;
        }
        new AlertDialog.Builder(activity).setMessage("确认删除这条评论吗？")
                .setPositiveButton("删除", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onConfirm();
                    }
                }).setNegativeButton("取消", null).show();
    }
}
