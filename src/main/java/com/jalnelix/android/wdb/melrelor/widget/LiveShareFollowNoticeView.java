/*
 * Holds one inflated notice row, bound through CommentNoticeHolder, and toggles it between visible
 * and invisible. The row starts hidden and is hidden again when the view is detached.
 */
package com.jalnelix.android.wdb.melrelor.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.jalnelix.android.wdb.melrelor.R;
import com.jalnelix.android.wdb.melrelor.bean.result.CommentBean;

import melrelor.holder3.CommentNoticeHolder;

public class LiveShareFollowNoticeView extends FrameLayout {

    private final View itemView;

    private final CommentNoticeHolder noticeHolder;

    public LiveShareFollowNoticeView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Inflated without attaching so the layout params come from this parent, then added once.
        // The holder wraps the same row view.
        itemView = LayoutInflater.from(context).inflate(R.layout.wdb_live_share_follow_notice_item, this, false);
        addView(itemView);

        noticeHolder = new CommentNoticeHolder(itemView);

        hideNotice();
    }

    public void showNotice(CommentBean commentBean) {
        // Cancels any running animation on the row before its visibility changes.
        itemView.clearAnimation();
        itemView.setVisibility(VISIBLE);

        noticeHolder.bind(commentBean);
    }

    public void hideNotice() {
        itemView.clearAnimation();
        // INVISIBLE keeps the row's space in the layout, so hiding it does not resize this view.
        itemView.setVisibility(INVISIBLE);
    }

    @Override
    protected void onDetachedFromWindow() {
        hideNotice();
        super.onDetachedFromWindow();
    }
}
