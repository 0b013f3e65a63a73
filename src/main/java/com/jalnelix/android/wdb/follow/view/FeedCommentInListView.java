/*
 * Shows up to three comments under a feed card in a list, plus a link to all comments. The layout
 * is inflated once by each constructor. The three row TextViews are stored in commentViews at the
 * same index as their ids. bindComments then fills or hides each row and decides whether the link
 * shows, using setCommentText to build each row's styled text.
 */
package com.jalnelix.android.wdb.follow.view;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalnelix.android.wdb.follow.R;
import com.fenvolin.qualator.buyer.model.feed.FeedOneCommentBean;

import java.util.List;

/**
 * 微淘列表中的评论展示
 */
public class FeedCommentInListView extends LinearLayout {
    private TextView toCommentView;
    /**
     * Sets both the number of rows bindComments loops over and the threshold for showing the
     * all-comments link; commentViews and commentViewIds must hold this many entries.
     */
    private final int commentLimit = 3;

    private final TextView[] commentViews = new TextView[commentLimit];
    private final int[] commentViewIds = new int[]{R.id.comment_1, R.id.comment_2, R.id.comment_3};

    public FeedCommentInListView(Context context) {
        super(context);
        initView();
    }

    public FeedCommentInListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public FeedCommentInListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.wdb_follow_feed_include_comment_item, this);
        setOrientation(VERTICAL);
        for (int i = 0; i < commentViewIds.length; i++) {
            commentViews[i] = ((TextView) findViewById(commentViewIds[i]));
        }
        toCommentView = ((TextView) findViewById(R.id.to_comment));
    }

    /**
     * 绑定评论
     */
    public void bindComments(List<FeedOneCommentBean> comments, int totalCommentCount) {
        if (comments == null || comments.isEmpty()) {
            return;
        }

        // Row i shows comments.get(i) when that entry exists and is non-null, and is hidden
        // otherwise; a null entry in the middle hides only its own row, and comments past the
        // third are not shown.
        for (int i = 0; i < commentLimit; i++) {

            // 显示该评论
            if (comments.size() > i && comments.get(i) != null) {
                if (commentViews[i].getVisibility() != VISIBLE) {
                    commentViews[i].setVisibility(VISIBLE);
                }
                setCommentText(comments.get(i), commentViews[i]);
            }

            // 隐藏该评论
            else {
                commentViews[i].setVisibility(GONE);
            }
        }

        // 是否需要展示查看全部评论文案
        if (totalCommentCount > commentLimit || comments.size() < totalCommentCount) {
            toCommentView.setVisibility(VISIBLE);
        } else {
            toCommentView.setVisibility(GONE);
        }
    }

    /**
     * 设置评论文案
     */
    private void setCommentText(FeedOneCommentBean feedOneCommentBean, TextView commentView) {
        int colorFormatStart = 0;
        SpannableStringBuilder spannableBuilder = new SpannableStringBuilder();
        if (feedOneCommentBean.replyUserInfo != null && !TextUtils.isEmpty(feedOneCommentBean.replyUserInfo.authorName)) {
            spannableBuilder.append(feedOneCommentBean.authorInfo.authorName + "回复 " + feedOneCommentBean.replyUserInfo.getFormatName() + ":");
        } else {
            spannableBuilder.append(feedOneCommentBean.authorInfo.authorName + ": ");
        }

        ForegroundColorSpan colorSpan = new ForegroundColorSpan(getResources().getColor(R.color.wdb_follow_gray37));
        // The gray span covers only the name prefix built so far, e.g. [0, 3) for author "A" with
        // no reply target, so the message appended next is not colored.
        spannableBuilder.setSpan(colorSpan, colorFormatStart, spannableBuilder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableBuilder.append(feedOneCommentBean.commentMsg);
        commentView.setText(spannableBuilder);
    }
}
