package com.jalnelix.android.wdb.homepage.widget;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

/**
 * A dialog fragment that can be shown and dismissed at any time: showing after the host saved its
 * state commits with state loss instead of throwing, and dismissing a dialog that is not shown
 * does nothing.
 */
public class WDDialogFragment extends DialogFragment {

    @Override
    public void show(FragmentManager manager, String tag) {
        if (manager == null || isAdded()) {
            return;
        }
        if (manager.isStateSaved()) {
            manager.beginTransaction().add(this, tag).commitAllowingStateLoss();
        } else {
            super.show(manager, tag);
        }
    }

    @Override
    public void dismiss() {
        if (getFragmentManager() == null) {
            return;
        }
        dismissAllowingStateLoss();
    }
}
