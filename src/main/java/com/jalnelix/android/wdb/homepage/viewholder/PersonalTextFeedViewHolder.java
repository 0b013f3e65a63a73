package com.jalnelix.android.wdb.homepage.viewholder;

import android.view.View;

import melrelor.feed2.FeedEventListener;

/**
 * A profile feed of text only: bound like an image feed, in the text feed layout.
 */
public class PersonalTextFeedViewHolder extends PersonalImageFeedViewHolder {

    public PersonalTextFeedViewHolder(View itemView, FeedEventListener actionListener) {
        super(itemView, actionListener);
    }
}
