/*
 * A titled container of topic cards with a "read more" link. Only the constructor taking a topic
 * id inflates the layout and finds the views. The read-more listener captures that id, opens the
 * topic list for it and sends a click event whose type value is the id. setTopics replaces every
 * card with a new TopicItemView and tags each card with its index, which the card later reports in
 * its own click event.
 */
package com.jalnelix.expcommunity.view.SelectedTopics;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalnelix.expcommunity.R;
import com.jalnelix.expcommunity.navigation.LinkNavigator;
import com.jalnelix.expcommunity.utils.KeyboardUtils.TrackEvent;
import com.jalnelix.expcommunity.utils.EventBuilder;
import com.jalnelix.expcommunity.utils.EventSender;
import com.jalnelix.expcommunity.vap.community.model.response.TopicInfo;

import java.util.List;
import java.util.Map;

public class SelectedTopicsArea extends LinearLayout {


    private LinearLayout readMoreView;

    private LinearLayout topicsContainer;
    private TextView titleView;


    public SelectedTopicsArea(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SelectedTopicsArea(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public SelectedTopicsArea(final Context context, final int topicId) {
        super(context);
        initView(context, topicId);
    }

    private void initView(final Context context, final int topicId) {
        // Inflating with this as the root attaches the layout, which is why the later findViewById
        // calls on this view find the container and the title.
        View rootView = LayoutInflater.from(context).inflate(R.layout.wd_lib_exp_selected_topics, this);
        readMoreView = rootView.findViewById(R.id.selected_topics_read_more);
        topicsContainer = findViewById(R.id.selected_topics_container);
        titleView = findViewById(R.id.selected_topics_title);
        readMoreView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                LinkNavigator.open(context, LinkNavigator.topicListUrl(topicId));
                Map<String, String> event = EventBuilder.create().put(TrackEvent.KEY_TYPE, topicId + "").build();
                EventSender.send(TrackEvent.TOPICS_MORE_CLICK, event);
            }
        });
    }

    public void clearTopics() {
        topicsContainer.removeAllViews();
    }

    /**
     * Existing cards are removed first, so repeated calls do not stack cards. The list must not be
     * null. Cards get positions 0 to n-1 in list order.
     */
    public void setTopics(List<TopicInfo> topics) {
        clearTopics();
        for (int i = 0; i < topics.size(); i++) {
            TopicItemView topicItemView = new TopicItemView(getContext(), topics.get(i));
            topicItemView.setPosition(i);
            topicsContainer.addView(topicItemView);
        }
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }
}
