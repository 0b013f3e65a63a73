/*
 * Binds the avatar, name, comment text and date views of a comment row to its holder by id, each
 * one required; reset sets all four back to null.
 */
package com.fenvolin.qualator.buyer.adapter;

import android.widget.TextView;

import butterknife.ButterKnife.Finder;

import com.facebook.drawee.view.SimpleDraweeView;
import com.fenvolin.qualator.buyer.R;

public class CommentAdapter$ViewHolder$$ViewInjector {

    /**
     * The string passed with each id names the field for the error raised when that view is
     * missing from the row.
     */
    public static void inject(Finder finder, final CommentAdapter$ViewHolder target, Object source) {
        target.ivUser = (SimpleDraweeView) finder.findRequiredView(source, R.id.iv_user, "field 'ivUser'");
        target.textUsername = (TextView) finder.findRequiredView(source, R.id.text_username, "field 'textUsername'");
        target.textComment = (TextView) finder.findRequiredView(source, R.id.text_comment, "field 'textComment'");
        target.textCommentDate = (TextView) finder.findRequiredView(source, R.id.text_comment_date, "field 'textCommentDate'");
    }

    public static void reset(CommentAdapter$ViewHolder target) {
        target.ivUser = null;
        target.textUsername = null;
        target.textComment = null;
        target.textCommentDate = null;
    }
}
