package com.jalnelix.android.wdb.homepage.viewholder;

import android.view.View;
import android.view.ViewGroup;

import com.jalnelix.android.wdb.homepage.model.PersonalCommonModel;

/**
 * A short video among a profile's feeds, in the profile video card.
 */
public class ShortVideoCardViewHolder extends CardViewHolder<PersonalCommonModel> {
    private PersonalFeedCardBinder binder;

    public ShortVideoCardViewHolder(View itemView) {
        super(itemView);
        initViews(itemView);
    }

    @Override
    public void initViews(View view) {
        binder = new PersonalFeedCardBinder(view);
    }

    @Override
    public void bindData(int position, View convertView, ViewGroup parent, PersonalCommonModel data) {
        super.bindData(position, convertView, parent, data);
        if (data == null || data.feed == null) {
            return;
        }
        setIndexes(data.frontType, data.cardId);
        binder.bind(data.feed);
    }
}
