package com.jalnelix.android.wdb.follow.view;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalnelix.android.wdb.follow.R;
import com.jalnelix.android.wdb.follow.model.FollowCommodityBean;

import melrelor.feed.CommentListAdapter;

/**
 * The detail page's bottom bar: a box that opens the comment input, the feed's item, the comment
 * count (a tap goes to the first comment) and the like button, which turns over at once and tells
 * the page.
 */
public class DynDetailBottomView extends LinearLayout {

    /** Told when the viewer likes or unlikes the feed from the bar. */
    public interface LikeClickListener {
        void onLikeChanged(boolean like);
    }

    private static final int LIKED_COLOR = Color.parseColor("#FFF2473F");
    private static final int UNLIKED_COLOR = Color.parseColor("#FF424242");

    private final TextView inputView;
    private final TextView itemView;
    private final TextView commentView;
    private final TextView likeView;
    private CommentListAdapter actionListener;
    private LikeClickListener likeClickListener;
    private long likeCount;
    private boolean liked;

    public DynDetailBottomView(Context context) {
        this(context, null);
    }

    public DynDetailBottomView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setBackgroundColor(Color.WHITE);
        int padding = (int) (8 * getResources().getDisplayMetrics().density);
        setPadding(padding, padding, padding, padding);
        inflate(context, R.layout.follow_dyn_detail_bottom_view, this);
        inputView = findViewById(R.id.dyn_bottom_input);
        itemView = findViewById(R.id.dyn_bottom_item);
        commentView = findViewById(R.id.dyn_bottom_comment);
        likeView = findViewById(R.id.dyn_bottom_like);
        inputView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (actionListener != null) {
                    actionListener.showCommentInput();
                }
            }
        });
        commentView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (actionListener != null) {
                    actionListener.scrollToFirstComment();
                }
            }
        });
        likeView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean like = !liked;
                updateLikeState(Math.max(0, likeCount + (like ? 1 : -1)), like);
                if (likeClickListener != null) {
                    likeClickListener.onLikeChanged(like);
                }
            }
        });
    }

    /** The comment list that opens the input and scrolls to the comments. */
    public void setActionListener(CommentListAdapter actionListener) {
        this.actionListener = actionListener;
    }

    public void setOnLikeViewClick(LikeClickListener likeClickListener) {
        this.likeClickListener = likeClickListener;
    }

    public void bindData(long likeCount, long commentCount, FollowCommodityBean itemInfo,
                         String feedId, String authorId, boolean liked) {
        if (itemInfo != null && !TextUtils.isEmpty(itemInfo.itemName)) {
            itemView.setText(itemInfo.itemName);
            itemView.setVisibility(VISIBLE);
        } else {
            itemView.setVisibility(GONE);
        }
        updateCommentCount(commentCount);
        updateLikeState(likeCount, liked);
    }

    public void updateCommentCount(long commentCount) {
        commentView.setText(commentCount > 0 ? "评论 " + commentCount : "评论");
    }

    public void updateLikeState(long likeCount, boolean liked) {
        this.likeCount = likeCount;
        this.liked = liked;
        likeView.setText(likeCount > 0 ? (liked ? "已赞 " : "赞 ") + likeCount : (liked ? "已赞" : "赞"));
        likeView.setTextColor(liked ? LIKED_COLOR : UNLIKED_COLOR);
    }
}
