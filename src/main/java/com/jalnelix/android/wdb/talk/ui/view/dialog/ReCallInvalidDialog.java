package com.jalnelix.android.wdb.talk.ui.view.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

/**
 * Tells why a recall failed: the given text and one button that closes the dialog.
 */
public class ReCallInvalidDialog extends DialogFragment {

    private static final String KEY_CONTENT = "content";

    private String content;

    public void setContent(String content) {
        this.content = content;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(KEY_CONTENT, content);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            content = savedInstanceState.getString(KEY_CONTENT);
        }
        return new AlertDialog.Builder(requireContext())
                .setMessage(content)
                .setPositiveButton("我知道了", null)
                .create();
    }
}
