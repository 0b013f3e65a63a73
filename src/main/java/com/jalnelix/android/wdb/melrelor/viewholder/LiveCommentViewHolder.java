/*
 * Renders one live-room comment row: bind shows or hides an admin badge and builds one coloured
 * line of the form "name: @reply comment" in the comment TextView. The constructor looks up both
 * views once, so each bind only updates them. A null CommentBean returns early, which leaves
 * whatever the row showed before.
 */
package com.jalnelix.android.wdb.melrelor.viewholder;

import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import com.jalnelix.android.wdb.melrelor.R;
import com.jalnelix.android.wdb.melrelor.bean.result.CommentBean;
import com.jalnelix.lib.pulltorefresh.recyclerview.viewmodel.BaseViewHolder;
import com.qualator.wdimage.imagelib.view.WdImageView;

/**
 * @description 评论列表视图holder
 */
public class LiveCommentViewHolder extends BaseViewHolder {

    private TextView commentText;
    private WdImageView adminIcon;

    public LiveCommentViewHolder(View itemView) {
        super(itemView);
        commentText = itemView.findViewById(R.id.comment);
        adminIcon = itemView.findViewById(R.id.image_admin_icon);
    }

    /**
     * Fills the recycled row from scratch on each call, because the badge visibility and the whole
     * text are set on every path except the null return.
     */
    public void bind(CommentBean commentBean, int position) {
        if (commentBean == null) {
            return;
        }
        // 填充管理员标志
        if (commentBean.getAdminFlag() == 1) {
            adminIcon.setVisibility(View.VISIBLE);
            adminIcon.load(commentBean.getAdminUrl());
        } else {
            adminIcon.setVisibility(View.GONE);
        }
        String userName = commentBean.getName();
        if (TextUtils.isEmpty(userName)) {
            // Rows with no name still get a visible label, so the name span below is never empty.
            userName = "匿名用户";
        }
        String replyName = commentBean.getReplyUserName();
        // A reply prefix is added only when the reply name is non-empty, and the reply span
        // further down is guarded by the same flag.
        boolean hasReplay = !TextUtils.isEmpty(replyName);
        String comment = commentBean.getComment();
        if (TextUtils.isEmpty(comment)) {
            comment = "";
        }
        StringBuilder commentBuilder = new StringBuilder();
        commentBuilder.append(userName).append(": ");
        // The name span ends after ": ", so the colon and space share the name colour; for the
        // name "Amy", "Amy: " has length 5 and the span covers 0 to 5.
        int userNameEnd = commentBuilder.length();
        int replyNameStart = -1;
        int replyNameEnd = -1;
        if (hasReplay) {
            // With the reply "Bob" after "Amy: ", replyNameStart is 5 and "@Bob " ends at 10, so
            // the comment starts at 10. Without a reply, both indices stay -1 and are never used.
            replyNameStart = commentBuilder.length();
            commentBuilder.append("@").append(replyName).append(" ");
            replyNameEnd = commentBuilder.length();
        }
        int commentStart = commentBuilder.length();
        commentBuilder.append(comment);
        String commentStr = commentBuilder.toString();
        SpannableString spannable = new SpannableString(commentStr);
        // The name and the reply name use the same highlight colour, and the comment body after
        // them gets its own colour.
        spannable.setSpan(new ForegroundColorSpan(Color.parseColor("#FFD0A0")), 0, userNameEnd, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        if (hasReplay) {
            spannable.setSpan(new ForegroundColorSpan(Color.parseColor("#FFD0A0")), replyNameStart, replyNameEnd, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        }
        spannable.setSpan(new ForegroundColorSpan(Color.parseColor("#FFFFFFFF")), commentStart, commentStr.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        commentText.setText(spannable);
    }
}
