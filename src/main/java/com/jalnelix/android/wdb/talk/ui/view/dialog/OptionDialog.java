package com.jalnelix.android.wdb.talk.ui.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.jalnelix.android.wdb.talk.R;

/**
 * A group row's option menu: 1 puts the group on top, 2 takes it off, 3 deletes the conversation.
 * reset() hides every option; setOption shows the chosen ones and refresh() applies them.
 */
public class OptionDialog extends Dialog implements View.OnClickListener {
    private final TextView[] optionViews = new TextView[3];
    private final boolean[] shown = new boolean[3];
    private String groupId;
    private OptionListener optionListener;

    public OptionDialog(Context context) {
        super(context);
        View root = LayoutInflater.from(getContext()).inflate(R.layout.wdb_talk_dialog_option, null);
        setContentView(root);
        optionViews[0] = root.findViewById(R.id.optionTopTV);
        optionViews[1] = root.findViewById(R.id.optionCancelTopTV);
        optionViews[2] = root.findViewById(R.id.optionDeleteTV);
        for (TextView view : optionViews) {
            view.setOnClickListener(this);
        }
    }

    public void reset() {
        groupId = null;
        for (int i = 0; i < shown.length; i++) {
            shown[i] = false;
        }
    }

    /**
     * option is 1 to 3, as the listener receives it.
     */
    public void setOption(int option, boolean show) {
        shown[option - 1] = show;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public void refresh() {
        for (int i = 0; i < optionViews.length; i++) {
            optionViews[i].setVisibility(shown[i] ? View.VISIBLE : View.GONE);
        }
    }

    public void setOptionListener(OptionListener optionListener) {
        this.optionListener = optionListener;
    }

    @Override
    public void onClick(View v) {
        for (int i = 0; i < optionViews.length; i++) {
            if (optionViews[i] == v && optionListener != null) {
                optionListener.onOptionClick(i + 1);
            }
        }
    }

    public interface OptionListener {
        void onOptionClick(int i);
    }
}
