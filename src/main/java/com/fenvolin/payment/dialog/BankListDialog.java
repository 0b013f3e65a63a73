package com.fenvolin.payment.dialog;

import android.content.Context;
import android.view.View;

import com.fenvolin.payment.R;
import com.fenvolin.payment.util.ThemeUtils;

import melrelor.dialog.NoticeDialog;

/**
 * The banks that take card binding, as a text notice the buyer closes.
 */
public class BankListDialog extends NoticeDialog {

    public static BankListDialog create(Context context) {
        return new BankListDialog(context, ThemeUtils.getNormalDialogStyle(context.getTheme()));
    }

    public BankListDialog(Context context, int theme) {
        super(context, theme);
        setTitle(R.string.support_bank);
        setConfirmButton(R.string.pay_ensure, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    public void setData(String banks) {
        setMessage(banks);
    }
}
