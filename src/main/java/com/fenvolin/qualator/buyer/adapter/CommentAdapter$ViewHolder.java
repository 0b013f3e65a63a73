/*
 * Keeps the avatar image view and the three text views of one comment row, filled by injection
 * from the row layout.
 */
package com.fenvolin.qualator.buyer.adapter;

import android.widget.TextView;

import butterknife.InjectView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.fenvolin.qualator.buyer.R;

class CommentAdapter$ViewHolder {
    @InjectView(R.id.iv_user)
    SimpleDraweeView ivUser;
    @InjectView(R.id.text_username)
    TextView textUsername;
    @InjectView(R.id.text_comment)
    TextView textComment;
    @InjectView(R.id.text_comment_date)
    TextView textCommentDate;

}
