package com.fenvolin.qualator.buyer.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.LinearLayout;

/**
 * Debug menu: asks for a service flag and the server address that should answer it.
 */
public class ServerAddDialog extends DialogFragment {

    /** Gets the flag and the address as typed, trimmed; either may be empty. */
    public interface OnAddCompleteListener {
        void onAddComplete(String flag, String url);
    }

    private OnAddCompleteListener listener;

    public void setOnAddCompleteListener(OnAddCompleteListener listener) {
        this.listener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        LinearLayout layout = new LinearLayout(getActivity());
        layout.setOrientation(LinearLayout.VERTICAL);
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        layout.setPadding(padding, padding, padding, 0);
        final EditText flagEdit = new EditText(getActivity());
        flagEdit.setHint("flag");
        flagEdit.setSingleLine(true);
        final EditText urlEdit = new EditText(getActivity());
        urlEdit.setHint("host:port");
        urlEdit.setSingleLine(true);
        layout.addView(flagEdit);
        layout.addView(urlEdit);
        return new AlertDialog.Builder(getActivity())
                .setTitle("增改后台拦截器")
                .setView(layout)
                .setNegativeButton("取消", null)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (listener != null) {
                            listener.onAddComplete(flagEdit.getText().toString().trim(),
                                    urlEdit.getText().toString().trim());
                        }
                    }
                })
                .create();
    }
}
