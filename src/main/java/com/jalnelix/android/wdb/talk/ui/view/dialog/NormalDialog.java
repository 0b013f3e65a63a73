package com.jalnelix.android.wdb.talk.ui.view.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.jalnelix.android.wdb.talk.R;

/**
 * A message with cancel and confirm; either button closes the dialog.
 */
public class NormalDialog extends DialogFragment {

    private String content;
    private OnDialogClickListener listener;

    public NormalDialog setContent(String content) {
        this.content = content;
        return this;
    }

    public NormalDialog setOnDialogClickListener(OnDialogClickListener listener) {
        this.listener = listener;
        return this;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.wdb_talk_dialog_normal, container, false);
        ((TextView) view.findViewById(R.id.tv_dialog_content)).setText(content);
        view.findViewById(R.id.btn_dialog_cancel).setOnClickListener(v -> {
            dismissAllowingStateLoss();
            if (listener != null) {
                listener.onCancel();
            }
        });
        view.findViewById(R.id.btn_dialog_confirm).setOnClickListener(v -> {
            dismissAllowingStateLoss();
            if (listener != null) {
                listener.onConfirm();
            }
        });
        return view;
    }

    public interface OnDialogClickListener {
        void onCancel();

        void onConfirm();
    }
}
