package com.jalnelix.android.wdb.shop.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

import com.jalnelix.android.wdb.shop.R;

/**
 * A shop dialog showing one layout in the shop's dialog style. Clicks routed to the dialog
 * (close icons) dismiss it.
 */
public class BaseDialog extends Dialog implements View.OnClickListener {

    public BaseDialog(Context context, int layoutResId) {
        super(context, R.style.wdb_shop_dialog);
        setContentView(layoutResId);
    }

    @Override
    public void onClick(View v) {
        dismiss();
    }
}
