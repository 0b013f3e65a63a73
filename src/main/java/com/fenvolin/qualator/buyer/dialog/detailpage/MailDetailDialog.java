/*
 * Shows a delivery description in a detail-page dialog: onViewCreated copies the "mail_text"
 * argument into the text view, and the cancel button dismisses the dialog.
 */
package com.fenvolin.qualator.buyer.dialog.detailpage;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.fenvolin.qualator.buyer.R;

/**
 * 配送
 * use {@link DialogFragment#show(FragmentManager, String)} and pass arguments in a {@link Bundle}:
 * mail_text <br/>// 配送文字
 */
public class MailDetailDialog extends DetailPageDialog {
    private Bundle arguments;
    private TextView mailDetailText;
    private Button cancelButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.view_detail_dialog_mail, null);
        mailDetailText = rootView.findViewById(R.id.mail_detail);
        cancelButton = rootView.findViewById(R.id.cancel_button);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        arguments = getArguments();
        // A Bundle without "mail_text" returns null, and the text view then shows nothing.
        // Arguments must have been set, because getArguments returns null otherwise.
        String mailText = arguments.getString("mail_text");
        mailDetailText.setText(mailText);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
