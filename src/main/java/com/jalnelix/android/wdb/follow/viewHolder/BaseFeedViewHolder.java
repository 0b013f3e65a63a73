/*
 * Base holder for feed rows. The constructor caches the item view's context and then calls the
 * subclass hook bindViews, so child views are found before any binding. bindItem stores the
 * position, callback and item in shared protected fields that subclasses read.
 */
package com.jalnelix.android.wdb.follow.viewHolder;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.jalnelix.lib.pulltorefresh.recyclerview.viewmodel.BaseViewHolder;
import melrelor.feed.FeedCallback;

public abstract class BaseFeedViewHolder<ItemDataType> extends BaseViewHolder {

    protected Context context;
    protected ItemDataType data;
    protected FeedCallback listener;
    protected int position;

    public BaseFeedViewHolder(View itemView) {
        super(itemView);
        context = itemView.getContext();
        bindViews(itemView);
    }

    public String getPositionKey() {
        return String.valueOf(position);
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void bindItem(int position, View contentView, ViewGroup parent, ItemDataType item, FeedCallback listener) {
        setPosition(position);
        this.listener = listener;
        // A null item leaves the earlier data in place, so a reused holder keeps pointing at the
        // item it was last bound to.
        if (item != null) {
            this.data = item;
        }
    }

    public abstract void bindViews(View itemView);
}
