/*
 * Holds the title view of an emotion group header row and writes the group's title into it each
 * time the row is bound.
 */
package com.jalnelix.android.wdb.talk.ui.emoji.vh;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalnelix.android.wdb.talk.R;
import com.jalnelix.android.wdb.talk.ui.emoji.bean.EmotionGroup;
import com.jalnelix.lib.pulltorefresh.recyclerview.viewmodel.BaseViewHolder;

public class EmotionHolderTitleItem extends BaseViewHolder {

    TextView titleView;

    public EmotionHolderTitleItem(View itemView) {
        super(itemView);
        // The title view is looked up once per holder and reused on every rebind.
        titleView = itemView.findViewById(R.id.emotion_group_title);
    }

    public void bindTitle(int position, View itemView, ViewGroup parent, EmotionGroup emotionGroup) {
        // An empty title clears the view's previous text, which a recycled holder may still show.
        if(!TextUtils.isEmpty(emotionGroup.title)){
            titleView.setText(emotionGroup.title);
        } else {
            titleView.setText("");
        }
    }

}
