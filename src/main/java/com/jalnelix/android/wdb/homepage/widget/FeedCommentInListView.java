package com.jalnelix.android.wdb.homepage.widget;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalnelix.android.wdb.homepage.model.FeedOneCommentBean;

/**
 * The first comment of a feed shown under it: "author: text", or "author 回复 other: text" for a
 * reply, with the names in grey.
 */
public class FeedCommentInListView extends LinearLayout {
    private static final int NAME_COLOR = 0xFF999999;

    private final TextView commentText;

    public FeedCommentInListView(Context context) {
        this(context, null);
    }

    public FeedCommentInListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        commentText = new TextView(context);
        commentText.setTextColor(0xFF333333);
        commentText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        commentText.setMaxLines(2);
        commentText.setEllipsize(TextUtils.TruncateAt.END);
        addView(commentText, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void setComment(FeedOneCommentBean comment) {
        if (comment == null) {
            commentText.setText("");
            return;
        }
        SpannableStringBuilder builder = new SpannableStringBuilder();
        String author = comment.authorInfo == null || comment.authorInfo.authorName == null ? "" : comment.authorInfo.authorName;
        if (comment.replyUserInfo != null && !TextUtils.isEmpty(comment.replyUserInfo.authorName)) {
            builder.append(author).append(" 回复 ").append(comment.replyUserInfo.authorName).append(": ");
        } else {
            builder.append(author).append(": ");
        }
        builder.setSpan(new ForegroundColorSpan(NAME_COLOR), 0, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        if (comment.commentMsg != null) {
            builder.append(comment.commentMsg);
        }
        commentText.setText(builder);
    }

    public CharSequence getCommentText() {
        return commentText.getText();
    }
}
