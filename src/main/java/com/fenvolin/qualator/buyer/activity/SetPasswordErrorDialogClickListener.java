package com.fenvolin.qualator.buyer.activity;

import android.app.Activity;

/**
 * The "OK" of the set-password error dialog: as on registering, the code field is emptied for a
 * new try.
 */
final class SetPasswordErrorDialogClickListener extends ErrorDialogClickListener {

    SetPasswordErrorDialogClickListener(Activity activity) {
        super(activity);
    }
}
