package com.jalnelix.live.pull.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

/**
 * The comment button asks for a comment and sends what is written to the room.
 */
final class CommentClickListener implements View.OnClickListener {
    private final PullStreamActivity activity;

    CommentClickListener(PullStreamActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        final EditText input = new EditText(activity);
        input.setSingleLine(true);
        new AlertDialog.Builder(activity)
                .setView(input)
                .setNegativeButton("取消", null)
                .setPositiveButton("发送", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String content = input.getText().toString().trim();
                        if (!TextUtils.isEmpty(content)) {
                            activity.sendComment(content);
                        }
                    }
                })
                .show();
    }
}
