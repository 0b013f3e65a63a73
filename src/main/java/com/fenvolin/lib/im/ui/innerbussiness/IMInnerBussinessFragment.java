package com.fenvolin.lib.im.ui.innerbussiness;

import android.app.Activity;
import android.view.Menu;

import com.fenvolin.lib.im.ui.IMFragment;

/**
 * A screen hosted by IMInnerBussinessActivity: it names the toolbar title, whether the toolbar
 * shows, fills the toolbar menu, and may take over the back key.
 */
public abstract class IMInnerBussinessFragment extends IMFragment {

    public abstract String getTitle();

    public abstract boolean showToolbar();

    public abstract void setToolbarMenu(Menu menu);

    /** Whether back (key and toolbar arrow) goes to interceptBack instead of closing the screen. */
    public boolean interceptBackEvent() {
        return false;
    }

    /** Back taken over by this screen; by default it closes the hosting activity. */
    public void interceptBack() {
        Activity activity = getActivity();
        if (activity != null) {
            activity.finish();
        }
    }
}
