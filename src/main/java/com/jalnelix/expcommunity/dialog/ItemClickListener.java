package com.jalnelix.expcommunity.dialog;

import android.view.View;

/**
 * A row of the bottom action sheet: runs the row's action, if it has one, and closes the sheet.
 */
class ItemClickListener implements View.OnClickListener {
    private final SaveImgDialog dialog;
    private final SaveImgDialog.ActionItem item;

    ItemClickListener(SaveImgDialog dialog, SaveImgDialog.ActionItem item) {
        this.dialog = dialog;
        this.item = item;
    }

    @Override
    public void onClick(View v) {
        if (item.getListener() != null) {
            item.getListener().onClick(v);
        }
        dialog.dismissAllowingStateLoss();
    }
}
