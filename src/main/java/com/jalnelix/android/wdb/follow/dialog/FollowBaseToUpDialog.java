package com.jalnelix.android.wdb.follow.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.fenvolin.qualator.buyer.R;

/**
 * Sheet that rises from the bottom, full width, showing the given layout; any click handed to
 * onClick closes it.
 */
public class FollowBaseToUpDialog extends Dialog implements View.OnClickListener {

    public FollowBaseToUpDialog(Context context, int layoutId) {
        super(context, R.style.wdb_dialog_bottom2top);
        setContentView(layoutId);
        setCancelable(true);
        setCanceledOnTouchOutside(true);
        WindowManager.LayoutParams p = getWindow().getAttributes();
        p.gravity = Gravity.BOTTOM;
        p.width = ViewGroup.LayoutParams.MATCH_PARENT;
        getWindow().setAttributes(p);
        getWindow().setBackgroundDrawableResource(com.jalnelix.android.wdb.follow.R.color.wdb_follow_trans);
    }

    @Override
    public void onClick(View v) {
        dismiss();
    }
}
