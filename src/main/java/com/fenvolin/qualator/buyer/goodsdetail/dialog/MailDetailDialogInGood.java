/*
 * Dialog showing an item's mail text with a cancel button. onViewCreated fills the text from the
 * arguments, using mail_text_single when it is non-empty and mail_text otherwise.
 */
package com.fenvolin.qualator.buyer.goodsdetail.dialog;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.fenvolin.qualator.buyer.R;
import com.jalnelix.android.wdb.goods.dialog.DetailPageDialogInGood;

public class MailDetailDialogInGood extends DetailPageDialogInGood {
    private TextView mailDetail;
    private Button cancelButton;
    private Bundle arguments;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.view_detail_dialog_mail_in_good, null);
        // findViewById is generic here, so the result needs no cast.
        mailDetail = v.findViewById(R.id.mail_detail);
        cancelButton = v.findViewById(R.id.cancel_button);
        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Arguments must be set before the view is created; a null Bundle throws on the next line.
        arguments = getArguments();
        // Example: if mail_text_single is "" or missing, mail_text is shown; any non-empty
        // mail_text_single is shown instead of mail_text.
        if (TextUtils.isEmpty(arguments.getString("mail_text_single"))) {
            mailDetail.setText(arguments.getString("mail_text"));
        } else {
            mailDetail.setText(arguments.getString("mail_text_single"));
        }
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissDialog();
            }
        });

    }
}
