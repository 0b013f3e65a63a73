/*
 * Horizontal strip of HotTopicItemView cards, one per topic, all tagged with one levelIndex.
 * setTags stores the levelIndex first and then passes the list to the inherited setDatas, so cards
 * bound from that list report that level when tapped.
 */
package com.fenvolin.qualator.buyer.view.feed;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.fenvolin.qualator.buyer.model.feed.FollowRecTagBean;

import java.util.List;

public class HotTopicScrollView extends AbsFeedHorizontalScrollTestB<  FollowRecTagBean.FollowRecTagItem   > {
    private int levelIndex;


    public HotTopicScrollView(Context context) {
        this(context, null);
    }

    public HotTopicScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public View createView(Context parent, int index) {
        return createItemView(parent, index);
    }

    @Override
    public void bindView(View view, FollowRecTagBean.FollowRecTagItem data, int index) {
        bindTag((HotTopicItemView) view, data, index);
    }


    /**
     * The level must be stored before setDatas, because bindTag reads the field when it binds each
     * card.
     */
    public void setTags(List<FollowRecTagBean.FollowRecTagItem> itemList,int levelIndex) {
        this.levelIndex = levelIndex;
        super.setDatas(itemList);
    }

    /**
     * The cell index becomes the card's position value.
     */
    public HotTopicItemView createItemView(Context context, int index) {
        return new HotTopicItemView(context,index);
    }

    public void bindTag(HotTopicItemView view, FollowRecTagBean.FollowRecTagItem tag, final int index) {
        // The cell index goes into the card's scrollIndex argument, and the strip's levelIndex goes
        // into its levelIndex argument, which is the value the card reports.
        view.bindTag(tag,index,levelIndex);
    }

}
