package com.jalnelix.android.lib.media.choose.ui;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

/**
 * The drop-down list of album folders under the picker's title. A tap on a folder and the
 * popup's dismissal go to the listener.
 */
public class PendingFrame extends PopupWindow {

    public interface FolderSelectListener extends AdapterView.OnItemClickListener {
        void onDismissed();
    }

    private final ListView listView;
    private FolderSelectListener listener;

    public PendingFrame(Activity activity, BaseAdapter adapter) {
        super(activity);
        listView = new ListView(activity);
        listView.setBackgroundColor(Color.WHITE);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener((parent, view, position, id) -> {
            if (listener != null) {
                listener.onItemClick(parent, view, position, id);
            }
        });
        setContentView(listView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setOnDismissListener(() -> {
            if (listener != null) {
                listener.onDismissed();
            }
        });
    }

    public void setListener(FolderSelectListener listener) {
        this.listener = listener;
    }
}
