/*
 * Shows one comment on a feed detail page: author avatar, name and note, then the reply target and
 * message in an expandable text view. bindComment fills these from a FeedOneCommentBean and sets
 * or clears each click listener on every call, so an earlier comment's handlers do not carry over.
 * When CommentManager's isInputBlocked() is true, taps on the text or the whole view pass the
 * comment, position, feed type, jump flag and the listener from setOnFuctionCallBackListener to
 * the action dialog.
 */
package com.jalnelix.android.wdb.follow.view;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvolin.nav.Nav;
import com.jalnelix.android.wdb.business.ui.text.MoreTextView;
import com.jalnelix.android.wdb.follow.R;
import com.jalnelix.android.wdb.follow.dialog.FeedCommentActionDialog;
import com.fenvolin.qualator.buyer.model.feed.FeedOneCommentBean;
import com.jalnelix.android.wdb.follow.util.CommentManager;
import com.qualator.wdimage.imagelib.view.WdImageView;

/**
 * 详情页内的评论
 */
public class FeedCommentView extends LinearLayout {
    private WdImageView avatarView;
    private TextView shopNameView;
    private TextView buyTimesView;
    private TextView deleteMessageView;
    private MoreTextView commentText;

    private CommentActionListener actionListener;

    /**
     * Created once per view in initView and reused for every comment bound to it.
     */
    private FeedCommentActionDialog actionDialog;

    public FeedCommentView(Context context) {
        super(context);
        initView();
    }

    public FeedCommentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public FeedCommentView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.wdb_follow_feed_include_comment_detail, this);
        setOrientation(VERTICAL);

        avatarView = findViewById(R.id.avatar_icon);
        shopNameView = findViewById(R.id.shop_name);
        buyTimesView = findViewById(R.id.buy_times);
        deleteMessageView = findViewById(R.id.wdb_delete_message);
        commentText = findViewById(R.id.tv_comment);

        setBackground(getResources().getDrawable(R.drawable.wdb_follow_bg_wdb_feed_comment));
        if (actionDialog == null) {
            actionDialog = new FeedCommentActionDialog(getContext());
        }
    }

    /**
     * The click handlers read this field when the text is tapped, not when bindComment runs, so it
     * may be set before or after binding.
     */
    public void setOnFuctionCallBackListener(CommentActionListener actionListener) {
        this.actionListener = actionListener;
    }

    /**
     * 绑定评论数据
     */
    public void bindComment(final FeedOneCommentBean feedOneComment, final int feedOnePosition, final boolean isJumpTrade, final String feedType) {
        // authorInfo is dereferenced throughout the method, so a comment without it is skipped and
        // the views are left unchanged.
        if (feedOneComment == null || feedOneComment.authorInfo == null) {
            return;
        }

        // 设置头像
        if (!TextUtils.isEmpty(feedOneComment.authorInfo.authorLogo)) {
            avatarView.showImgWithUri(feedOneComment.authorInfo.authorLogo);
            avatarView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the seller profile route with the author's userId as the query
                    // parameter.
                    Nav.from(v.getContext()).toUri("weidianbuyer://wdb/seller_profile" + "?userId=" + feedOneComment.authorInfo.userId);
                }
            });
        } else {
            avatarView.showImgWithResId(R.drawable.wdb_follow_default_user_avatar);
            avatarView.setOnClickListener(null);
        }

        // 设置店铺名称
        if (!TextUtils.isEmpty(feedOneComment.authorInfo.authorName)) {
            shopNameView.setText(feedOneComment.authorInfo.authorName);
            shopNameView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping the name reuses the avatar's listener, so it navigates only when a
                    // logo was present; otherwise the avatar has no listener and the tap does
                    // nothing.
                    avatarView.performClick();
                }
            });
        } else {
            shopNameView.setText("");
            shopNameView.setOnClickListener(null);
        }

        // 设置作者说明
        if (!TextUtils.isEmpty(feedOneComment.authorInfo.authorNotes)) {
            buyTimesView.setText(feedOneComment.authorInfo.authorNotes);
            buyTimesView.setVisibility(VISIBLE);
        } else {
            buyTimesView.setText("");
            buyTimesView.setVisibility(GONE);
        }

        SpannableStringBuilder spannableBuilder = new SpannableStringBuilder();
        if (feedOneComment.replyUserInfo != null) {
            String replyName = "回复 " + feedOneComment.replyUserInfo.getFormatName() + ":";
            // 有回复作者名称
            if (!TextUtils.isEmpty(feedOneComment.replyUserInfo.authorName)) {
                spannableBuilder.append(replyName);
                // The color starts at index 2, after the two characters of 回复, and runs to the end
                // of the prefix; e.g. a formatted name "Bo" gives "回复 Bo:" of length 6 and colors
                // [2, 6).
                spannableBuilder.setSpan(new ForegroundColorSpan(getContext().getResources().getColor(R.color.wdb_follow_feed_comment_name)),
                        2, replyName.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        if (!TextUtils.isEmpty(feedOneComment.commentMsg)) {
            spannableBuilder.append(feedOneComment.commentMsg);
        }

        commentText.setText(spannableBuilder);
        // LinkMovementMethod lets clickable spans in the text respond to taps; long clicks on the
        // shown text view are turned off.
        commentText.getShowTextView().setMovementMethod(LinkMovementMethod.getInstance());
        commentText.getShowTextView().setLongClickable(false);
        commentText.setOnExpandStateChangeListener(new MoreTextView.OnExpandStateChangeListener() {
            @Override
            public void onExpandStateChanged(boolean isCollsped) {
                // The collapse state is written back into the bean whenever the user expands or
                // collapses the text.
                feedOneComment.isCollsped = isCollsped;
            }
        });
        // Every bind starts collapsed, whatever isCollsped value the bean holds.
        commentText.changeCollapsed(true);

        if (CommentManager.getInstance().isInputBlocked()) {
            commentText.getShowTextView().setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    actionDialog.bindComment(feedOneComment, feedType, isJumpTrade, actionListener, feedOnePosition);
                }
            });
            setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A tap anywhere on the view is forwarded to the text view's listener, so both
                    // reach the action dialog the same way.
                    commentText.getShowTextView().performClick();
                }
            });
        } else {
            // Clearing both listeners keeps a view rebound while input is not blocked from
            // reaching the dialog with an earlier comment.
            commentText.getShowTextView().setOnClickListener(null);
            setOnClickListener(null);
        }
    }

    /**
     * 评论操作回调
     */
    public interface CommentActionListener {
        void onReplyClick(FeedOneCommentBean comment, int position);

        void onDeleteClick(FeedOneCommentBean comment, int position);

        void onPositionClick(int position);
    }

}
