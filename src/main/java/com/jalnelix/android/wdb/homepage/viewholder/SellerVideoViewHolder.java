package com.jalnelix.android.wdb.homepage.viewholder;

import android.view.View;
import android.view.ViewGroup;

import com.jalnelix.android.wdb.homepage.model.PersonalVideoModelV2;

import melrelor.feed2.FeedEventListener;

/**
 * A video the seller posted, in the profile feed.
 */
public class SellerVideoViewHolder extends CardViewHolder<PersonalVideoModelV2> {
    private final FeedEventListener actionListener;
    private PersonalFeedCardBinder binder;

    public SellerVideoViewHolder(View itemView, FeedEventListener actionListener) {
        super(itemView);
        this.actionListener = actionListener;
        initViews(itemView);
    }

    @Override
    public void initViews(View view) {
        binder = new PersonalFeedCardBinder(view);
    }

    @Override
    public void bindData(int position, View convertView, ViewGroup parent, PersonalVideoModelV2 data) {
        super.bindData(position, convertView, parent, data);
        if (data == null || data.feed == null) {
            return;
        }
        setIndexes(data.frontType, data.cardId);
        binder.bind(data.feed);
    }

    public FeedEventListener getActionListener() {
        return actionListener;
    }
}
