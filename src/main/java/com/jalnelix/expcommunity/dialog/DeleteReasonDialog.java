package com.jalnelix.expcommunity.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

/**
 * Asks an admin why another member's topic is deleted. The confirm listener is handed the reason
 * field itself.
 */
public class DeleteReasonDialog extends Dialog {

    private View.OnClickListener confirmListener;

    public DeleteReasonDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    public DeleteReasonDialog setConfirmListener(View.OnClickListener listener) {
        this.confirmListener = listener;
        return this;
    }

    @Override
    public void show() {
        LinearLayout box = new LinearLayout(getContext());
        box.setOrientation(LinearLayout.VERTICAL);
        box.setBackgroundColor(Color.WHITE);
        final EditText reason = new EditText(getContext());
        reason.setHint("删除原因");
        box.addView(reason);
        Button confirm = new Button(getContext());
        confirm.setText("确认删除");
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (confirmListener != null) {
                    confirmListener.onClick(reason);
                }
            }
        });
        box.addView(confirm);
        setContentView(box);
        super.show();
    }
}
