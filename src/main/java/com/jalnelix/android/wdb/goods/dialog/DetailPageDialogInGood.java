package com.jalnelix.android.wdb.goods.dialog;

import android.content.Context;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.fenvolin.qualator.buyer.dialog.detailpage.DetailPageDialog;

/**
 * The goods page's bottom detail panels: shown on the page's activity, one of each class at a time.
 */
public class DetailPageDialogInGood extends DetailPageDialog {

    public static void showDialog(DetailPageDialogInGood dialog, Context context) {
        if (!(context instanceof FragmentActivity) || dialog.isAdded()) {
            return;
        }
        FragmentManager manager = ((FragmentActivity) context).getSupportFragmentManager();
        String tag = dialog.getClass().getName();
        if (manager.findFragmentByTag(tag) == null) {
            manager.beginTransaction().add(dialog, tag).commitAllowingStateLoss();
        }
    }

    public void closeDialog() {
        dismissDialog();
    }
}
