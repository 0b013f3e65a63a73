/*
 * Shows buyer comments in a horizontally scrolling feed. The base class calls createView for each
 * position and bindView to fill it in, and both methods delegate to CommentItemView.
 */
package com.fenvolin.qualator.buyer.goodsdetail.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.fenvolin.qualator.buyer.goodsdetail.bean.response.GoodsDetailResponse;
import com.fenvolin.qualator.buyer.view.feed.AbsFeedHorizontalScrollTestB;

/**
 * 可滚动评论
 */
public class CommentScrollView extends AbsFeedHorizontalScrollTestB<GoodsDetailResponse.ItemComments>  {
    private String itemId;
    private String itemSubtitle;
    private int commentCount;

    public CommentScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CommentItemView createItemView(Context context, int position){
        return new CommentItemView(context, itemId, itemSubtitle, commentCount);
    }

    public void bindItemView(CommentItemView view, GoodsDetailResponse.ItemComments itemComments, int position){
        view.setData(itemComments);
    }

    @Override
    public View createView(Context context, int position) {
        return createItemView(context, position);
    }

    @Override
    public void bindView(View view, GoodsDetailResponse.ItemComments data, int position) {
        // Assumes the view came from createView, which returns a CommentItemView; any other view
        // would throw a ClassCastException here.
        CommentItemView itemView = (CommentItemView)view;

        bindItemView(itemView, data, position);
    }


}
