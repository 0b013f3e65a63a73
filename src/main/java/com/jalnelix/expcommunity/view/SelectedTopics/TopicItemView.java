/*
 * One clickable topic card. The constructor inflates the layout, binds the topic's title, picture
 * and id, and registers the view as its own click listener. A click opens the detail URL for the
 * stored id and sends a tracking event with the current type from ToastUtils2, the topic id and
 * the position the parent container assigned.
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
import com.jalnelix.expcommunity.utils.ToastUtils2;
import com.jalnelix.expcommunity.utils.EventBuilder;
import com.jalnelix.expcommunity.utils.EventSender;
import com.jalnelix.expcommunity.vap.community.model.response.TopicInfo;
import com.qualator.wdimage.imagelib.view.WdImageView;

import java.util.Map;

public class TopicItemView extends LinearLayout implements View.OnClickListener{
    WdImageView imageView;
    TextView titleView;

    LinearLayout shadowTitleLayout;

    int topicId;

    /**
     * Stays 0 until the container calls setPosition, so a card built elsewhere reports position 0
     * in its click event.
     */
    int position = 0;
    public TopicItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TopicItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public TopicItemView(Context context, TopicInfo topicInfo) {
        super(context);
        View rootView= LayoutInflater.from(context).inflate(R.layout.wd_lib_exp_selected_topic_item, this);
        imageView = rootView.findViewById(R.id.topic_image);
        shadowTitleLayout = rootView.findViewById(R.id.topic_shadow_title);
        titleView = rootView.findViewById(R.id.topic_title);
        bindTopic(topicInfo);
        setOnClickListener(this);
    }


    private void bindTopic(TopicInfo topicInfo) {
        this.titleView.setText(topicInfo.title);
        // The picture is requested at 800 by 800 through the image library's own loader.
        imageView.showImgWithUri(topicInfo.pic, 800, 800);
        topicId = topicInfo.id;
    }

    @Override
    public void onClick(View view) {
        LinkNavigator.open(getContext(), LinkNavigator.topicDetailUrl(topicId));
        // The three values are turned into strings by concatenation, because the event map holds
        // only string values.
        Map<String,String> event = EventBuilder.create().put(TrackEvent.KEY_TYPE,ToastUtils2.getCurrentType()+"").put(TrackEvent.KEY_TOPIC_ID,topicId+"").put(TrackEvent.KEY_POSITION,this.getPosition()+"").build();
        EventSender.send(TrackEvent.TOPIC_CLICK,event);
    }


    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }
}
