package com.jalnelix.android.wdb.homepage.viewholder;

import android.view.View;
import android.view.ViewGroup;

import com.jalnelix.android.wdb.homepage.model.HomeBaseFeedBean;

/**
 * A card holder that finds its views in initView and binds its feed in bind. The lists call
 * bindData, bindFeed or bind alike.
 */
public abstract class FeedViewHolder<T> extends CardViewHolder<T> {

    public FeedViewHolder(View itemView) {
        super(itemView);
    }

    public abstract void initView(View itemView);

    public abstract void bind(int position, View itemView, ViewGroup parent, T feed);

    @Override
    public void initViews(View view) {
        initView(view);
    }

    @Override
    public void bindData(int position, View convertView, ViewGroup parent, T data) {
        super.bindData(position, convertView, parent, data);
        bind(position, convertView, parent, data);
    }

    @SuppressWarnings("unchecked")
    public void bindFeed(int position, View itemView, ViewGroup parent, HomeBaseFeedBean feed) {
        bindData(position, itemView, parent, (T) feed);
    }

    /**
     * Keeps the card's front type and id for click tracking.
     */
    public void setCardInfo(int frontType, int cardId) {
        setIndexes(frontType, cardId);
    }

    /**
     * The card's front type, as the click events report it.
     */
    public String getLevelIndex() {
        return getItemIndex();
    }
}
