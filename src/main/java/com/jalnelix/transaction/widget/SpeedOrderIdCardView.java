/*
 * Shows an editable ID card number taken from the shop info and keeps a cleaned copy of the
 * field's text. setIdData fills the field and the cached value, then wires a tap-to-clear handler
 * and a text watcher. getIdCode returns that cached value, which stays null until setIdData gets a
 * non-empty code or the user edits.
 */
package com.jalnelix.transaction.widget;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.jalnelix.transaction.R;
import com.jalnelix.transaction.vap.buy.model.ShopInfo;

public class SpeedOrderIdCardView extends FrameLayout {
    private ContentBoldEditTextView idCodeEdit;
    private String idCode;

    public SpeedOrderIdCardView(Context context) {
        super(context);
        initView(context);
    }

    public SpeedOrderIdCardView(Context context, AttributeSet attr) {
        super(context, attr);
        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.lib_transaction_speed_order_id_card_view, this);
        idCodeEdit = findViewById(R.id.id_code_edit);
    }

    public void setIdData(ShopInfo shopInfo) {
        if (!TextUtils.isEmpty(shopInfo.getIdCardCode())) {
            // Removes every CR and LF, so "1101\r\n23" becomes "110123", and writes this back into
            // shopInfo so later readers see the stripped code; the cached copy is also trimmed.
            String tempIdCode1 = shopInfo.getIdCardCode().replaceAll("(\r\n|\r|\n|\n\r)", "");
            shopInfo.setIdCardCode(tempIdCode1);
            idCode = tempIdCode1.trim();
            idCodeEdit.setText(tempIdCode1.trim());
        }

        // Tapping the field wipes it, and the watcher below then sets idCode to an empty string.
        idCodeEdit.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                idCodeEdit.setText("");
            }
        });

        // Added after the first setText, so filling the field does not go through it; each
        // setIdData call adds another watcher, and all of them write the same value.
        idCodeEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                String temp = idCodeEdit.getText().toString().trim();
                idCode = temp.replaceAll("(\r\n|\r|\n|\n\r)", "");
            }
        });
    }

    public String getIdCode() {
        return idCode;
    }
}
