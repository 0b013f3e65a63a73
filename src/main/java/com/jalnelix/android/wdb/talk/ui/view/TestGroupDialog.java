/*
 * A simple dialog with two text fields, a space id and a group id, plus cancel and confirm
 * buttons. Each constructor inflates the layout at once, so the setters and getters work right
 * after construction. Button presses and dismissals are reported to an optional Listener.
 */
package com.jalnelix.android.wdb.talk.ui.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.jalnelix.android.wdb.talk.R;

public class TestGroupDialog extends Dialog implements View.OnClickListener {
    private TextView titleView;
    private EditText spaceIdEdit;
    private EditText groupIdEdit;
    private TextView cancelView;
    private TextView confirmView;
    Listener listener;

    public TestGroupDialog(Context context) {
        super(context);
        // Views are bound inside every constructor, so titleView and the edit fields are not null
        // by the time setTitle or the getters are called.
        initViews();
    }

    public TestGroupDialog(Context context, int themeResId) {
        super(context, themeResId);
        initViews();
    }

    protected TestGroupDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        initViews();
    }

    private void initViews() {
        View root = LayoutInflater.from(getContext()).inflate(R.layout.wdb_talk_dialog_test_group, null);
        setContentView(root);
        titleView = root.findViewById(R.id.dialogTitleTV);
        spaceIdEdit = root.findViewById(R.id.dialogSpaceIdET);
        groupIdEdit = root.findViewById(R.id.dialogGroupIdET);
        cancelView = root.findViewById(R.id.dialogCancelTV);
        confirmView = root.findViewById(R.id.dialogConfirmTV);
        cancelView.setOnClickListener(this);
        confirmView.setOnClickListener(this);
    }

    /**
     * This String overload is the one chosen for String arguments. It sets the custom title
     * TextView rather than the window title.
     */
    public void setTitle(String title) {
        titleView.setText(title);
    }

    public void setConfirmText(String text) {
        confirmView.setText(text);
    }

    public String getSpaceId() {
        // Leading and trailing spaces are trimmed, so an input of only spaces returns an empty
        // string.
        return spaceIdEdit.getText().toString().trim();
    }

    public String getGroupId() {
        return groupIdEdit.getText().toString().trim();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Cancel reports onCancel and then dismisses, which also fires onDismiss, so the listener
        // receives both in that order.
        if (id == R.id.dialogCancelTV) {
            if (listener != null) {
                listener.onCancel();
            }
            dismiss();
        } else if (id == R.id.dialogConfirmTV) {
            if (listener != null) {
                listener.onConfirm();
            }
        }
    }

    @Override
    public void dismiss() {
        // Every dismiss through this method notifies onDismiss after the dialog is closed, whether
        // it came from the cancel button or from the caller.
        super.dismiss();
        if (listener != null) {
            listener.onDismiss();
        }
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public interface Listener {
        void onCancel();

        void onConfirm();

        void onDismiss();
    }
}
