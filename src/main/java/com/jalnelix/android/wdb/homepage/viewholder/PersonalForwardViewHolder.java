package com.jalnelix.android.wdb.homepage.viewholder;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalnelix.android.wdb.homepage.R;
import com.jalnelix.android.wdb.homepage.model.PersonalForwardFeedModel;
import com.jalnelix.android.wdb.homepage.view.feed.FeedForwardView;
import com.qualator.wdimage.imagelib.view.WdImageView;

import melrelor.feed2.FeedEventListener;

/**
 * A forwarded feed in a profile: who forwarded it with what words, and the forwarded feed below.
 * A tap opens the forwarding feed's detail.
 */
public class PersonalForwardViewHolder extends CardViewHolder<PersonalForwardFeedModel> {
    private final FeedEventListener actionListener;
    private WdImageView userLogo;
    private TextView userName;
    private TextView contentText;
    private FeedForwardView forwardView;

    public PersonalForwardViewHolder(View itemView, FeedEventListener actionListener) {
        super(itemView);
        this.actionListener = actionListener;
        initViews(itemView);
    }

    @Override
    public void initViews(View view) {
        userLogo = view.findViewById(R.id.user_logo);
        userName = view.findViewById(R.id.user_name);
        contentText = view.findViewById(R.id.forward_content);
        forwardView = view.findViewById(R.id.forward_feed_view);
    }

    @Override
    public void bindData(int position, View convertView, ViewGroup parent, final PersonalForwardFeedModel data) {
        super.bindData(position, convertView, parent, data);
        if (data == null || data.feed == null) {
            return;
        }
        setIndexes(data.frontType, data.cardId);
        if (!TextUtils.isEmpty(data.feed.userLogo)) {
            userLogo.load(data.feed.userLogo);
        }
        userName.setText(data.feed.userName);
        contentText.setText(data.feed.feedContent);
        forwardView.setOutFeedId(data.feed.feedId);
        if (data.feed.forwardFeed != null) {
            forwardView.setVisibility(View.VISIBLE);
            forwardView.bindData(data.feed.forwardFeed.toJSONString());
        } else {
            forwardView.setVisibility(View.GONE);
        }
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PersonalFeedCardBinder.openDetail(v, data.feed);
            }
        });
    }

    public FeedEventListener getActionListener() {
        return actionListener;
    }
}
