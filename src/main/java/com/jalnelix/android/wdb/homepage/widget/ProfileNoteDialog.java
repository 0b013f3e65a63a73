package com.jalnelix.android.wdb.homepage.widget;

import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

/**
 * The whole profile note, shown under the note's line of the profile header. The owner of the
 * profile (a callback is set) gets an edit entry in it.
 */
public class ProfileNoteDialog {

    /**
     * For the owner: the edit entry was tapped; and which kind of note was shown.
     */
    public interface Callback2 {
        void onEditClick();

        void onTypeTrack(boolean unEdit);
    }

    private final View anchor;
    private final String note;
    private int titleColorRes;
    private Callback2 callback;
    private PopupWindow popupWindow;

    public ProfileNoteDialog(View anchor, String note) {
        this.anchor = anchor;
        this.note = note;
    }

    public ProfileNoteDialog setTitleColor(int colorRes) {
        this.titleColorRes = colorRes;
        return this;
    }

    public ProfileNoteDialog setCallback(Callback2 callback) {
        this.callback = callback;
        return this;
    }

    public void show() {
        if (anchor == null || anchor.getWindowToken() == null) {
            return;
        }
        LinearLayout content = new LinearLayout(anchor.getContext());
        content.setOrientation(LinearLayout.VERTICAL);
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, anchor.getResources().getDisplayMetrics());
        content.setPadding(padding, padding, padding, padding);
        content.setBackgroundColor(0xFFFFFFFF);
        TextView noteView = new TextView(anchor.getContext());
        noteView.setText(note);
        noteView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        if (titleColorRes != 0) {
            noteView.setTextColor(anchor.getResources().getColor(titleColorRes));
        }
        content.addView(noteView);
        if (callback != null) {
            TextView editView = new TextView(anchor.getContext());
            editView.setText("编辑简介");
            editView.setTextColor(0xFF3B7BF6);
            editView.setPadding(0, padding, 0, 0);
            editView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                    callback.onEditClick();
                }
            });
            content.addView(editView);
            callback.onTypeTrack(note == null || note.isEmpty());
        }
        popupWindow = new PopupWindow(content, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(0));
        popupWindow.showAsDropDown(anchor);
    }

    public void dismiss() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }
}
