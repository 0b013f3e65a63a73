package com.fenvolin.qualator.buyer.widget;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.widget.EditText;

/**
 * Asks for the name of a new tag; a name that is not blank goes to the listener.
 */
public class TagCreateDialog {

    public interface TagCreateListener {
        void onTagCreated(String tag);
    }

    public static AlertDialog show(Activity activity, String tag, final TagCreateListener listener) {
        final EditText input = new EditText(activity);
        input.setSingleLine(true);
        input.setHint("输入标签名称");
        input.setText(tag);
        return new AlertDialog.Builder(activity)
                .setTitle("新建标签")
                .setView(input)
                .setNegativeButton("取消", null)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String name = input.getText().toString().trim();
                        if (!TextUtils.isEmpty(name) && listener != null) {
                            listener.onTagCreated(name);
                        }
                    }
                })
                .show();
    }
}
