package com.fenvolin.qualator.buyer.activity;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;

import com.fenvolin.qualator.buyer.R;

/**
 * The "OK" of the register page's error dialog (a code the server refused, a failed request):
 * the dialog closes and the code field is emptied and focused for the user to try again.
 */
class ErrorDialogClickListener implements View.OnClickListener {

    private final Activity activity;

    ErrorDialogClickListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        View code = activity.findViewById(R.id.msgcode);
        if (code instanceof EditText && code.isShown()) {
            ((EditText) code).setText("");
            code.requestFocus();
        }
    }
}
