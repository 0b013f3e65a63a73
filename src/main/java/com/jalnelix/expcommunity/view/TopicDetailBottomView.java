package com.jalnelix.expcommunity.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.jalnelix.expcommunity.R;

public class TopicDetailBottomView extends LinearLayout {

    Context context;

    public TopicDetailBottomView(Context context) {
        this(context, null);
    }

    public TopicDetailBottomView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        inflateLayout();
    }

    private void inflateLayout() {
        inflate(getContext(), R.layout.topic_detail_bottom_view, this);
    }
}
