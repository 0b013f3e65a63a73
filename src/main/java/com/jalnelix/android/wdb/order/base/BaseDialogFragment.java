/*
 * Defines a base for bottom-anchored dialog fragments and a helper that adds any dialog fragment
 * to an activity. onCreate picks a frameless style before the dialog exists. onStart then sizes
 * and places the dialog's window each time the fragment starts. showFragment keys each fragment by
 * its class name, so only one instance of a given class is added at a time.
 */
package com.jalnelix.android.wdb.order.base;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.fenvolin.lib.utils.DeviceUtils;
import com.jalnelix.android.wdb.order.R;

public abstract class BaseDialogFragment extends DialogFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.wdb_order_dialog);
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            Window window = dialog.getWindow();
            // The dialog sits at the bottom edge and spans the full width. Its height is a fixed
            // share of the screen height.
            window.setGravity(Gravity.BOTTOM);
            WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            // The multiply comes before the divide so the integer result is not truncated early.
            // For example, a 2000 px screen gives 2000 * 76 / 100 = 1520 px.
            lp.height = DeviceUtils.getScreenHeight(getActivity()) * 76 / 100;
            window.setAttributes(lp);
        }
    }

    public void dismissDialog() {
        Dialog dialog = getDialog();
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    /**
     * The context must be a FragmentActivity, or the cast below throws. The method does nothing if
     * the fragment is already added or if any fragment already holds its class-name tag.
     */
    public static void showFragment(DialogFragment fragment, Context context) {
        if (!fragment.isAdded()) {
            FragmentActivity activity = (FragmentActivity) context;
            FragmentManager fragmentManager = activity.getSupportFragmentManager();
            Fragment result = fragmentManager.findFragmentByTag(fragment.getClass().toString());
            if (result == null) {
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.add(fragment, fragment.getClass().toString());
                // Using commitAllowingStateLoss lets the add go through even after the activity
                // has saved its state, at the risk of losing the add on restore.
                fragmentTransaction.commitAllowingStateLoss();
            }
        }
    }
}
