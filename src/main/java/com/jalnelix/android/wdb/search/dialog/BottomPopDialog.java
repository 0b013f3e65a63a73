/*
 * Base for dialogs that open at the bottom of the screen: the subclass layout is set in the
 * constructor, and on creation the window is made cancelable by back or outside touch, pinned to
 * the bottom at full width and 75% of screen height, with its background taken from the
 * wdb_search_trans color.
 */
package com.jalnelix.android.wdb.search.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.fenvolin.lib.utils.DeviceUtils;
import com.jalnelix.android.wdb.search.R;

public abstract class BottomPopDialog extends Dialog {
    public BottomPopDialog(Context context, int layoutResId) {
        super(context, R.style.wdb_search_bottom_pop_dialog);
        setContentView(layoutResId);
    }

    private void setupWindow() {
        setCancelable(true);
        setCanceledOnTouchOutside(true);
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.gravity = Gravity.BOTTOM;
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        // The multiplication runs before the division, so a 2000 px screen gives 1500.
        params.height = DeviceUtils.getScreenHeight(getContext()) * 75 / 100;
        getWindow().setAttributes(params);
        getWindow().setBackgroundDrawableResource(R.color.wdb_search_trans);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupWindow();
    }
}
