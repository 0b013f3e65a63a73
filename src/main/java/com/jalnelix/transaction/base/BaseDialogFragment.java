/*
 * Base bottom-sheet style dialog fragment that drops the default frame. On each start it pins its
 * window to the screen bottom at full width and 76% of screen height. The static showFragment adds
 * a dialog at most once per class tag.
 */
package com.jalnelix.transaction.base;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.fenvolin.lib.utils.DeviceUtils;
import com.jalnelix.transaction.R;

public abstract class BaseDialogFragment extends DialogFragment {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.lib_transaction_dialog);
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (null != dialog) {
            Window window = dialog.getWindow();
            window.setGravity(Gravity.BOTTOM);
            WindowManager.LayoutParams params = window.getAttributes();
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            // Example: a 2400 px screen gives 2400 * 76 / 100 = 1824 px.
            params.height = DeviceUtils.getScreenHeight(getActivity()) * 76 / 100;
            window.setAttributes(params);
        }
    }

    public void dismissDialog() {
        Dialog dialog = getDialog();
        if (null != dialog) {
            dialog.dismiss();
        }
    }

    public static void showFragment(DialogFragment fragment, Context context) {
        if (fragment.isAdded()) {
            return;
        }
        // The context must be a FragmentActivity, or this cast throws.
        FragmentManager fm = ((FragmentActivity) (context)).getSupportFragmentManager();
        // The tag is the class's toString, so a second instance of the same class is skipped while
        // the first is still in the manager.
        Fragment prev = fm.findFragmentByTag(fragment.getClass().toString());
        if (prev == null) {
            FragmentTransaction ft = fm.beginTransaction();
            ft.add(fragment, fragment.getClass().toString());
            // Commits even after the activity state is saved, accepting that the add may be lost
            // on restore.
            ft.commitAllowingStateLoss();
        }
    }
}
