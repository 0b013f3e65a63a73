package com.jalnelix.android.wdb.talk.viewholder;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalnelix.android.wdb.talk.R;
import com.jalnelix.android.wdb.talk.model.PopAction;
import com.jalnelix.lib.pulltorefresh.recyclerview.viewmodel.BaseViewHolder;

/**
 * One item of the long-press menu: shows the action's name and keeps the action as the item
 * view's tag, where the menu's click listener reads it.
 */
public class PopActionHolder extends BaseViewHolder {

    TextView tv_action;

    public PopActionHolder(View view) {
        super(view);
        tv_action = view.findViewById(R.id.tv_pop_action);
    }

    public void bindData(int position, View view, ViewGroup parent, PopAction action) {
        view.setTag(action);
        if (action != null) {
            tv_action.setText(action.actionName);
        }
    }
}
